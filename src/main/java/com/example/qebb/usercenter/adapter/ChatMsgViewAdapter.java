/*
 * Binds private-message entries to list rows. A message whose uid equals the stored user id uses
 * the right-hand layout; any other message uses the left-hand one. getItemViewType makes this
 * choice and getViewTypeCount reports two types, so the list recycles rows only within the same
 * side and a reused row always has the matching layout. The message list is held by reference, and
 * setColl swaps it.
 */
package com.example.qebb.usercenter.adapter;

import android.app.Activity;
import android.content.Context;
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
import com.example.qebb.tools.ImageDownLoader;
import com.example.qebb.tools.PreferenceUtil;
import com.example.qebb.usercenter.OtherUserCenterActivity;
import com.example.qebb.usercenter.bean.sms.ChatMsgEntity;

import java.util.List;

/**
 * 私信对话：对方发来的消息在左边，自己发出的在右边
 */
public class ChatMsgViewAdapter extends BaseAdapter {

	/** 收到的消息 */
	private static final int TYPE_COME = 0;
	/** 发出的消息 */
	private static final int TYPE_TO = 1;

	private List<ChatMsgEntity> coll;
	private Context context;
	private Activity activity;
	private LayoutInflater inflater;
	/**
	 * Read once in the constructor from preferences. A user change after the adapter is built is
	 * not seen here.
	 */
	private String myUid;

	public ChatMsgViewAdapter(Context context, List<ChatMsgEntity> coll, Activity activity) {
		this.context = context;
		this.coll = coll;
		this.activity = activity;
		this.inflater = LayoutInflater.from(context);
		this.myUid = PreferenceUtil.getInstance(context).getString("user_id", "");
	}

	/** 不会自动刷新，替换后调用 notifyDataSetChanged */
	public void setColl(List<ChatMsgEntity> coll) {
		this.coll = coll;
	}

	@Override
	public int getCount() {
		return coll == null ? 0 : coll.size();
	}

	@Override
	public Object getItem(int position) {
		return coll.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		ChatMsgEntity entity = coll.get(position);
		// equals is called on myUid, so a message with a null uid is simply treated as received.
		return myUid.equals(entity.getUid()) ? TYPE_TO : TYPE_COME;
	}

	@Override
	public int getViewTypeCount() {
		// This must match the number of distinct values getItemViewType returns, which is
		// TYPE_COME and TYPE_TO.
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ChatMsgEntity entity = coll.get(position);
		final boolean isMine = getItemViewType(position) == TYPE_TO;
		ViewHolder holder;
		// A recycled convertView already has the layout for this position's side, so it is reused
		// as is and only its content is rebound.
		if (convertView == null) {
			convertView = inflater.inflate(isMine ? R.layout.activity_imitate_chatting_item_msg_text_right
					: R.layout.activity_imitate_chatting_item_msg_text_left, null);
			holder = new ViewHolder();
			holder.tv_sendtime = (TextView) convertView.findViewById(R.id.tv_sendtime);
			holder.iv_userhead = (ImageView) convertView.findViewById(R.id.iv_userhead);
			holder.tv_chatcontent = (TextView) convertView.findViewById(R.id.tv_chatcontent);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Null time or text is shown as empty, so a recycled row never keeps the previous
		// message's values.
		holder.tv_sendtime.setText(entity.getSizetime() == null ? "" : entity.getSizetime());
		holder.tv_chatcontent.setText(entity.getMessage() == null ? "" : entity.getMessage());
		String photo = new BaseApplication().getImageUri(entity.getLphotourl());
		// The tag carries the URL this row now shows before the download is started.
		holder.iv_userhead.setTag(photo);
		ImageDownLoader.displayImageView(photo, holder.iv_userhead, null, null,
				R.drawable.default_user, R.drawable.default_user, R.drawable.default_user);
		// 点击对方头像进入对方主页
		holder.iv_userhead.setOnClickListener(isMine ? null : new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (activity instanceof BaseActivity) {
					Bundle bun = new Bundle();
					// entity is final so the listener reads the message bound to this row at bind
					// time.
					bun.putString("uid", entity.getUid());
					((BaseActivity) activity).openActivity(OtherUserCenterActivity.class, bun);
					((BaseActivity) activity).transitionLeft();
				}
			}
		});
		return convertView;
	}

	static class ViewHolder {
		TextView tv_sendtime, tv_chatcontent;
		ImageView iv_userhead;
	}
}
