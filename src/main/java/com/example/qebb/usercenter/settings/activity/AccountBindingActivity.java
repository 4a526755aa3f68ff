/*
 * Shows whether the signed-in account is linked to QQ, Weibo and WeChat, and lets the user link or
 * unlink each one. On creation, getState posts the saved oauth_token pair to
 * /Settings/get_bind_status and stores the returned flags in mapState. setState then paints the
 * three icons and attaches their click listeners, so the icons do nothing until that request
 * succeeds. Clicking a linked icon calls unBindService, while clicking an unlinked one starts that
 * platform's own sign-in, whose callbacks fill openid, access_token and profile fields and end in
 * thirdBindService. Bind and unbind responses with code "1" update both mapState and the icon, and
 * code "4004" opens loginActivity.
 */
package com.example.qebb.usercenter.settings.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.example.qebb.R;
import com.example.qebb.base.BaseActivity;
import com.example.qebb.base.BaseApplication;
import com.example.qebb.login.loginActivity;
import com.example.qebb.login.sina.SinaWeiboUtil;
import com.example.qebb.login.sina.Sinas;
import com.example.qebb.login.tencent.TencentUtil;
import com.example.qebb.net.LoadCacheResponseLoginouthandler;
import com.example.qebb.net.LoadDatahandler;
import com.example.qebb.net.RequstClient;
import com.example.qebb.tools.MyDialog;
import com.example.qebb.tools.PreferenceUtil;
import com.loopj.android.http.RequestParams;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the TencentUtil and SinaWeiboUtil callback interfaces because both helpers are
 * created with this activity as their listener and hand sign-in results back through send, sendid
 * and sendtoken; handleMessage does nothing.
 */
public class AccountBindingActivity extends BaseActivity implements Handler.Callback, View.OnClickListener, TencentUtil.QqInFocCallBack, SinaWeiboUtil.wbDataCallBack {
    /**
     * 返回按钮
     */
    private Button leftButton;
    private Button rightButton;
    private Dialog dialog;
    private Context context;

    private ImageView button_setting_qq, button_setting_weibo, button_setting_wechat;
    /**
     * Keys use the server's field names as stored by getState, including the spelling qq_stauts,
     * and every reader must use that spelling. Values are raw strings compared with "true".equals,
     * so a missing key or an empty value counts as not linked.
     */
    private Map<String, String> mapState;

    private SinaWeiboUtil weiboUtil;
    private TencentUtil tencentUtil;


    private String nickname;//昵称
    private String gender;//性别
    private String photo;//头像
    private String address;//住址
    private String url;//获取微博信息
    /**
     * openid and access_token are shared between the sign-in callbacks and thirdBindService, which
     * sends whatever values the most recent callback stored.
     */
    private String openid;//用户唯一标识
    private String access_token;//有效的access_token

    private PreferenceUtil preferenceUtil;

    /**
     * These codes double as the server's bindType values; the bind and unbind responses match them
     * again as the literals 1, 2 and 5.
     */
    private final int QQ_REQUEST = 1;
    private final int SINE_REQUEST = 2;
    private final int WECHAT_REQUEST = 5;

    /**
     * Only send stores a response here; the local variable of the same name in queryStringForGet
     * shadows this field and leaves it unchanged.
     */
    private String responsesString;

    private boolean ischeckQQ, ischeckWechat, ischeckSine;

    public String getResponsesString() {
        return responsesString;
    }

    public void setResponsesString(String responsesString) {
        this.responsesString = responsesString;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_bind);
        // Must be set before findViewById, which passes context to PreferenceUtil and to the
        // progress dialog that getState opens.
        context = this;
        findViewById();
        initView();

    }

    @Override
    protected void findViewById() {
        button_setting_weibo = (ImageView) findViewById(R.id.button_setting_weibo);
        button_setting_qq = (ImageView) findViewById(R.id.button_setting_qq);
        button_setting_wechat = (ImageView) findViewById(R.id.button_setting_wechat);
        leftButton = (Button) findViewById(R.id.tv_cancel_navigation);
        leftButton.setText("绑定社交账号");
        rightButton = (Button) findViewById(R.id.registerbut_navigation);
        rightButton.setVisibility(View.GONE);
        preferenceUtil = PreferenceUtil.getInstance(context);
        mapState = new HashMap<String, String>();//存放结果
        // Both helpers report back to this activity, and onActivityResult forwards activity
        // results to them so that their sign-in flows can finish.
        weiboUtil=SinaWeiboUtil.getInstance(this,this);
        tencentUtil=  TencentUtil.getInstance(this,this);


        // Called here, so the status request starts as soon as the views and preferenceUtil exist;
        // initView runs afterwards and only wires the back button.
        getState();

    }



    /**
     * Two Umeng steps: doOauthVerify supplies the access_token bundle, and getPlatformInfo then
     * fetches the profile. Only a status of 200 with a non-null info map leads to a bind, and the
     * whole map's toString is sent as callback_data with bindType 5.
     */
    private void wechatLogin(){
        mController.doOauthVerify(context, SHARE_MEDIA.WEIXIN, new SocializeListeners.UMAuthListener() {

            @Override
            public void onStart(SHARE_MEDIA platform) {
                showShortToast("授权开始");
            }

            @Override
            public void onError(SocializeException e, SHARE_MEDIA platform) {
                showShortToast("授权错误");
            }

            @Override
            public void onComplete(Bundle value, SHARE_MEDIA platform) {
                showShortToast("授权完成");
                //获取相关授权信息
                access_token = (String) value.get("access_token");
                //获取用户资料
                mController.getPlatformInfo(AccountBindingActivity.this, SHARE_MEDIA.WEIXIN, new SocializeListeners.UMDataListener() {

                    @Override
                    public void onStart() {
                        showShortToast("获取平台数据开始...");
                    }

                    @Override
                    public void onComplete(int status, Map<String, Object> info) {
                        if(status == 200 && info != null){
                            Log.d("TAG", "info  : " + info.toString());
                            // Appending "" turns each value into text, so an absent key yields the
                            // string "null" rather than a null reference.
                            openid = info.get("openid") +"";
                            nickname = info.get("nickname") +"";
                            String province = info.get("province") +"";
                            String city = info.get("city") +"";
                            address = province + city;
                            photo = info.get("headimgurl") +"";
                            gender = info.get("sex") + "";
                            thirdBindService(info.toString(),WECHAT_REQUEST);
                        }else{
                            Log.d("TestData","发生错误："+status);
                        }
                    }
                });
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
                showShortToast( "授权取消");
            }
        });
    }

    private void getState() {
        // Each request assigns a new dialog to this field; every response path dismisses it and
        // sets it to null, so onDestroy only closes one that is still showing.
        dialog = MyDialog.showProgressBarDialog(context);
        dialog.show();
        RequestParams param = new RequestParams();
        String oauth_token = preferenceUtil.getString("oauth_token", "");
        String oauth_token_secret = preferenceUtil.getString("oauth_token_secret", "");

        param.put("oauth_token", oauth_token);
        param.put("oauth_token_secret", oauth_token_secret);

        // A new BaseApplication instance is made here only so that getUri can turn the relative
        // path into the full request URL.
        BaseApplication baseApplication = new BaseApplication();
        String absoluteUrl = baseApplication.getUri("/Settings/get_bind_status");
        RequstClient.post(absoluteUrl, param, new LoadCacheResponseLoginouthandler(context, new LoadDatahandler() {
            @Override
            public void onStart() {
                super.onStart();
            }


            @Override
            public void onSuccess(String getResult) {
                super.onSuccess(getResult);
                // The dialog is dismissed before parsing, so the spinner also goes away when the
                // JSON is malformed.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    dialog = null;
                }
                try {
                    // code and message must be present; the status fields come only with code "1".
                    JSONObject jsonObject = new JSONObject(getResult);//将字符串转换为JSONObject对象
                    String code = jsonObject.getString("code");//获取字段信息
                    String message = jsonObject.getString("message");
                    // optString returns "" for an absent field, and setListener treats that value
                    // as not linked.
                    String qq_stauts = jsonObject.optString("qq_status");
                    String sina_status = jsonObject.optString("sina_status");
                    String weixin_status = jsonObject.optString("weixin_status");
                    String is_cancel = jsonObject.optString("is_cancel");
                    // Code 4004 is checked first and opens loginActivity without touching mapState
                    // or the icons.
                    if ("4004".equals(code)) {
                        openActivity(loginActivity.class);
                        transitionLeft();
                    } else {
                        if ("1".equals(code)) {
                            mapState.put("qq_stauts", qq_stauts);
                            mapState.put("sina_status", sina_status);
                            mapState.put("weixin_status", weixin_status);
                            mapState.put("is_cancel", is_cancel);
                            setState();
                        } else {
                            showShortToast(message+"");
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error, String message) {
                super.onFailure(error, message);
                showShortToast(R.string.network_not_well);
                if (dialog != null && dialog.isShowing()) {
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

    /**
     * Wraps setListener so that an exception while setting the images or listeners is logged
     * instead of escaping the network callback.
     */
    private void setState() {
        try {
            setListener();
        } catch (Exception ex) {
            Log.e("AccountBindActivity", "result parse error");
        }
    }

    @Override
    protected void initView() {
        leftButton.setOnClickListener(this);

    }

    /**
     * Sets each icon from its status flag, then lets is_cancel force a single icon to the linked
     * image. The click handlers read mapState when clicked rather than when attached, so later
     * bind or unbind responses change what the next click does.
     */
    private void setListener() {
        if ("true".equals(mapState.get("sina_status"))) {
            button_setting_weibo.setImageResource(R.drawable.choice_3_2);
        } else {
            button_setting_weibo.setImageResource(R.drawable.choice_3);
        }
        if ("true".equals(mapState.get("weixin_status"))) {
            button_setting_wechat.setImageResource(R.drawable.choice_3_2);
        } else {
            button_setting_wechat.setImageResource(R.drawable.choice_3);
        }
        if ("true".equals(mapState.get("qq_stauts"))) {
            button_setting_qq.setImageResource(R.drawable.choice_3_2);
        } else {
            button_setting_qq.setImageResource(R.drawable.choice_3);
        }


        // is_cancel only changes an image: for example, sina_status "false" with is_cancel "2"
        // shows Weibo as linked, yet its mapState entry stays "false" and a click still calls
        // authoToWb.
        if ("1".equals(mapState.get("is_cancel"))) {
            button_setting_qq.setImageResource(R.drawable.choice_3_2);
        }
        if ("2".equals(mapState.get("is_cancel"))) {
            button_setting_weibo.setImageResource(R.drawable.choice_3_2);
        }
        if ("5".equals(mapState.get("is_cancel"))) {
            button_setting_wechat.setImageResource(R.drawable.choice_3_2);
        }

        button_setting_weibo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Linked means unlink through the server; otherwise Weibo authorization starts,
                // and its result arrives later in sendtoken.
                if ("true".equals(mapState.get("sina_status"))) {
                    unBindService(SINE_REQUEST);
                } else {
                    weiboUtil.authoToWb();
                }

            }
        });
        button_setting_wechat.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                if ("true".equals(mapState.get("weixin_status"))) {
                    unBindService(WECHAT_REQUEST);

                } else {
                    wechatLogin();
                }
            }

        });

        button_setting_qq.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {


                if ("true".equals(mapState.get("qq_stauts"))) {
                    unBindService(QQ_REQUEST);
                } else {
                    tencentUtil.onClickLogin();
                }
            }

        });

    }

    /**
     * Posts cancel_bind for one platform. On code "1" the matching icon and mapState entry switch
     * to not linked, so the next click on that icon starts a bind instead. A type other than 1, 2
     * or 5 still sends the request but changes no icon.
     */
    private void unBindService(final int unbindType) {
        dialog = MyDialog.showProgressBarDialog(context);
        dialog.show();
        // preferenceUtil is normally created in findViewById; this check only re-creates it if it
        // is still null.
        if (preferenceUtil == null) {
            preferenceUtil = PreferenceUtil.getInstance(context);
        }
        String oauth_token = preferenceUtil.getString("oauth_token", "");
        String oauth_token_secret = preferenceUtil.getString("oauth_token_secret", "");
        RequestParams param = new RequestParams();

        param.put("bindType", unbindType + "");
        param.put("oauth_token", oauth_token + "");
        param.put("oauth_token_secret", oauth_token_secret + "");

        BaseApplication baseApplication = new BaseApplication();
        String absoluteUrl = baseApplication.getUri("/Settings/cancel_bind");
        RequstClient.post(absoluteUrl, param, new LoadCacheResponseLoginouthandler(context, new LoadDatahandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(String getResult) {
                super.onSuccess(getResult);
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    dialog = null;
                }

                try {
                    JSONObject jsonObject = new JSONObject(getResult);//将字符串转换为JSONObject对象
                    String code = jsonObject.getString("code");//获取字段信息
                    String message = jsonObject.getString("message");
                    if ("4004".equals(code)) {
                        openActivity(loginActivity.class);
                        transitionLeft();
                    } else {
                        if ("1".equals(code)) {
                            showShortToast(message+"");
                            // Example: unbindType 1 with code "1" sets the QQ icon to choice_3 and
                            // qq_stauts to "false".
                            if (unbindType == 1) {
                                button_setting_qq.setImageResource(R.drawable.choice_3);
                                mapState.put("qq_stauts", "false");
                            }
                            if (unbindType == 2) {
                                button_setting_weibo.setImageResource(R.drawable.choice_3);
                                mapState.put("sina_status", "false");
                            }
                            if (unbindType == 5) {
                                button_setting_wechat.setImageResource(R.drawable.choice_3);
                                mapState.put("weixin_status", "false");
                            }

                        } else {
                            showShortToast(message+"");
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error, String message) {
                super.onFailure(error, message);
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    dialog = null;
                }
                showShortToast(R.string.network_not_well);

            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        }));
    }

    //获得新浪微博信息
    @Override
    public void sendtoken(Map<String, String> map) {
        // The "id" and "token" keys come from SinaWeiboUtil's map. The profile URL is built by
        // joining the Sinas constants with these values, and queryStringForGet then fetches it and
        // continues to the bind.
        openid = map.get("id");//用户唯一标识
        access_token = map.get("token");//有效的access_token
        url = Sinas.USERINFO + openid + Sinas.UID + access_token;
        queryStringForGet(url);
    }

    /**
     * 登录成功之后获取腾讯的相关用户信息
     */
    @Override
    public void send(String response) {
        // An empty response is ignored. nickname, gender, province, city and figureurl_qq_2 are
        // all required, so if any one is missing the JSONException is printed and no bind request
        // is sent.
        try {
            if (!TextUtils.isEmpty(response)) {
                JSONObject jsonObject = new JSONObject(response);

                nickname = jsonObject.getString("nickname");
                gender = jsonObject.getString("gender");

                String province = jsonObject.getString("province");
                String city = jsonObject.getString("city");
                photo = jsonObject.getString("figureurl_qq_2");

                setResponsesString(response);
                address = province + " " + city;
                // Maps 男 to "1" and 女 to "2"; any other gender text is kept unchanged.
                if (gender.equals("男")) {
                    gender = "1";
                } else if (gender.equals("女")) {
                    gender = "2";
                }
                // openid and access_token are not set here; the bind uses the values stored last,
                // for example by sendid.
                thirdBindService(response,QQ_REQUEST);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 第三方账号绑定service
     */
    private void thirdBindService(String callback_data,final int bindType) {

        // Unlike getState and unBindService, this request shows no progress dialog.
        if (preferenceUtil == null) {
            preferenceUtil = PreferenceUtil.getInstance(context);
        }


        String oauth_token = preferenceUtil.getString("oauth_token", "");
        String oauth_token_secret = preferenceUtil.getString("oauth_token_secret", "");
        RequestParams param = new RequestParams();
        param.put("openId", openid);
        param.put("accessToken", access_token);
        param.put("bindType", bindType+"");//绑定类型 1 腾讯 2 新浪 5 微信
        param.put("oauth_token", oauth_token+"");
        param.put("oauth_token_secret", oauth_token_secret+"");
        // callback_data is the platform's raw profile text: the QQ response, the Weibo profile
        // JSON, or the WeChat info map's toString.
        param.put("callback_data", callback_data+"");


        BaseApplication baseApplication = new BaseApplication();
        String absoluteUrl = baseApplication.getUri("/Settings/bind_third_user");
        RequstClient.post(absoluteUrl, param, new LoadCacheResponseLoginouthandler(context, new LoadDatahandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(String getResult) {
                super.onSuccess(getResult);
                try {

                    JSONObject jsonObject = new JSONObject(getResult);//将字符串转换为JSONObject对象
                    String code = jsonObject.getString("code");//获取字段信息
                    String message = jsonObject.getString("message");
                    if ("1".equals(code)) {//如果绑定授权成功
                        showShortToast(message+"");

                        // Example: bindType 2 with code "1" shows the Weibo icon as linked and
                        // sets sina_status to "true", so the next click on it unlinks.
                        if (bindType == 1) {
                            button_setting_qq.setImageResource(R.drawable.choice_3_2);
                            mapState.put("qq_stauts", "true");
                        }
                        if (bindType == 2) {
                            button_setting_weibo.setImageResource(R.drawable.choice_3_2);
                            mapState.put("sina_status", "true");
                        }
                        if (bindType == 5) {
                            button_setting_wechat.setImageResource(R.drawable.choice_3_2);
                            mapState.put("weixin_status", "true");
                        }

                    } else {
                        showShortToast(message+"");
                    }

                    // This check runs after the toast in the else branch, so with code 4004 the
                    // message is shown first and then loginActivity opens.
                    if ("4004".equals(code)) {
                        openActivity(loginActivity.class);
                        transitionLeft();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error, String message) {
                super.onFailure(error, message);

                // Any exception raised while showing the toast is swallowed here.
                try {
                    showShortToast(R.string.network_not_well);
                } catch (Exception ex) {
                }

            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        }));
    }

    //获得id
    @Override
    public void sendid(String response) {

        // If the JSON is malformed or lacks either key, the exception is printed and the
        // previously stored openid and access_token remain in use.
        try {
            JSONObject jsonObject = new JSONObject(response);
            openid = jsonObject.getString("openid");//用户唯一标识
            access_token = jsonObject.getString("access_token");//有效的access_token
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View v) {
        // Only the navigation back button goes through here; the three platform icons have their
        // own listeners, which setListener attaches.
        switch (v.getId()) {

            case R.id.tv_cancel_navigation:
                finish();
                transitionLeft();
                break;

            default:
                break;
        }

    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returning false reports every message as unhandled.
        return false;
    }

    /**
     * GETs the Weibo profile with empty parameters. name, gender and profile_image_url must all be
     * present, otherwise the JSONException stops the bind. Gender "m" becomes "1" and "f" becomes
     * "2". The raw body is then sent as callback_data with bindType 2.
     */
    public void queryStringForGet(final String url) {

        RequestParams param = new RequestParams();
        RequstClient.get(url, param, new LoadCacheResponseLoginouthandler(context, new LoadDatahandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(String getResult) {
                super.onSuccess(getResult);
                try {

                    String responsesString = getResult;
                    JSONObject jsonObject = new JSONObject(responsesString);//将字符串转换为JSONObject对象

                    nickname = jsonObject.getString("name");
                    gender = jsonObject.getString("gender");
                    photo = jsonObject.getString("profile_image_url");
                    if ("m".equals(gender)) {
                        gender = "1";
                    } else if ("f".equals(gender)) {
                        gender = "2";
                    }

                    thirdBindService(responsesString,SINE_REQUEST);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error, String message) {
                super.onFailure(error, message);

                try {
                    showShortToast(R.string.network_not_well);
                } catch (Exception ex) {
                }


            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        }));
    }

    /**
     * Every result goes to both helpers regardless of requestCode, so each helper also receives
     * results that belong to the other's flow.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        weiboUtil.onActivityResult(requestCode,resultCode,data);
        tencentUtil.onActivityResult(requestCode,resultCode,data);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The back key finishes with transitionRight, whereas the navigation button uses
        // transitionLeft; super.onKeyUp still runs afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            transitionRight();
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Closes a spinner still open for an unanswered request, so its window does not outlive
        // the activity.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

}
