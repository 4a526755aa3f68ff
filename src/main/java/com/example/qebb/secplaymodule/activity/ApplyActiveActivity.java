/*
 * Collects a contact name, phone number and activity description and posts them, with the stored
 * OAuth token pair, to the activity-apply endpoint. Name and phone are prefilled from preferences
 * that only a successful submission writes. The reply's "code" field picks the outcome: "1" saves
 * the contact details and shows a confirmation dialog whose button closes the screen, "4004" opens
 * the login screen, and "1061"/"1062" clear the name or phone field and toast the server message.
 * The progress dialog is dismissed on both success and failure before anything else is done.
 */
package com.example.qebb.secplaymodule.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.example.qebb.R;
import com.example.qebb.base.BaseActivity;
import com.example.qebb.base.BaseApplication;
import com.example.qebb.login.loginActivity;
import com.example.qebb.net.LoadCacheResponseLoginouthandler;
import com.example.qebb.net.LoadDatahandler;
import com.example.qebb.net.RequstClient;
import com.example.qebb.tools.MyDialog;
import com.example.qebb.tools.PreferenceUtil;
import com.example.qebb.views.ClearEditText;
import com.example.qebb.views.RippleView;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/*
 * 申请活动
 */
public class ApplyActiveActivity extends BaseActivity implements View.OnClickListener{

	private  Button leftButton;
	private  Button rightButton;
	//联系人，电话号码
	private ClearEditText edittext_contactName,edittext_contactPhone,edittext_activity_content;
	
	private PreferenceUtil preferenceUtil;
	private Context context;
	private RippleView relative_submit_apply;
	/**
	 * Progress dialog for the running submission; reset to null after dismissal so the null check
	 * in each callback stops a second dismiss.
	 */
	private Dialog dialog;
	
	/**
	 * Kept as fields, not locals, because the success callback reads them later to save them; they
	 * hold the values captured at submit time.
	 */
	private String uname,phone;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_applyactive_layout);
		context=ApplyActiveActivity.this;
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		leftButton=(Button)findViewById(R.id.tv_cancel_navigation);
		rightButton=(Button)findViewById(R.id.registerbut_navigation);
		rightButton.setVisibility(View.GONE);
		leftButton.setText(R.string.create_activity_title);
		edittext_contactName=(ClearEditText)findViewById(R.id.edittext_contactName);
		edittext_contactPhone=(ClearEditText)findViewById(R.id.edittext_contactPhone);
		edittext_activity_content=(ClearEditText)findViewById(R.id.edittext_activity_content);
		relative_submit_apply=(RippleView)findViewById(R.id.relative_submit_apply);
		
		// Needs context, which is why onCreate assigns context before calling findViewById.
		if(null==preferenceUtil)
			preferenceUtil=PreferenceUtil.getInstance(context);
		
	    // An empty default means a first-time user sees blank fields.
	    String apply_active_name = preferenceUtil.getString("apply_active_name", "");
		String apply_active_phone = preferenceUtil.getString("apply_active_phone", "");
		edittext_contactName.setText(apply_active_name+"");
		edittext_contactPhone.setText(apply_active_phone+"");
		
	}

	@Override
	protected void initView() {
		leftButton.setOnClickListener(this);
		relative_submit_apply.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View arg0) {
		switch(arg0.getId()){
		case R.id.tv_cancel_navigation:
			finish();
			transitionRight();
			break;
		case R.id.relative_submit_apply:
			applyActivity();
			break;
		}
	}

	
	/**
	 * 申请活动
	 */
	private void applyActivity() {
		uname=edittext_contactName.getText().toString();
		phone=edittext_contactPhone.getText().toString();
		String desn=edittext_activity_content.getText().toString();
		// All three fields must be non-empty; whitespace-only text still passes this check.
		if(null!=uname&&!"".equals(uname)&&null!=phone&&!"".equals(phone)&&null!=desn&&!"".equals(desn)){
			//正在加载dialog
			try {
				dialog = MyDialog.showProgressBarDialog(context);
				dialog.show();
			} catch (Exception e) {
			}
			if(null==preferenceUtil)
				preferenceUtil=PreferenceUtil.getInstance(context);
			String oauth_token = preferenceUtil.getString("oauth_token", "");
			String oauth_token_secret = preferenceUtil.getString("oauth_token_secret", "");
			RequestParams param=new RequestParams();
			param.put("oauth_token", oauth_token+"");
			param.put("oauth_token_secret", oauth_token_secret+"");
			param.put("uname", uname+"");
			param.put("phone", phone+"");
			param.put("desn", desn+"");
			RequstClient.post(new BaseApplication().getUri("/Newactivity/activity_apply"), param, new LoadCacheResponseLoginouthandler(context, new LoadDatahandler() {

				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onSuccess(String getResult) {
					super.onSuccess(getResult);
					try {
						//取消dialog
						if(null!=dialog&&dialog.isShowing()){
							dialog.dismiss();
							dialog=null;
						}
						if(null!=getResult){
							if(!"".equals(getResult)){
								JSONObject objResult=new JSONObject(getResult);
								// A reply missing "code" or "message" throws here and ends in the
								// catch below, after the dialog is already gone.
								String code = objResult.getString("code");
								String message = objResult.getString("message");
								//保存联系人，电话号码
								if (preferenceUtil == null)
								   preferenceUtil = PreferenceUtil.getInstance(context);
								if(("1").equals(code)){
									// Always true after the earlier validation, so both values are
									// saved whenever code is "1".
									if(!TextUtils.equals(uname, ""))
									preferenceUtil.saveString("apply_active_name", uname);
									if(!TextUtils.equals(phone, ""))
									preferenceUtil.saveString("apply_active_phone", phone);
									//申请成功
									View view=getLayoutInflater().inflate(R.layout.dialog_activityapply_layout, null);
									Button btn=(Button) view.findViewById(R.id.button_finish);
									// Only the button inside the inflated layout closes this
									// dialog and the activity; the constructor gets no other
									// listeners.
									final com.example.qebb.views.dialog.Dialog mydialog=new com.example.qebb.views.dialog.Dialog(context, getString(R.string.ts_ts),view,true,true,null,null,0);
									btn.setOnClickListener(new View.OnClickListener() {
										
										@Override
										public void onClick(View arg0) {
											mydialog.dismiss();
											finish();
											transitionRight();									
										}
									});
									if (!mydialog.isShowing()) {
										mydialog.show();
									}
								}else if("4004".equals(code)){
									openActivity(loginActivity.class);
									transitionLeft();
								}
								else if("1061".equals(code)){
									edittext_contactName.setText("");
									showShortToast(message+"");
								}else if("1062".equals(code)){
									edittext_contactPhone.setText("");
									showShortToast(message+"");
								}else{
									showShortToast(message+"");
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(String error, String message) {
					super.onFailure(error, message);
					//取消dialog
					if(null!=dialog&&dialog.isShowing()){
						dialog.dismiss();
						dialog=null;
					}
					showShortToast(R.string.network_not_well);
				}

				@Override
				public void onFinish() {
					super.onFinish();
				}
				
			}));
		}else{
			showShortToast(R.string.please_edit_wanzhencontent);
		}
	}
	
	/**
	 * Back is handled on key-up with repeat count 0, so it finishes with the same right-slide
	 * transition as the cancel button.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK&& event.getRepeatCount()==0){
			finish();
            transitionRight();
            return true;
        }
		return super.onKeyUp(keyCode, event);
	}
	
}
