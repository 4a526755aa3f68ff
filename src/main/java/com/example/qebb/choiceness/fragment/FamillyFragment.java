/*
 * Shows the invitation screen, which lets the user look up someone else's invite by code and share
 * their own family (spouse) and friend invite codes. A code typed into a dialog, or returned by
 * MyRecordActivity, goes to byCodeGetInfo. That method sends a GET request and parses a non-empty
 * reply on a worker thread. The parsed result is stored in returnInfo, and the main-thread handler
 * either opens ShowInvitationActivity or shows the server message. The share options open a bottom
 * popup, and building it also creates mController, which the WeChat, SMS and SSO paths use
 * afterwards.
 */
package com.example.qebb.choiceness.fragment;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.qebb.R;
import com.example.qebb.base.BaseApplication;
import com.example.qebb.base.BaseFragment;
import com.example.qebb.bean.ReturnInfo;
import com.example.qebb.login.ShowInvitationActivity;
import com.example.qebb.net.LoadCacheResponseLoginouthandler;
import com.example.qebb.net.LoadDatahandler;
import com.example.qebb.net.ParseByGson;
import com.example.qebb.net.RequstClient;
import com.example.qebb.tools.MyDialog;
import com.example.qebb.tools.PreferenceUtil;
import com.example.qebb.usercenter.MyRecordActivity;
import com.example.qebb.views.dialog.Dialog;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.loopj.android.http.RequestParams;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.common.SocializeConstants;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.SmsHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.io.InputStream;
import java.util.Hashtable;

/**
 * 邀请用 的界面
 *
 */
@SuppressLint("HandlerLeak")
public class FamillyFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Bundle key under which newInstance stores the page position; onCreate reads it back.
     */
    public static final String ARG = "arg";
	private int position;
	/**
	 * Holds the most recently created share popup; setPopwindow replaces it on each open, and the
	 * popup's close icon dismisses whatever this field holds.
	 */
	private PopupWindow popwindow;
	/**
	 * Passing the position through the arguments Bundle, rather than a constructor, lets the
	 * fragment manager restore it when it recreates the fragment.
	 */
	public static FamillyFragment newInstance(int position) {
        FamillyFragment pageFragment = new FamillyFragment();
        Bundle b = new Bundle();
        b.putInt(ARG, position);
        pageFragment.setArguments(b);
        return pageFragment;
    }
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		  // Falls back to 0 when the arguments lack the ARG key.
		  position = getArguments().getInt(ARG, 0);
		  
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		 // Stores the inflated view in mView as well as returning it; attachToRoot is false
		 // because the fragment manager adds the view to the container itself.
		 return mView = inflater.inflate(R.layout.activity_invitation, container,
	                false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// 设置友盟的AppKey
				SocializeConstants.APPKEY = "YOUR_UMENG_APPKEY";
				
		// mContext must be set before findViewById, which passes it to PreferenceUtil.getInstance.
		mContext  = getActivity();
		application = (BaseApplication) getActivity().getApplication();
		// findViewById must run first, because initView sets text and listeners on the views it
		// looks up.
		findViewById();
		initView();
	}
	// 把当前窗口添加到一个任务堆栈中
	  private BaseApplication application;
	  // 家人邀请码
	  private String poCode;
	  //亲友邀请码
	  private String friendCode;
	  
	  private Button registerbut_navigation;
	  private Button tv_cancel_navigation;
	  private LinearLayout linear_invite_parent;
	  private LinearLayout linear_invite_friend;
	  //二维码扫描 ，
	  private LinearLayout linear_scan;
	  private LinearLayout linear_inviteCode;
	  private LinearLayout linear_head_gone;
	  @Override
	protected void findViewById()
	{
	  linear_head_gone = (LinearLayout) findViewById(R.id.linear_head_gone);
	  // The shared invitation layout contains a header section, and this fragment always hides it.
	  linear_head_gone.setVisibility(View.GONE);
	  instance = PreferenceUtil.getInstance(mContext);
	  linear_inviteCode= (LinearLayout) findViewById(R.id.linear_inviteCode);
	  linear_scan= (LinearLayout) findViewById(R.id.linear_scan);
	  linear_invite_parent= (LinearLayout) findViewById(R.id.linear_invite_parent);
	  linear_invite_friend= (LinearLayout) findViewById(R.id.linear_invite_friend);
	  registerbut_navigation = (Button) findViewById(R.id.registerbut_navigation);
	  tv_cancel_navigation = (Button) findViewById(R.id.tv_cancel_navigation);
	}
	private PreferenceUtil instance;
	  
	  @Override
	protected void initView() {
        // The spouse and friend codes are read from preferences only here, so a code saved later
        // is not seen until the view is created again. A missing key yields an empty string.
        tv_cancel_navigation.setText(R.string.add_parent);
        registerbut_navigation.setText(R.string.jump_string);
        //家人邀请码
        poCode = instance.getString("spouse_code", "");
       //亲友邀请码
        friendCode = instance.getString("friend_code", "");
        
		  // Every clickable view routes to this fragment's onClick, which branches on the view id.
		  tv_cancel_navigation.setOnClickListener(this);
		  registerbut_navigation.setOnClickListener(this);
			//  输入邀请码获取数据
		linear_inviteCode.setOnClickListener(this);
		//  二维码 扫描
		linear_scan.setOnClickListener(this);
		// 邀请家人 配偶
		linear_invite_parent.setOnClickListener(this);
	    //邀请亲友     好友
		linear_invite_friend.setOnClickListener(this);
	}
	/**
	 * 友盟分享
	 */
	  
	  private UMSocialService mController;

		/**
		 * Builds a fresh share service each time a popup opens, with the given code placed in the
		 * share text. It registers the WeChat and SMS handlers, so directWechatShare and
		 * directSMSShare always send the code of the last popup opened.
		 */
		private void wechatShare(String code) {
			
			mController=UMServiceFactory.getUMSocialService("com.umeng.share");
			// 设置分享的文字内容
			mController.setShareContent("快来加入宝宝去哪玩。"+"跟您的宝宝玩吧！邀请码："+code);
			// 设置分享的图片
			mController.setShareMedia(new UMImage(mContext, "http://www.umeng.com/images/pic/banner_module_social.png"));
			// 添加 微信 平台
			String appId = "YOUR_WECHAT_APP_ID";
			// 添加微信好友
			String appSecret = "YOUR_WECHAT_APP_SECRET";
			// The WeChat handler is registered with the app id and secret declared just above.
			UMWXHandler wxHandler = new UMWXHandler(mContext, appId, appSecret);
			wxHandler.addToSocialSDK();
			// 短信
			SmsHandler sms = new SmsHandler();
		   sms.addToSocialSDK();
		   
		}
	
	  @Override
	public void onClick(View v) {
		  
		  // The two navigation buttons both call application.exitActivity; the cancel button also
		  // plays transitionRight afterwards.
		  switch (v.getId()) {
		case R.id.registerbut_navigation:
		    application.exitActivity();
		    break;
		case R.id.tv_cancel_navigation:
			application.exitActivity();
			transitionRight();
			break;
		case R.id.linear_inviteCode:
			
			  //利用xml文件生成view
	          View view = LayoutInflater.from(mContext).inflate(R.layout.edit_dialog, null);
	          // The field is final so that the dialog's OK listener can read its text when the
	          // user confirms.
	          final EditText editText = (EditText) view.findViewById(R.id.ed_nickname_dialog);
	         editText.setHint("请输入邀请码");
	           // 生成一个提示的Dialog，把自定义好的布局加上
	           MyDialog.initDialog(mContext, "请输入邀请码", view, "确定", "取消",
	                   new DialogInterface.OnClickListener() {

	                       @Override
	                       public void onClick(DialogInterface dialog, int which) {
	                           // 点击确定
	                    	   String code  = editText.getText().toString().trim();
	                    	   // toString never returns null, so the empty check is the real
	                    	   // filter; blank or whitespace-only input sends no request and shows
	                    	   // no message.
	                    	   if(code!=null&&!"".equals(code))
	                    	   {
	                    		   byCodeGetInfo(code);
	                    	   }
	                    	   

	                       }
	                   }, null).show();
			
			break;
		case R.id.linear_scan:
			Intent intent = new Intent();
			// The activity is started for a result with REQUEST_CODE; onActivityResult picks up
			// the scanned code and passes it to byCodeGetInfo.
			intent.setClass(mContext, MyRecordActivity.class);
			// Started from this fragment, so the result comes back to onActivityResult here.
			startActivityForResult(intent, REQUEST_CODE);
			
			break;
		case R.id.linear_invite_parent:
			
			  // Opens the share popup for the spouse code with a spouse title; an empty code still
			  // opens the popup.
			  setPopwindow(poCode,"邀请配偶");
			
			break;
		case R.id.linear_invite_friend:
			 
			setPopwindow(friendCode,"邀请亲友");
			
			break;

		default:
			break;
		}	
	}
	  private int windowWitdh;//popwindow 窗口的宽高
	  private int windowHeight;
	/**
	 * The popup spans the full screen width and 2/5 of its height; on a 1080x1920 screen, for
	 * example, it is 1080 x 768 pixels.
	 */
	private void setPopwindow(String code,String info) {
		
		// Runs first so that mController exists before any of the popup's share buttons can be
		// pressed.
		wechatShare(code);
		// 配置好 popwindow 的界面
		   View contentView = setPopWindowViews(code,info);
		  	DisplayMetrics dm = new DisplayMetrics();
	        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		    windowWitdh = dm.widthPixels;
		    windowHeight = dm.heightPixels;
		  popwindow = new PopupWindow(contentView,
		        windowWitdh, windowHeight*2/5);
		
		popwindow.setFocusable(true);
		// A focusable popup with outside touch enabled and a background drawable set closes on
		// both outside taps and the Back key.
		popwindow.setOutsideTouchable(true);
		// 这个是为了点击“返回Back”也能使其消失，并且并不会影响你的背景
		popwindow.setBackgroundDrawable(new BitmapDrawable());
		// 设置动画效果
		popwindow.setAnimationStyle(R.style.PopupAnimation);
		// The popup is anchored to the activity's content view and shown at the bottom, centred
		// horizontally.
		popwindow.showAtLocation((View) getActivity().getWindow().getDecorView().findViewById(android.R.id.content), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		
	}
	/**
	 * Inflates the popup layout and connects its close icon and its three share actions. The code
	 * and title are captured for the QR action.
	 */
	private View setPopWindowViews(String code,String info) {
		View contentView = this.getActivity().getLayoutInflater().inflate(R.layout.popwindow_invite_layout, null);
		ImageView imageview_pop_close = (ImageView) contentView.findViewById(R.id.imageview_pop_close);
		TextView textView_wechat_invite = (TextView) contentView.findViewById(R.id.textView_wechat_invite);
		TextView textView_scan_invite = (TextView) contentView.findViewById(R.id.textView_scan_invite);
		TextView textView_msg_invite = (TextView) contentView.findViewById(R.id.textView_msg_invite);
		imageview_pop_close.setOnClickListener(new  View.OnClickListener() {
			public void onClick(View v) {
				// The checks cover a close tap that arrives after the popup has already been
				// dismissed, or before any popup exists.
				if (popwindow!=null&& popwindow.isShowing()) {
					popwindow.dismiss();
				}
				
			}
		});
		textView_wechat_invite.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 // 调用微信 进行分享
				directWechatShare();
			}
		});
		textView_scan_invite.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			//	显示邀请码的二维码
				setDialog(code,info);
			}
		});
		textView_msg_invite.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 短信 邀请
				directSMSShare();
			}
		});
		return contentView;
	}
	
	/**
	 * 生成 二维码的dialog
	 */
	private Dialog dialog;
	/**
	 * Renders the code as a QR bitmap inside the custom Dialog, with myData as its title. If
	 * encoding fails, createQRCodeBitmap returns null and the image view is left empty.
	 */
	private void setDialog(String code,String myData)
	{
		View view = getActivity().getLayoutInflater().inflate(
                R.layout.code_invitation_layout, null);
   ImageView zXingImage = (ImageView) view.findViewById(R.id.imageView_zxing);
   Bitmap bm = this.createQRCodeBitmap(code);
   zXingImage.setImageBitmap(bm);
    // Each call replaces the dialog field, and the close listener dismisses whichever dialog the
    // field holds when it is tapped.
    dialog = new Dialog(mContext, myData, view, true, false);
	   dialog.setOnCloseButtonClickListener(new View.OnClickListener() {
	
	@Override
	public void onClick(View v) {
		dialog.dismiss();
	     }
     });
	   dialog.show();
	}
	/**
	 * 根据输入的邀请码获取别人的信息
	 */
	private void byCodeGetInfo(String invite_code)
	{
		// Sends the stored oauth token pair, with an empty string for any missing key, together
		// with the invite code as a GET to /Invite/get_invite_info.
		PreferenceUtil preferenceUtil = PreferenceUtil.getInstance(mContext);
		
		
		RequestParams param = new RequestParams();
		String oauth_token = preferenceUtil.getString(mContext, "oauth_token", "");
		String oauth_token_secret = preferenceUtil.getString(mContext, "oauth_token_secret", "");
		param.put("oauth_token", oauth_token);
		param.put("oauth_token_secret", oauth_token_secret);
		param.put("invite_code", invite_code);
		RequstClient.get(new BaseApplication().getUri("/Invite/get_invite_info"), param, new LoadCacheResponseLoginouthandler(mContext,new LoadDatahandler() {
			
			@Override
			public void onStart() {
				super.onStart();
			}
			
			@Override
			public void onSuccess(String data) {
				super.onSuccess(data);
				// If data is null, "".equals(data) returns false, so the data != null check is the
				// one that keeps null away from parseData.
				if(!"".equals(data)&&data!=null)
				{
					parseData(data);
				}
				
			}
			
			@Override
			public void onFailure(String error, String message) {
				super.onFailure(error, message);
				// A failed request is only logged; the user sees no message.
				Log.e("TAG", "错误的数据"+message);
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
			}
		}));
		
	}
	
	/**
	 * Message codes sent from parseData's worker thread to the handler.
	 */
	private static final int GET_DATA = 1;
	private static final int EXCEPTION_DATA = 2;
	/**
	 * Parses the response on a background thread and writes the result to the returnInfo field
	 * before sending a message. The handler reads that field on the main thread. A code of "1"
	 * means success; any other code makes the handler show the server message; a null parse result
	 * shows a fixed error toast.
	 */
	private void parseData(final String getResult) {

		new Thread(new Runnable() {
			
			@Override
			public void run() {

				returnInfo = ParseByGson.initParseByGson().   // 获得返回json键值对 string类型--
				getInfoByGson(getResult, mContext);               //解析string 成返回的对象 
				
				
					if(returnInfo!=null)
					{
						
						if("1".equals(returnInfo.getCode()))
						{
							handler.sendEmptyMessage(GET_DATA);
						}else {
							handler.sendEmptyMessage(EXCEPTION_DATA);
						}
					}else {
						// UI work such as a toast cannot run on the worker thread, so it is posted
						// through the handler to the main thread.
						handler.post(new Runnable() {
							@Override
							public void run() {
								showShortToast("服务器有误。。请稍后重试");
							}
						});
					}
				
			}
		}).start();
	}
	private ReturnInfo returnInfo;
	/**
	 * The no-argument Handler binds to the Looper of the thread that creates the fragment,
	 * normally the main thread, so handleMessage can safely touch the UI.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
		
			switch (msg.what) {
			case GET_DATA:
			    Bundle bun = new Bundle();
			    Log.e("TAG", "=============================="+returnInfo.getInvite_user_info().getSpouse());
			    // Passes the invite_user_info object under the key "returnInfo" in a Bundle to
			    // ShowInvitationActivity; it must therefore be Serializable.
			    bun.putSerializable("returnInfo", returnInfo.getInvite_user_info());
			    openActivity(ShowInvitationActivity.class, bun);
				break;
			case EXCEPTION_DATA:
			  showShortToast(returnInfo.getMessage());	
				break;
			default:
				break;
			 	   
			}
			
		}
	};
	/**
	 * 点击微信 形式进行分享
	 */
	private SHARE_MEDIA mPlatform = SHARE_MEDIA.WEIXIN;
	private void directWechatShare() {
		// Shares to WeChat with the content set in wechatShare. Only eCode 200 counts as success;
		// any other code is shown in the toast, for example "分享失败 [500]".
		mController.directShare(mContext, mPlatform, new SocializeListeners.SnsPostListener() {

			@Override
			public void onStart() {

			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int eCode,
					SocializeEntity entity) {
				String showText = "分享成功";
				if (eCode != 200) {
					showText = "分享失败 [" + eCode + "]";
				}
				
				showShortToast(showText);
				
			}
		});
		
	}
	/**
	 * Description: 短信 邀请方式
	 */
	private SHARE_MEDIA mPlatformSMS = SHARE_MEDIA.SMS;
	 
	private void directSMSShare() {
		// Shares by SMS with the same content and the same success rule as directWechatShare.
		mController.directShare(mContext, mPlatformSMS, new SocializeListeners.SnsPostListener() {

			     @Override
                public void onStart() {

			}

		@Override
		public void onComplete(SHARE_MEDIA platform, int eCode,
					SocializeEntity entity) {
			String showText = "分享成功";
				if (eCode != 200) {
					showText = "分享失败 [" + eCode + "]";
				}
				
				showShortToast(showText);
				
			}
		});
	
	}
	/**
	 * 利用ZXing生成二维码
	 */
	private Bitmap createQRCodeBitmap(String content){
		// 用于设置QR二维码参数
		Hashtable<EncodeHintType, Object> qrParam = new Hashtable<EncodeHintType, Object>();
		// 设置QR二维码的纠错级别——这里选择最高H级别
		qrParam.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);

		// UTF-8 is set so that non-ASCII characters in the code encode correctly.
		qrParam.put(EncodeHintType.CHARACTER_SET, "UTF-8");
			try {
				// Asks for a 400x400 QR matrix; the matrix may be larger if the code needs more
				// modules, and the bitmap takes the matrix's own size.
				BitMatrix bitMatrix = new MultiFormatWriter().encode(content,
						BarcodeFormat.QR_CODE, 400, 400, qrParam);
				int w = bitMatrix.getWidth();
				int h = bitMatrix.getHeight();
				int[] data = new int[w * h];
				// Flattens the matrix row by row into ARGB pixels: set modules become opaque black
				// and others opaque white. For example, with w = 400, the point (x=3, y=2) lands
				// at index 2*400+3 = 803.
				for (int y = 0; y < h; y++) {
					for (int x = 0; x < w; x++) {
						if (bitMatrix.get(x, y))
							data[y * w + x] = 0xff000000;
						else
							data[y * w + x] = 0xffffffff;
					}
				}
				Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
				// The stride equals w because each row in the data array is exactly w pixels long.
				bitmap.setPixels(data, 0, w, 0, 0, w, h);
				return bitmap;
			} catch (WriterException e) {
				  e.printStackTrace();
			} catch (IllegalArgumentException e) {
				  e.printStackTrace();
			}
		
		// Reached only after an encoding exception, so callers receive null in that case.
		return null;
	}
	/**
	 * 将Logo图片绘制至二维码图片中央
	 * @param qr
	 */
	private void createQRCodeBitmapWithPortrait(Bitmap qr){
		InputStream is = getResources().openRawResource(R.drawable.ic_launcher);
		BitmapDrawable bd = new BitmapDrawable(getResources(), is);
		// 获取到头像
		Bitmap portrait = bd.getBitmap();
		// 计算一下头像缩放的宽和高
	    final int portrait_W = portrait.getWidth();
		final int portrait_H = portrait.getHeight();
		// The launcher icon is halved in size and centred in a 300x300 area. A 96x96 icon, for
		// example, becomes 48x48 and is placed at left = top = (300-48)/2 = 126, right = bottom =
		// 174.
		final int portrait_new_W = portrait_W/2;
		final int portrait_new_H = portrait_H/2;
		// 计算头像要放的位置
		int left = (300- portrait_new_W)/2;
		int top  = (300-portrait_new_H)/2;
		int right  = left + portrait_new_W;
		int bottom = top + portrait_new_H;
		// 头像在二维码中的位置
		Rect rect1 = new Rect(left,top,right,bottom);
		// 获取Canvas
		Canvas canvas = new Canvas(qr);
		// The source rectangle spans the portrait from (0,0) to half its width and half its
		// height.
		Rect rect2 = new Rect(0,0,portrait_new_W,portrait_new_H);
		canvas.drawBitmap(portrait, rect2,rect1, null);
	}
	/**
	 * Links the scan launch in onClick to the check in onActivityResult.
	 */
	private static final int REQUEST_CODE = 10;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// The scan screen returns RESULT_SCAN, with the scanned code in the result_code extra.
		if (requestCode == REQUEST_CODE && resultCode == MyRecordActivity.RESULT_SCAN) {
			// data is used without a null check on this branch, so the scan screen is expected to
			// return an Intent with this extra.
			String code= data.getStringExtra("result_code");
			byCodeGetInfo(code);
		}else {
			  try {
			    //使用SSO授权必须添加如下代码 
                UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode) ;
                if(ssoHandler != null){
                    ssoHandler.authorizeCallBack(requestCode, resultCode, data);
                }
              } catch (Exception e) {
			
			}
		}
	}
	
	
	
}
