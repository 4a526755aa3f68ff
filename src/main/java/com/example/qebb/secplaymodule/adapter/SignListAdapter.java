/*
 * Binds the user's sign-up records to list rows and holds the static rules for free, status text
 * and payability that OrderDetailActivity also calls. getView reuses rows through ViewHolder, and
 * because rows are recycled it resets every view it sets conditionally. A row's pay button opens
 * OrderDetailActivity with the record passed as a serializable extra.
 */
package com.example.qebb.secplaymodule.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.qebb.R;
import com.example.qebb.base.BaseApplication;
import com.example.qebb.secplaymodule.activity.OrderDetailActivity;
import com.example.qebb.secplaymodule.activity.SignListActivity;
import com.example.qebb.secplaymodule.bean.secDetail.ActData;
import com.example.qebb.secplaymodule.bean.sign.EnterList;
import com.example.qebb.tools.ImageDownLoader;

import java.util.List;

/**
 * 我的报名列表：活动、报名时间、场次、人数、金额和状态；未付款的报名可去支付
 */
public class SignListAdapter extends BaseAdapter {

	private List<EnterList> enterLists;
	private Context context;
	/**
	 * Used to launch the detail screen and apply this screen's transition.
	 */
	private SignListActivity activity;
	private LayoutInflater inflater;

	public SignListAdapter(List<EnterList> enterLists, Context context, SignListActivity activity) {
		this.enterLists = enterLists;
		this.context = context;
		this.activity = activity;
		this.inflater = LayoutInflater.from(context);
	}

	/** 不会自动刷新，替换后调用 notifyDataSetChanged */
	public void setEnterLists(List<EnterList> enterLists) {
		this.enterLists = enterLists;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return enterLists == null ? 0 : enterLists.size();
	}

	@Override
	public Object getItem(int position) {
		return enterLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** 报名是否收费：活动 price_num 为 "0" 时免费 */
	public static boolean isFree(EnterList enterList) {
		ActData act = enterList.getAct_data();
		// price_num is joined with "", so a null value becomes "null" and counts as paid; only the
		// exact text "0", or missing act data, counts as free.
		return act == null || "0".equals(act.getPrice_num() + "");
	}

	/** 状态文字：1 待付款（免费活动为报名成功），2 已付款，其他 未通过 */
	public static int statusText(EnterList enterList) {
		// Status 1 on a free activity gives signup_oking and status 1 on a paid one gives
		// wait_pay. Status 2 gives sign_paied, and any other value, null included, gives
		// signup_no_tg.
		String status = enterList.getStatus();
		if ("1".equals(status)) {
			return isFree(enterList) ? R.string.signup_oking : R.string.wait_pay;
		} else if ("2".equals(status)) {
			return R.string.sign_paied;
		}
		return R.string.signup_no_tg;
	}

	/** 是否可以去支付 */
	public static boolean canPay(EnterList enterList) {
		// True only for status 1 on a paid activity, so the rows that statusText marks wait_pay
		// are exactly the payable ones.
		return "1".equals(enterList.getStatus()) && !isFree(enterList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_signlist_layout, null);
			holder = new ViewHolder();
			holder.textView_signlist_title = (TextView) convertView.findViewById(R.id.textView_signlist_title);
			holder.imageView_active = (ImageView) convertView.findViewById(R.id.imageView_active);
			holder.textView_sign_time = (TextView) convertView.findViewById(R.id.textView_sign_time);
			holder.textView_signup_date = (TextView) convertView.findViewById(R.id.textView_signup_date);
			holder.textView_sign_numm = (TextView) convertView.findViewById(R.id.textView_sign_numm);
			holder.textView_sign_price = (TextView) convertView.findViewById(R.id.textView_sign_price);
			holder.textView_signup_say = (TextView) convertView.findViewById(R.id.textView_signup_say);
			holder.bt_pay = (Button) convertView.findViewById(R.id.bt_pay);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// final lets the listener capture this binding's record; rebinding the row installs a new
		// listener.
		final EnterList enterList = enterLists.get(position);
		ActData act = enterList.getAct_data();
		if (act != null) {
			holder.textView_signlist_title.setText(act.getTitle());
			String img = new BaseApplication().getImageUri(act.getLpicpath());
			holder.imageView_active.setTag(img);
			ImageDownLoader.displayImageView(img, holder.imageView_active, null, null,
					R.drawable.pic_default, R.drawable.pic_default, R.drawable.pic_default);
		} else {
			// Cleared so a recycled row does not keep the previous record's title.
			holder.textView_signlist_title.setText("");
		}
		holder.textView_sign_time.setText(context.getString(R.string.signup_time) + text(enterList.getCtime()));
		holder.textView_signup_date.setText(context.getString(R.string.signup_date) + text(enterList.getStime()));
		holder.textView_sign_numm.setText(context.getString(R.string.singup_personnum) + text(enterList.getEnter_num()));
		holder.textView_sign_price.setText(context.getString(R.string.singup_price) + "￥" + text(enterList.getSprice()));
		holder.textView_signup_say.setText(statusText(enterList));
		if (canPay(enterList)) {
			holder.bt_pay.setVisibility(View.VISIBLE);
			holder.bt_pay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bun = new Bundle();
					// The record travels under the key OrderDetailActivity reads, so the key must
					// stay the same on both sides.
					bun.putSerializable("enterList", enterList);
					activity.openActivity(OrderDetailActivity.class, bun);
					activity.transitionLeft();
				}
			});
		} else {
			holder.bt_pay.setVisibility(View.GONE);
			// Removing the listener as well as hiding the button keeps a recycled row from acting
			// for an earlier record.
			holder.bt_pay.setOnClickListener(null);
		}
		return convertView;
	}

	private static String text(Object value) {
		return value == null ? "" : value.toString();
	}

	static class ViewHolder {
		TextView textView_signlist_title, textView_sign_time, textView_signup_date, textView_sign_numm,
				textView_sign_price, textView_signup_say;
		ImageView imageView_active;
		Button bt_pay;
	}
}
