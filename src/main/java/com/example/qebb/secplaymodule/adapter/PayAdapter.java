/*
 * Lists payment option names as text rows. Each row gets an icon at its left, chosen by comparing
 * the name with the localized Alipay and WeChat Pay string resources. Rows are recycled through a
 * ViewHolder stored in the view tag, so every bind sets or clears the icon itself.
 */
package com.example.qebb.secplaymodule.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.qebb.R;

import java.util.List;

public class PayAdapter extends BaseAdapter{

	private List<String> pays;
	private LayoutInflater inflater;
	private Context context;
	
	public PayAdapter(List<String> pays ,Context context) {
		this.pays = pays;
		inflater = LayoutInflater.from(context);
		this.context = context;
	}
	@Override
	public int getCount() {
		return pays.size();
	}

	@Override
	public Object getItem(int position) {
		return pays.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final String pay = pays.get(position);
		ViewHolder viewHolder ;
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_pay_layout, null);
			viewHolder.text_item = (TextView)convertView.findViewById(R.id.text_item);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// TextUtils.equals returns false for a null entry against a non-null string, so a null
		// name falls through to the last branch and gets no icon.
		if(TextUtils.equals(pay, context.getString(R.string.alipay_string))){
			setDrawableLeft(R.drawable.alipay_icon, viewHolder.text_item);
		}else if(TextUtils.equals(pay, context.getString(R.string.wechatpay_string))){
			setDrawableLeft(R.drawable.icon_appwx_logo, viewHolder.text_item);
		}else{
			// Clearing is needed because a recycled row may still carry the icon of the option it
			// showed before.
			viewHolder.text_item.setCompoundDrawables(null, null, null, null);
		}
		// Appending "" turns a null entry into the text "null" instead of passing null to setText.
		viewHolder.text_item.setText(pay+"");
		return convertView;
	}

	static class ViewHolder {
		private TextView text_item;
	}
	/**
	 * setCompoundDrawables, unlike its WithIntrinsicBounds variant, draws the drawable within its
	 * own bounds, which is why the bounds are set from the drawable's minimum size before it is
	 * attached.
	 */
	private void setDrawableLeft(int drawable_icon, TextView textView) {
		Drawable drawable= context.getResources().getDrawable(drawable_icon);
		/// 这一步必须要做,否则不会显示.
		drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
		textView.setCompoundDrawables(drawable, null, null, null);
	}
}
