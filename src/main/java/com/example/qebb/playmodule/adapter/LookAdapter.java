/*
 * Binds a list of Favoulist records to rows of a list view, and reuses inflated rows through a
 * ViewHolder stored in each row's tag. getView parses each record's ftype as an integer and uses
 * it to pick one of two layouts for the same row. Type 1 shows a current price, the from_name text
 * and a struck-through org_price. Type 2 shows distance, address and the textView_mm_redPrice view
 * instead. Because rows are recycled, each branch explicitly sets the visibility of the views that
 * the other branch changes. The image path is resolved through BaseApplication and handed to
 * ImageDownLoader.
 */
package com.example.qebb.playmodule.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.qebb.R;
import com.example.qebb.base.BaseApplication;
import com.example.qebb.playmodule.bean.mbean.Favoulist;
import com.example.qebb.tools.ImageDownLoader;

import java.util.List;

public class LookAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Backing list for the adapter. It must be non-null before the list view calls getCount, and
	 * its order defines the row positions.
	 */
	private List<Favoulist> mdata;

	public List<Favoulist> getMdata() {
		return mdata;
	}
 
	/**
	 * Swaps the backing list without refreshing anything; the list view redraws only after
	 * notifyDataSetChanged is called on this adapter.
	 */
	public void setMdata(List<Favoulist> mdata) {
		this.mdata = mdata;
	}

	public LookAdapter(List<Favoulist> mdata, Context context) {
		super();
		this.inflater = LayoutInflater.from(context);
		this.mdata = mdata;
	}

	@Override
	public int getCount() {
		
		return mdata.size();
	}

	@Override
	public Object getItem(int position) {

		return mdata.get(position);
	}

	/**
	 * Row ids are just positions, so they do not stay stable when the list is reordered or
	 * replaced.
	 */
	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		Favoulist mmdata = mdata.get(position);
		// ftype must be a decimal integer string, or parseInt throws NumberFormatException (null
		// included); "1" selects the first branch, "2" the second, and "3" neither.
		int id = Integer.parseInt(mmdata.getFtype());
		// With no row to recycle, a new row is inflated and its child views are looked up once and
		// cached in the holder.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_mm_layout, null);
			holder.imageView_mm_img = (ImageView) convertView.findViewById(R.id.imageView_mm_img);
			holder.textView_mm_desn = (TextView) convertView.findViewById(R.id.textView_mm_desn);
			holder.textView_mm_title = (TextView) convertView.findViewById(R.id.textView_mm_title);
			holder.textView_mm_distance = (TextView) convertView.findViewById(R.id.textView_we_distance);
			holder.textView_mmPrice = (TextView) convertView.findViewById(R.id.textView_mmPrice);
			holder.textView_fromsc = (TextView) convertView.findViewById(R.id.textView_fromsc);
			holder.textView_mm_oldPrice = (TextView) convertView.findViewById(R.id.textView_mm_oldPrice);
			holder.linear_top_price = (LinearLayout) convertView.findViewById(R.id.linear_top_price);
			holder.linear_oldprice = (LinearLayout) convertView.findViewById(R.id.linear_oldprice);
			holder.textView_mm_redPrice = (TextView) convertView.findViewById(R.id.textView_mm_redPrice); 
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (mmdata != null) {
			if (id == 1) {
				holder.linear_top_price.setBackgroundResource(R.drawable.rectan_4);
				holder.textView_mm_redPrice.setVisibility(View.GONE);
				holder.textView_mm_distance.setVisibility(View.GONE);
				// Shown up front because a recycled type-2 row may have hidden it; the org_price
				// check below may hide it again.
				holder.linear_oldprice.setVisibility(View.VISIBLE);
				
				// A null or empty current price hides the whole top price block; otherwise the
				// text is "￥" plus the raw string, so "25" becomes "￥25".
				if (mmdata.getCurrent_price() != null && !"".equals(mmdata.getCurrent_price())) {
					holder.linear_top_price.setVisibility(View.VISIBLE);
					holder.textView_mmPrice.setText("￥" + mmdata.getCurrent_price()); 
				}else {
					holder.linear_top_price.setVisibility(View.GONE);
				}
				holder.textView_fromsc.setText(mmdata.getFrom_name());
				if (mmdata.getOrg_price() != null && !"".equals(mmdata.getOrg_price())) {
					holder.linear_oldprice.setVisibility(View.VISIBLE);
					// Set directly because type-2 rows hide this view itself, not only its
					// container.
					holder.textView_mm_oldPrice.setVisibility(View.VISIBLE);
					holder.textView_mm_oldPrice.setText(mmdata.getOrg_price());
					holder.textView_mm_oldPrice.setPaintFlags(holder.textView_mm_oldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG); // 设置为中间线
				} else {
					holder.linear_oldprice.setVisibility(View.GONE);
				}
			} else if (id == 2) { 
				holder.linear_top_price.setBackgroundResource(R.drawable.rectan_3);
				holder.textView_mm_redPrice.setVisibility(View.VISIBLE);
				holder.textView_mm_distance.setVisibility(View.VISIBLE);
				holder.linear_oldprice.setVisibility(View.GONE);
				holder.textView_mm_oldPrice.setVisibility(View.GONE);
				holder.textView_mm_distance.setText(mmdata.getDistance());
				// In type 2 the price text first gets belong, and the check below replaces it with
				// the current price when one exists.
				holder.textView_mmPrice.setText(mmdata.getBelong());
				holder.textView_fromsc.setText(mmdata.getAddress());
				
				if (mmdata.getCurrent_price() != null && !"".equals(mmdata.getCurrent_price())) {
					holder.linear_top_price.setVisibility(View.VISIBLE);
					holder.textView_mmPrice.setText("￥" + mmdata.getCurrent_price()); 
				}else {
					holder.linear_top_price.setVisibility(View.GONE);
				}
			}
			// Title, description and image are set for every ftype; for a value other than 1 or 2,
			// the price, distance and old-price views keep the state the recycled row last had.
			holder.textView_mm_title.setText(mmdata.getTitle());
			holder.textView_mm_desn.setText(mmdata.getDescription());
			BaseApplication app = new BaseApplication();
			// This list takes its image from mpicpath, and the string getImageUri returns is what
			// ImageDownLoader displays.
			String imgPath = app.getImageUri(mmdata.getMpicpath()); 
			// The same pic_default drawable fills all three drawable arguments.
			ImageDownLoader.displayImageView(imgPath, holder.imageView_mm_img, null, null, R.drawable.pic_default, R.drawable.pic_default, R.drawable.pic_default); 
		}
		return convertView;
	}

	/**
	 * Holds the row's child views so findViewById runs only when a row is first inflated.
	 */
	class ViewHolder {
		private ImageView imageView_mm_img;
		private TextView textView_mm_desn, textView_mm_title, textView_mm_distance, textView_mmPrice, textView_fromsc, textView_mm_oldPrice; 
		private LinearLayout linear_top_price, linear_oldprice;
		private TextView textView_mm_redPrice;
	}
}
