/*
 * Binds each plan in plan_list to a list row and carries out the row's actions against the server.
 * getView fills a row through a ViewHolder kept in the view's tag and attaches three click
 * handlers: the date area opens showDateDialog, the image opens an action dialog leading to
 * finishHeardList or deleteHeardList, and the count text calls supportHeardList. Each request
 * method sends the stored oauth token pair by GET through RequstClient and, on code "1", changes
 * the shared plan_list or the plan itself, then calls notifyDataSetChanged. Owner-only controls
 * compare the constructor's suid with the "user_id" read from PreferenceUtil at bind and click
 * time.
 */
package com.example.qebb.usercenter.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.qebb.R;
import com.example.qebb.base.BaseActivity;
import com.example.qebb.base.BaseApplication;
import com.example.qebb.login.loginActivity;
import com.example.qebb.net.LoadCacheResponseLoginouthandler;
import com.example.qebb.net.LoadDatahandler;
import com.example.qebb.net.RequstClient;
import com.example.qebb.tools.ImageDownLoader;
import com.example.qebb.tools.MyDialog;
import com.example.qebb.tools.PreferenceUtil;
import com.example.qebb.usercenter.bean.xyd.PlanList;
import com.example.qebb.usercenter.bean.xyd.Scenic;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HeardListAdapter extends BaseAdapter {

	/**
	 * Backing list shared by getView, the count lookups and the remove calls in setHeardListTime
	 * and deleteHeardList; setPlan_list swaps the reference without redrawing until
	 * notifyDataSetChanged runs.
	 */
	private List<PlanList> plan_list;
	private LayoutInflater inflater;
	private Context context;
	/**
	 * The action dialog opened from the row image; its item handlers dismiss it and set it to
	 * null, and each new open overwrites it.
	 */
	private Dialog dialog;
	/**
	 * Cast from the constructor's Activity; used for toasts and for opening the login screen when
	 * a request returns code "4004".
	 */
	private BaseActivity activity;
	private ListView listView;
	/**
	 * User id of the list's owner, compared with the stored "user_id" to decide which controls a
	 * row shows and which clicks act.
	 */
	private String suid;

	/**
	 * Running counts of status "4" plans removed after a time was set (agoFlag) and of successful
	 * deletions (afterFlag); each only grows and is passed to its callback.
	 */
	private int agoFlag;
	private int afterFlag;

	public List<PlanList> getPlan_list() {
		return plan_list;
	}

	/**
	 * Replaces the list reference only; call notifyDataSetChanged afterwards so rows redraw.
	 */
	public void setPlan_list(List<PlanList> plan_list) {
		this.plan_list = plan_list;
	}

	/**
	 * activity must be a BaseActivity, or the cast below throws ClassCastException.
	 */
	public HeardListAdapter(List<PlanList> plan_list, Context context,
			Activity activity, ListView listView, String suid) {
		super();
		this.plan_list = plan_list;
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.activity = (BaseActivity) activity;
		this.listView = listView;
		this.suid = suid;
	}

	@Override
	public int getCount() {
		return plan_list.size();
	}

	@Override
	public Object getItem(int position) {
		return plan_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when plans are removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Taken once per bind so every listener below captures this plan object rather than a
		// position that can change after removals.
		final PlanList plan = plan_list.get(position);
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_heardlist_layout, null);
			viewHolder.imageView_heardList = (ImageView) convertView.findViewById(R.id.imageView_heardList);
			viewHolder.relative_distance_date = (RelativeLayout) convertView.findViewById(R.id.relative_distance_date);
			viewHolder.textView_heardList_title = (TextView) convertView.findViewById(R.id.textView_heardList_title);
			viewHolder.textView_heardList_date = (TextView) convertView.findViewById(R.id.textView_heardList_date);
			viewHolder.textView_distance_date = (TextView) convertView.findViewById(R.id.textView_distance_date);
			viewHolder.textView_planPersonNum = (TextView) convertView.findViewById(R.id.textView_planPersonNum);
			viewHolder.textView_plan_day = (TextView) convertView.findViewById(R.id.textView_plan_day);
			// Saves the layout's own text in the tag so each bind can restore it; status "4"
			// overwrites the text with R.string.plan_day, and a recycled row would otherwise keep
			// that.
			viewHolder.textView_plan_day.setTag(viewHolder.textView_plan_day.getText());
			viewHolder.imageView_edit = (ImageView) convertView.findViewById(R.id.imageView_edit);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Read on every bind, so a change of logged-in user shows the next time rows are drawn.
		String uid = PreferenceUtil.getInstance(context).getString("user_id","");//获取用户id
		Scenic scenic = plan.getScenic();
		if(scenic != null){
			viewHolder.textView_heardList_title.setText(scenic.getTitle());
		}else{
			// Without a scenic the image gets the default drawable here; with one, the picture is
			// loaded further down.
			viewHolder.textView_heardList_title.setText("");
			ImageDownLoader.displayImageView(null, viewHolder.imageView_heardList, null, null, 
					R.drawable.pic_default, R.drawable.pic_default, R.drawable.pic_default);
		}
		// The edit icon shows only for a plan that has a time, viewed by its owner, whose status
		// is not "2"; a plan without a time shows the none string and no icon.
		if(plan.getPlan_time() != null && !"".equals(plan.getPlan_time())){
			if(suid.equals(uid) && !"2".equals(plan.getStatus())){
				viewHolder.imageView_edit.setVisibility(View.VISIBLE);
			}else{
				viewHolder.imageView_edit.setVisibility(View.GONE);
			}
			viewHolder.textView_heardList_date.setText(plan.getPlan_time());
		}else{
			viewHolder.textView_heardList_date.setText(R.string.plan_time_none);
			viewHolder.imageView_edit.setVisibility(View.GONE);
		}

		// snum must parse as an int, or parseInt throws NumberFormatException. Above 9999 the last
		// four digits are cut and "w" added: "123456" keeps "12" and shows "12w".
		if(Integer.parseInt(plan.getSnum()) > 9999){
			String num = plan.getSnum().substring(0,plan.getSnum().length() - 4);
			num = num + "w";
			viewHolder.textView_planPersonNum.setText(num);
		}else{
			viewHolder.textView_planPersonNum.setText(plan.getSnum());
		}
		// Only the owner sees the date area and the day text; other users see title, date and
		// count.
		if(!suid.equals(uid)){
			viewHolder.relative_distance_date.setVisibility(View.GONE);
			viewHolder.textView_plan_day.setVisibility(View.GONE);
		}else{
			viewHolder.relative_distance_date.setVisibility(View.VISIBLE);
			viewHolder.textView_plan_day.setVisibility(View.VISIBLE);
		}
		
		viewHolder.textView_plan_day.setText((CharSequence) viewHolder.textView_plan_day.getTag());
		// Statuses "1" and "3" show the tip, "2" and "4" clear it, and "4" also swaps the day
		// text; each of the four sets its own background.
		if("1".equals(plan.getStatus())){
			viewHolder.textView_distance_date.setText(plan.getTip());
			viewHolder.relative_distance_date.setBackgroundResource(R.drawable.icon_31);
		}else if("2".equals(plan.getStatus())){
			viewHolder.textView_distance_date.setText("");
			viewHolder.relative_distance_date.setBackgroundResource(R.drawable.icon_33);
		}else if("3".equals(plan.getStatus())){
			viewHolder.textView_distance_date.setText(plan.getTip()+"");
			viewHolder.relative_distance_date.setBackgroundResource(R.drawable.icon_32);
		}else if("4".equals(plan.getStatus())){
			viewHolder.textView_distance_date.setText("");
			viewHolder.textView_plan_day.setText(R.string.plan_day);
			viewHolder.relative_distance_date.setBackgroundResource(R.drawable.icon_30);
		}
		//下载景区图片
		if(scenic != null){
			// Builds the picture's full path from picpath through a new BaseApplication instance.
			String imgPath = new BaseApplication().getImageUri(scenic.getPicpath());
			ImageDownLoader.displayImageView(imgPath, viewHolder.imageView_heardList, null, null, 
					R.drawable.pic_default, R.drawable.pic_default, R.drawable.pic_default);
		}
		
		//设置日期
		viewHolder.relative_distance_date.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Owner and status "2" are checked again at click time, because the stored user
				// can change after the row was bound.
				String uid = PreferenceUtil.getInstance(context).getString("user_id","");//获取用户id
				if(suid.equals(uid) && !"2".equals(plan.getStatus())){
					plan.getCtime();
					showDateDialog(plan.getId(),plan);
				}
			}
		});
		
		//打开操作列表
		viewHolder.imageView_heardList.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String uid = PreferenceUtil.getInstance(context).getString("user_id","");//获取用户id
				if("2".equals(plan.getStatus()) || "4".equals(plan.getStatus()) || !suid.equals(uid)){
					//状态为2或4、或不是本人的心愿单时，不可操作
					return;
				}
				// Builds a three-entry list dialog; the index of the tapped entry picks finish,
				// delete or cancel in the switch below.
				final View view = inflater.inflate(R.layout.dialog_listview, null);
				final List<String> list = new ArrayList<String>();
				list.add("完成心愿单");
				list.add("删除心愿单");
				list.add("取消");
				final ListView listView = (ListView) view.findViewById(R.id.listView_dialog);
				ArrayAdapter<String> startAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, list);
				listView.setAdapter(startAdapter);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, final View view, final int index,
							long id) {
						// Finish sends its request and then dismisses; delete dismisses first so
						// only the confirm dialog is showing.
						switch (index) {
						case 0:
							// 完成心愿单
							finishHeardList(plan.getId(), plan);
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
								dialog = null;
							}
							break;
						case 1:
							//删除心愿单
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
								dialog = null;
							}
							//删除确认
							MyDialog.createConfirmDialog(context, //上下文
									context.getResources().getString(R.string.app_name), //标题
									"您确定要删除该心愿单吗？", //消息内容
									context.getResources().getString(R.string.ok),//确定
									context.getResources().getString(R.string.cancel),//取消
									new DialogInterface.OnClickListener() { //确定按钮监听器
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Passes the plan's current index in plan_list.
									// deleteHeardList later removes that plan from plan_list.
									deleteHeardList(plan.getId(),plan_list.indexOf(plan));
								}
							}, null, 0);
							
							break;
						case 2:
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
								dialog = null;
							}
							break;
						}
					}
				});
				// Stored in the field so the item handlers above can dismiss it.
				dialog = MyDialog.initDialog(context, "操作", view);
				if (!dialog.isShowing()) {
					dialog.show();
				}
			}
		});
		//支持心愿单
		viewHolder.textView_planPersonNum.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String uid = PreferenceUtil.getInstance(context).getString("user_id","");//获取用户id
				// Support works only on other users' lists; a tap by the owner does nothing.
				if(!suid.equals(uid)){
					supportHeardList(plan.getId(),plan);
				}
			}
		});
		return convertView;
	}
	
	//支持心愿单
	private void supportHeardList(String plan_id,final PlanList plan){
		PreferenceUtil preferenceUtil = PreferenceUtil.getInstance(context);
		String oauth_token = preferenceUtil.getString("oauth_token", "");
		String oauth_token_secret = preferenceUtil.getString("oauth_token_secret", "");
		
		RequestParams param = new RequestParams();
		param.put("oauth_token", oauth_token); //用户令牌
		param.put("oauth_token_secret", oauth_token_secret); //用户秘钥
		param.put("suid", suid); //计划发布者uid
		param.put("plan_id", plan_id); //计划id
		RequstClient.get(new BaseApplication().getUri("/UserCenter/support_plan"), param,
				new LoadCacheResponseLoginouthandler(context,new LoadDatahandler() {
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
							if ("1".equals(code)) {
								String snum = jsonObject.getString("snum");
								plan.setSnum(snum);
								notifyDataSetChanged();
								activity.showShortToast(message+"");
							}else if("4004".equals(code)){
								activity.openActivity(loginActivity.class);
							} else {
								activity.showShortToast(message+"");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(String error, String message) {
						super.onFailure(error, message);
						try {
							//网络异常
							MyDialog.showShortToast(R.string.network_not_well,context);
						} catch (Exception e) {
						}
					}

					@Override
					public void onFinish() {
						super.onFinish();
					}
				}));
	}
	//设置心愿单时间
	private void showDateDialog(final String heardListId,final PlanList plan) {
		View view = LayoutInflater.from(context).inflate(R.layout.date, null);
		// The root of the date layout must itself be a DatePicker for this cast to succeed.
		final DatePicker view2 = (DatePicker) view;
		Calendar cal = Calendar.getInstance();
		// Zeroing hours, minutes and seconds puts the minimum at the start of today, so today
		// stays selectable while earlier days are disabled.
		cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), 0, 0, 0); 
		long time = cal.getTimeInMillis();
		view2.setMinDate(time); //禁用今天之前的日期
		// A local dialog, separate from the field used by the action dialog.
		Dialog dialog = MyDialog.initDialog(context, "设置日期", view2, "确定", 
				"取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// getMonth is zero-based, hence the +1; there is no zero padding, so month index 2
				// and day 5 end the string with "-3-5".
				String date = view2.getYear() + "-" + (view2.getMonth() + 1) + "-" + view2.getDayOfMonth();
				setHeardListTime(heardListId, date,plan);
			}
		}, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				}); 
		if (!dialog.isShowing())
			dialog.show();
	}
	
	//设置心愿单时间
	private void setHeardListTime(String plan_id,String plan_time, final PlanList plan){
		PreferenceUtil preferenceUtil = PreferenceUtil.getInstance(context);
		String oauth_token = preferenceUtil.getString("oauth_token", "");
		String oauth_token_secret = preferenceUtil.getString("oauth_token_secret", "");
		
		RequestParams param = new RequestParams();
		param.put("oauth_token", oauth_token); //用户令牌
		param.put("oauth_token_secret", oauth_token_secret); //用户秘钥
		param.put("plan_time", plan_time); //心愿单时间
		param.put("plan_id", plan_id); //心愿单id
		RequstClient.get(new BaseApplication().getUri("/Scenic/set_plan_time"), param,
				new LoadCacheResponseLoginouthandler(context,new LoadDatahandler() {
					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(String getResult) {
						super.onSuccess(getResult);
						try {
							JSONObject jsonObject = new JSONObject(getResult);
							// plan_data is read only after code is "1".
							String code = jsonObject.getString("code");
							String message = jsonObject.getString("message");
							if ("1".equals(code)) {
								JSONObject downObject = jsonObject.getJSONObject("plan_data");
								// getString throws JSONException if plan_data lacks any of these
								// keys, and the catch then leaves the list and plan unchanged.
								String plan_time = downObject.getString("plan_time");
								String status = downObject.getString("status");
								String tip = downObject.getString("tip");
								// A status "4" plan leaves this list once it has a time.
								// agoCallback, when the fragment set one, gets the running count
								// of such removals.
								if("4".equals(plan.getStatus())){
									plan_list.remove(plan);
									agoFlag = agoFlag + 1;
									if (agoCallback != null) agoCallback.onListener(agoFlag);
								}else{
									// Plans with other statuses stay in the list and take the
									// server's time, status and tip.
									plan.setPlan_time(plan_time);
									plan.setStatus(status);
									plan.setTip(tip);
								}
								notifyDataSetChanged();
							}else if("4004".equals(code)){
								activity.openActivity(loginActivity.class);
								activity.transitionLeft();
							} else {
								MyDialog.showShortToast(""+message, context);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(String error, String message) {
						super.onFailure(error, message);
						try {
							//网络异常
							MyDialog.showShortToast(R.string.network_not_well,context);
						} catch (Exception e) {
						}
					}

					@Override
					public void onFinish() {
						super.onFinish();
					}
				}));
	}
	//完成心愿单
	private void finishHeardList(String plan_id, final PlanList plan){
		PreferenceUtil preferenceUtil = PreferenceUtil.getInstance(context);
		String oauth_token = preferenceUtil.getString("oauth_token", "");
		String oauth_token_secret = preferenceUtil.getString("oauth_token_secret", "");
		// This local suid comes from the stored user id and shadows the owner field.
		String suid = preferenceUtil.getString("user_id", "");
		
		RequestParams param = new RequestParams();
		param.put("oauth_token", oauth_token); //用户令牌
		param.put("oauth_token_secret", oauth_token_secret); //用户秘钥
		param.put("suid", suid); //uid
		param.put("plan_id", plan_id); //心愿单id
		RequstClient.get(new BaseApplication().getUri("/UserCenter/end_plan"), param,
				new LoadCacheResponseLoginouthandler(context,new LoadDatahandler() {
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
							if ("1".equals(code)) {
								//状态2:已完成
								MyDialog.showShortToast("恭喜您已完成该心愿单！！", context);
								plan.setStatus("2");
								notifyDataSetChanged();
							}else if("4004".equals(code)){
								activity.openActivity(loginActivity.class);
								activity.transitionLeft();
							} else {
								MyDialog.showShortToast(""+message, context);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(String error, String message) {
						super.onFailure(error, message);
						try {
							//网络异常
							MyDialog.showShortToast(R.string.network_not_well,context);
						} catch (Exception e) {
						}
					}

					@Override
					public void onFinish() {
						super.onFinish();
					}
				}));
	}
	//删除心愿单
	private void deleteHeardList(String plan_id, final int position){
		PreferenceUtil preferenceUtil = PreferenceUtil.getInstance(context);
		String oauth_token = preferenceUtil.getString("oauth_token", "");
		String oauth_token_secret = preferenceUtil.getString("oauth_token_secret", "");
		String suid = preferenceUtil.getString("user_id", "");
		// position must be below plan_list.size(); a negative value leaves target null.
		final PlanList target = position >= 0 ? plan_list.get(position) : null;
		
		RequestParams param = new RequestParams();
		param.put("oauth_token", oauth_token); //用户令牌
		param.put("oauth_token_secret", oauth_token_secret); //用户秘钥
		param.put("suid", suid); //uid
		param.put("plan_id", plan_id); //心愿单id
		RequstClient.get(new BaseApplication().getUri("/UserCenter/del_plan"), param,
				new LoadCacheResponseLoginouthandler(context,new LoadDatahandler() {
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
							if ("1".equals(code)) {
								MyDialog.showShortToast("心愿单已删除！！", context);
								// Removes the plan found at position when the delete was requested,
								// then notifies the list. afterCallback, when the fragment set one,
								// receives the running count of deletions.
								plan_list.remove(target);
								notifyDataSetChanged();
								afterFlag = afterFlag + 1;
								if (afterCallback != null) afterCallback.onListener(afterFlag);
							}else if("4004".equals(code)){
								activity.openActivity(loginActivity.class);
								activity.transitionLeft();
							} else {
								MyDialog.showShortToast(""+message, context);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(String error, String message) {
						super.onFailure(error, message);
						try {
							//网络异常
							MyDialog.showShortToast(R.string.network_not_well,context);
						} catch (Exception e) {
						}
					}

					@Override
					public void onFinish() {
						super.onFinish();
					}
				}));
	}

	/**
	 * Views found once per inflated row and kept in its tag, so recycled rows skip findViewById.
	 */
	class ViewHolder {
		private ImageView imageView_heardList;
		private RelativeLayout relative_distance_date;
		private TextView textView_heardList_title;
		private TextView textView_heardList_date;
		private TextView textView_distance_date;
		private TextView textView_planPersonNum;
		private TextView textView_plan_day;
		private ImageView imageView_edit;
	}
	
	/**
	 * Sets the listener that receives agoFlag after a status "4" plan is removed; with null, no
	 * call is made.
	 */
	public void setListCallback(AgoCallback agoCallback){
		this.agoCallback = agoCallback;
	}
	
	/**
	 * Sets the listener that receives afterFlag after each successful delete; with null, no call
	 * is made.
	 */
	public void setAfterCallback(AfterCallback callback){
		this.afterCallback = callback;
	}
	
    private AgoCallback agoCallback;
    
    // 定义接口
    public interface AgoCallback{
        public void onListener(int msg);
    }
    
    private AfterCallback afterCallback;
    
    // 定义接口
    public interface AfterCallback{
        public void onListener(int msg);
    }

}
