/*
 * Shows the main activity list. Each row has a cover image, title, distance, category name, status
 * text and badge, scenic-spot name and a like button. Tapping the like area posts the item id,
 * with the stored OAuth token and secret, to the activity_like endpoint. The reply is parsed on a
 * new thread, which hands the result to a Handler that flips the item's has_collect string, swaps
 * the like icon and plays a scale animation. Because getView draws the icon from has_collect, a
 * rebound row shows the state left by the last reply. A reply code of 4004 opens loginActivity
 * instead.
 */
package com.example.qebb.secplaymodule.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.qebb.R;
import com.example.qebb.base.BaseActivity;
import com.example.qebb.base.BaseApplication;
import com.example.qebb.bean.ReturnInfo;
import com.example.qebb.login.loginActivity;
import com.example.qebb.net.LoadCacheResponseLoginouthandler;
import com.example.qebb.net.LoadDatahandler;
import com.example.qebb.net.ParseByGson;
import com.example.qebb.net.RequstClient;
import com.example.qebb.secplaymodule.bean.SecActivityList;
import com.example.qebb.tools.ImageDownLoader;
import com.example.qebb.tools.MyDialog;
import com.example.qebb.tools.PreferenceUtil;
import com.loopj.android.http.RequestParams;

import java.util.List;

@SuppressLint("HandlerLeak")
public class SecPlayAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	private List<SecActivityList> activityLists;
	/**
	 * Used only as an argument to ImageDownLoader.displayImageView.
	 */
	private ListView listView;
	/**
	 * Message codes for the Handler in parseData: PARSE_ERROR when parsing returns null, LIKE_DATA
	 * for a reply code of "1", and LIKE_PARSE_ERROR for any other code.
	 */
	private final int PARSE_ERROR = 101;
	private final int LIKE_DATA = 105;
	private final int LIKE_PARSE_ERROR = 107;
	/**
	 * The constructor casts the Activity argument to BaseActivity, so it throws ClassCastException
	 * for any other activity type. The activity is used for toasts, for opening the login screen
	 * and for its transition.
	 */
	private BaseActivity activity;

	public SecPlayAdapter(Context context, List<SecActivityList> activityLists,
			Activity activity,ListView listView) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.activityLists = activityLists;
		this.listView = listView;
		this.activity = (BaseActivity) activity;
	}

	public List<SecActivityList> getActivityLists() {
		return activityLists;
	}

	/**
	 * Replaces only the reference; nothing is redrawn until notifyDataSetChanged is called.
	 */
	public void setActivityLists(List<SecActivityList> activityLists) {
		this.activityLists = activityLists;
	}

	@Override
	public int getCount() {
		return activityLists.size();
	}

	@Override
	public Object getItem(int position) {
		return activityLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final SecActivityList activityList = activityLists.get(position);
		ViewHolder viewHolder ;
		// All twelve views are looked up once per inflated row and kept in the holder;
		// linear_bottom and relative_title are stored but not touched below.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_secplay_layout, null);
			viewHolder = new ViewHolder();
			viewHolder.imageView_sec_like = (ImageView) convertView
					.findViewById(R.id.imageView_sec_like);
			viewHolder.relative_sec_like = (RelativeLayout) convertView
					.findViewById(R.id.relative_sec_like);
			viewHolder.image_seclist_content = (ImageView) convertView
					.findViewById(R.id.image_seclist_content);
			viewHolder.textView_sec_title = (TextView) convertView
					.findViewById(R.id.textView_sec_title);
			viewHolder.textView_sec_distance = (TextView) convertView
					.findViewById(R.id.textView_sec_distance);
			viewHolder.textView_sec_method = (TextView) convertView
					.findViewById(R.id.textView_sec_method);
			viewHolder.textView_sec_personNum = (TextView) convertView
					.findViewById(R.id.textView_sec_personNum);
			viewHolder.textView_sec_place = (TextView) convertView
					.findViewById(R.id.textView_sec_place);
			viewHolder.sign_top_image = (ImageView)convertView
					.findViewById(R.id.sign_top_image);
			viewHolder.textView_price_header = (TextView)convertView
					.findViewById(R.id.textView_price_header);
			viewHolder.linear_bottom = (LinearLayout)convertView
					.findViewById(R.id.linear_bottom);
			viewHolder.relative_title = (RelativeLayout)convertView
					.findViewById(R.id.relative_title);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// has_collect is a string: only the exact text "true" shows activity_27, and anything
		// else, null included, shows activity_28. parseData writes the same two strings into the
		// item.
		if ("true".equals(activityList.getHas_collect())) {
			viewHolder.imageView_sec_like.setImageResource(R.drawable.activity_27);
		} else {
			viewHolder.imageView_sec_like.setImageResource(R.drawable.activity_28);
		}
		// Empty or null title and distance hide their views. The VISIBLE branches are needed too,
		// because a recycled row may have hidden them for an earlier item.
		if (activityList.getTitle() != null
				&& !"".equals(activityList.getTitle())) {
			viewHolder.textView_sec_title.setVisibility(View.VISIBLE);
			viewHolder.textView_sec_title.setText(activityList.getTitle());
		} else {
			viewHolder.textView_sec_title.setVisibility(View.GONE);
		}
		if (activityList.getDistance() != null
				&& !"".equals(activityList.getDistance())) {
			viewHolder.textView_sec_distance.setVisibility(View.VISIBLE);
			viewHolder.textView_sec_distance.setText(activityList.getDistance());
		} else {
			viewHolder.textView_sec_distance.setVisibility(View.GONE);
		}
		// 玩法
		if (activityList.getCategory() != null) {
			// Both a missing category and a blank category name fall back to the play_method
			// string.
			if (activityList.getCategory().getCname() != null
					&& !"".equals(activityList.getCategory().getCname())) {
				viewHolder.textView_sec_method.setText(activityList.getCategory().getCname());
			} else {
				viewHolder.textView_sec_method.setText(R.string.play_method);
			}
		} else {
			viewHolder.textView_sec_method.setText(R.string.play_method);
		}
		// Status is compared as a string. "1", "2" and "3" each set the price header, the count
		// text and the top badge. A null or empty status gets the same text and badge as "3". Any
		// other non-empty value matches no branch and leaves those views as they were last bound.
		if (activityList.getStatus() != null
				&& !"".equals(activityList.getStatus())) {
			// The price header is shown, then hidden again when the price description is empty.
			// Its text is set either way, so a null description becomes the text "null" in a
			// hidden view.
			if ("1".equals(activityList.getStatus())) {
				//活动状态为进行中
				viewHolder.textView_price_header.setVisibility(View.VISIBLE);
				// 活动价格描述
				if (activityList.getAct_price_desn() != null
						&& !"".equals(activityList.getAct_price_desn())) {
					viewHolder.textView_price_header
							.setVisibility(View.VISIBLE);
				} else {
					viewHolder.textView_price_header.setVisibility(View.GONE);
				}
				viewHolder.textView_price_header.setText(activityList.getAct_price_desn() + "");
				viewHolder.textView_sec_personNum.setText(R.string.zzjx_string);
				viewHolder.sign_top_image.setVisibility(View.GONE);
			} else if("2".equals(activityList.getStatus())){
				viewHolder.textView_price_header.setVisibility(View.GONE);
				viewHolder.textView_sec_personNum.setText(R.string.activity_topUp);
				viewHolder.sign_top_image.setImageResource(R.drawable.activity_02);
				viewHolder.sign_top_image.setVisibility(View.VISIBLE);
			}else if("3".equals(activityList.getStatus())){
				//活动状态为已结束
				viewHolder.textView_price_header.setVisibility(View.GONE);
				viewHolder.textView_sec_personNum.setText(R.string.activity_end);
				viewHolder.sign_top_image.setImageResource(R.drawable.activity_03);
				viewHolder.sign_top_image.setVisibility(View.VISIBLE);
			}
		}else{
			//活动状态为结束
			viewHolder.textView_price_header.setVisibility(View.GONE);
			viewHolder.textView_sec_personNum.setText(R.string.activity_end);
			viewHolder.sign_top_image.setImageResource(R.drawable.activity_03);
			viewHolder.sign_top_image.setVisibility(View.VISIBLE);
		}
		// A missing scenic spot and a blank scenic title both fall back to default_place_string.
		if (activityList.getScenic() != null) {
			if (activityList.getScenic().getTitle() != null
					&& !"".equals(activityList.getScenic().getTitle())) {
				viewHolder.textView_sec_place.setText(activityList.getScenic().getTitle());
			} else {
				viewHolder.textView_sec_place.setText(R.string.default_place_string);
			}
		} else {
			viewHolder.textView_sec_place.setText(R.string.default_place_string);
		}
		// A new listener is set on every bind so that it captures this row's activityList; a
		// recycled row's earlier listener is replaced. The click arrives on the RelativeLayout,
		// and the like icon is found inside it.
		viewHolder.relative_sec_like.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				  ImageView imageView= (ImageView) v.findViewById(R.id.imageView_sec_like);
				  noteListPost(activityList, context, imageView);
			}
		});
		// The tag check works as in RelatedActivityAdapter, reloading only when the row's path
		// changes, but here the ListView is also passed to the loader.
		String imgPath = new BaseApplication().getImageUri(activityList.getOpicpath());
		if(!imgPath.equals(viewHolder.image_seclist_content.getTag())){
		    viewHolder.image_seclist_content.setTag(imgPath);
		    ImageDownLoader.displayImageView(imgPath, viewHolder.image_seclist_content, null,
		    	listView, R.drawable.pic_default, R.drawable.pic_default, R.drawable.pic_default);
		}
		return convertView;
	}
	static class ViewHolder {
		private ImageView imageView_sec_like;
		private RelativeLayout relative_sec_like;
		private ImageView image_seclist_content;
		private TextView textView_sec_title;
		private TextView textView_sec_distance;
		private TextView textView_sec_method;
		private TextView textView_sec_personNum;
		private TextView textView_sec_place;
		private ImageView sign_top_image;
		private TextView textView_price_header;
		private LinearLayout linear_bottom;
		private RelativeLayout relative_title;
	}
	/**
	 * 
	 * @Description点赞
	 */
	private void setZanAnim(int animId, final View view, final boolean boo) {
		// With boo true, the view is shown for the animation and hidden again when it ends. Both
		// callers pass false, so the like icon stays visible and only plays the animation.
		if (boo) {
			view.setVisibility(View.VISIBLE);
		}
		Animation anim = AnimationUtils.loadAnimation(context, animId);
		view.startAnimation(anim);
		// The listener is attached after startAnimation, which only schedules the animation for
		// the next draw, so onAnimationEnd still reaches it.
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
	 * 点赞
	 */
	private void noteListPost(final SecActivityList activityList, final Context context, final ImageView imageView) {
		// Missing tokens default to empty strings and are sent as they are; the reply code then
		// decides the outcome in parseData, for example 4004 leading to the login screen.
		RequestParams param = new RequestParams();
		PreferenceUtil preferenceUtil = PreferenceUtil.getInstance(context);
		String oauth_token = preferenceUtil.getString("oauth_token", "");
		String oauth_token_secret = preferenceUtil.getString("oauth_token_secret", "");
		param.put("oauth_token", oauth_token);
		param.put("oauth_token_secret", oauth_token_secret);
		// 点赞活动的id
		if (activityList != null) {
			// This is reached only with a non-null item, so a null activityList sends no request
			// at all.
			param.put("notes_id", activityList.getId());
			// The endpoint path is joined to the base URI by BaseApplication.getUri, and the
			// LoadDatahandler callbacks below are wrapped by LoadCacheResponseLoginouthandler.
			RequstClient.post(new BaseApplication().getUri("/Newactivity/activity_like"),
					param, new LoadCacheResponseLoginouthandler(context,
							new LoadDatahandler() {
								
								@Override
								public void onStart() {
								    super.onStart();
								}

								@Override
								public void onSuccess(String getResult) {
									super.onSuccess(getResult);
									// A null or empty body is only logged; has_collect and the
									// icon stay unchanged.
									if (getResult != null
											&& !"".equals(getResult)) {
										parseData(getResult, context, imageView, activityList);
									} else {
										Log.e("TAG", "获取数据失败");
									}
								}

								@Override
								public void onFailure(String error,
										String message) {
									super.onFailure(error, message);
									// On network failure, only a toast is shown; the item and icon
									// keep their previous state.
									MyDialog.showShortToast(
											R.string.network_not_well, context);
								}

								@Override
								public void onFinish() {
									super.onFinish();
								}
							}));
		}
	}
	/**
	 * 解析数据，并通过handler发送给主线程处理
	 */
	private void parseData(final String getResult, final Context context,
			final ImageView textView_detail_like, final SecActivityList activityList) {
		// new Handler() binds to the looper of the thread that runs onSuccess. Messages sent from
		// the parsing thread below are therefore handled on that thread, where the view changes
		// are made.
		final Handler handler = new Handler() {
			  public void handleMessage(Message msg) {
				  switch (msg.what) {
		            case PARSE_ERROR:
		            	activity.showShortToast("获取数据失败！！");
		            	break;
		            case LIKE_DATA:
		            	ReturnInfo returnInfo2 = (ReturnInfo) msg.obj;
						// collect_status "1" sets has_collect to "false", shows activity_28 and
						// plays small_2_small. "2" sets "true", shows activity_27 and plays
						// small_2_big. Any other value changes nothing.
						if ("1".equals(returnInfo2.getCollect_status())) {
							try {
								activityList.setHas_collect("false");
							} catch (Exception e) {
								Log.e("ChoiceAdapter", "类型转换错误");
							}
							textView_detail_like.setImageResource(R.drawable.activity_28);
							setZanAnim(R.anim.small_2_small, textView_detail_like, false);
						} else if ("2".equals(returnInfo2.getCollect_status())) {
							try {
								activityList.setHas_collect("true");
							} catch (Exception e) {
								Log.e("ChoiceAdapter", "类型转换错误");
							}
							textView_detail_like.setImageResource(R.drawable.activity_27);
							setZanAnim(R.anim.small_2_big, textView_detail_like, false);
				      }
			            break;
		            case LIKE_PARSE_ERROR:
		            	ReturnInfo returnInfo = (ReturnInfo) msg.obj;
		            	activity.showShortToast(""+returnInfo.getMessage());
		            	break;
				  }
			  };
		};
		// Parsing runs on a new thread for each reply. Only the Handler updates the icon; the 4004
		// branch sends no message and calls openActivity and transitionLeft from this thread.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				ReturnInfo returnInfo = ParseByGson.initParseByGson().getInfoByGson(getResult, context);
				if (returnInfo != null) {
					if ("4004".equals(returnInfo.getCode())) {
						activity.openActivity(loginActivity.class);
						activity.transitionLeft();
					} else if ("1".equals(returnInfo.getCode())) {
						Message msg = handler.obtainMessage(LIKE_DATA, returnInfo);
						handler.sendMessage(msg);
					} else {
						Message msg = handler.obtainMessage(LIKE_PARSE_ERROR, returnInfo);
						handler.sendMessage(msg);
					}
				} else {
					//解析数据过程中出现错误
					handler.sendEmptyMessage(PARSE_ERROR);
				}
			}
		}).start();
	}
}
