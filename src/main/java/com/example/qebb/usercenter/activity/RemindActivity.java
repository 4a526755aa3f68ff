/*
 * Shows the signed-in user's reminders in a pullable list, loaded from the notice-list endpoint
 * with the OAuth token pair kept in preferences. A first-page request (on create and on pull-down)
 * and a load-more request (keyed by the id of the last row) each show a progress dialog. Each
 * hands the raw response to a background thread for Gson parsing, which posts the outcome to the
 * main-thread handler; the handler replaces or extends the shared datas list and adapter, then
 * calls onload to stop the pull indicators and dismiss the dialog. Long-pressing a row offers a
 * delete that posts the row id and drops that row from datas when the reply code is "1". Tapping a
 * row opens a details page or a user page, chosen by its ctype.
 */
package com.example.qebb.usercenter.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.example.qebb.R;
import com.example.qebb.base.BaseActivity;
import com.example.qebb.base.BaseApplication;
import com.example.qebb.choiceness.activity.DetailsActivity;
import com.example.qebb.login.loginActivity;
import com.example.qebb.net.LoadCacheResponseLoginouthandler;
import com.example.qebb.net.LoadDatahandler;
import com.example.qebb.net.RequstClient;
import com.example.qebb.tools.ImageDownLoader;
import com.example.qebb.tools.MyDialog;
import com.example.qebb.tools.PreferenceUtil;
import com.example.qebb.usercenter.adapter.RemindAdapter;
import com.example.qebb.usercenter.bean.remind.RemindData;
import com.example.qebb.usercenter.bean.remind.RemindResult;
import com.example.qebb.views.pullable.PullToRefreshLayout;
import com.example.qebb.views.pullable.PullableListView;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <h3>Description</h3>
 * <li>处理提醒
 * <p/>
 * <h3>Note</h3>
 * <li>listview上拉下拉加载更多数据
 */
@SuppressLint("HandlerLeak")
public class RemindActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener, View.OnClickListener {
    /**
     * The activity itself, assigned in onCreate before findViewById runs, because findViewById
     * immediately uses it for the image helper, the progress dialog and the preferences.
     */
    private Context context;

    /**
     * 标题处理
     */
    private LinearLayout linear_top_include;
    private Button leftButton;
    private Button rightButton;

    /**
     * One shared progress dialog: each request overwrites it with a new one, and onload or the
     * delete callbacks dismiss it and set it back to null.
     */
    private Dialog dialog;

    private PullableListView pullableListView;
    private RemindAdapter adapter;//设置适配器

    /**
     * 提醒数据
     */
    private List<RemindData> datas;//设置list数据

    /**
     * 加载更多
     */
    private List<RemindData> moreData;
    /**
     * Written only inside handleMessage on the main thread; the worker threads parse into a local
     * variable of the same name and pass it in the message.
     */
    private RemindResult remindResult;
    /**
     * Stays null until the first pull gesture, so the initial load started from findViewById
     * finishes with onload skipping the indicator calls.
     */
    private PullToRefreshLayout pullToRefreshLayout;
    /**
     * Message codes for the handler: GET_DATA and MORE_DATA mean code "1" for the first page and a
     * later page, OTHER_MESSAGE means any other code, NOT_DATA means parsing gave null.
     */
    private final int GET_DATA = 1;
    private final int OTHER_MESSAGE = 2;
    private final int NOT_DATA = 3;
    private final int MORE_DATA = 4;

    /**
     * 没有数据提醒
     */
    private ImageView textView_ts;

    /**
     * 弹出菜单
     */
    private static final int ITEM1 = Menu.FIRST;
    /**
     * ITEM2 has no case in onContextItemSelected, so choosing it only closes the menu.
     */
    private static final int ITEM2 = Menu.FIRST + 1;

    /**
     * Index of the long-pressed row, taken from the context menu info when an item is chosen.
     */
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_plan_age_after);
        context = RemindActivity.this;
        // Must come before initView, which attaches the click listener to pullableListView, and
        // that field is only assigned here.
        findViewById();
        initView();
    }

    @Override
    protected void findViewById() {
        textView_ts = (ImageView) findViewById(R.id.textView_ts);
        pullableListView = (PullableListView) findViewById(R.id.choice_xListView);
        //上下文菜单注册到ListView视图，并不是上下文菜单响应事件的触发点
        registerForContextMenu(pullableListView);
        //设置上下拉刷新
        ((PullToRefreshLayout) findViewById(R.id.refresh_view)).setOnRefreshListener(RemindActivity.this);

        //标题设置
        linear_top_include = (LinearLayout) findViewById(R.id.linear_top_include);
        linear_top_include.setVisibility(View.VISIBLE);
        leftButton = (Button) findViewById(R.id.tv_cancel_navigation);
        rightButton = (Button) findViewById(R.id.registerbut_navigation);
        // Only the left button is used: it shows the screen title and closes the activity through
        // onClick.
        rightButton.setVisibility(View.GONE);
        leftButton.setText(R.string.remind_string);
        leftButton.setOnClickListener(RemindActivity.this);
        //设置显示图片
        ImageDownLoader.showDrawableImage("drawable://2130837552", textView_ts, context);
        //获取网络数据
        getRemindData();
    }

    /**
     * 获取提醒数据
     */
    private void getRemindData() {
        // Shown before the request; it is dismissed through onload on a network failure or once
        // the handler has processed the parsed reply.
        dialog = MyDialog.showProgressBarDialog(context);
        dialog.show();
        RequestParams param = new RequestParams();
        PreferenceUtil preferenceUtil = PreferenceUtil.getInstance(context);

        String oauth_token = preferenceUtil.getString("oauth_token", "");//第一个参数是xml的key, 第二个是如果不存在给的默认值，一般是空值
        String oauth_token_secret = preferenceUtil.getString("oauth_token_secret", "");//第一个参数是xml的key, 第二个是如果不存在给的默认值，一般是空值
        param.put("oauth_token", oauth_token);
        param.put("oauth_token_secret", oauth_token_secret);
        // Without since_id this asks for the first page. Success passes the raw string to
        // parseDataOrHandler, failure toasts and calls onload; onStart and onFinish add nothing.
        RequstClient.get(new BaseApplication().getUri("/Trends/get_notice_list"), param, new LoadCacheResponseLoginouthandler(context, new LoadDatahandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(String getResult) {
                super.onSuccess(getResult);
                parseDataOrHandler(getResult);
            }

            @Override
            public void onFailure(String error, String message) {
                super.onFailure(error, message);
                showShortToast(R.string.network_not_well);
                onload();
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        }));
    }

    /**
     * 获取更多提醒数据
     */
    private void getMoreRemindData(String since_id) {
        // Same request as getRemindData plus since_id; success goes to parseMoreDataOrHandler so
        // the handler appends rows instead of replacing them.
        dialog = MyDialog.showProgressBarDialog(context);
        dialog.show();
        PreferenceUtil preferenceUtil = PreferenceUtil.getInstance(context);
        String oauth_token = preferenceUtil.getString("oauth_token", "");
        String oauth_token_secret = preferenceUtil.getString("oauth_token_secret", "");
        RequestParams param = new RequestParams();
        param.put("oauth_token", oauth_token);
        param.put("oauth_token_secret", oauth_token_secret);
        // Comes from onLoadMore as the id of the last row in datas, e.g. if the last row has id
        // "57" the request carries since_id=57.
        param.put("since_id", since_id);
        RequstClient.get(new BaseApplication().getUri("/Trends/get_notice_list"), param, new LoadCacheResponseLoginouthandler(context, new LoadDatahandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(String getResult) {
                super.onSuccess(getResult);
                parseMoreDataOrHandler(getResult);
            }

            @Override
            public void onFailure(String error, String message) {
                super.onFailure(error, message);
                showShortToast(R.string.network_not_well);
                onload();
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        }));
    }

    /**
     * 获取的提醒内容解析
     *
     * @param getResult 获取的提醒数据
     */
    private void parseDataOrHandler(final String getResult) {
        // Gson parsing runs off the main thread; the Runnable reports only through handler, which
        // is where views are touched.
        new Thread(new Runnable() {
            @Override
            public void run() {
                RemindResult remindResult = parseData(getResult);
                if (remindResult != null) {
                    // The code is compared as a string, so a missing code is not "1" and goes to
                    // OTHER_MESSAGE.
                    if ("1".equals(remindResult.getCode())) {
                        handler.obtainMessage(GET_DATA, remindResult).sendToTarget();
                    } else {
                        handler.obtainMessage(OTHER_MESSAGE, remindResult).sendToTarget();
                    }
                } else {
                    // NOT_DATA carries no object, so msg.obj is null when the handler receives it.
                    handler.sendEmptyMessage(NOT_DATA);
                }
            }
        }).start();
    }

    /**
     * 获取的更多提醒内容
     *
     * @param getResult
     */
    private void parseMoreDataOrHandler(final String getResult) {
        // Mirrors parseDataOrHandler; the only difference is sending MORE_DATA on success so the
        // handler appends.
        new Thread(new Runnable() {
            @Override
            public void run() {
                RemindResult remindResult = parseData(getResult);
                if (remindResult != null) {
                    if ("1".equals(remindResult.getCode())) {
                        handler.obtainMessage(MORE_DATA, remindResult).sendToTarget();
                    } else {
                        handler.obtainMessage(OTHER_MESSAGE, remindResult).sendToTarget();
                    }
                } else {
                    handler.sendEmptyMessage(NOT_DATA);
                }
            }
        }).start();
    }


    /**
     * Any exception from Gson is logged and turned into a null result, which the callers report as
     * NOT_DATA.
     */
    private RemindResult parseData(String getResult) {
        RemindResult remindResult = null;
        try {
            Gson gson = new Gson();
            remindResult = gson.fromJson(getResult, RemindResult.class);
        } catch (Exception e) {
            Log.e(RemindActivity.class.getSimpleName(), "result is not parse");
        }
        return remindResult;
    }

    @Override
    protected void initView() {
        /**
         * 点击某一条提醒跳转到详情或者个人标签界面：
         * ctype为1、2时跳转到详情，4、5、6、7时跳转到个人标签，
         * tiaozhuan_id为空时提示已删除
         */
        pullableListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position indexes datas directly, so list rows and datas entries are
                // expected to stay in the same order.
                if (datas != null && datas.size() > 0) {
                    String ctype = datas.get(position).getCtype();
                    String tiaozhuan_id = datas.get(position).getTiaozhuan_id();
                    Bundle bun = new Bundle();
                    // An id is required; with one, ctype "1" or "2" opens DetailsActivity, "4" to
                    // "7" opens WantGoListActivity, and any other ctype does nothing. Example:
                    // ctype "5", id "12" starts WantGoListActivity with uid "12".
                    if (tiaozhuan_id != null && ! "".equals(tiaozhuan_id)) {
                        if ("1".equals(ctype) || "2".equals(ctype)) {
                            // For details the row id travels under the key "since_id".
                            bun.putString("since_id", tiaozhuan_id);
                            openActivity(DetailsActivity.class, bun);
                            transitionLeft();
                        } else if ("4".equals(ctype) || "5".equals(ctype) || "6".equals(ctype) || "7".equals(ctype)) {
                            bun.putString("uid", tiaozhuan_id);
                            openActivity(WantGoListActivity.class, bun);
                            transitionLeft();
                        }
                    } else {
                        //已删除
                        showShortToast(R.string.note_image_delete);
                    }
                }
            }
        });
    }

    /**
     * 下拉刷新
     *
     * @param pullToRefreshLayout
     */
    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // Keeps the layout so onload can stop its spinner, then reloads the first page, which
        // replaces datas and the adapter.
        this.pullToRefreshLayout = pullToRefreshLayout;
        getRemindData();
    }

    /**
     * 上拉加载
     *
     * @param pullToRefreshLayout
     */
    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        this.pullToRefreshLayout = pullToRefreshLayout;
        // Load-more needs a last row for since_id; with no rows it only stops the indicators and
        // the dialog.
        if (datas != null && datas.size() > 0) {
            String since_id = datas.get(datas.size() - 1).getId();
            getMoreRemindData(since_id);
        } else {
            onload();
        }
    }

    /**
     * 停止加，并且去掉progressbar
     */
    private void onload() {
        // Both finish calls are made whichever gesture started the request, each with 0.
        if (pullToRefreshLayout != null) {
            pullToRefreshLayout.refreshFinish(0);
            pullToRefreshLayout.loadmoreFinish(0);
        }
        //去掉progressbar
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            // Cleared so the next request creates a fresh dialog and a second onload does not
            // dismiss it again.
            dialog = null;
        }
    }

    @Override
    public void onClick(View view) {
        // Only the title's left button is handled; other views fall to default.
        switch (view.getId()) {
            case R.id.tv_cancel_navigation:
                finish();
                transitionRight();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        menu.setHeaderTitle("操作");//设置菜单标题
        //添加菜单项
        //group d：菜单项所处的组的ID
        //item d：菜单项的ID
        //order ：增加的菜单项所显示的顺序(如果设置为0,则按照添加顺序显示)
        menu.add(0, ITEM1, 0, "删除");
        menu.add(0, ITEM2, 0, "取消");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The cast holds because the only view registered for a context menu is the adapter-backed
        // list.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        position = info.position;
        switch (item.getItemId()) {
            case ITEM1:
                //删除此条提醒
                String id = datas.get(position).getId();
                // Sends the id of the long-pressed row along with its index.
                deleteCommentByNet(id, position);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * 删除此条提醒
     *
     * @param id
     * @param position
     */
    private void deleteCommentByNet(String id, final int position) {
        // The row object is captured before the request, so the success callback removes that
        // object rather than relying on an index that could shift if rows are appended meanwhile.
        final RemindData target = datas.get(position);
        dialog = MyDialog.showProgressBarDialog(context);
        dialog.show();
        PreferenceUtil preferenceUtil = PreferenceUtil.getInstance(context);
        String oauth_token = preferenceUtil.getString("oauth_token", "");
        String oauth_token_secret = preferenceUtil.getString("oauth_token_secret", "");
        RequestParams param = new RequestParams();
        param.put("oauth_token", oauth_token);
        param.put("oauth_token_secret", oauth_token_secret);
        param.put("id", id);
        // Posted to the delete endpoint; the dialog is dismissed directly in onSuccess and
        // onFailure instead of via onload, so the pull indicators are left as they are.
        RequstClient.post(new BaseApplication().getUri("/Trends/del_notice_message"), param, new LoadCacheResponseLoginouthandler(context, new LoadDatahandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(String getResult) {
                super.onSuccess(getResult);
                try {
                    JSONObject jsonObject = new JSONObject(getResult);
                    // getString throws JSONException if "code" or "message" is absent; the list
                    // then stays unchanged, but the dialog is still dismissed after the catch.
                    String code = jsonObject.getString("code");
                    String message = jsonObject.getString("message");
                    if ("1".equals(code)) {
                        // Removes the reminder chosen from the menu, if still listed, then pushes
                        // the shortened list to the adapter.
                        if (datas != null && datas.remove(target)) {
                            adapter.setDatas(datas);
                            adapter.notifyDataSetChanged();
                        }
                    } else if ("4004".equals(code)) {
                        openActivity(loginActivity.class);
                        transitionLeft();
                    } else {
                        showShortToast("" + message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    dialog = null;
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

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Releasing the back key finishes with the right-hand transition; super.onKeyUp still runs
        // for every key.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                //但按下返回的时候展示动画效果
                finish();
                transitionRight();
                break;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Runs on the main thread, because it is created there without an explicit Looper. The worker
     * threads in parseDataOrHandler and parseMoreDataOrHandler send their result with the code,
     * and it is stored in remindResult here, so each case reads the result of its own request.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // For NOT_DATA this sets remindResult to null, and that case never reads it.
            remindResult = (RemindResult) msg.obj;
            switch (msg.what) {
                case GET_DATA:
                    // Replaces datas with the new page's list, and a non-empty page gets a new
                    // adapter built on it.
                    datas = remindResult.getData();
                    if ((datas != null && datas.size() > 0)) {
                        textView_ts.setVisibility(View.GONE);
                        adapter = new RemindAdapter(datas, context);
                        pullableListView.setAdapter(adapter);
                    } else {
                        // An empty or missing first page only shows the placeholder image. The
                        // indicators are still stopped below, and the old rows are cleared.
                        textView_ts.setVisibility(View.VISIBLE);
                        pullableListView.setAdapter(null);
                    }
                    onload();
                    break;
                case OTHER_MESSAGE:
                    // Concatenating with "" turns a null server message into the text "null"
                    // instead of passing null to the toast.
                    showShortToast("" + remindResult.getMessage());
                    onload();
                    break;
                case NOT_DATA:
                    showShortToast("result is not parse");
                    onload();
                    break;
                case MORE_DATA:
                    moreData = remindResult.getData();
                    if ((moreData != null && moreData.size() > 0)) {
                        // Appends in place to the same datas list the adapter already holds, then
                        // refreshes the rows.
                        datas.addAll(moreData);
                        adapter.setDatas(datas);
                        adapter.notifyDataSetChanged();
                    } else {
                        // An empty or missing later page only shows the no-more toast; existing
                        // rows stay.
                        showShortToast(R.string.no_more);
                    }
                    onload();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Drops messages already queued for this handler, so results posted by finished worker
            // threads are not applied after the activity is destroyed.
            handler.removeCallbacksAndMessages(null);
        }
    }
}
