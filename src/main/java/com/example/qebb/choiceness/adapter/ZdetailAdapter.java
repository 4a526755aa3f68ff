/*
 * Feeds a ListView with one row per SubList. getView inflates a row or reuses one, keeps its child
 * views in a ViewHolder stored as the view's tag, and then binds the title, the description, the
 * scenic title, a nested image list and a nested comment list. Each optional part is shown or
 * hidden on every bind, so a recycled row never keeps the state of the item it showed before.
 * Tapping the scenic area or any image opens PlayPlaceActivity with the scenic id under "pid",
 * through the BaseActivity kept from the constructor.
 */
package com.example.qebb.choiceness.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.qebb.R;
import com.example.qebb.base.BaseActivity;
import com.example.qebb.choiceness.bean.zdetail.SubList;
import com.example.qebb.placemodule.activity.PlayPlaceActivity;

import java.util.List;

public class ZdetailAdapter extends BaseAdapter {
	private List<SubList> sublist;
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Used by the click listeners to start PlayPlaceActivity, and passed on to each
	 * ChildCommentAdapter.
	 */
	private BaseActivity activity;

	public List<SubList> getSublist() {
		return sublist;
	}

	/**
	 * Replaces only the backing list; the rows on screen change once notifyDataSetChanged is
	 * called on this adapter.
	 */
	public void setSublist(List<SubList> sublist) {
		this.sublist = sublist;
	}

	public ZdetailAdapter(List<SubList> sublist, Context context,
			Activity activity) {
		super();
		this.sublist = sublist;
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		// This cast throws ClassCastException if the Activity passed in is not a BaseActivity.
		this.activity = (BaseActivity) activity;
	}

	@Override
	public int getCount() {
		// Reads sublist directly, so the list must be non-null whenever the ListView asks for the
		// count.
		return sublist.size();
	}

	@Override
	public Object getItem(int position) {
		return sublist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are just positions, so they do not stay with an item when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final SubList sub = sublist.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			// Inflated with no parent, so the ListView does not supply layout params for the row's
			// root.
			convertView = inflater.inflate(R.layout.item_ztdetail_layout, null);
			holder = new ViewHolder();
			holder.textView_ztdetail_title = (TextView) convertView
					.findViewById(R.id.textView_ztdetail_title);
			holder.textView_ztdetail_between_desn = (TextView) convertView
					.findViewById(R.id.textView_ztdetail_between_desn);
			holder.textView_area = (TextView) convertView
					.findViewById(R.id.textView_area);
			holder.noscrollview_ztdetail_img = (ListView) convertView
					.findViewById(R.id.noscrollview_ztdetail_img);
			holder.noscrolllistView_comment_ztdetail = (ListView) convertView
					.findViewById(R.id.noscrolllistView_comment_ztdetail);
			holder.linear_secine = (LinearLayout) convertView
					.findViewById(R.id.linear_secine);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.textView_ztdetail_title.setText(sub.getTitle());
		// Only an exactly empty string hides the description; a null description leaves the view
		// visible with no text.
		if (("").equals(sub.getDesn())) {
			holder.textView_ztdetail_between_desn.setVisibility(View.GONE);
		} else {
			holder.textView_ztdetail_between_desn.setVisibility(View.VISIBLE);
		}
		holder.textView_ztdetail_between_desn.setText(sub.getDesn());
		if (sub.getScenic() != null) {
			holder.textView_area.setVisibility(View.VISIBLE);
			holder.textView_area.setText(sub.getScenic().getTitle());
		} else {
			// The text is cleared as well as hidden, so a recycled row does not carry an earlier
			// scenic title.
			holder.textView_area.setText("");
			holder.textView_area.setVisibility(View.GONE);
		}
		if (sub.getPics() != null && sub.getPics().size() > 0) {
			holder.noscrollview_ztdetail_img.setVisibility(View.VISIBLE);
			// A new ChildImgAdapter is built on every bind, even when the row view is reused.
			ChildImgAdapter iAdapter = new ChildImgAdapter(sub.getPics(),
					context);
			holder.noscrollview_ztdetail_img.setAdapter(iAdapter);
		} else {
			holder.noscrollview_ztdetail_img.setVisibility(View.GONE);
		}
		if (sub.getComment() != null && sub.getComment().size() > 0) {
			holder.noscrolllistView_comment_ztdetail.setVisibility(View.VISIBLE);
			// Like the image list, the comment list gets a fresh adapter on each bind and is
			// hidden when the list is null or empty.
			ChildCommentAdapter cAdapter = new ChildCommentAdapter(sub.getComment(), context,activity);
			holder.noscrolllistView_comment_ztdetail.setAdapter(cAdapter);
		}else{
			holder.noscrolllistView_comment_ztdetail.setVisibility(View.GONE);
		}
		// Listeners are replaced on each bind and capture the final sub for this position. A tap
		// does nothing when that sub has no scenic.
		holder.linear_secine.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (sub.getScenic() != null) {
					Bundle bun = new Bundle();
					bun.putString("pid", sub.getScenic().getId());
					activity.openActivity(PlayPlaceActivity.class, bun);
				}
			}
		});
		holder.noscrollview_ztdetail_img
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The tapped image position is ignored; any image leads to the same scenic
						// page.
						if (sub.getScenic() != null) {
							Bundle bun = new Bundle();
							bun.putString("pid", sub.getScenic().getId());
							activity.openActivity(PlayPlaceActivity.class, bun);
						}
					}
				});
		return convertView;
	}

	static class ViewHolder {
		private TextView textView_ztdetail_title, textView_ztdetail_between_desn,
				textView_area;
		private ListView noscrollview_ztdetail_img,
				noscrolllistView_comment_ztdetail;
		private LinearLayout linear_secine;
	}
}
