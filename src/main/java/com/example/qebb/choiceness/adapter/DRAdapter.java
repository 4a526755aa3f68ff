/*
 * Binds ZtObj entries to item_dr_layout rows with the user's avatar and name, a description, a
 * title, a follow button and a nested picture grid served by DrChildAdapter. Tapping the avatar,
 * the name or any grid picture opens OtherUserCenterActivity with the user's id. The follow button
 * calls addFouce, which sends a follow request and, on code "1", updates follow_status on every
 * entry for the same user and refreshes the list; code "4004" opens the login screen and clears
 * stored preferences. A second chain, getFriendInfo to showDialog to addFriend, fetches spouse
 * status, asks for a message and relation type, and posts an apply request. The spouse field
 * carries the radio choice from the dialog to that request.
 */
package com.example.qebb.choiceness.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.example.qebb.R;
import com.example.qebb.base.BaseActivity;
import com.example.qebb.base.BaseApplication;
import com.example.qebb.choiceness.bean.NoteList;
import com.example.qebb.choiceness.bean.recomment.DRData;
import com.example.qebb.choiceness.bean.recomment.ZtObj;
import com.example.qebb.login.loginActivity;
import com.example.qebb.net.LoadCacheResponseLoginouthandler;
import com.example.qebb.net.LoadDatahandler;
import com.example.qebb.net.RequstClient;
import com.example.qebb.tools.ImageDownLoader;
import com.example.qebb.tools.MyDialog;
import com.example.qebb.tools.PreferenceUtil;
import com.example.qebb.tools.Util;
import com.example.qebb.usercenter.OtherUserCenterActivity;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DRAdapter extends BaseAdapter{
	private LayoutInflater inflater;
	private List<ZtObj> drDataList;
	/**
	 * Progress dialog of the latest request, shared by addFriend and addFouce; their callbacks
	 * dismiss it and set it to null.
	 */
	private Dialog dialog;
	private PreferenceUtil preferenceUtil;
	/**
	 * Replaced with a new child adapter whenever a row gets a different picture list.
	 */
	private DrChildAdapter adapter;
	private Context context;
	/**
	 * Only stored and exposed through accessors in this class.
	 */
	private String isSearch;
	private BaseActivity activity;
	/**
	 * Passed to the image loader for avatar loading; null when the three-argument constructor is
	 * used.
	 */
	private ListView listView;
	/**
	 * "1" for spouse and "2" for friend once a radio button is checked; as a field it keeps its
	 * value across dialogs.
	 */
	private String spouse = "";
	
	public DRAdapter(List<ZtObj> drDataList,Context context,Activity mActivity) {
		this.drDataList = drDataList;
		inflater = LayoutInflater.from(context);
		this.context = context;
		// The cast throws unless the activity is a BaseActivity, which provides openActivity and
		// transitionLeft.
		this.activity = (BaseActivity) mActivity;
	}
	
	public DRAdapter(List<ZtObj> drDataList,Context context,String isSearch,Activity mActivity,
			ListView listView) {
		this.drDataList = drDataList;
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.isSearch = isSearch;
		this.activity = (BaseActivity) mActivity;
		this.listView = listView;
	}
	
	public String getIsSearch() {
		return isSearch;
	}

	public void setIsSearch(String isSearch) {
		this.isSearch = isSearch;
	}

	public List<ZtObj> getDrDataList() {
		return drDataList;
	}

	public void setDrDataList(List<ZtObj> drDataList) {
		this.drDataList = drDataList;
	}

	@Override
	public int getCount() {
		return drDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return drDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View arg1, ViewGroup arg2) {
		final ZtObj drdata = drDataList.get(position);
		ViewHolder holder;
		if(arg1 == null){
			arg1 = inflater.inflate(R.layout.item_dr_layout, null);
			holder = new ViewHolder();
			holder.circleImage_userdr_icon = (ImageView) 
				arg1.findViewById(R.id.circleImage_userdr_icon);
			holder.grid_img = (GridView) arg1.findViewById(R.id.grid_img);
			holder.textView_dr_name = (TextView) arg1.findViewById(R.id.textView_dr_name1);
			holder.textView_dr_desn = (TextView) arg1.findViewById(R.id.textView_dr_desn);
			holder.textview_collect_dr = (TextView) arg1.findViewById(R.id.textview_collect_dr);
			holder.textView_cname = (TextView) arg1.findViewById(R.id.textView_cname);
			holder.text_shu = (TextView) arg1.findViewById(R.id.text_shu);
			arg1.setTag(holder);
		}else{
			holder = (ViewHolder) arg1.getTag();
		}
		// The text_shu view is hidden when the title is null or empty.
		if("".equals(drdata.getTitle()) || drdata.getTitle() == null){
			holder.text_shu.setVisibility(View.GONE);
		}else{
			holder.text_shu.setVisibility(View.VISIBLE);
		}
		holder.textView_dr_desn.setText(drdata.getDesn());
		holder.textView_cname.setText(drdata.getTitle());
		if(drdata.getUser() != null){
			String userIcon = new BaseApplication().getImageUri(drdata.getUser().getLphotourl());
				// The avatar reloads only when its URL differs from the tag, so rebinding the same
				// user skips a reload; the tag cleared below forces a reload once a user appears
				// again.
				if(!userIcon.equals(holder.circleImage_userdr_icon.getTag())){
					holder.circleImage_userdr_icon.setTag(userIcon);
					ImageDownLoader.displayImageView(userIcon,
							holder.circleImage_userdr_icon,null,listView, R.drawable.default_user,
							R.drawable.default_user, R.drawable.default_user);
				}
				holder.textView_dr_name.setText(drdata.getUser().getNickname());
		}else{
			holder.circleImage_userdr_icon.setTag(null);
			holder.circleImage_userdr_icon.setImageResource(R.drawable.default_user);
			holder.textView_dr_name.setText("");
		}
		/** 1已关注  0未关注**/
		if("1".equals(drdata.getFollow_status())){
			holder.textview_collect_dr.setBackgroundResource(R.drawable.guanzhu_2);
		}else{
			holder.textview_collect_dr.setBackgroundResource(R.drawable.guanzhu_3);
		}
		
		if(drdata.getPiclist() != null && drdata.getPiclist().size() > 0){
			holder.grid_img.setVisibility(View.VISIBLE);
			// The picture list is compared with the grid's tag by equals, and an equal list keeps
			// the existing adapter; when the grid is hidden its tag is left as it was.
			if(!drdata.getPiclist().equals(holder.grid_img.getTag())){
				holder.grid_img.setTag(drdata.getPiclist());
				adapter = new DrChildAdapter(drdata.getPiclist(), context);
				holder.grid_img.setAdapter(adapter);
			}
		}else{
			holder.grid_img.setVisibility(View.GONE);
		}
		
		// Listeners are reattached on each bind so the captured drdata matches the row now shown;
		// a picture tap opens the user's page, not the picture.
		holder.grid_img.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if(drdata.getUser() != null){
					Bundle bun = new Bundle();
					bun.putString("uid", drdata.getUser().getId());
					activity.openActivity(OtherUserCenterActivity.class,bun);
					activity.transitionLeft();
				}
			}
		});
		holder.circleImage_userdr_icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(drdata.getUser() != null){
					Bundle bun = new Bundle();
					bun.putString("uid", drdata.getUser().getId());
					activity.openActivity(OtherUserCenterActivity.class,bun);
					activity.transitionLeft();
				}
			}
		});
		holder.textView_dr_name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(drdata.getUser() != null){
					Bundle bun = new Bundle();
					bun.putString("uid", drdata.getUser().getId());
					activity.openActivity(OtherUserCenterActivity.class,bun);
					activity.transitionLeft();
				}
			}
		});
		holder.textview_collect_dr.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// addFouce does nothing when this entry has no user.
				addFouce(drdata,context);
			}
		});	
		return arg1;
	}
	static class ViewHolder{
		private ImageView circleImage_userdr_icon,imageView_one_dr,imageView_two_dr,
		imageView_three_dr;
		private TextView textView_dr_name,textView_dr_desn,textview_collect_dr,
		textView_cname,text_shu;
		private GridView grid_img;
	}
	
	@SuppressWarnings("unused")
	private void getFriendInfo(final DRData drdata,final Context context){
		preferenceUtil = PreferenceUtil.getInstance(context);
		String oauth_token = preferenceUtil.getString("oauth_token", "");
		String oauth_token_secret = preferenceUtil.getString("oauth_token_secret", "");
		RequestParams param = new RequestParams();
		param.put("oauth_token", oauth_token);
		param.put("oauth_token_secret", oauth_token_secret);
		if(drdata != null){
			param.put("id", drdata.getUser().getId());
			RequstClient.get(new BaseApplication().getUri("/Trends/get_spouse_status"),param,
					new LoadCacheResponseLoginouthandler(context, 
							new LoadDatahandler() { 
					@Override
					public void onStart() {
						super.onStart();
					}
					@Override
					public void onSuccess(String getResult) {
						super.onSuccess(getResult);
						try {
							JSONObject jsonobj=new JSONObject(getResult);
							String code = jsonobj.getString("code");
							String message = jsonobj.getString("message");
							JSONObject data = jsonobj.getJSONObject("data");
							String has_spouse = data.getString("has_spouse");
							data.getString("me");
							data.getString("him");
							if("1".equals(code)){
								// Boolean.valueOf is true only for "true" in any case, so "1" or
								// null becomes false and the relation choice stays visible.
								boolean is_spouse = Boolean.valueOf(has_spouse);
								showDialog(drdata,is_spouse);
							}else{
								MyDialog.showShortToast(message+"", context);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
					@Override
					public void onFailure(String error, String message) {
						super.onFailure(error, message);
						MyDialog.showShortToast(R.string.
								network_not_well,context);
					}
					
					@Override
					public void onFinish() {
						super.onFinish();
					}
				}));
		}
	}
	
	/**
	 * Shows the progress dialog, then posts the spouse choice, target uid, message and tokens to
	 * the apply endpoint.
	 */
	private void addFriend(final DRData data,final Context context,String desn,String spouse){
		dialog = MyDialog.showProgressBarDialog(context);
		dialog.show();
		preferenceUtil = PreferenceUtil.getInstance(context);
		RequestParams param = new RequestParams();
		String oauth_token = preferenceUtil.getString("oauth_token", "");
		String oauth_token_secret = preferenceUtil.getString("oauth_token_secret", "");
		param.put("spouse", spouse);
		if(data != null){
			param.put("uid", data.getUser().getId());
			param.put("desn", desn);
			param.put("oauth_token", oauth_token);
			param.put("oauth_token_secret", oauth_token_secret);
			RequstClient.post(new BaseApplication().getUri("/Trends/add_apply_message"),param,
					new LoadCacheResponseLoginouthandler(context, 
							new LoadDatahandler() { 
					@Override
					public void onStart() {
						super.onStart();
					}
					@Override
					public void onSuccess(String getResult) {
						super.onSuccess(getResult);
						try {
							JSONObject jsonObject = new JSONObject(getResult);
							String code = jsonObject.getString("code");
							String message = jsonObject.getString("message");
							// A missing data key throws here, so neither toast is shown, though
							// the progress dialog is still dismissed below.
							jsonObject.getString("data");
							Log.i("TAG", getResult+"");
							if("1".equals(code)){
								MyDialog.showShortToast(message + "", context);
							}else if("4004".equals(code)){
								Intent intent = new Intent(context,loginActivity.class);
								context.startActivity(intent);
								preferenceUtil.clear();
							}else{
								MyDialog.showShortToast(message, context); 
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Placed after the try block so the dialog also closes when parsing fails.
						if(dialog != null && dialog.isShowing()){
							dialog.dismiss();
							dialog = null;
						}
					}
					
					@Override
					public void onFailure(String error, String message) {
						super.onFailure(error, message);
						MyDialog.showShortToast(R.string.
								network_not_well,context);
						if(dialog != null && dialog.isShowing()){
							dialog.dismiss();
							dialog = null;
						}
					}
					
					@Override
					public void onFinish() {
						super.onFinish();
					}
				}));
		}
	}
	
	private void showDialog(final DRData data,boolean is_spouse){
		View view = LayoutInflater.from(context).inflate(R.layout.edit_dialog, null);
		RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.radioGroup_friend);
		// With the group hidden, spouse keeps whatever value an earlier dialog left, or "" if
		// none.
		if(is_spouse){
			radioGroup.setVisibility(View.GONE);
		}else{
			radioGroup.setVisibility(View.VISIBLE);
		}
		final EditText editText = (EditText) view.findViewById(R.id.ed_nickname_dialog);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup arg0, int arg1) {
				switch (arg1) {
				case R.id.radioButton_spouse:
					spouse = "1";
					break;
				case R.id.radioButton_friend:
					spouse = "2";
					break;
				default:
					break;
				}
			}
		});
		editText.setHint(R.string.sayfriend_string);
		// Caps the message at 16 characters.
		editText.setFilters(new InputFilter[] { 
				new InputFilter.LengthFilter(16)
		});
		Dialog dialog = MyDialog.initDialog(context, "添加亲友",
				view, "确定", "取消",
				new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						String desn = editText.getText().toString().trim();
						// The trimmed text must be non-empty and free of the characters
						// Util.hasSpecialCharacter rejects before addFriend runs; each failure
						// only shows a toast.
						if (!TextUtils.isEmpty(desn)) {
							if(Util.hasSpecialCharacter(desn)){
								MyDialog.showShortToast("不能含有非法字符", context);
							}else{
								addFriend(data,context,desn,spouse);
							}
						} else {
							MyDialog.showShortToast("内容不能为空",
									context);
						}
					}
				}, null);
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}
	
	private void addFouce(final ZtObj data,final Context context){
		// Returning before the progress dialog is created means no dialog is left open when the
		// entry has no user.
		if(data == null || data.getUser() == null){
			return;
		}
		dialog = MyDialog.showProgressBarDialog(context);
		dialog.show();
		preferenceUtil = PreferenceUtil.getInstance(context);
		RequestParams param = new RequestParams();
		String oauth_token = preferenceUtil.getString("oauth_token", "");
		String oauth_token_secret = preferenceUtil.getString("oauth_token_secret", "");
		if(data != null){
			param.put("fuid", data.getUser().getId());
			param.put("oauth_token", oauth_token);
			param.put("oauth_token_secret", oauth_token_secret);
			RequstClient.get(new BaseApplication().getUri("/Follower/add_follower"),param,
					new LoadCacheResponseLoginouthandler(context, 
							new LoadDatahandler() { 
					@Override
					public void onStart() {
						super.onStart();
					}
					@Override
					public void onSuccess(String getResult) {
						super.onSuccess(getResult);
						// A null parse result skips all updates, but the dialog is still
						// dismissed.
						NoteList noteList = parseFollowstate(getResult);
						if (noteList != null) {
							String code = noteList.getCode();
							if("1".equals(code)){
								// Every entry for the same user id is updated, so a user listed in
								// two rows gets both rows changed, two toasts and two refreshes.
								for(ZtObj d : drDataList){
									if(d.getUser() != null && d.getUser().getId().equals(data.getUser().getId())){
										MyDialog.showShortToast(noteList.getMessage(), context);
										String followState = noteList.getFollow_status();
										d.setFollow_status(followState);
										notifyDataSetChanged();
									}
								}
							}else if("4004".equals(code)){
								Intent intent = new Intent(context,loginActivity.class);
								context.startActivity(intent);
								preferenceUtil.clear();
							}else{
								MyDialog.showShortToast(noteList.getMessage(), context);
							}
						}
						if(dialog != null && dialog.isShowing()){
							dialog.dismiss();
							dialog = null;
						}
					}
					
					@Override
					public void onFailure(String error, String message) {
						super.onFailure(error, message);
						MyDialog.showShortToast(R.string.
								network_not_well,context);
						if(dialog != null && dialog.isShowing()){
							dialog.dismiss();
							dialog = null;
						}
					}
					
					@Override
					public void onFinish() {
						super.onFinish();
					}
				}));
		}
	}
	
	/**
	 * Any exception from Gson, such as malformed JSON, is logged and null is returned.
	 */
	private NoteList parseFollowstate(String result){
		NoteList noteList = null;
		try {
			Gson gson = new Gson();
			noteList = gson.fromJson(result, NoteList.class);
		} catch (Exception e) {
			Log.e("ChoiceAdapter", "result is not parse");
		}
		return noteList;
	}
}
