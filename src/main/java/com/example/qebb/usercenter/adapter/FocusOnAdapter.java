/*
 * Backs a follow list whose rows show an avatar, a nickname and a follow-state button, recycling
 * row views through a ViewHolder kept in each view's tag. Tapping the avatar opens that user's
 * center. Tapping the button sends a GET to "/Follower/add_follower" carrying the stored OAuth
 * token pair and the row user's id as "fuid". The JSON reply is parsed by Gson into a NoteList. On
 * code "1" the returned follow status is written back into the row item, the item is removed when
 * the adapter's type is "1", and the list is redrawn. Either way the server message is shown as a
 * toast.
 */
package com.example.qebb.usercenter.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.qebb.R;
import com.example.qebb.base.BaseActivity;
import com.example.qebb.base.BaseApplication;
import com.example.qebb.choiceness.bean.NoteList;
import com.example.qebb.choiceness.bean.detailbeen.PUser;
import com.example.qebb.net.LoadCacheResponseLoginouthandler;
import com.example.qebb.net.LoadDatahandler;
import com.example.qebb.net.RequstClient;
import com.example.qebb.tools.ImageDownLoader;
import com.example.qebb.tools.MyDialog;
import com.example.qebb.tools.PreferenceUtil;
import com.example.qebb.usercenter.OtherUserCenterActivity;
import com.example.qebb.usercenter.bean.fansorfouce.Followlist;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class FocusOnAdapter extends BaseAdapter {
	private List<Followlist> plan_list;
	private LayoutInflater inflater;
	private Context context;
	private BaseActivity activity;
	/**
	 * A type of "1" makes a successful follow request remove that row from plan_list instead of
	 * only updating its button.
	 */
	private String ctype;

	public List<Followlist> getPlan_list() {
		return plan_list;
	}

	public void setPlan_list(List<Followlist> plan_list) {
		this.plan_list = plan_list;
	}

	public FocusOnAdapter(List<Followlist> plan_list, Context context,
			Activity activity, String type) {
		super();
		this.plan_list = plan_list;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.activity = (BaseActivity) activity;
		this.ctype = type;
	}

	@Override
	public int getCount() {
		// plan_list must be non-null whenever the ListView asks for a count.
		return plan_list.size();
	}

	@Override
	public Object getItem(int position) {
		return plan_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View view = convertView;
		final Followlist followlist = plan_list.get(position);
		if (view == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.item_focuson_layout, null);
			holder.imageView_focuson_usericon = (ImageView) view
					.findViewById(R.id.imageView_focuson_usericon);
			holder.textView_focus_nickname = (TextView) view
					.findViewById(R.id.textView_focus_nickname);
			holder.textView_focuson_collect = (TextView) view
					.findViewById(R.id.textView_focuson_collect);

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// has_follow values "1", "2" and "3" pick one of three backgrounds; any other value, null
		// included, leaves whatever background the recycled view last had.
		if ("2".equals(followlist.getHas_follow())) {
			holder.textView_focuson_collect
					.setBackgroundResource(R.drawable.guanzhu_3);
		} else if ("1".equals(followlist.getHas_follow())) {
			holder.textView_focuson_collect
					.setBackgroundResource(R.drawable.guanzhu_2);
		} else if ("3".equals(followlist.getHas_follow())) {
			holder.textView_focuson_collect
					.setBackgroundResource(R.drawable.baby05);
		}
		final PUser user = followlist.getUser();
		// With a null user, the nickname is cleared, the default avatar is shown, and the avatar
		// click does nothing.
		if (user != null) {
			holder.textView_focus_nickname.setText(user.getNickname());

			String imgPath = new BaseApplication().getImageUri(user
					.getSphotourl());
			holder.imageView_focuson_usericon.setTag(imgPath);
			ImageDownLoader.displayImageView(imgPath,
					holder.imageView_focuson_usericon, null, null,
					R.drawable.default_user, R.drawable.default_user,
					R.drawable.default_user);

		} else {
			holder.textView_focus_nickname.setText("");
			holder.imageView_focuson_usericon.setTag(null);
			ImageDownLoader.displayImageView(null,
					holder.imageView_focuson_usericon, null, null,
					R.drawable.default_user, R.drawable.default_user,
					R.drawable.default_user);
		}

		// The listener is replaced on every bind, so a recycled view always opens the user of the
		// row it now shows.
		holder.imageView_focuson_usericon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (user != null) {
					Bundle bun = new Bundle();
					bun.putString("uid", user.getId());
					activity.openActivity(OtherUserCenterActivity.class, bun);
					activity.transitionLeft();
				}
			}
		});

		holder.textView_focuson_collect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passes the item captured at bind time, so the request targets the row that was
				// tapped even after the view is recycled.
				addFouce(followlist, context);
			}
		});
		return view;
	}

	/**
	 * The token and secret default to empty strings when they are not stored and are sent as they
	 * are.
	 */
	private void addFouce(final Followlist data, final Context context) {
		PreferenceUtil preferenceUtil = PreferenceUtil.getInstance(context);
		String oauth_token = preferenceUtil.getString("oauth_token", "");
		String oauth_token_secret = preferenceUtil.getString(
				"oauth_token_secret", "");
		RequestParams param = new RequestParams();
		param.put("oauth_token", oauth_token);
		param.put("oauth_token_secret", oauth_token_secret);
		// With no item or no user there is no id to send, so no request is made.
		if (data != null && data.getUser() != null) {
			param.put("fuid", data.getUser().getId());
		} else {
			return;
		}
		RequstClient.get(
				new BaseApplication().getUri("/Follower/add_follower"), param,
				new LoadCacheResponseLoginouthandler(context,
						new LoadDatahandler() {
							@Override
							public void onStart() {
								super.onStart();

							}

							@Override
							public void onSuccess(String getResult) {
								super.onSuccess(getResult);
								NoteList noteList = parseFollowstate(getResult);
								// unparseable response
								if (noteList == null) {
									return;
								}
								String code = noteList.getCode();
								// Only code "1" updates the item; any other code just shows the
								// server message.
								if ("1".equals(code)) {
									MyDialog.showShortToast(
											noteList.getMessage(), context);
									String followState = noteList
											.getFollow_status();
									// The new status is stored on the item, so the next getView
									// picks the matching background, for example "2" gives
									// guanzhu_3.
									data.setHas_follow(followState);
									if ("1".equals(ctype)) {
										// List.remove(Object) drops the first element equal to
										// data, and the notify call below then redraws the shorter
										// list.
										plan_list.remove(data);
									}
									notifyDataSetChanged();
								} else {
									MyDialog.showShortToast(
											noteList.getMessage(), context);
								}

							}

							@Override
							public void onFailure(String error, String message) {
								super.onFailure(error, message);
								// Any exception thrown while showing the toast is caught, so the
								// failure callback itself never throws.
								try {
									MyDialog.showShortToast(
											R.string.network_not_well, context);
								} catch (Exception e) {

								}
							}

							@Override
							public void onFinish() {
								super.onFinish();

							}
						}));
	}

	/**
	 * Returns null when Gson throws on malformed JSON, which the success callback treats as a
	 * reply to ignore.
	 */
	private NoteList parseFollowstate(String result) {
		NoteList noteList = null;
		try {
			Gson gson = new Gson();
			noteList = gson.fromJson(result, NoteList.class);
		} catch (Exception e) {
			Log.e("ChoiceAdapter", "result is not parse");
		}
		return noteList;
	}

	class ViewHolder {
		private ImageView imageView_focuson_usericon;
		private TextView textView_focus_nickname;
		private TextView textView_focuson_collect;
	}
}
