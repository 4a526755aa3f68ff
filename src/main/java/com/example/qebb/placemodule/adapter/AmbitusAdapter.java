/*
 * Binds nearby scenic entries to rows built from item_mm_layout, hiding and restyling the layout's
 * price and source sections. Each row shows a want-to-go count, title, recommendation reason,
 * category name and distance. Child views are looked up only when a row is first inflated and are
 * cached in a ViewHolder tag. Picture loads share display options built once in the constructor.
 * Tapping the top price area opens SortPlaceActivity for the row's category, but only when the
 * adapter was built through the four-argument constructor with isClick true.
 */
package com.example.qebb.placemodule.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.qebb.R;
import com.example.qebb.base.BaseActivity;
import com.example.qebb.base.BaseApplication;
import com.example.qebb.placemodule.activity.SortPlaceActivity;
import com.example.qebb.placemodule.bean.ambitus.AmbitusScenicList;
import com.example.qebb.tools.ImageDownLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/***
 * 周边景点 适配器
 */
public class AmbitusAdapter extends BaseAdapter {
	private List<AmbitusScenicList> scenicLists;
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Image options from ImageDownLoader.setImageLoader, created once per adapter and reused by
	 * every row's load.
	 */
	private DisplayImageOptions options;
	/**
	 * False unless the four-argument constructor sets it. It gates the click handler, so the
	 * two-argument constructor, which leaves activity null, never reaches activity.
	 */
	private boolean isClick;
	private BaseActivity activity;

	public List<AmbitusScenicList> getScenicLists() {
		return scenicLists;
	}

	public void setScenicLists(List<AmbitusScenicList> scenicLists) {
		this.scenicLists = scenicLists;
	}

	public AmbitusAdapter(List<AmbitusScenicList> scenicLists,
			Context context) {
		super();
		this.scenicLists = scenicLists;
		this.context = context;
		inflater = LayoutInflater.from(context);
		options = ImageDownLoader.setImageLoader();
	}

	/**
	 * The passed Activity must be a BaseActivity, or the cast throws ClassCastException.
	 */
	public AmbitusAdapter(List<AmbitusScenicList> scenicLists, Context context,
			boolean isClick,Activity activity) {
		super();
		this.scenicLists = scenicLists;
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.isClick = isClick;
		options = ImageDownLoader.setImageLoader();
		this.activity = (BaseActivity)activity;
	}

	@Override
	public int getCount() {
		return scenicLists.size();
	}

	@Override
	public Object getItem(int position) {
		return scenicLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rootView = convertView;
		final AmbitusScenicList scenicList = scenicLists.get(position);
		ViewHolder holder = null;
		if (rootView == null) {
			holder = new ViewHolder();
			rootView = inflater.inflate(R.layout.item_mm_layout, null);
			holder.linear_oldprice = (LinearLayout) rootView
					.findViewById(R.id.linear_oldprice);
			holder.textView_mm_redPrice = (TextView) rootView
					.findViewById(R.id.textView_mm_redPrice);
			holder.linear_top_price = (LinearLayout) rootView
					.findViewById(R.id.linear_top_price);
			holder.textView_fromsc = (TextView) rootView
					.findViewById(R.id.textView_fromsc);
			holder.textView_mm_title = (TextView) rootView
					.findViewById(R.id.textView_mm_title);
			holder.textView_mm_desn = (TextView) rootView
					.findViewById(R.id.textView_mm_desn);
			holder.textView_we_distance = (TextView) rootView
					.findViewById(R.id.textView_we_distance);
			holder.textView_mmPrice = (TextView) rootView
					.findViewById(R.id.textView_mmPrice);
			holder.imageView_mm_img = (ImageView) rootView
					.findViewById(R.id.imageView_mm_img);
			rootView.setTag(holder);
		} else {
			holder = (ViewHolder) rootView.getTag();
		}
		// Applied on every bind, new or recycled, so each row gets the same hidden sections and
		// grey count badge whatever the view showed before.
		holder.linear_oldprice.setVisibility(View.GONE);
		holder.textView_fromsc.setVisibility(View.GONE);
		holder.linear_top_price
				.setBackgroundResource(R.drawable.rectan_3);
		holder.textView_mm_redPrice
				.setTextColor(context.getResources().getColor(R.color.deep_gray));
		holder.textView_mm_redPrice
				.setBackgroundColor(context.getResources().getColor(R.color.small_gray));
		// For example, a want_num of 12 shows "12人想去".
		holder.textView_mm_redPrice.setText(scenicList.getWant_num() + "人想去");
		holder.textView_mm_title.setText(scenicList.getTitle());
		holder.textView_mm_desn.setText(scenicList.getGroom_reason());
		holder.textView_mmPrice.setText(scenicList.getCate_name());
		holder.textView_we_distance.setText(scenicList.getDistance());
		// BaseApplication turns the stored picpath into the address that is loaded. That address
		// also becomes the tag compared below, so rebinding a row with an unchanged picture does
		// not reload it.
		String imgPath = new BaseApplication().getImageUri(scenicList.getPicpath());
		if(!imgPath.equals(holder.imageView_mm_img.getTag())){
			holder.imageView_mm_img.setTag(imgPath);
			ImageLoader.getInstance().displayImage(
					imgPath, holder.imageView_mm_img, options);
		}

		// A new listener is set on each bind so it captures this position's final scenicList, not
		// the entry the recycled view first showed.
		holder.linear_top_price.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 进入到分类详情
				if (isClick) {
					Bundle bun = new Bundle();
					bun.putString("cid", scenicList.getCid());
					// Appending "" turns a null category name into the string "null" instead of
					// putting null into the bundle.
					bun.putString("cate_name", scenicList.getCate_name()+"");
					activity.openActivity(SortPlaceActivity.class, bun);
					activity.transitionLeft();
				}
			}
		});

		return rootView;
	}

	static class ViewHolder {
		private LinearLayout linear_oldprice;
		private TextView textView_mm_redPrice;
		private LinearLayout linear_top_price;
		private TextView textView_fromsc;
		private ImageView imageView_mm_img;
		private TextView textView_mm_title, textView_mm_desn;
		private TextView textView_we_distance, textView_mmPrice;
	}

}
