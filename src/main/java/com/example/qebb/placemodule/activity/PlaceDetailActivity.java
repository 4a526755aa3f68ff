/*
 * Shows a place detail page: a WebView loads the "contentValue" extra, while the header's left
 * button and a share icon are set up from the other extras in the launching Intent. onCreate must
 * run findViewById before initView, because findViewById reads the extras (about, eb, wandi,
 * is_forword, the share fields) that initView then uses. The share icon opens mController's share
 * panel, which initView fills with the title and an image. Back navigation, from the left button
 * or the back key, steps through the WebView's history before finishing, and onDestroy detaches
 * and destroys the WebView.
 */
package com.example.qebb.placemodule.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.example.qebb.R;
import com.example.qebb.base.BaseActivity;
import com.example.qebb.tools.WebViewUtils;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.media.UMImage;

/**
 * 景点详情
 */
public class PlaceDetailActivity extends BaseActivity {

    private ProgressBar progressBar;
    private WebView webView;
    private Intent intent;
    private Context context;
    private Button leftButton, rightButton;
    private RelativeLayout relativeLayout1;
    private LinearLayout _layout;
    private String url;
    private String title;
    private String content;
    private ImageView shareImage;
    private String picpath;
    private boolean is_forword;
    private String about;
    private int navigateBackMode;
    private int wandi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        context = PlaceDetailActivity.this;
        findViewById();
        initView();
    }

    @Override
    protected void findViewById() {
        webView = (WebView) findViewById(R.id.webView_about);
        progressBar = (ProgressBar) findViewById(R.id.web_progressBar);
        _layout = (LinearLayout) findViewById(R.id._layout);
        leftButton = (Button) findViewById(R.id.tv_cancel_navigation);
        // Replaces the button's left icon with the close icon; initView swaps it for a back arrow
        // when eb is 1.
        setDrawableLeft(R.drawable.web_close, context, leftButton);
        leftButton.setBackgroundResource(R.drawable.btn_left_web);
        try {
            leftButton.setTextColor(Color.parseColor("#656565"));
        } catch (Exception e) {
        }
        relativeLayout1 = (RelativeLayout) findViewById(R.id.relativeLayout1);
        relativeLayout1.setBackgroundColor(Color.parseColor("#F7F7F7"));
        rightButton = (Button) findViewById(R.id.registerbut_navigation);
        rightButton.setVisibility(View.GONE);

        shareImage = (ImageView) findViewById(R.id.registerbut_navigation1);
        shareImage.setVisibility(View.VISIBLE);
        shareImage.setImageResource(R.drawable.icon_16_2);
        intent = getIntent();
        // getExtras() returns null if the Intent carries no extras, so this screen must be started
        // with a Bundle, or the first getString throws.
        Bundle bun = intent.getExtras();

        String contentValue = bun.getString("contentValue");
        title = bun.getString("title");
        content = bun.getString("content");
        url = bun.getString("url");
        picpath = bun.getString("picpath");
        is_forword = bun.getBoolean("is_forword");
        about = bun.getString("about");
        navigateBackMode = bun.getInt("eb");
        wandi = bun.getInt("wandi");
        WebViewUtils.initWebViewUtils(webView, progressBar, this).setWebView(contentValue);

        // Sharing needs all four values: if any of title, content, url or picpath is null or
        // empty, the share icon is hidden.
        if (title == null || "".equals(title) || content == null || "".equals(content)
                || url == null || "".equals(url) || picpath == null || "".equals(picpath)) {
            shareImage.setVisibility(View.GONE);
        } else {
            shareImage.setVisibility(View.VISIBLE);
        }

        // wandi picks the last argument of shareUmeng: 10 passes 4 and 9 passes 3. Any other value
        // skips this call, and initView later calls shareUmeng again with 0.
        if (wandi == 10) {
            shareUmeng(title, url, picpath, content, 4);
        } else if (wandi == 9) {

            shareUmeng(title, url, picpath, content, 3);
        }
    }

    /**
     * Draws the given drawable at its minimum width and height as the button's left compound
     * drawable, clearing the other three sides.
     */
    private void setDrawableLeft(int drawable_icon, Context context, Button textView_detail_like) {
        Drawable drawable = context.getResources().getDrawable(drawable_icon);
        drawable
                .setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());// 这一步必须要做,否则不会显示.
        textView_detail_like.setCompoundDrawables(drawable, null, null, null);// 画在左边

    }

    @Override
    protected void initView() {

        // The label falls through three checks, and the last match wins. about "1" or "2" replaces
        // the default text, and eb == 1 overrides both. For example, about="1" with eb=1 ends as
        // core_store with the back arrow.
        leftButton.setText(R.string.detail_string);
        if ("1".equals(about)) {
            leftButton.setText(R.string.setting_above_string);
        } else if ("2".equals(about)) {
            leftButton.setText(R.string.sign_pay);
        }
        if (navigateBackMode == 1) {
            leftButton.setText(R.string.core_store);
            setDrawableLeft(R.drawable.back_btn_black, context, leftButton);
        }
        leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only in mode 1 does the button walk back through WebView history, and not when
                // is_forword is true. In every other case it closes the screen with a right-slide
                // transition.
                if (navigateBackMode == 1) {
                    if (webView.canGoBack() && !is_forword) {
                        webView.goBack(); // goBack()表示返回WebView的上一页面
                    } else {

                        finish();
                        transitionRight();
                    }

                } else {
                    finish();
                    transitionRight();
                }
            }
        });
        shareImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mController.openShare(PlaceDetailActivity.this, false);
            }
        });

        // The share controller is created here, after findViewById has already called shareUmeng,
        // and it must exist before the share icon is tapped.
        mController = UMServiceFactory.getUMSocialService("com.umeng.share");
        // 设置分享内容
        mController.setShareContent(title);
        // The share image is built from url, not picpath.
        mController.setShareMedia(new UMImage(this, url));
        shareUmeng(title, url, picpath, content, 0);

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The WebView is removed from its parent before destroy(), and the field is nulled so that
        // a later back key in onKeyUp takes the finish branch.
        if (webView != null) {
            _layout.removeView(webView);
            webView.removeAllViews();
            webView.destroy();
            webView = null;

        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        // The back key first pops WebView history when there is any and is_forword is false.
        // Otherwise it falls through to super.onKeyUp for the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView == null) {
                transitionRight();
                finish();

                return true;
            } else if (webView.canGoBack() && !is_forword) {
                webView.goBack(); // goBack()表示返回WebView的上一页面

                return true;
            }

        }

        return super.onKeyUp(keyCode, event);
    }
}
