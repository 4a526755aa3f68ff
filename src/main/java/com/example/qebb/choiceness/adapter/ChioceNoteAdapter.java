/*
 * Binds ZtObj entries to rows showing a background picture, a title, the author's avatar and
 * nickname, and the note's comment, like and picture counts. Rows reuse views through a ViewHolder
 * tag. The background loads through Universal Image Loader and the avatar through
 * ImageDownLoader.displayImageView, and each load is skipped when the view's tag already holds the
 * same URL. Taps on the avatar or nickname start OtherUserCenterActivity with the user's id, and
 * entries without a user ignore the tap. After a list is swapped in with setReturn_data, the
 * caller has to notify the adapter before the rows change.
 */
package com.example.qebb.choiceness.adapter;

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
import com.example.qebb.base.BaseApplication;
import com.example.qebb.choiceness.bean.recomment.ZtObj;
import com.example.qebb.tools.ImageDownLoader;
import com.example.qebb.usercenter.OtherUserCenterActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ChioceNoteAdapter extends BaseAdapter {

	private List<ZtObj> return_data;
	private LayoutInflater inflater;
	private Context context;
	private DisplayImageOptions options;

	public List<ZtObj> getReturn_data() {
		return return_data;
	}

	public void setReturn_data(List<ZtObj> return_data) {
		this.return_data = return_data;
	}

	public ChioceNoteAdapter(List<ZtObj> return_data, Context context) {
		this.return_data = return_data;
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.options = ImageDownLoader.setImageLoader();
	}

	@Override
	public int getCount() {
		return return_data.size();
	}

	@Override
	public Object getItem(int position) {
		return return_data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ZtObj wjData = return_data.get(position);
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_cn_layout, null);
			viewHolder = new ViewHolder();

			viewHolder.circleImage_user_icon = (ImageView) convertView
					.findViewById(R.id.circleImage_user_icon);

			viewHolder.imageView_cn_background = (ImageView) convertView
					.findViewById(R.id.imageView_cn_background);

			viewHolder.textView_cn_commentnum = (TextView) convertView
					.findViewById(R.id.textView_cn_commentnum);
			viewHolder.textView_cn_likenum = (TextView) convertView
					.findViewById(R.id.textView_cn_likenum);
			viewHolder.textView_cn_nickName = (TextView) convertView
					.findViewById(R.id.textView_cn_nickname);
			viewHolder.textView_cn_picnum = (TextView) convertView
					.findViewById(R.id.textView_cn_picnum);
			viewHolder.textView_cn_title = (TextView) convertView
					.findViewById(R.id.textView_cn_title);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Without a note the counts are cleared, so a recycled row does not keep another entry's
		// numbers.
		if (wjData.getNote() != null) {
			viewHolder.textView_cn_commentnum.setText(wjData.getNote()
					.getComment_num());
			viewHolder.textView_cn_likenum.setText(wjData.getNote()
					.getLike_num());
			viewHolder.textView_cn_picnum.setText(wjData.getNote().getPic_num());
		} else {
			viewHolder.textView_cn_commentnum.setText("");
			viewHolder.textView_cn_likenum.setText("");
			viewHolder.textView_cn_picnum.setText("");

		}
		viewHolder.textView_cn_title.setText(wjData.getTitle());
		if (wjData.getUser() != null) {
			String userimg = new BaseApplication().getImageUri(wjData.getUser()
					.getOphotourl());
			// The avatar URL is kept in the view tag, so rebinding the same user does not reload
			// the image.
			if (!userimg.equals(viewHolder.circleImage_user_icon.getTag())) {
				viewHolder.circleImage_user_icon.setTag(userimg);
				ImageDownLoader.displayImageView(userimg,
						viewHolder.circleImage_user_icon, null, null,
						R.drawable.default_user, R.drawable.default_user,
						R.drawable.default_user);
			}
			viewHolder.textView_cn_nickName.setText(wjData.getUser()
					.getNickname());

		} else {
			// Clearing the tag forces a reload when this view is next bound to a user. A null tag
			// never equals a URL.
			viewHolder.circleImage_user_icon.setTag(null);
			viewHolder.circleImage_user_icon
					.setImageResource(R.drawable.default_user);
			viewHolder.textView_cn_nickName.setText("");
		}

		viewHolder.circleImage_user_icon
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Each bind creates new listeners that capture this row's wjData. The null
						// check covers entries that have no user.
						if (wjData.getUser() == null) {
							return;
						}
						Intent intent = new Intent();
						intent.setClass(context, OtherUserCenterActivity.class);
						Bundle bun = new Bundle();
						bun.putString("uid", wjData.getUser().getId());
						intent.putExtras(bun);
						context.startActivity(intent);
					}
				});

		viewHolder.textView_cn_nickName
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (wjData.getUser() == null) {
							return;
						}
						Intent intent = new Intent();
						intent.setClass(context, OtherUserCenterActivity.class);
						Bundle bun = new Bundle();
						bun.putString("uid", wjData.getUser().getId());
						intent.putExtras(bun);
						context.startActivity(intent);
					}
				});

		String imgPath = new BaseApplication().getImageUri(wjData.getPicpath());
		// Same tag check as the avatar: the background loads only when its URL differs from the
		// one the view last showed.
		if (!imgPath.equals(viewHolder.imageView_cn_background.getTag())) {
			viewHolder.imageView_cn_background.setTag(imgPath);
			ImageLoader.getInstance().displayImage(imgPath,
					viewHolder.imageView_cn_background, options);
		}
		return convertView;
	}

	static class ViewHolder {
		private TextView textView_cn_nickName, textView_cn_title,
				textView_cn_likenum, textView_cn_commentnum,
				textView_cn_picnum;
		private ImageView circleImage_user_icon, imageView_cn_background;
	}
}
