/*
 * Shows a pull-to-refresh list of the users who liked the note whose id arrives in the launching
 * intent's "notes_id" extra. onCreate wires the views and starts a first load. A refresh asks
 * /Notes/get_lover_list for the first page again, and load-more asks for the next page by passing
 * the last item's since_id. Each HTTP success hands the raw JSON to a worker thread, which parses
 * it with Gson and posts a message to the UI-thread handler; the handler then replaces or appends
 * to drDataList and rebinds DRAdapter. Each of the four message branches and each network failure
 * ends in onLoad, which stops the pull indicators and closes the progress dialog.
 */
package com.example.qebb.choiceness.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.example.qebb.R;
import com.example.qebb.base.BaseActivity;
import com.example.qebb.base.BaseApplication;
import com.example.qebb.choiceness.adapter.DRAdapter;
import com.example.qebb.choiceness.bean.recomment.DRResult;
import com.example.qebb.choiceness.bean.recomment.ZtObj;
import com.example.qebb.net.LoadCacheResponseLoginouthandler;
import com.example.qebb.net.LoadDatahandler;
import com.example.qebb.net.RequstClient;
import com.example.qebb.tools.MyDialog;
import com.example.qebb.tools.PreferenceUtil;
import com.example.qebb.views.pullable.PullToRefreshLayout;
import com.example.qebb.views.pullable.PullableListView;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * The handler is an anonymous inner class that holds the activity, so onDestroy clears its queued
 * messages.
 */
@SuppressLint("HandlerLeak")
public class LikePersonActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener {

    private Button rightButton;
    private Button leftButton;
    private Context context;
    private Intent intent;
    private PullToRefreshLayout pullToRefreshLayout;
    /**
     * Set once in findViewById and passed into every new DRAdapter, so it must be assigned before
     * the first GET_DR_DATA message arrives.
     */
    private PullableListView listview_scince;
    private Dialog dialog;
    private DRResult drResult;
    /**
     * Holds the rows currently bound to the adapter. A refresh replaces it, and a load-more
     * appends to it. onLoadMore reads its last element as the paging cursor.
     */
    private List<ZtObj> drDataList;
    private DRAdapter drAdapter;
    private List<ZtObj> moreList;
    /**
     * Message codes that the worker threads post to the handler. Their values are distinct, so
     * each one selects exactly one switch case.
     */
    private final int MORE_DATA = 1;
    private String notes_id;
    private final int GET_DR_DATA = 5;
    private final int OTHER_MESSAGE = 2;
    private final int NOT_DATA = 3;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs for every message, so drResult always mirrors the last message. For NOT_DATA
            // the message carries no object, which leaves drResult null.
            drResult = (DRResult) msg.obj;
            switch (msg.what) {
                case MORE_DATA:
                    if (drResult != null) {
                        moreList = drResult.getData();
                        // An empty or missing page means the server has nothing after the current
                        // cursor. The list stays as it is and the user is told there is no more.
                        if (moreList != null && moreList.size() > 0) {
                            drDataList.addAll(moreList);
                            // The adapter receives the search flag from the newest page, together
                            // with the merged list, before it redraws.
                            drAdapter.setIsSearch(drResult.getIs_search());
                            drAdapter.setDrDataList(drDataList);
                            drAdapter.notifyDataSetChanged();
                        } else {
                            showShortToast(R.string.no_more);
                        }
                    }

                    onLoad();
                    break;
                case GET_DR_DATA:
                    if (drResult != null) {
                        // A refresh replaces the list rather than appending to it. An empty or
                        // null page also replaces the adapter, so the screen matches drDataList.
                        drDataList = drResult.getData();
                        if (drDataList == null) {
                            drDataList = new ArrayList<ZtObj>();
                        }
                        // On the very first load, an empty result creates no adapter and the list
                        // stays blank. Once an adapter exists, even an empty refresh rebinds it,
                        // so rows from an earlier refresh disappear. For example, an earlier 10
                        // rows followed by a refresh returning 0 shows an empty list.
                        if (drAdapter != null || drDataList.size() > 0) {
                            drAdapter = new DRAdapter(drDataList, context,
                                    drResult.getIs_search(), LikePersonActivity.this, listview_scince);
                            listview_scince.setAdapter(drAdapter);
                        }
                    }
                    onLoad();
                    break;
                case OTHER_MESSAGE:
                    // Reached when the JSON parsed but the code is neither "1" nor "4053". The
                    // server's message text is shown and the data is left untouched.
                    showShortToast(drResult.getMessage());
                    onLoad();
                    break;
                case NOT_DATA:
                    showShortToast("解析数据出错!!");
                    onLoad();
                    break;
                default:
                    break;
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scenic_more);
        context = LikePersonActivity.this;
        findViewById();
        initView();
    }

    @Override
    protected void findViewById() {
        intent = getIntent();
        // Read here so that every request sends it. If the extra is absent it is null.
        notes_id=intent.getStringExtra("notes_id");
        ((PullToRefreshLayout) findViewById(R.id.refresh_view)).setOnRefreshListener(this);

        listview_scince = (PullableListView) findViewById(R.id.listview_scince);
        /** 导航栏 **/
        leftButton = (Button) findViewById(R.id.tv_cancel_navigation);
        rightButton = (Button) findViewById(R.id.registerbut_navigation);
        // The navigation bar's right button has no role on this screen. The left button acts as
        // back, closing the activity with a slide transition.
        rightButton.setVisibility(View.GONE);
        leftButton.setText(R.string.liked);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
                transitionRight();
            }
        });
    }

    @Override
    protected void initView() {
        // The first load runs before any pull gesture, so pullToRefreshLayout is still null. In
        // that case onLoad only closes the dialog.
        getDataByNetDR();
    }

    private void getDataByNetDR() {
        PreferenceUtil preferenceUtil = PreferenceUtil.getInstance(context);
        String oauth_token = preferenceUtil.getString("oauth_token", "");
        String oauth_token_secret = preferenceUtil.getString("oauth_token_secret", "");
        // Each call opens a new progress dialog, including calls from pull-to-refresh. onLoad
        // closes it and sets the field to null.
        dialog = MyDialog.showProgressBarDialog(context);
        dialog.show();
        RequestParams param = new RequestParams();
        // Tokens stored under these keys are sent as given, and a missing one is sent as an empty
        // string.
        param.put("oauth_token", oauth_token);
        param.put("oauth_token_secret", oauth_token_secret);
        param.put("notes_id",notes_id);
        RequstClient.get(
                new BaseApplication().getUri("/Notes/get_lover_list"),
                param, new LoadCacheResponseLoginouthandler(context,
                        new LoadDatahandler() {

                            @Override
                            public void onStart() {
                                super.onStart();
                            }

                            @Override
                            public void onSuccess(String getResult) {
                                super.onSuccess(getResult);
                                parseDataOrNetHandlerDR(getResult);

                            }

                            @Override
                            public void onFailure(String error,
                                                  String message) {
                                super.onFailure(error, message);
                                // A failed request only shows a toast and ends the loading state.
                                // The current list stays on screen.
                                showShortToast(R.string.network_not_well);
                                onLoad();
                            }

                            @Override
                            public void onFinish() {
                                super.onFinish();
                            }
                        }));
    }

    /**
     * Same request as getDataByNetDR plus since_id, and it opens no progress dialog. Its result is
     * routed to MORE_DATA, so it is appended instead of replacing the list.
     */
    private void getMoreDataByNetDR(String sinceId) {
        PreferenceUtil preferenceUtil = PreferenceUtil.getInstance(context);
        String oauth_token = preferenceUtil.getString("oauth_token", "");
        String oauth_token_secret = preferenceUtil.getString("oauth_token_secret", "");
        RequestParams param = new RequestParams();
        param.put("oauth_token", oauth_token);
        param.put("oauth_token_secret", oauth_token_secret);
        param.put("notes_id",notes_id);
        param.put("since_id",sinceId);
        RequstClient.get(
                new BaseApplication().getUri("/Notes/get_lover_list"),
                param, new LoadCacheResponseLoginouthandler(context,
                        new LoadDatahandler() {

                            @Override
                            public void onStart() {
                                super.onStart();
                            }

                            @Override
                            public void onSuccess(String getResult) {
                                super.onSuccess(getResult);
                                parseMoreDataOrNetHandlerDR(getResult);

                            }

                            @Override
                            public void onFailure(String error,
                                                  String message) {
                                super.onFailure(error, message);
                                showShortToast(R.string.network_not_well);
                                onLoad();
                            }

                            @Override
                            public void onFinish() {
                                super.onFinish();
                            }
                        }));
    }
    /**
     * 解析数据....
     *
     * @param getResult
     */
    private void parseDataOrNetHandlerDR(final String getResult) {
        // Gson parsing runs off the UI thread. The result travels in the message, and the
        // handler copies it into the drResult field on the UI thread.
        new Thread(new Runnable() {

            @Override
            public void run() {
                DRResult result = parseDataDR(getResult);
                if (result != null) {
                    // Either code counts as a usable result. Any other code goes to OTHER_MESSAGE,
                    // and a parse failure goes to NOT_DATA.
                    if ("1".equals(result
                            .getCode())
                            || "4053".equals(result.getCode())) {
                        handler.obtainMessage(GET_DR_DATA, result).sendToTarget();
                    } else {
                        handler.obtainMessage(OTHER_MESSAGE, result).sendToTarget();
                    }
                } else {
                    handler.sendEmptyMessage(NOT_DATA);
                }
            }
        }).start();
    }
    /**
     * Identical to parseDataOrNetHandlerDR except that a usable result is posted as MORE_DATA, so
     * the handler appends it.
     */
    private void parseMoreDataOrNetHandlerDR(final String getResult) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                DRResult result = parseDataDR(getResult);
                if (result != null) {
                    if ("1".equals(result
                            .getCode())
                            || "4053".equals(result.getCode())) {
                        handler.obtainMessage(MORE_DATA, result).sendToTarget();
                    } else {
                        handler.obtainMessage(OTHER_MESSAGE, result).sendToTarget();
                    }
                } else {
                    handler.sendEmptyMessage(NOT_DATA);
                }
            }
        }).start();
    }

    private DRResult parseDataDR(String getResult) {
        DRResult drResult = null;
        try {
            Gson gson = new Gson();
            // Malformed JSON throws, the exception is ignored, and null is returned. The callers
            // turn that null into NOT_DATA.
            drResult = gson.fromJson(getResult, DRResult.class);
        } catch (Exception e) {
        }
        return drResult;

    }

    /**
     * 结束刷新/加载并关闭进度框...
     */
    private void onLoad() {
        if (pullToRefreshLayout != null) {
            // Both finish calls run whichever gesture started the request, because one shared
            // method ends refreshes and load-mores.
            pullToRefreshLayout.refreshFinish(0);
            pullToRefreshLayout.loadmoreFinish(0);
        }
        if (dialog != null
                && dialog.isShowing()) {
            dialog.dismiss();
            // Cleared so that a later onLoad does not touch a dialog that is already closed, and
            // so the next load creates its own.
            dialog = null;
        }
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // The layout is kept so that onLoad can stop the indicator when the response or failure
        // arrives.
        this.pullToRefreshLayout = pullToRefreshLayout;
        getDataByNetDR();
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        this.pullToRefreshLayout = pullToRefreshLayout;
        if (drDataList != null && drDataList.size() > 0) {
            // The paging cursor is the since_id of the last row shown. For example, with 20 rows
            // the 20th row's since_id requests the items after it.
            String since_id = drDataList.get(drDataList
                    .size() - 1).getSince_id();
            getMoreDataByNetDR(since_id);
        } else {
            // With nothing loaded there is no cursor, so the load-more indicator is stopped at
            // once and no request is made.
            onLoad();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Removes queued messages so that no result is applied after the activity is gone. The
            // null token matches every callback and message.
            handler.removeCallbacksAndMessages(null);
        }
    }

}
