/*
 * Hosts CompleteRegisterFragment1, which hands its form values to this activity through sendData.
 * Pressing btn_com copies them into fields via getData, checks they are filled, and posts them
 * with the OAuth tokens to UserOauth/set_info. onCreate chooses the third-party or normal layout
 * from the "flag" extra and the "third_login" preference. It also saves the tokens to preferences
 * and gives the launching extras to the fragment. The reply is parsed with Gson on a worker thread
 * and handed back through handler. On success the handler stores the returned codes in preferences
 * and leaves; otherwise it toasts a message. The progress dialog opened before the post is closed
 * on network failure and in each handler case.
 */
package com.example.qebb.login;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.qebb.R;
import com.example.qebb.base.BaseActivity;
import com.example.qebb.base.BaseApplication;
import com.example.qebb.login.bean.CompleteInfoData;
import com.example.qebb.login.bean.CompleteInfoResult;
import com.example.qebb.login.fragment.CompleteRegisterFragment1;
import com.example.qebb.net.LoadCacheResponseLoginouthandler;
import com.example.qebb.net.LoadDatahandler;
import com.example.qebb.net.RequstClient;
import com.example.qebb.tools.MyDialog;
import com.example.qebb.tools.PreferenceUtil;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

@SuppressLint("HandlerLeak")
/**
 * 加载Fragment以及监听Fragment与activity的通信
 */
public class CompleteInfoActivity  extends BaseActivity implements View.OnClickListener,CompleteRegisterFragment1.CompleteDataCallBack{
	
	private BaseApplication application;
	private Context context;
	private TextView tv_cancel_include;
	private Button bt_save_complete;	//保存完成按钮
	private Fragment fragment = null;
	private String oauth_token;
	private String oauth_token_secret;
	/**
	 * Expected to be "third" or "nomal". It is checked again in postDataToService to decide
	 * whether the nickname comes from the on-screen view.
	 */
	private String flag;		//标志位
	private Bundle bundle;
	
	private RelativeLayout re_nick_complete1;
	private TextView tv_nickname_complete1;
	private Dialog dialog;
	private Button btn_com;
	
	/**
	 * 传过来的值
	 */
	private String nickname,sex,address,birth,child_sex;
	private String babyName;
	private String agegroup;
	private final int GET_DATA = 1 ; //返回结果
	private final int OTHER_MESSAGE = 2; //其他消息
	private final int NOT_DATA = 3 ; //返回结果不能解析
	private CompleteInfoResult completeInfoResult;
	private CompleteInfoData completeInfoData;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	   context = this;
	   application = (BaseApplication) getApplication();
	   application.addActivity(this); 
	   
		setContentView(R.layout.activity_complete_info);		
		findViewById();
		initView();
		
		//初始化shareprefence
        final PreferenceUtil preferenceUtil = PreferenceUtil.getInstance(context);
	    // The fragment receives this activity as its callback target, and its arguments are set
	    // later from the same bundle before the transaction commits.
	    fragment = new CompleteRegisterFragment1(this);	//在此初始化Fragment
	    Intent intent = getIntent();
	    flag = intent.getStringExtra("flag");
	    bundle = intent.getExtras();
	    // The "third_login" preference forces the third-party branch even when flag is not
	    // "third". The third-party branch refreshes the nickname from the view before posting.
	    if (flag.equals("third")
	    		|| preferenceUtil.getBoolean("third_login", false)) {  //第三方登录注册界面
	    	tv_cancel_include.setText(R.string.fastset);
	    	re_nick_complete1.setVisibility(View.VISIBLE);
	    	
	    	 nickname = bundle.getString("nickname");
	    	 sex = bundle.getString("gender");
	    	 // A missing, empty or "0" gender falls back to the third_sex preference. It is
	    	 // written back into the bundle, so the fragment also sees it through its arguments.
	    	 if ( sex == null || "".equals(sex) || "0".equals(sex)) {
	    		sex = preferenceUtil.getString("third_sex", "");
	    		bundle.putString("gender", sex);
		  	}
	    	String nName = preferenceUtil.getString("third_name","");
	    	// The shown nickname comes from the third_name preference, not from the bundle; the
	    	// third-party submit path later reads this view.
	    	tv_nickname_complete1.setText(nName);
	    	
	    } else if(flag.equals("nomal")){
	    	re_nick_complete1.setVisibility(View.GONE);
	    }
	    // Read on both branches, then saved to preferences so they persist beyond this screen.
	    oauth_token = bundle.getString("oauth_token");
		oauth_token_secret = bundle.getString("oauth_token_secret");
		
		PreferenceUtil instance = PreferenceUtil.getInstance(context);
		instance.saveString("oauth_token", oauth_token);
		instance.saveString("oauth_token_secret", oauth_token_secret);
		
	    fragment.setArguments(bundle);
		getSupportFragmentManager().beginTransaction().add(R.id.content_layout_cp, fragment).commit();
	}

	//初始化控件
	@Override
	protected void findViewById() {
		re_nick_complete1 = (RelativeLayout) findViewById(R.id.re_nick_complete1);

		// 保存按钮
		bt_save_complete = (Button) findViewById(R.id.registerbut_navigation);
		// The shared navigation save button is hidden; btn_com is the submit control here.
		bt_save_complete.setVisibility(View.GONE);
		
		tv_cancel_include = (TextView) findViewById(R.id.tv_cancel_navigation);
		tv_cancel_include.setText(R.string.completeinfo);
		
		
		tv_nickname_complete1 = (TextView) findViewById(R.id.tv_nickname_complete1);
		btn_com = (Button) findViewById(R.id.btn_com);
	}

	@Override
	protected void initView() {
		re_nick_complete1.setOnClickListener(this);
	
		tv_cancel_include.setOnClickListener(this);
		btn_com.setOnClickListener(this);
	}
	
	//设置监听
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.re_nick_complete1:
			View view2 = LayoutInflater.from(this).inflate(R.layout.edit_dialog, null);
			final EditText editText = (EditText) view2.findViewById(R.id.ed_nickname_dialog);
			editText.setHint(R.string.please_write_nickname_string);
			editText.setText(tv_nickname_complete1.getText().toString().trim());

			new AlertDialog.Builder(this).setTitle("更改昵称").setView(view2)
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
							public void onClick(DialogInterface dialog,int which) {
							// Only the view changes. The value reaches the request when
							// postDataToService reads this view on the third-party path.
							tv_nickname_complete1.setText(editText.getText().toString().trim());
						}
					}).setNegativeButton("取消",new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int which) {

						}
					}).show();
			break;
	
		case R.id.btn_com:
            //把数据传给网络
			if (!mCompleteinfo.isEmpty()) {
				getData(mCompleteinfo);
			    postDataToService();
			}
			break;
			
		case R.id.tv_cancel_navigation:
			application.exitActivity();
			transitionRight();
			break;
		default:
			break;
		}

	}
	
	
	private Map<String, String> mCompleteinfo = null ;
	
	/**
	 * Maps fragment keys to fields: "actor" (the user's role) goes into sex and "sex" (the
	 * child's) into child_sex. The role is then turned into its list index.
	 */
	public void getData(Map<String, String> completeinfo) {
		birth = completeinfo.get("birth");
		address = completeinfo.get("address");
		sex = completeinfo.get("actor");
		child_sex = completeinfo.get("sex");
		babyName = completeinfo.get("baby_name");
		//获取身份对应的序号
		agegroup = getAgegroup(sex);
	}
	
	//获取身份在列表中的序号（取最后一个匹配项）
	public String getAgegroup(String actor) {
		// The loop keeps overwriting j, so the last matching index wins. No match yields "0", the
		// same as a match at index 0. For example, an actor at index 2 gives "2".
		String [] strings = getResources().getStringArray(R.array.actor);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		int j = 0;
		for (int i = 0; i < strings.length; i++) {
			if (strings[i].equals(actor)) {
				j = i ;
			}
		}
		return j + "";
	}
	
	@Override
	public void sendData(Map<String, String> completeinfo) {
		// Keeps the fragment's map reference; it is read only when btn_com is pressed, so the
		// latest map sent is the one submitted.
		mCompleteinfo = completeinfo;
	}
	
	 public void postDataToService() {
		 
		 // A field equal to the "please write" placeholder text counts as unfilled, the same as an
		 // empty one. All five fields must pass this test before anything is sent.
		 String not = getString(R.string.please_write);
		
		if (not.equals(babyName) || "".equals(babyName) || not.equals(child_sex)
		        || "".equals(child_sex) || not.equals(birth) || "".equals(birth)
				|| "".equals(address) || not.equals(address)
				|| "".equals(sex) || not.equals(sex)) {
			showShortToast(R.string.complete_must);
		} else {
			//加载动画
			dialog = MyDialog.showProgressBarDialog(context);
			dialog.show();
			
			if (flag.equals("third")
					|| PreferenceUtil.getInstance(context).getBoolean("third_login", false)) {
				nickname = tv_nickname_complete1.getText().toString();
			}
			//网络处理---------
			 RequestParams param = new RequestParams();   
			 Map<String, String> map = new HashMap<String, String>();
	         map.put("birthday", birth);
	         map.put("sex", child_sex);
	         toJson(map);
			 param.put("oauth_token",oauth_token);
			 param.put("oauth_token_secret",oauth_token_secret);
			 // area_id carries the address value. sex is the user's role, and child_sex is the
			 // child's sex.
			 param.put("area_id", address);
			 param.put("sex", sex);//我是
			 param.put("child_birth", birth);
			 param.put("child_sex", child_sex);
			 param.put("nickname",nickname);
			 param.put("baby_name", babyName);
			 // Cleared once it is in the params. Only the third-party path fills it again before the
			 // next submit.
			 nickname = "";
			 
			 RequstClient.post(new BaseApplication().getUri("UserOauth/set_info"),param,
				 new LoadCacheResponseLoginouthandler(context,new LoadDatahandler() {
						@Override
						public void onStart() {
							super.onStart();		
						}
						@Override
						public void onSuccess(String result) {
							super.onSuccess(result);
							
								//解析内容
								if (result != null) {
									
									try {
										result.toString();
										
										// Parsing runs on a worker thread, and the handler brings
										// the outcome back to the thread that created it.
										parseDataOrHandler(result);
									} catch (Exception e) { }
								}
						}
						@Override
						public void onFailure(String error,String message) {
							super.onFailure(error,message);
							try {
								showShortToast(R.string.network_not_well);
								if (dialog != null && dialog.isShowing()) {
									dialog.dismiss();
									dialog = null;
								}
							} catch (Exception e) {
							}
						
						}
						@Override
						public void onFinish() {
							super.onFinish();							
						}
					}));
		}
	}
	 
	 //解析网络结果
	 private void parseDataOrHandler(final String getResult) {
			//耗时操作json解析 ，放到新线程去做
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					// This is written on the worker thread and read by handler after the message
					// arrives, so it must be assigned before sending.
					completeInfoResult = parseData(getResult);
					
					if (completeInfoResult != null) {
						if ("1".equals(completeInfoResult.getCode())) {
							handler.sendEmptyMessage(GET_DATA);
						} else {
							handler.sendEmptyMessage(OTHER_MESSAGE);
						}
					} else {
						handler.sendEmptyMessage(NOT_DATA);
					}
				}
			}).start();
			
		}
	 
	    /**
	     * Any Gson exception is logged and turned into null, which leads to the NOT_DATA message.
	     */
	    private CompleteInfoResult parseData(String getResult){
	    	CompleteInfoResult completeInfoResult = null;
	    	try {
    			Gson gson = new Gson();
    			completeInfoResult = gson.fromJson(getResult, CompleteInfoResult.class) ;		
	    		
	    	} catch (Exception e) {
	    		Log.e("TAG", "result is not parse");
	    	}
	    	return completeInfoResult;
	    }
	    
	    /**
	     * Turns the map into a one-object JSON array. For example, birthday "a" and sex "b" give
	     * [{"birthday":"a","sex":"b"}], with key order following HashMap iteration. Values are
	     * inserted without escaping, and a null or empty map returns null.
	     */
	    public static String toJson(Map<String, String> map) {
			if (null != map&&map.size()!=0) {
				StringBuilder paras = new StringBuilder();
				paras.append("[");
				paras.append("{");
				for (Iterator<Map.Entry<String, String>> ite = map.entrySet()
						.iterator(); ite.hasNext();) {
					Map.Entry<String, String> entry = ite.next();
					paras.append("\"");
					paras.append(entry.getKey());
					paras.append("\":");
					paras.append("\"");
					paras.append(entry.getValue());
					paras.append("\"");
					// The comma goes only between entries, never after the last one.
					if (ite.hasNext()) {
						paras.append(",");
					}  
				}
				paras.append("}");
				paras.append("]");
				return paras.toString();
			}
			return null;

		}
	    private Handler handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case GET_DATA:
					 
					// The spouse code, friend code and is_full flag from the reply are saved under
					// the preference keys spouse_code, friend_code and is_full.
					completeInfoData = completeInfoResult.getData();
					String friend = completeInfoData.getFriend_code();
					String is_full = completeInfoData.getIs_full();
					String poStr = completeInfoData.getSpouse_code();
					
					
					PreferenceUtil instance = PreferenceUtil.getInstance(context);
					
					 instance.saveString("spouse_code", poStr);
					 instance.saveString("friend_code", friend);
					 instance.saveString("is_full",is_full);
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
						dialog = null;
					}
					
					// The activity leaves only after the preferences are saved and the dialog is
					// closed.
					application.exitActivity();
					transitionLeft();
					
					break;
				case OTHER_MESSAGE:
					showShortToast(completeInfoResult.getMessage());
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
						dialog = null;
					}
					break;
				
				case NOT_DATA:
					showShortToast("结果不能解析 !! ");
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
						dialog = null;
					}
					break;
				default:
					break;
				}
			}
	    	
	    };
	    //监听后退按钮
	    @Override
		public boolean onKeyUp(int keyCode, KeyEvent event) {
			// Back is handled on key-up by exiting with a right transition; the event is still
			// passed to super.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				application.exitActivity();
				transitionRight();
			}
			return super.onKeyUp(keyCode, event);
		}
}
