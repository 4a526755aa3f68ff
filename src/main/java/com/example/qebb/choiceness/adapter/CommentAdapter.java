/*
 * Binds a list of comments to rows of item_comment_layout, each showing an avatar, a nickname, the
 * comment text, a time and a reply button. A flag of 0 is a preview mode that shows at most two
 * rows and hides the reply button. Tapping the avatar or the nickname opens
 * OtherUserCenterActivity for the replied-to user when there is one, and otherwise for the
 * commenter. Tapping reply stores the target's nickname and uid in fields exposed through getters,
 * sets fboo, and raises the soft keyboard on the EditText passed to the five-argument constructor.
 */
package com.example.qebb.choiceness.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.qebb.R;
import com.example.qebb.base.BaseActivity;
import com.example.qebb.base.BaseApplication;
import com.example.qebb.choiceness.bean.detailbeen.CommentList;
import com.example.qebb.choiceness.bean.detailbeen.PUser;
import com.example.qebb.tools.ImageDownLoader;
import com.example.qebb.tools.MyDialog;
import com.example.qebb.usercenter.OtherUserCenterActivity;

import java.util.List;

public class CommentAdapter extends BaseAdapter{
	private LayoutInflater inflater;
	private List<CommentList> comment_list;
	/**
	 * 0 selects preview mode; any other value shows every comment with its reply button.
	 */
	private int flag;
	/**
	 * Set only by the five-argument constructor, otherwise null; the reply handler hands it to the
	 * input method.
	 */
	private EditText editText;
	/**
	 * Becomes true when a reply button is tapped; in this class only the setter can set it back to
	 * false.
	 */
	private boolean fboo;
	private String nickName,to_uid;
	private Context context;
	/**
	 * Read and written only through its accessors in this class.
	 */
	private boolean iboo;
	private BaseActivity activity;
	
	public boolean isIboo() {
		return iboo;
	}

	public void setIboo(boolean iboo) {
		this.iboo = iboo;
	}

	public String getTo_uid() {
		return to_uid;
	}
	
	public void setTo_uid(String to_uid) {
		this.to_uid = to_uid;
	}
	
	public String getNickName() {
		return nickName;
	}
	
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	
	public boolean isFboo() {
		return fboo;
	}
	
	public void setFboo(boolean fboo) {
		this.fboo = fboo;
	}
	
	public List<CommentList> getComment_list() {
		return comment_list;
	}

	public void setComment_list(List<CommentList> comment_list) {
		this.comment_list = comment_list;
	}

	public CommentAdapter(List<CommentList> comment_list, 
			Context context,int flag,Activity activity) {
		inflater = LayoutInflater.from(context);
		this.comment_list = comment_list;
		this.flag = flag;
		this.context = context;
		// The cast throws at construction unless the activity is a BaseActivity, whose
		// openActivity and transitionLeft the click handlers need.
		this.activity = (BaseActivity) activity;
	}
	
	public CommentAdapter(List<CommentList> comment_list, 
			Context context,int flag,EditText editText,Activity activity) {
		inflater = LayoutInflater.from(context);
		this.comment_list = comment_list;
		this.flag = flag;
		this.context = context;
		this.editText = editText;
		this.activity = (BaseActivity) activity;
	}

	@Override
	public int getCount() {
		// For example, with five comments and flag 0 the list shows 2 rows, with one comment it
		// shows 1, and with any other flag it shows all five.
		if(comment_list.size() >=2 && flag == 0){
			return 2;
		}else{
			return comment_list.size();
		}
	}

	@Override
	public Object getItem(int position) {
		return comment_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int index, View arg1, ViewGroup arg2) {
		ViewHolder holder;
		if(arg1 == null){
			holder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			arg1 = inflater.inflate(R.layout.item_comment_layout, null);
			holder.imageView_userphoto = (ImageView) 
					arg1.findViewById(R.id.imageView_userphoto);
			holder.textView_user_bz = (TextView) arg1.findViewById(R.id.textView_user_bz);
			holder.textView_desn = (TextView) arg1.findViewById(R.id.textView_desn);
			holder.textView_time = (TextView) arg1.findViewById(R.id.textView_time);
			holder.textView_hf = (TextView) arg1.findViewById(R.id.textView_hf);
			arg1.setTag(holder);
		}else{
			holder = (ViewHolder) arg1.getTag();
		}
		 
		// Visibility is set on every bind because recycled rows keep whatever state the previous
		// comment left.
		if(flag == 0){
			holder.textView_hf.setVisibility(View.GONE);
		}else{
			holder.textView_hf.setVisibility(View.VISIBLE);
		}
		
		final CommentList data = comment_list.get(index);
		SpannableString spanableInfo = new SpannableString(data.getDesn());  
		holder.textView_desn.setText(spanableInfo);
		if(data.getUser() != null){
			String imgUri = data.getUser().getSphotourl();
			String uri1 = new BaseApplication().getImageUri(imgUri);
			holder.imageView_userphoto.setTag(uri1);
			ImageDownLoader.displayImageView(uri1, holder.imageView_userphoto, 
					null, null, R.drawable.default_user, R.drawable.default_user, 
					R.drawable.default_user);
		}else{
			// Clearing the tag and resetting the image keeps a recycled row from showing the
			// previous user's avatar.
			holder.imageView_userphoto.setTag(null);
			holder.imageView_userphoto.setImageResource(R.drawable.default_user);
		}
		final PUser puser = data.getPuser();
		// A reply replaces the text set above with a fixed prefix, the replied-to nickname and ":
		// ", so puser "Ann" and desn "hi" give the prefix followed by "Ann: hi".
		if(puser != null){
			holder.textView_desn.setText("回复 " + data.getPuser().getNickname()
					+ ": " + data.getDesn());
		}
		if(data.getUser() != null){
			holder.textView_user_bz.setText(data.getUser().getNickname());
		}else{
			// Cleared so a recycled row does not keep the previous nickname.
			holder.textView_user_bz.setText("");
		}
		holder.imageView_userphoto.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Bundle bun = new Bundle();
				// The replied-to user wins over the commenter, so the avatar shows the commenter
				// but opens the other user's page; with neither user present a toast is shown and
				// nothing opens.
				if(puser == null){
					if(data.getUser() == null){
						MyDialog.showShortToast("用户不存在", context);
						return;
					}
					bun.putString("uid", data.getUser().getId() +"");
				}else{
					bun.putString("uid", puser.getId() + "");
				}
				activity.openActivity(OtherUserCenterActivity.class,bun);
				activity.transitionLeft();
			}
		});
		holder.textView_time.setText(data.getTimes());
		// Same target choice as the avatar handler.
		holder.textView_user_bz.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Bundle bun = new Bundle();
				if(puser == null){
					if(data.getUser() == null){
						MyDialog.showShortToast("用户不存在", context);
						return;
					}
					bun.putString("uid", data.getUser().getId() +"");
				}else{
					bun.putString("uid", puser.getId() + "");
				}
				activity.openActivity(OtherUserCenterActivity.class,bun);
				activity.transitionLeft();
			}
		});
		holder.textView_hf.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				setFboo(true);
				fboo = true;
				// fboo is already true even when the user is missing; to_uid comes from the
				// comment's uid field, not from the user object's id.
				if(data.getUser() != null){
					setNickName(data.getUser().getNickname());
					nickName = data.getUser().getNickname();
					setTo_uid(data.getUid());
					to_uid = data.getUid();
					InputMethodManager inputMethodManager = (InputMethodManager)context
							.getSystemService(
							Context.INPUT_METHOD_SERVICE);
					inputMethodManager.showSoftInput(editText,
							0);
				}else{
					MyDialog.showShortToast("用户不存在", context);
				}
			}
		});
		return arg1;
	}
	/**
	 * Caches the child views in the row's tag so recycled rows skip findViewById.
	 */
	static class ViewHolder{
		private ImageView imageView_userphoto;
		private TextView textView_user_bz,textView_desn,
			textView_time,textView_hf;
	}

}
