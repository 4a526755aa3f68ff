/*
 * Turns a list of post Data records into list rows and wires each row's controls to navigation,
 * liking, following, commenting and sharing. Avatar and cover images load through ImageDownLoader,
 * which is given the ListView. A like tap posts the notes_id with the stored oauth tokens, then
 * parseData parses the reply on a worker thread and passes the result to a Handler, which updates
 * the Data item and the like TextView. A follow tap sends the author's uid, and on success every
 * Data in listData with that uid gets the new has_follow value before the list is refreshed. Each
 * constructor casts the given Activity to BaseActivity, so it must be one.
 */
package com.example.qebb.choiceness.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.qebb.R;
import com.example.qebb.base.BaseActivity;
import com.example.qebb.base.BaseApplication;
import com.example.qebb.bean.ReturnInfo;
import com.example.qebb.choiceness.activity.NodesCommentActivity;
import com.example.qebb.choiceness.activity.SortNotesActivity;
import com.example.qebb.choiceness.bean.Data;
import com.example.qebb.choiceness.bean.NoteList;
import com.example.qebb.login.loginActivity;
import com.example.qebb.net.LoadCacheResponseLoginouthandler;
import com.example.qebb.net.LoadDatahandler;
import com.example.qebb.net.ParseByGson;
import com.example.qebb.net.RequstClient;
import com.example.qebb.placemodule.activity.PlayPlaceActivity;
import com.example.qebb.tools.ImageDownLoader;
import com.example.qebb.tools.MyDialog;
import com.example.qebb.tools.PreferenceUtil;
import com.example.qebb.usercenter.OtherUserCenterActivity;
import com.example.qebb.views.CircleImageView;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint({"HandlerLeak", "UseSparseArrays"})
@SuppressWarnings("deprecation")
public class ChoiceAdapter extends BaseAdapter {
	private List<Data> listData;// 所有帖子数据
	private Context context;// 上下文
	private BaseActivity activity;
	private LayoutInflater inflater;
	// The three int constants are the message codes that the worker thread in parseData sends to
	// its Handler.
	private final int PARSE_ERROR=101;//数据解析错误
	private final int LIKE_DATA=105;
	private final int LIKE_PARSE_ERROR=107;
	private UMSocialService mController;// 友盟分享
	// This is set to true on every follow tap and never reset here; the owner can read it through
	// isRemoveItem.
	private boolean removeItem=false;//点击关注时置为true
	private HashMap<Integer, String> isMap;
	private ListView listView;// 与ImageDownLoader共同加载异步数据
	private int flag;// 为10时不跳转玩法页面
	
	
	/**
	 * 选择你所需要的构造方法<br>
	 * @param listData 数据源<br>
	 * @param context 上下文<br>
	 * @param activity 来源活动盒子<br>
	 * @param listview 需要被数据加载器ImageDownLoader绑定的listview<br>
	 * @param flag 设置为10则点击玩法不跳转<br>
	 * @param mController 友盟分享对象UMSocialService<br>
	 */
	public ChoiceAdapter(List<Data> listData, Context context,
			Activity activity, ListView listview, int flag, UMSocialService mController) {
		super();
		this.listData = listData;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.listView = listview;
		this.activity = (BaseActivity) activity;
		this.mController=mController;
		isMap=new HashMap<Integer, String>();
		this.flag=flag;
	}


	/**
	 * 选择你所需要的构造方法<br>
	 * @param listData 数据源<br>
	 * @param context 上下文<br>
	 * @param activity 来源活动盒子<br>
	 * @param listview 需要被数据加载器ImageDownLoader绑定的listview<br>
	 * @param mController 友盟分享对象UMSocialService<br>
	 */
	public ChoiceAdapter(List<Data> listData, Context context,
			Activity activity, ListView listview, UMSocialService mController) {
		super();
		this.listData = listData;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.activity = (BaseActivity) activity;
		this.listView = listview;
		this.mController=mController;
		isMap=new HashMap<Integer, String>();
	}


	/**
	 * 选择你所需要的构造方法<br>
	 * @param listData 数据源<br>
	 * @param context 上下文<br>
	 * @param activity 来源活动盒子<br>
	 * @param listview 需要被数据加载器ImageDownLoader绑定的listview<br>
	 * @param flag 未使用<br>
	 * @param mController 友盟分享对象UMSocialService<br>
	 */
	public ChoiceAdapter(List<Data> listData, Context context,
			Activity activity, ListView listview, String flag, UMSocialService mController) {
		super();
		this.listData = listData;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.activity = (BaseActivity) activity;
		this.listView = listview;
		this.mController=mController;
		isMap=new HashMap<Integer, String>();
	}
	
	public List<Data> getListData() {
		return listData;
	}

	// This only swaps the reference and does not call notifyDataSetChanged, so the list redraws
	// only when the caller triggers it.
	public void setListData(List<Data> listData) {
		this.listData = listData;
	}

	public boolean isRemoveItem() {
		return removeItem;
	}

	public void setRemoveItem(boolean removeItem) {
		this.removeItem = removeItem;
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it is not tied to a post once the list is replaced.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// This keeps the original convertView so the null check can tell a new row from a recycled
		// one; convertView itself is reassigned to the inflated row and returned.
		final View view = convertView;
		
		final Data data = listData.get(position);
		ViewHolder holder;
		
		if(view == null){
			//没有可复用的view时新建
			convertView = inflater.inflate(R.layout.fragment_choice_item_layout, null);
			holder = new ViewHolder();
			holder.textview_collect=(TextView)convertView.findViewById(R.id.textview_collect);
			holder.userImage=(CircleImageView)convertView.findViewById(R.id.choice_item_user_image);
			holder.textView_firth_name=(TextView)convertView.findViewById(R.id.textView_firth_name);
			holder.textView_firth_place=(TextView)convertView.findViewById(R.id.textView_firth_place);
			holder.textView_firth_title=(TextView)convertView.findViewById(R.id.textView_firth_title);
			holder.textView_firth_desn=(TextView)convertView.findViewById(R.id.textView_firth_desn);
			holder.textView_play_method=(TextView)convertView.findViewById(R.id.textView_play_method);
			holder.imageView_firth_show=(ImageView)convertView.findViewById(R.id.imageView_firth_show);
			holder.textView_detail_like=(TextView)convertView.findViewById(R.id.textView_detail_like);
			holder.textView_detail_comments=(TextView)convertView.findViewById(R.id.textView_detail_comments);
			holder.textView_img_num=(TextView)convertView.findViewById(R.id.textView_img_num);
			holder.linear_detail_like=(LinearLayout)convertView.findViewById(R.id.linear_detail_like);
			holder.linear_detail_comment=(LinearLayout)convertView.findViewById(R.id.linear_detail_comment);
			holder.linear_detail_share=(LinearLayout)convertView.findViewById(R.id.linear_detail_share);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder)convertView.getTag();
		}
		//用户头像
		String userImgStr = new BaseApplication().getImageUri(data.getSphotourl());
		// The URL is kept as the avatar's tag, so a recycled row that already shows the same URL
		// skips a reload; a new URL replaces the tag and starts a download with default_user as
		// every placeholder.
		if (!userImgStr.equals(holder.userImage.getTag())) {
			holder.userImage.setTag(userImgStr);
			ImageDownLoader.displayImageView(userImgStr, holder.userImage, null, listView, R.drawable.default_user, R.drawable.default_user, R.drawable.default_user);
		}
		
		//关注状态
		if("1".equals(data.getHas_follow())){
			// Only a has_follow value of "1" gets this background; null or any other value falls
			// to guanzhu_3.
			holder.textview_collect.setBackgroundResource(R.drawable.guanzhu_2);
		}else{
			holder.textview_collect.setBackgroundResource(R.drawable.guanzhu_3);
		}
		/**
		 * 设置标题显示与隐藏
		 * 当标题为空时，自动隐藏控件
		 */
		if("".equals(data.getTitle())){
			// A null title is not equal to "", so it leaves the view visible; only the exact empty
			// string hides it. The same rule applies to desn below.
			holder.textView_firth_title.setVisibility(View.GONE);
		}else{
			holder.textView_firth_title.setVisibility(View.VISIBLE);
		}
		
		if("".equals(data.getDesn())){//描述
			holder.textView_firth_desn.setVisibility(View.GONE);
		}else{
			holder.textView_firth_desn.setVisibility(View.VISIBLE);
		}
		//用户昵称
		holder.textView_firth_name.setText(data.getNickname());
		
		holder.textView_firth_title.setText(data.getTitle());//标题
		holder.textView_firth_desn.setText(data.getDesn());//描述
		
		holder.textView_img_num.setText(data.getPic_num());//显示图片个数
		
		
		if (data.getScenic()!=null) {
			holder.textView_firth_place.setVisibility(View.VISIBLE);
			holder.textView_firth_place.setText(data.getScenic().getTitle());
		}else{
			holder.textView_firth_place.setVisibility(View.GONE);
		}
		
		// Unlike title and desn, the category name is hidden for both null and "".
		if("".equals(data.getCname()) || data.getCname()==null){
			holder.textView_play_method.setVisibility(View.GONE);
		}else {
			holder.textView_play_method.setVisibility(View.VISIBLE);
			holder.textView_play_method.setText(data.getCname()+"");
		}
		
		// The two leading spaces pad the count away from the left icon; parseData writes the
		// updated count in the same format.
		holder.textView_detail_like.setText("  "+data.getLike_num());
		holder.textView_detail_comments.setText("  "+data.getComment_num());
		
		final String imgPath = new BaseApplication().getImageUri(data.getCover());
		
		// This uses the same tag check as the avatar, so a recycled row that shows the same cover
		// does not download it again.
		if (!imgPath.equals(holder.imageView_firth_show.getTag())) {
			holder.imageView_firth_show.setTag(imgPath);
			ImageDownLoader.displayImageView(imgPath, holder.imageView_firth_show, null, listView, R.drawable.pic_default, R.drawable.pic_default, R.drawable.pic_default);
		}
		
		
		//帖子点赞状态
		if("true".equals(data.getHas_love())){//true _h
			// Only the exact strings "true" and "false" change the icon; any other value,
			// including null, leaves the left drawable the TextView already had.
			setDrawableLeft(R.drawable.icon_11_h, context, holder.textView_detail_like);//设置左侧图标
		}else if("false".equals(data.getHas_love())){//false _n
			setDrawableLeft(R.drawable.like, context, holder.textView_detail_like);//设置左侧图标
		}
		
		holder.textView_firth_place.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Navigation needs both a scenic object and has_scenic_permit; a scenic without
				// the permit shows a toast, and no scenic does nothing. PlayPlaceActivity receives
				// the scenic id under "pid".
				if (data.getScenic()!=null) {
					Bundle bun = new Bundle();
					if(data!=null && data.isHas_scenic_permit()){//判断景点是否有权限
						bun.putString("pid",data.getScenic().getId());
						activity.openActivity(PlayPlaceActivity.class, bun);
						activity.transitionLeft();
					}else {
						activity.showShortToast(R.string.place_checking);
					}
				}
			}
		});
		
		holder.textView_play_method.setOnClickListener(new View.OnClickListener() {//玩法
			@Override
			public void onClick(View v) {
				//flag等于10，不需要从帖子列表一直点进玩法
				if(flag!=10){
					// A null vonote makes getCid throw; the catch prints the stack trace, so the
					// tap does nothing. SortNotesActivity gets "cid" and "cate_name" only when cid
					// is non-empty.
					try {
						String cid=data.getVonote().getCid();
						if (cid!=null && !"".equals(cid)) {
							Bundle bun = new Bundle();
							bun.putString("cid",cid+"");
							bun.putString("cate_name", data.getCname()+"");
							activity.openActivity(SortNotesActivity.class, bun);
							activity.transitionLeft();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		
		holder.textview_collect.setOnClickListener(new View.OnClickListener() {//添加关注
			
			public void onClick(View v) {
				// removeItem is marked before the request starts, so it reads true even if the
				// follow request later fails.
				setRemoveItem(true);
				removeItem=true;
				addFouce(data, context);//请求服务器添加关注
			}
		});
		
		holder.linear_detail_like.setOnClickListener(new View.OnClickListener() {//点赞
			@Override
			public void onClick(View v) {
				// v is the clicked LinearLayout, so findViewById searches its children and finds
				// this row's like TextView, the one that parseData later updates.
				noteListPost(data, context,(TextView)v.findViewById(R.id.textView_detail_like));
			}

		});
		
		holder.linear_detail_comment.setOnClickListener(new View.OnClickListener() {//评论
			@Override
			public void onClick(View v) {
				PreferenceUtil preferenceUtil = PreferenceUtil
						.getInstance(context);
				String oauth_token = preferenceUtil.getString("oauth_token", "");
				String oauth_token_secret = preferenceUtil.getString(
						"oauth_token_secret", "");
				
				Bundle bun1 = new Bundle();
				// NodesCommentActivity is started from the adapter's context, with the post id
				// under the key "node_id", not "notes_id".
				bun1.putString("node_id", data.getNotes_id());
				Intent intent = new Intent();
				intent.setClass(context, NodesCommentActivity.class);
				intent.putExtras(bun1);
				context.startActivity(intent);
				activity.transitionLeft();
			}
		});
		
		holder.linear_detail_share.setOnClickListener(new View.OnClickListener() {//分享
			
			@Override
			public void onClick(View v) {
				// The share content (title, link, cover path, description, type 5) is set before
				// the permission check. Permit types "3" and "4" show a toast instead of the share
				// panel, and any other value opens it.
				activity.shareUmeng(data.getTitle(), data.getFenxiang_url(), imgPath, data.getDesn(), 5);
				
				
				
				if("3".equals(data.getPermit_type())){
					MyDialog.showShortToast("您设置的是亲友团可见无法分享", context);
				}else if("4".equals(data.getPermit_type())){
					MyDialog.showShortToast("您设置的是自己可见无法分享", context);
				}else {
					mController.openShare(activity,false);
				}
				
			}
		});
		
		//用户头像点击
		holder.userImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 跳转到个人用户页面
				Bundle bun = new Bundle();
				bun.putString("uid", data.getUid());
				activity.openActivity(
						OtherUserCenterActivity.class, bun);
				activity.transitionLeft();

			}
		});
		
		//用户昵称点击
		holder.textView_firth_name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bun = new Bundle();
				bun.putString("uid", data.getUid());
				activity.openActivity(
						OtherUserCenterActivity.class, bun);
				activity.transitionLeft();
			}
		});
		return convertView;
	}
	
	/**
	 * 点赞数据提交<br>
	 * @param data 存放网络加载数据的对象<br>
	 * @param context 上下文<br>
	 * @param textView_detail_like 点赞图标,用来更改图标颜色<br>
	 */
	private void noteListPost(final Data data,final Context context,final TextView textView_detail_like) {
		// The tokens default to "" when they are not stored. A null data sends nothing. A
		// non-empty reply goes to parseData, an empty one is only logged, and a network failure
		// shows the network_not_well toast.
		RequestParams param = new RequestParams();
		
		PreferenceUtil preferenceUtil = PreferenceUtil
				.getInstance(context);
		String oauth_token = preferenceUtil.getString("oauth_token", "");
		String oauth_token_secret = preferenceUtil.getString(
				"oauth_token_secret", "");
		param.put("oauth_token",oauth_token);
		param.put("oauth_token_secret", oauth_token_secret);
		
		//将每条数据的id存放到paramss中
		if (data!=null) {
			param.put("notes_id", data.getNotes_id());
			
			RequstClient.post(new BaseApplication().getUri("/Notesmotion/notes_like"), param,new LoadCacheResponseLoginouthandler(context,new LoadDatahandler() {
				public void onStart() {
					super.onStart();
				};
				
				public void onSuccess(String getResult) {
					super.onSuccess(getResult);
					if (getResult!=null && !"".equals(getResult)) {
						
						parseData(getResult,context,textView_detail_like,data);
					}else {
						Log.e("TAG", "获取数据失败");
					}
				};
				
				public void onFailure(String error, String message) {
					super.onFailure(error, message);
					MyDialog.showShortToast(R.string.network_not_well, context);
				};
				
				public void onFinish() {
					super.onFinish();
				};
			}));
		}
	}
	
	private void parseData(final String getResult, final Context context,final TextView textView_detail_like,final Data data){
		@SuppressLint("HandlerLeak")
		final Handler handler = new Handler(){
			@Override
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case PARSE_ERROR:
					activity.showShortToast("获取数据失败！！");
					break;
				case LIKE_DATA:
					final ReturnInfo returnInfo = (ReturnInfo) msg.obj;
					// Like status "1" means the like was removed, so the icon reverts and shrinks;
					// "2" means it was added, so the icon fills and grows. Any other status still
					// updates the count.
					if("1".equals(returnInfo.getLike_status())){//取消点赞
						try {
							// This ±1 is overwritten a few lines down by the server's like_num.
							// For example, a local "7" with status "2" becomes "8", and a server
							// value of "9" then sets both data and the text to "9". If like_num is
							// not an integer, parseInt throws before setHas_love runs, so has_love
							// keeps its old value while the icon still changes.
							data.setLike_num((Integer.parseInt(data.getLike_num())-1)+"");//点赞数
							data.setHas_love("false");
						} catch (Exception e) {
							Log.e("ChoiceAdapter", "类型转换错误");
						}
						setDrawableLeft(R.drawable.like, context, textView_detail_like);
						setZanAnim(R.anim.small_2_small, textView_detail_like, false);
					} else if("2".equals(returnInfo.getLike_status())){//点赞
						try {
							data.setLike_num((Integer.parseInt(data.getLike_num())+1)+"");//点赞数
							data.setHas_love("true");
						} catch (Exception e) {
							Log.e("ChoiceAdapter", "类型转换错误");
						}
						setDrawableLeft(R.drawable.icon_11_h, context, textView_detail_like);
						setZanAnim(R.anim.small_2_big,textView_detail_like,false);
					}
					// The text shows the server's count, and data is updated to the same value
					// so a later bind shows it too.
					String like_num = returnInfo.getLike_num().toString().trim();
					data.setLike_num(like_num);
					textView_detail_like.setText("  "+like_num);
					break;
				case LIKE_PARSE_ERROR:
					final ReturnInfo returnInfo1 = (ReturnInfo) msg.obj;
					// Any reply code other than "1" or "4004" ends here, and the server's message
					// is shown as a toast.
					activity.showShortToast(""+returnInfo1.getMessage());
					break;
				default:
					break;
				}
			};
		};
		
	
		// This thread only parses the reply and decides the outcome. Code "4004" opens
		// loginActivity from inside this thread, "1" sends LIKE_DATA, any other code sends
		// LIKE_PARSE_ERROR with the parsed object, and a null parse result sends PARSE_ERROR.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				ReturnInfo returnInfo = ParseByGson.initParseByGson().getInfoByGson(getResult, context);
				
				//当解析失败，传输错误消息
				if(returnInfo!=null){
					/**
					 * 登陆过期 4004 
					 */
					if("4004".equals(returnInfo.getCode())){
						activity.openActivity(loginActivity.class);
						activity.transitionLeft();
						
					}else if("1".equals(returnInfo.getCode())){//解析及代码执行成功
						
						Message msg = handler.obtainMessage(LIKE_DATA,returnInfo);
						handler.sendMessage(msg);
					}else {//其他返回码  处理异常数据
						Message msg = handler.obtainMessage(LIKE_PARSE_ERROR,returnInfo);
						handler.sendMessage(msg);
					}
					
				}else {
					handler.sendEmptyMessage(PARSE_ERROR);//解析失败
				}
				
			}
		}).start();
	}
	
	/**
	 * 设置左侧图标 <br>
	 * @param drawable_icon 图标<br>
	 * @param context 上下文<br>
	 * @param textView_detail_like 所更改图标的对象<br>
	 */
	private void setDrawableLeft(int drawable_icon,
			final Context context, TextView textView_detail_like) {
		// The TextView's left drawable is replaced, and top, right and bottom are cleared; the
		// bounds are the drawable's minimum size.
		Drawable drawable = context.getResources().getDrawable(
				drawable_icon);
		// 这一步必须要做,否则不会显示.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable
				.getMinimumHeight());
		textView_detail_like.setCompoundDrawables(drawable, null, null,
				null);
	}

	/**
	 * 点赞动画<br>
	 * @param animId R.anim.small_2_big--小图变大 <br>
	 * @param animId R.anim.small_2_small--大图变小 <br>
	 * @param view 点赞图标对象<br>
	 * @param boo 默认传值false,true时动画前显示、结束后隐藏<br>
	 */
	private void setZanAnim(int animId, final View view,final boolean boo) {
		// Both calls in this class pass false, so the like TextView just plays the scale animation
		// and stays visible.
		if (boo) {
			view.setVisibility(View.VISIBLE);
		}
		Animation anim = AnimationUtils.loadAnimation(context, animId);
		view.startAnimation(anim);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				if (boo) {
					view.setVisibility(View.GONE);
				}
			}
		});
	}
	/**
	 * 添加到关注列表<br>
	 * @param data 信息<br>
	 * @param context 上下文<br>
	 */
	private void addFouce(final Data data,final Context context){
		// The follow request is a GET with the author's uid as "fuid" plus the stored tokens; a
		// null data sends nothing.
		PreferenceUtil preferenceUtil = PreferenceUtil
				.getInstance(context);
		String oauth_token = preferenceUtil.getString("oauth_token", "");
		String oauth_token_secret = preferenceUtil.getString(
				"oauth_token_secret", "");
		
		RequestParams param=new RequestParams();
		param.put("oauth_token", oauth_token);
		param.put("oauth_token_secret", oauth_token_secret);
		if (data!=null) {
			param.put("fuid", data.getUid());
			RequstClient.get(new BaseApplication().getUri("/Follower/add_follower"), param, new LoadCacheResponseLoginouthandler(context, new LoadDatahandler() {
				public void onStart() {
					super.onStart();
				}
				;
				
				public void onSuccess(String getResult) {
					super.onSuccess(getResult);
					final NoteList noteList=parseFollowstate(getResult);
					// A reply that Gson cannot parse is dropped without any message to the user.
					if (noteList == null) {
						return;
					}
					String code = noteList.getCode();
					if ("1".equals(code)) {
						// Every post by the same author is updated. For example, three posts by
						// one uid give three toasts, three has_follow changes and three
						// notifyDataSetChanged calls, so all their buttons switch together.
						for (Data d : listData) {
							if (d.getUid().equals(data.getUid())) {
								MyDialog.showShortToast(noteList.getMessage(), context);
								String followState = noteList.getFollow_status();
								d.setHas_follow(followState);
								notifyDataSetChanged();
							}
						}
					}else if("4004".equals(code)){
						//登陆过期
						activity.openActivity(loginActivity.class);
					}else {//代码执行错误
						MyDialog.showShortToast(noteList.getMessage(), context);
					}
				}
				
				public void onFailure(String error, String message) {
					super.onFailure(error, message);
					MyDialog.showShortToast(R.string.network_not_well, context);
				}
				
				public void onFinish() {
					super.onFinish();
				}
			}));
		}
	}
	
	/**
	 * 将关注数据解析
	 * @param result 要解析的数据
	 * @return 解析结果,解析失败时为null
	 */
	private NoteList parseFollowstate(final String result) {
		// Parse errors are logged and turned into null, which addFouce treats as nothing to do.
		NoteList noteList = null;
		
		try {
			Gson gson = new Gson();
			noteList = gson.fromJson(result, NoteList.class);
		} catch (Exception e) {
			Log.e("ChoiceAdapter", "result is not parse");
		}
		
		return noteList;
	}
	
	// 每个item中的控件
	static class ViewHolder {
		private TextView textview_collect;
		private CircleImageView userImage;
		private TextView textView_firth_name;
		private TextView textView_firth_place;
		private TextView textView_firth_title;
		private TextView textView_firth_desn;
		private TextView textView_play_method;
		private ImageView imageView_firth_show;
		private TextView textView_detail_like;
		private TextView textView_detail_comments;
		private TextView textView_img_num;
		
		private LinearLayout linear_detail_like;
		private LinearLayout linear_detail_comment;
		private LinearLayout linear_detail_share;
	}
	
	SocializeListeners.SnsPostListener mShareListener = new SocializeListeners.SnsPostListener() {

		@Override
		public void onStart() {

		}

		@Override
		public void onComplete(SHARE_MEDIA platform, int stCode,
				SocializeEntity entity) {
			// Only status code 200 gives feedback; any other code is silent.
			if (stCode == 200) {
				activity.showShortToast("分享成功");
			}
		}
	};

	Map<String, SHARE_MEDIA> mPlatformsMap = new HashMap<String, SHARE_MEDIA>();

}
