/*
 * Binds comment notices to list rows. Each row shows the commenter's avatar and nickname, a line
 * built from a tip and an optional title, the time, and a cover thumbnail. The thumbnail is hidden
 * when no cover path exists. Every field is reset on each bind, because rows are recycled. Tapping
 * the avatar opens the commenter's page, through the BaseActivity helpers when possible and
 * through a plain Intent otherwise. The data list is held by reference and swapped with setData.
 */
package com.example.qebb.usercenter.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.qebb.R;
import com.example.qebb.base.BaseActivity;
import com.example.qebb.base.BaseApplication;
import com.example.qebb.choiceness.bean.detailbeen.Cover;
import com.example.qebb.tools.ImageDownLoader;
import com.example.qebb.usercenter.OtherUserCenterActivity;
import com.example.qebb.usercenter.bean.comment.ComData;

import java.util.List;

/**
 * 评论消息列表：评论者头像、昵称，评论提示，被评论内容的封面和时间
 */
public class CommentListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<ComData> datas;
	private Context context;
	private Activity activity;

	public CommentListAdapter(Context context, List<ComData> datas, Activity activity) {
		this.context = context;
		this.datas = datas;
		this.activity = activity;
		this.inflater = LayoutInflater.from(context);
	}

	/** 不会自动刷新，替换后调用 notifyDataSetChanged */
	public void setData(List<ComData> datas) {
		this.datas = datas;
	}

	@Override
	public int getCount() {
		return datas == null ? 0 : datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_comment_list_layout, null);
			holder = new ViewHolder();
			holder.imageView_com_usericon = (ImageView) convertView.findViewById(R.id.imageView_com_usericon);
			holder.textView_com_nickName = (TextView) convertView.findViewById(R.id.textView_com_nickName);
			holder.textView_commentContent = (TextView) convertView.findViewById(R.id.textView_commentContent);
			holder.textView_time = (TextView) convertView.findViewById(R.id.textView_time);
			holder.imageView_index = (ImageView) convertView.findViewById(R.id.imageView_index);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final ComData data = datas.get(position);
		// Without a poster, the name is cleared and a null URL is displayed, so the default avatar
		// shows instead of the previous row's picture.
		if (data.getPuser() != null) {
			holder.textView_com_nickName.setText(data.getPuser().getNickname());
			String photo = new BaseApplication().getImageUri(data.getPuser().getLphotourl());
			holder.imageView_com_usericon.setTag(photo);
			ImageDownLoader.displayImageView(photo, holder.imageView_com_usericon, null, null,
					R.drawable.default_user, R.drawable.default_user, R.drawable.default_user);
		} else {
			holder.textView_com_nickName.setText("");
			ImageDownLoader.displayImageView(null, holder.imageView_com_usericon, null, null,
					R.drawable.default_user, R.drawable.default_user, R.drawable.default_user);
		}
		// Example: a tip "commented on" with title "Trip" gives "commented on 《Trip》". A null or
		// empty title adds nothing, and a null tip starts the text empty.
		StringBuilder content = new StringBuilder();
		if (data.getPre_tip() != null) {
			content.append(data.getPre_tip());
		}
		if (data.getNotes_title() != null && !"".equals(data.getNotes_title())) {
			content.append(" 《").append(data.getNotes_title()).append("》");
		}
		holder.textView_commentContent.setText(content.toString());
		holder.textView_time.setText(data.getSizetime() == null ? "" : data.getSizetime());

		Cover cover = data.getCover();
		String coverPath = null;
		// The medium path is preferred; the large path is used when the medium one is null or
		// empty.
		if (cover != null) {
			coverPath = cover.getMpicpath() != null && !"".equals(cover.getMpicpath())
					? cover.getMpicpath() : cover.getLpicpath();
		}
		// Visibility is set in both branches so a recycled row never shows a stale cover.
		if (coverPath != null && !"".equals(coverPath)) {
			holder.imageView_index.setVisibility(View.VISIBLE);
			String url = new BaseApplication().getImageUri(coverPath);
			holder.imageView_index.setTag(url);
			ImageDownLoader.displayImageView(url, holder.imageView_index, null, null,
					R.drawable.pic_default, R.drawable.pic_default, R.drawable.pic_default);
		} else {
			holder.imageView_index.setVisibility(View.GONE);
		}

		// 点击头像进入评论者的主页
		holder.imageView_com_usericon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bun = new Bundle();
				// The string concatenation turns puid into a String whatever its declared type.
				bun.putString("uid", "" + data.getPuid());
				// A host that is not a BaseActivity still opens the page by starting an Intent
				// from the adapter's context.
				if (activity instanceof BaseActivity) {
					((BaseActivity) activity).openActivity(OtherUserCenterActivity.class, bun);
					((BaseActivity) activity).transitionLeft();
				} else {
					Intent intent = new Intent(context, OtherUserCenterActivity.class);
					intent.putExtras(bun);
					context.startActivity(intent);
				}
			}
		});
		return convertView;
	}

	static class ViewHolder {
		ImageView imageView_com_usericon, imageView_index;
		TextView textView_com_nickName, textView_commentContent, textView_time;
	}
}
