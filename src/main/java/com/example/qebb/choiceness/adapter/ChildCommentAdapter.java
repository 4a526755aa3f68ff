/*
 * Renders each Dcomment as one tappable line: the commenter's nickname with an "@" in teal, then
 * the comment text in grey. Both parts are HTML-escaped and turned into a Spanned with
 * Html.fromHtml. Rows reuse views through a ViewHolder kept as the view tag. Tapping the line
 * opens OtherUserCenterActivity through the owning BaseActivity, passing the comment's uid.
 */
package com.example.qebb.choiceness.adapter;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.qebb.R;
import com.example.qebb.base.BaseActivity;
import com.example.qebb.choiceness.bean.zdetail.Dcomment;
import com.example.qebb.usercenter.OtherUserCenterActivity;

import java.util.List;

public class ChildCommentAdapter extends BaseAdapter {

	private List<Dcomment> comment;
	private LayoutInflater inflater;
	private BaseActivity activity;
	private StringBuilder sb;

	public ChildCommentAdapter(List<Dcomment> comment, Context context,
			BaseActivity activity) {
		this.comment = comment;
		inflater = LayoutInflater.from(context);
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return comment.size();
	}

	@Override
	public Object getItem(int position) {
		return comment.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Dcomment dcomment = comment.get(position);
		ViewHolder viewholder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_childcomment_layout,
					null);

			viewholder = new ViewHolder();
			viewholder.textView_ztdetail_nickname = (TextView) convertView
					.findViewById(R.id.textView_ztdetail_nickname);

			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}

		// A null or empty desn hides the line. The click listener is still attached below.
		if (dcomment.getDesn() != null && !"".equals(dcomment.getDesn()))
		{

			// All spaces are removed before escaping, so "a b" is shown as "ab".
			String desn = dcomment.getDesn().replace(" ", "");
			sb = new StringBuilder();
			sb.append("</font>");
			sb.append("<font color='#00b2a8'");
			sb.append(">");
			// 用户内容转义后再拼入HTML
			sb.append("@" + TextUtils.htmlEncode(String.valueOf(dcomment.getNickname())));
			sb.append("</font>");
			sb.append(" ");
			sb.append("</font>");
			sb.append("<font color='#555555'");
			sb.append(">");
			sb.append(TextUtils.htmlEncode(desn));
			sb.append(" ");
			sb.append("</font>");
			Spanned sp = Html.fromHtml(sb.toString());
			viewholder.textView_ztdetail_nickname.setVisibility(View.VISIBLE);
			viewholder.textView_ztdetail_nickname.setText(sp);

		} else {
			viewholder.textView_ztdetail_nickname.setVisibility(View.GONE);
		}
		// The listener is replaced on every bind, so a recycled view opens the uid of the row it
		// now shows.
		viewholder.textView_ztdetail_nickname
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Bundle bun = new Bundle();
						bun.putString("uid", dcomment.getUid());
						activity.openActivity(OtherUserCenterActivity.class,
								bun);
					}
				});

		return convertView;
	}

	static class ViewHolder {
		private TextView textView_ztdetail_nickname, textView_ztdetail_comment;
	}

}
