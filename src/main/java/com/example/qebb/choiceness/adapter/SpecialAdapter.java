/*
 * Binds a list of ZtObj records to a list widget, using one of four row layouts chosen by each
 * record's stype: a banner image, a note card with author and counts, a user card with a picture
 * grid and follow button, and a title row that opens a section screen. getView inflates a layout
 * and a ViewHolder only when no recycled view is passed in, then fills the holder from the record
 * and attaches click handlers that open a user's page through the hosting BaseActivity. The follow
 * button sends a request, and its reply updates the record's follow status and redraws the list. A
 * second chain asks the server for spouse status, shows an input dialog and posts a friend
 * request. addFouce and addFriend share the progress dialog and preferenceUtil fields, send the
 * login tokens from preferences, and on code 4004 open the login screen and clear preferences.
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
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.qebb.R;
import com.example.qebb.base.BaseActivity;
import com.example.qebb.base.BaseApplication;
import com.example.qebb.choiceness.activity.DdrActivity;
import com.example.qebb.choiceness.activity.WnotesActivity;
import com.example.qebb.choiceness.activity.ZprojectActivity;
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

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SpecialAdapter extends BaseAdapter{
	
	
	/**
	 * Row kinds, matched against ZtObj.getStype(): 1 banner, 2 note card, 3 user card, 10 title
	 * row. Any other stype gets the banner layout but no data binding.
	 */
	private final int TYPE_ONE=1;
	private final int TYPE_TWO=2;
	private final int TYPE_THREE=3;
	private final int TYPE_FOUR=10;
	/**
	 * Used for inflating, for starting activities, for toasts and for reading preferences.
	 */
	private Context context;
	private List<ZtObj> ztObjs;
	private LayoutInflater inflater;
	/**
	 * The hosting activity, needed for openActivity and transitionLeft. The constructor casts it,
	 * so the Activity passed in must be a BaseActivity, or a ClassCastException is thrown.
	 */
	private BaseActivity activity;
	/**
	 * Replaced each time a user card binds a new picture list, so it holds the grid adapter of the
	 * last such row.
	 */
	private DrChildAdapter adapter;
	/**
	 * Progress dialog of the latest addFouce or addFriend call. The callbacks dismiss it and set
	 * it to null.
	 */
	private Dialog dialog;
	private PreferenceUtil preferenceUtil;
	private String isSearch;
	/**
	 * Relationship code sent by addFriend: "2" after the friend radio button is picked and "1"
	 * after spouse is picked. It starts as "" and keeps its last value between dialogs because it
	 * lives on the adapter.
	 */
	private String spouse="";
	/**
	 * Holds the caller's list by reference. Later changes to that list show up on the next
	 * getView.
	 */
	public SpecialAdapter(List<ZtObj> ztObjs,Activity mActivity,Context context) {
		this.inflater=LayoutInflater.from(context);
		this.context=context;
        activity =(BaseActivity)(mActivity);
		this.ztObjs=ztObjs;
	}
	

	public List<ZtObj> getZtObjs() {
		return ztObjs;
	}


	/**
	 * Only swaps the backing list; the caller must call notifyDataSetChanged for the widget to
	 * show it.
	 */
	public void setZtObjs(List<ZtObj> ztObjs) {
		this.ztObjs = ztObjs;
	}


	@Override
	public int getItemViewType(int position) {
		
		// The record's stype is returned unchanged as the view type, so recycled views passed to
		// getView were built for the same stype and their holder fields for that layout are set.
		return ztObjs.get(position).getStype();
	}
	@Override
	public int getViewTypeCount() {
		// Android requires every value from getItemViewType to be at least 0 and below this count;
		// stype goes up to 10 (title rows), so the count is fixed above it.
		return 11;
	}
	@Override
	public int getCount() {
		return ztObjs.size();
	}
	@Override
	public Object getItem(int position) {
		// An index outside 0..size-1 yields Integer 0 instead of throwing; for example,
		// getItem(-1) or getItem(size()) both return 0.
		return (position>=0&&position<ztObjs.size()?(Serializable)ztObjs.get(position):Integer.valueOf(0));
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		int stype=getItemViewType(position);
		final ViewHolder holder;
		final ZtObj ztObj=ztObjs.get(position);
		// Resolved for every row but read only by the banner and note-card branches.
		String imgPath=new BaseApplication().getImageUri(ztObj.getPicpath());
		if(view==null){
			holder=new ViewHolder();
			Log.e("TAG", ""+stype);
			switch (stype) {
			case TYPE_ONE:
				view=inflater.inflate(R.layout.item_recommend_layout, null);
				holder.imageview_com_background=(ImageView)view.findViewById(R.id.imageView_com_background);
				break;
			case TYPE_TWO:
				view=inflater.inflate(R.layout.item_cn_layout, null);
				holder.circleImage_user_icon=(ImageView)view.findViewById(R.id.circleImage_user_icon);
				holder.imageView_cn_background=(ImageView)view.findViewById(R.id.imageView_cn_background);
				holder.textView_cn_commentnum=(TextView)view.findViewById(R.id.textView_cn_commentnum);
				holder.textView_cn_likenum=(TextView)view.findViewById(R.id.textView_cn_likenum);
				holder.textView_cn_nickName=(TextView)view.findViewById(R.id.textView_cn_nickname);
				holder.textView_cn_picnum=(TextView)view.findViewById(R.id.textView_cn_picnum);
				holder.textView_cn_title=(TextView) view.findViewById(R.id.textView_cn_title);
				break;
			case TYPE_THREE:
                view = inflater.inflate(R.layout.item_dr_layout, null);
                holder.circleImage_userdr_icon = (ImageView) view.findViewById(R.id.circleImage_userdr_icon);
                holder.grid_img=(GridView)view.findViewById(R.id.grid_img);
                holder.textView_dr_name=(TextView)view.findViewById(R.id.textView_dr_name1);
                holder.textView_dr_desn=(TextView)view.findViewById(R.id.textView_dr_desn);
                holder.textview_collect_dr=(TextView)view.findViewById(R.id.textview_collect_dr);
                holder.textView_cname=(TextView)view.findViewById(R.id.textView_cname);
                holder.text_shu=(TextView)view.findViewById(R.id.text_shu);
				break;
			case TYPE_FOUR:
				view=inflater.inflate(R.layout.help_layout, null);
				holder.help_title=(TextView)view.findViewById(R.id.help_title);
				holder.relative_detail=(RelativeLayout)view.findViewById(R.id.relative_detail);
				break;
			default:
				view=inflater.inflate(R.layout.item_recommend_layout, null);
				holder.imageview_com_background=(ImageView)view.findViewById(R.id.imageView_com_background);
				break;
				
			}
			// Stores the holder on the view so the else branch can get it back when this view is
			// recycled.
			view.setTag(holder);
		}else{
			holder=(ViewHolder) view.getTag();
		}
		switch (stype) {
		case TYPE_ONE:
			// The image view's tag keeps the last requested URL, so a recycled view that already
			// shows this path skips a second download. For example, scrolling back to the same
			// banner finds the tag equal to imgPath and does nothing.
			if(!imgPath.equals(holder.imageview_com_background.getTag())){
				holder.imageview_com_background.setTag(imgPath);
				ImageDownLoader.displayImageView(imgPath,holder.imageview_com_background, null, null, 0, 0, 0);
			}
			break;
		case TYPE_TWO:
			// Counts come from the attached note. Without one, the fields are cleared so a
			// recycled view does not show another note's numbers.
			if(ztObj.getNote()!=null){
			holder.textView_cn_commentnum.setText(ztObj.getNote().getComment_num());
			holder.textView_cn_likenum.setText(ztObj.getNote().getLike_num());
			holder.textView_cn_picnum.setText(ztObj.getNote().getPic_num());
			}else{
				holder.textView_cn_commentnum.setText("");
				holder.textView_cn_likenum.setText("");
				holder.textView_cn_picnum.setText("");
			}
			holder.textView_cn_title.setText(ztObj.getTitle());
			if(ztObj.getUser()!=null){
				String userImg=new BaseApplication().getImageUri(ztObj.getUser().getOphotourl());
				if(!userImg.equals(holder.circleImage_user_icon.getTag())){
					holder.circleImage_user_icon.setTag(userImg);
					ImageDownLoader.displayImageView(userImg, holder.circleImage_user_icon, null, null, R.drawable.default_user,R.drawable.default_user, R.drawable.default_user);
				}
				holder.textView_cn_nickName.setText(ztObj.getUser().getNickname());
			}else{
				// Clearing the tag makes sure the next record that has a user reloads its icon
				// instead of matching a stale URL.
				holder.circleImage_user_icon.setTag(null);
				holder.circleImage_user_icon.setImageResource(R.drawable.default_user);
				holder.textView_cn_nickName.setText("");
			}
			
			// Listeners are set on every bind so they capture the current ztObj rather than the
			// record the view was first made for. Both avatar and nickname open the same user page
			// by uid, and do nothing when the record has no user.
			holder.circleImage_user_icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if(ztObj.getUser()==null){
						return;
					}
					Intent intent=new Intent();
					intent.setClass(context, OtherUserCenterActivity.class);
					Bundle bun=new Bundle();
					bun.putString("uid", ztObj.getUser().getId());
					intent.putExtras(bun);
					context.startActivity(intent);
				}
			});
			holder.textView_cn_nickName.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(ztObj.getUser()==null){
						return;
					}
					Intent intent=new Intent();
					intent.setClass(context, OtherUserCenterActivity.class);
					Bundle bun=new Bundle();
					bun.putString("uid", ztObj.getUser().getId());
					intent.putExtras(bun);
					context.startActivity(intent);
					
					
				}
			});
			if(!imgPath.equals(holder.imageView_cn_background.getTag())){
				holder.imageView_cn_background.setTag(imgPath);
				ImageDownLoader.displayImageView(imgPath, holder.imageView_cn_background, null, null, 0, 0, 0);
			}
			break;
		case TYPE_THREE:
		    // A null or empty title hides text_shu, and any other title shows it.
		    if("".equals(ztObj.getTitle())||ztObj.getTitle()==null){
                holder.text_shu.setVisibility(View.GONE);
            }else{
                holder.text_shu.setVisibility(View.VISIBLE);
            }
			holder.textView_dr_desn.setText(ztObj.getDesn());
			// text_shu's visibility above follows the same title shown here in textView_cname.
			holder.textView_cname.setText(ztObj.getTitle());
           if(ztObj.getUser()!=null){
                String userIcon=new BaseApplication().getImageUri(ztObj.getUser().getLphotourl());
                if(!userIcon.equals(holder.circleImage_userdr_icon.getTag())){
                    holder.circleImage_userdr_icon.setTag(userIcon);
                    ImageDownLoader.displayImageView(userIcon, holder.circleImage_userdr_icon,null, null, 0,0, 0);
                }
                holder.textView_dr_name.setText(ztObj.getUser().getNickname());   
            }else{
                holder.circleImage_userdr_icon.setTag(null);
                // No placeholder is set for a missing user here, so the icon is left empty and the
                // tag is cleared for the next bind.
                holder.circleImage_userdr_icon.setImageDrawable(null);
                holder.textView_dr_name.setText("");
            }
            // Only the string "1" selects the followed background; null or any other value selects
            // the other one.
            if("1".equals(ztObj.getFollow_status())){
                holder.textview_collect_dr.setBackgroundResource(R.drawable.guanzhu_2);
            }else{
                holder.textview_collect_dr.setBackgroundResource(R.drawable.guanzhu_3);
            }
            // The grid is hidden when the picture list is null or empty. A new DrChildAdapter is
            // built only when the list differs from the one tagged on the grid, so rebinding the
            // same record keeps its adapter.
            if(ztObj.getPiclist() != null&&ztObj.getPiclist().size() > 0){
                holder.grid_img.setVisibility(View.VISIBLE);
                if(!ztObj.getPiclist().equals(holder.grid_img.getTag())){
                    holder.grid_img.setTag(ztObj.getPiclist());
                    adapter=new DrChildAdapter(ztObj.getPiclist(),context);
                    holder.grid_img.setAdapter(adapter);
                }
            }else{
                holder.grid_img.setVisibility(View.GONE);
            }
            // A tap on any grid cell, the avatar or the name opens the author's page with a left
            // transition. The cell position is not used.
            holder.grid_img.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1,
                        int arg2, long arg3) {
                    if(ztObj.getUser()!=null){
                        Bundle bun=new Bundle();
                        bun.putString("uid",ztObj.getUser().getId());
                        activity.openActivity(OtherUserCenterActivity.class, bun);
                        activity.transitionLeft();
                    }
                }
            });
            holder.circleImage_userdr_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if(ztObj.getUser()!=null){
                        Bundle bun=new Bundle();
                        bun.putString("uid", ztObj.getUser().getId());
                        activity.openActivity(OtherUserCenterActivity.class, bun);
                        activity.transitionLeft();
                    }
                }
            });
            holder.textView_dr_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if(ztObj.getUser()!=null){
                        Bundle bun=new Bundle();
                        bun.putString("uid", ztObj.getUser().getId());
                        activity.openActivity(OtherUserCenterActivity.class, bun);
                        activity.transitionLeft();
                    }
                }
            });
            // Follow requests go through addFouce with this row's record. The reply updates that
            // record and redraws the list.
            holder.textview_collect_dr.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                  addFouce(ztObj, context);  
                }
            });
			break;
		case TYPE_FOUR:
			holder.help_title.setText(ztObj.getTitle());
			// The title is compared with three string resources to choose the screen. A title that
			// matches none of them makes the tap do nothing.
			holder.relative_detail.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if(TextUtils.equals(context.getString(R.string.choice_zt), ztObj.getTitle())){
						activity.openActivity(ZprojectActivity.class);
						activity.transitionLeft();
					}else if(TextUtils.equals(context.getString(R.string.choice_wj), ztObj.getTitle())){
						activity.openActivity(WnotesActivity.class);
						activity.transitionLeft();
					}else if(TextUtils.equals(context.getString(R.string.tjdr_string), ztObj.getTitle())){
						activity.openActivity(DdrActivity.class);
						activity.transitionLeft();
					}
				}
			});
		// The title-row case has no break and falls through here, which only breaks out of the
		// switch.
		default:
			break;
		}
		return view;
	}
	/**
	 * Shows the friend-request input dialog. When is_spouse is true the relationship radio group
	 * is hidden, so spouse keeps whatever value it already had.
	 */
	private void showDialog(final DRData data, boolean is_spouse) {
		View view = LayoutInflater.from(context).inflate(R.layout.edit_dialog,
				null);
        RadioGroup radioGroup = (RadioGroup) view
                    .findViewById(R.id.radioGroup_friend);
		if(is_spouse){
		    radioGroup.setVisibility(View.GONE);
		}else{
		    radioGroup.setVisibility(View.VISIBLE);
		}
		final EditText editText = (EditText) view.findViewById(R.id.ed_nickname_dialog);
		// Writes the choice into the adapter-wide spouse field, which is read later when the
		// confirm button calls addFriend.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup arg0, int checkedId) {
				switch (checkedId) {
				case R.id.radioButton_friend:
					spouse = "2";
 					break;
				case R.id.radioButton_spouse:
					spouse = "1";
					break;

				default:
					break;
				}
				
			}
		});
		editText.setHint(R.string.sayfriend_string);
		// Input is capped at 16 characters.
		editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(16) });
		final Dialog dialog = MyDialog.initDialog(context, "添加亲友", view, "确定",
				"取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog1, int which) {
						// This local named context hides the field, which is why the toasts and
						// addFriend below use SpecialAdapter.this.context.
						String context = editText.getText().toString().trim();
						// Input is trimmed first, so text of only spaces counts as empty. Text
						// that Util.hasSpecialCharacter flags gives a toast instead of a request.
						if(!TextUtils.isEmpty(context)){
							if(Util.hasSpecialCharacter(context)){
								MyDialog.showShortToast("不能含有非法字符", SpecialAdapter.this.context);
							}else{
								addFriend(data,SpecialAdapter.this.context,context,spouse);
							}
						}else{
							MyDialog.showShortToast("内容不能为空", SpecialAdapter.this.context);
						}
					}
				}, null);

		// Shows the dialog only if it is not showing already.
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}
	
	
	  /**
	   * Sends a follow request for the record's user. A record without a user returns at once,
	   * before any dialog is shown.
	   */
	  private void addFouce(final ZtObj data, final Context context) {
	        if (data != null && data.getUser() == null) {
	            return;
	        }
	        dialog = MyDialog.showProgressBarDialog(context);
	        dialog.show();
	        // Tokens default to "" when not stored and are sent as they are.
	        preferenceUtil = PreferenceUtil.getInstance(context);
	        RequestParams param = new RequestParams();
	        String oauth_token = preferenceUtil.getString("oauth_token", "");
	        String oauth_token_secret = preferenceUtil.getString(
	                "oauth_token_secret", "");
	        if (data != null) {
	            param.put("fuid", data.getUser().getId());
	            param.put("oauth_token", oauth_token);
	            param.put("oauth_token_secret", oauth_token_secret);
	            // The reply goes through LoadCacheResponseLoginouthandler, which calls this
	            // LoadDatahandler's onSuccess or onFailure.
	            RequstClient.get(new BaseApplication().getUri("/Follower/add_follower"), param,
	                    new LoadCacheResponseLoginouthandler(context,
	                            new LoadDatahandler() {
	                                @Override
	                                public void onSuccess(String getResult) {
	                                    super.onSuccess(getResult);
	                                    // A reply that Gson cannot parse gives null. No toast is
	                                    // shown then, but the progress dialog below is still
	                                    // dismissed.
	                                    NoteList noteList =parseFollowstate(getResult);
	                                    if (noteList != null) {
	                                        String code = noteList.getCode();
	                                        if ("1".equals(code)) {
	                                            if (data.getUser().getId()
                                                        .equals(data
                                                        .getUser().getId())) {
                                                    MyDialog.showShortToast(
                                                            noteList.getMessage(),
                                                            context);
                                                    // The server's follow_status is written back into
                                                    // the record, and notifyDataSetChanged rebinds the
                                                    // row so the follow button background matches it.
                                                    String followState = noteList
                                                            .getFollow_status();
                                                    data.setFollow_status(
                                                            followState);
                                                    notifyDataSetChanged();
                                                }
	                                        } else if ("4004".equals(code)) {
	                                            Intent intent = new Intent(
	                                                    context,
	                                                    loginActivity.class);
	                                            context.startActivity(intent);
	                                            preferenceUtil.clear();
	                                        } else {
	                                            MyDialog.showShortToast(
	                                                    noteList.getMessage(),
	                                                    context);
	                                        }
	                                    }

	                                    // Runs after every parsed or unparsed success, so the
	                                    // progress dialog never stays up after a reply.
	                                    if (dialog != null
	                                            && dialog.isShowing()) {
	                                        dialog.dismiss();
	                                        dialog = null;
	                                    }
	                                }

	                                // Network or server failure: a generic network toast, then the
	                                // same dialog cleanup as on success.
	                                @Override
	                                public void onFailure(String error,
	                                        String message) {
	                                    super.onFailure(error, message);
	                                    MyDialog.showShortToast(
	                                            R.string.network_not_well,
	                                            context);
	                                    if (dialog != null
	                                            && dialog.isShowing()) {
	                                        dialog.dismiss();
	                                        dialog = null;
	                                    }
	                                }

	                                // onStart and onFinish only call the base handler.
	                                @Override
	                                public void onStart() {
	                                    super.onStart();
	                                }

	                                @Override
	                                public void onFinish() {
	                                    super.onFinish();
	                                }
	                            }));

	        }
	    }

	 /**
	  * Turns the follow reply into a NoteList. Any exception from Gson is logged, and null is
	  * returned in its place.
	  */
	 private NoteList parseFollowstate(String result) {
	        NoteList noteList = null;
	        try {
	            Gson gson = new Gson();
	            noteList = gson.fromJson(result, NoteList.class);
	        } catch (Exception e) {
	            Log.e("ChoiceAdapter", "result is not parse");
	        }

	        return noteList;
	    }

	/**
	 * Posts a friend request with the typed description and the relationship code. It is reached
	 * from the confirm button in showDialog.
	 */
	private void addFriend(final DRData data, final Context context,String desn,String spouse) {
		dialog = MyDialog.showProgressBarDialog(context);
		dialog.show();
		preferenceUtil = PreferenceUtil.getInstance(context);
		RequestParams param = new RequestParams();
		String oauth_token = preferenceUtil.getString("oauth_token", "");
		String oauth_token_secret = preferenceUtil.getString(
				"oauth_token_secret", "");
		// spouse is put before the null check, but the request is sent only when data is not null.
		param.put("spouse", spouse);
		if (data != null) {
			param.put("uid", data.getUser().getId());
			param.put("desn", desn);
			param.put("oauth_token", oauth_token);
			param.put("oauth_token_secret", oauth_token_secret);
			RequstClient.post(new BaseApplication().getUri("/Trends/add_apply_message"), param, new LoadCacheResponseLoginouthandler(context,new LoadDatahandler() {
				@Override
				public void onSuccess(String getResult) {
					super.onSuccess(getResult);
					try {

                        // The reply must have code, message and data keys. If any is missing,
                        // getString throws JSONException, the toast is skipped, and the dialog is
                        // still dismissed below.
                        JSONObject jsonObject = new JSONObject(getResult);
                        String code =jsonObject.getString("code");
                        String message = jsonObject.getString("message");
                        // Reading data checks only that the key is there; its value is not used.
                        jsonObject.getString("data");
                        Log.i("TAG", getResult+"");
                        // Code "1" shows the server's message as a success toast, 4004 sends the
                        // user to log in and clears preferences, and any other code shows the
                        // message as an error.
                        if("1".equals(code)){
                            MyDialog.showShortToast(message+"", context);

                        }else if("4004".equals(code)){
                            Intent intent=new Intent(context,loginActivity.class);
                            context.startActivity(intent);
                            preferenceUtil.clear();
                        }else{
                            MyDialog.showShortToast(message, context);
                        }
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
						dialog = null;
					}
				}

				// Failure shows the generic network toast and dismisses the progress dialog, like
				// the success path.
				@Override
				public void onFailure(String error, String message) {
					super.onFailure(error, message);
					MyDialog.showShortToast(R.string.network_not_well, context);
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
						dialog = null;
					}
				}

				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onFinish() {
					super.onFinish();
				}
			}));

		}
	}

	/**
	 * Asks the server whether the user already has a spouse and, on code "1", opens showDialog
	 * with that answer. No progress dialog is shown for this request.
	 */
	private void getFriendInfo(final DRData drdata, final Context context) {
		preferenceUtil = PreferenceUtil.getInstance(context);
		String oauth_token = preferenceUtil.getString("oauth_token", "");
		String oauth_token_secret = preferenceUtil.getString(
				"oauth_token_secret", "");
		RequestParams param = new RequestParams();
		param.put("oauth_token", oauth_token);
		param.put("oauth_token_secret", oauth_token_secret);
		if (drdata != null) {
		    // The target user's id is sent as id. drdata must have a user, or getUser().getId()
		    // throws.
		    param.put("id", drdata.getUser().getId());
			RequstClient.get(new BaseApplication().getUri("/Trends/get_spouse_status"), param, new LoadCacheResponseLoginouthandler(context,new LoadDatahandler() {
				@Override
				public void onSuccess(String getResult) {
					super.onSuccess(getResult);
					try {
					    JSONObject jsonobj = new JSONObject(getResult);
					    String code = jsonobj.getString("code");
					    String message = jsonobj.getString("message");
					    // data must be an object with has_spouse, me and him. A missing key throws
					    // JSONException, and then no dialog and no toast are shown.
					    JSONObject data = jsonobj.getJSONObject("data");
					    String has_spouse = data.getString("has_spouse");
					    data.getString("me");
					    data.getString("him");
						if ("1".equals(code)) {
					            // Boolean.valueOf is true only for the text "true", ignoring case.
					            // For example, has_spouse "true" hides the radio group, while "1"
					            // or "0" both give false and show it.
					            boolean is_spouse = Boolean.valueOf(has_spouse);
					            showDialog(drdata,is_spouse);
						} else {
								MyDialog.showShortToast(message+"",
										context);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// A failed request only shows the network toast, since no dialog was opened.
				@Override
				public void onFailure(String error, String message) {
					super.onFailure(error, message);
					MyDialog.showShortToast(R.string.network_not_well, context);
				}

				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onFinish() {
					super.onFinish();
				}
			}));

		}
	}
	
	
	
	/**
	 * Holds the child views of one row. Only the fields for the row's layout are set in getView;
	 * the rest stay null for that row.
	 */
	static class ViewHolder {
		private ImageView imageview_com_background;
		private ImageView imageView_one_dr;
		private ImageView imageView_two_dr;
		private ImageView imageView_three_dr;
		
		private ImageView circleImage_user_icon;
		private ImageView circleImage_userdr_icon;
		private ImageView imageView_cn_background;
		private TextView textView_dr_name,textView_cn_nickName;
		private TextView textview_collect_dr;
		private TextView textView_cname;

		private TextView textView_cn_commentnum;
		private TextView textView_cn_likenum;
		private TextView textView_cn_picnum;
		private TextView textView_cn_title;
		private TextView textView_dr_desn;
        private TextView text_shu;
		private TextView help_title;
		private GridView grid_img;
		private RelativeLayout relative_detail;
	}

}
