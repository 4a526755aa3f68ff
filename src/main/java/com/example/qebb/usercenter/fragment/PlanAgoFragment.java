/*
 * Shows the plans of the user given by suid in a pull-to-refresh list, fetched page by page from
 * the /UserCenter/get_plan endpoint with ctype 2 and the stored OAuth token pair. The first load
 * runs from onActivityCreated, and again on each pull to refresh; load more asks for the next
 * page, using the id of the last listed plan as since_id. Each reply is parsed on a new background
 * thread and sent as a message to handler. On the main thread, handler builds or extends the
 * adapter, shows toasts and calls onload to stop the spinners and dismiss the progress dialog. The
 * adapter's callback reports plan counts to the host through AfterPlans.
 */
package com.example.qebb.usercenter.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.example.qebb.R;
import com.example.qebb.base.BaseApplication;
import com.example.qebb.base.BaseFragment;
import com.example.qebb.bean.ReturnInfo;
import com.example.qebb.net.LoadCacheResponseLoginouthandler;
import com.example.qebb.net.LoadDatahandler;
import com.example.qebb.net.ParseByGson;
import com.example.qebb.net.RequstClient;
import com.example.qebb.placemodule.activity.PlayPlaceActivity;
import com.example.qebb.tools.ImageDownLoader;
import com.example.qebb.tools.MyDialog;
import com.example.qebb.tools.PreferenceUtil;
import com.example.qebb.usercenter.adapter.HeardListAdapter;
import com.example.qebb.usercenter.bean.xyd.PlanList;
import com.example.qebb.views.pullable.PullToRefreshLayout;
import com.example.qebb.views.pullable.PullableListView;
import com.loopj.android.http.RequestParams;

import java.util.List;

/**
 * 计划过的地方列表
 */
@SuppressLint("HandlerLeak")
public class PlanAgoFragment extends BaseFragment implements View.OnClickListener,
        PullToRefreshLayout.OnRefreshListener {


    /**
     * Progress dialog shown by getPlanAfterData; onload dismisses it and sets it to null, so each
     * full load creates a new one.
     */
    private Dialog dialog;
    /**
     * Empty-list hint image, hidden when page 1 has plans and shown when it has none.
     */
    private ImageView textView_ts;

    private HeardListAdapter adapter;
    /**
     * Message codes sent from the parse threads to handler: GET_DATA and GET_MORE_DATA for code
     * "1" on the first or a later page, OTHER_MESSAGE for any other code, NOT_DATA when parsing
     * gives null.
     */
    private final int GET_DATA = 1;
    private final int OTHER_MESSAGE = 2;
    private final int NOT_DATA = 3;
    private final int GET_MORE_DATA = 4;
    /**
     * Number of the last page asked for. Load more raises it before the request, and a failed,
     * rejected or empty later page lowers it back, so the next load more asks for the same page;
     * e.g. page 2 fails, page returns to 1, next load more asks for 2 again.
     */
    private int page = 1;

    private PullableListView choice_xListView;// 计划列表
    /**
     * Items of the latest later page, appended to plan_list.
     */
    private List<PlanList> moreList;
    /**
     * List shown by the adapter; page 1 replaces it, later pages are appended to it, and item
     * clicks and since_id index into it.
     */
    private List<PlanList> plan_list;
    private String suid;
    private PullToRefreshLayout pullToRefreshLayout;
    /**
     * Receiver of the plan counts; set by the two-argument constructor, or from the host activity
     * when it implements AfterPlans.
     */
    private AfterPlans afterPlans;
    /**
     * Reply of the last handled message; null after a NOT_DATA message.
     */
    private ReturnInfo returnInfo;

    /**
     * Android uses the no-argument form to re-create a fragment. An instance made this way gets
     * suid back from the arguments and afterPlans from the host activity.
     */
    public PlanAgoFragment() {

    }

    /**
     * Also stores suid in the arguments so it survives re-creation through the no-argument
     * constructor; afterPlans is not stored there.
     */
    public PlanAgoFragment(String suid, AfterPlans afterPlans) {
        this.suid = suid;
        this.afterPlans = afterPlans;
        Bundle args = new Bundle();
        args.putString("suid", suid);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_plan_age_after, container,
                false);

        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mContext = getActivity();
        mActivity = getActivity();
        // Arguments take precedence over a constructor value, so a re-created fragment has its
        // suid before the first request uses it.
        if (getArguments() != null) {
            suid = getArguments().getString("suid");
        }
        if (getActivity() instanceof AfterPlans) {
            afterPlans = (AfterPlans) getActivity();
        }
        // findViewById must run before initView: it assigns choice_xListView, which initView needs
        // for the click listener, and it starts the first load.
        if (mContext != null) {
            findViewById();
            initView();
        }
    }

    @Override
    protected void findViewById() {
        textView_ts = (ImageView) findViewById(R.id.textView_ts);
        ImageDownLoader.showDrawableImage("drawable://2130837546", textView_ts, mContext);
        choice_xListView = (PullableListView) findViewById(R.id.choice_xListView);
        getPlanAfterData();
    }

    private void getPlanAfterData() {
        // Full load of page 1, used both at start and on pull to refresh: it shows a progress
        // dialog and always sends page 1 with an empty since_id, whatever the page field holds.
        dialog = MyDialog.showProgressBarDialog(mContext);
        dialog.show();
        PreferenceUtil preferenceUtil = PreferenceUtil
                .getInstance(mContext);
        String oauth_token = preferenceUtil.getString("oauth_token", "");
        String oauth_token_secret = preferenceUtil.getString(
                "oauth_token_secret", "");
        RequestParams param = new RequestParams();
        param.put("oauth_token", oauth_token);
        param.put("oauth_token_secret", oauth_token_secret);
        param.put("since_id", "");
        param.put("ctype", "2");
        param.put("page", "1");
        param.put("suid", suid);
        // On success the raw reply is parsed off the main thread; on failure a toast is shown and
        // onload closes the dialog and spinner, leaving the current list as it was.
        RequstClient.get(new BaseApplication().getUri("/UserCenter/get_plan"),
                param, new LoadCacheResponseLoginouthandler(mContext,
                        new LoadDatahandler() {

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
                            public void onFailure(String error, String mess) {
                                super.onFailure(error, mess);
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
     * Later-page request with the same parameters as the first load, but with the given since_id
     * and page and no progress dialog; onload ends the loading footer.
     */
    private void getPlanAfterMoreData(String since_id, int page) {
        PreferenceUtil preferenceUtil = PreferenceUtil
                .getInstance(mContext);
        String oauth_token = preferenceUtil.getString("oauth_token", "");
        String oauth_token_secret = preferenceUtil.getString(
                "oauth_token_secret", "");
        RequestParams param = new RequestParams();
        param.put("oauth_token", oauth_token);
        param.put("oauth_token_secret", oauth_token_secret);
        param.put("since_id", since_id);
        param.put("ctype", "2");
        param.put("page", page + "");
        param.put("suid", suid);
        RequstClient.get(new BaseApplication().getUri("/UserCenter/get_plan"),
                param, new LoadCacheResponseLoginouthandler(mContext,
                        new LoadDatahandler() {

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
                            public void onFailure(String error, String mess) {
                                super.onFailure(error, mess);
                                // Undoes the increment done in onLoadMore so the same page is
                                // asked for next time.
                                PlanAgoFragment.this.page--;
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
     * Parses the first page on a worker thread and hands the outcome to handler; only the string
     * code "1" counts as success.
     */
    private void parseDataOrHandler(final String result) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The result goes to handleMessage in the message, which copies it into
                // returnInfo on the main thread, so each message is handled with its own result.
                ReturnInfo returnInfo = ParseByGson.initParseByGson()
                        .getInfoByGson(result, mContext);
                if (returnInfo != null) {
                    if ("1".equals(returnInfo.getCode())) {
                        handler.obtainMessage(GET_DATA, returnInfo).sendToTarget();
                    } else {
                        handler.obtainMessage(OTHER_MESSAGE, returnInfo).sendToTarget();
                    }
                } else {
                    handler.sendEmptyMessage(NOT_DATA);
                }
            }
        }).start();
    }

    /**
     * Works like parseDataOrHandler but reports GET_MORE_DATA, and lowers page when the reply is
     * not a success so that page is retried.
     */
    private void parseMoreDataOrHandler(final String result) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ReturnInfo returnInfo = ParseByGson.initParseByGson()
                        .getInfoByGson(result, mContext);
                if (returnInfo != null) {
                    if ("1".equals(returnInfo.getCode())) {
                        handler.obtainMessage(GET_MORE_DATA, returnInfo).sendToTarget();
                    } else {
                        page--;
                        handler.obtainMessage(OTHER_MESSAGE, returnInfo).sendToTarget();
                    }
                } else {
                    page--;
                    handler.sendEmptyMessage(NOT_DATA);
                }
            }
        }).start();
    }

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // msg.obj is the parsed reply for GET_DATA, GET_MORE_DATA and OTHER_MESSAGE, and null
            // for NOT_DATA, whose branch reads no field of it.
            returnInfo = (ReturnInfo) msg.obj;
            switch (msg.what) {
                case GET_DATA:
                    plan_list = returnInfo.getPlan_list();
                    if (plan_list != null && plan_list.size() > 0) {
                        textView_ts.setVisibility(View.GONE);
                        // A new adapter replaces the old one on every page-1 load, so a refresh
                        // drops all appended pages.
                        adapter = new HeardListAdapter(plan_list,
                                mContext, getActivity(),
                                choice_xListView, suid);
                        choice_xListView.setAdapter(adapter);
                        // Later replies overwrite returnInfo, so the callback keeps this page's.
                        final ReturnInfo pageInfo = returnInfo;
                        // 设置回调
                        adapter.setListCallback(new HeardListAdapter.AgoCallback() {
                            @Override
                            public void onListener(int agoNum) {
                                // Moves agoNum from notime_plans to yet_plans in the values sent:
                                // e.g. notime_plans 5, yet_plans 3, agoNum 2 gives
                                // setAfterDatas("3", "5"). If agoNum exceeds notime_plans nothing
                                // is sent, and a count that is not a number is ignored.
                                try {
                                    int agos = Integer.parseInt(pageInfo
                                            .getNotime_plans());
                                    int after = Integer.parseInt(pageInfo
                                            .getYet_plans());
                                    if (agos - agoNum >= 0) {
                                        afterPlans.setAfterDatas((agos - agoNum) + "", (after + agoNum) + "");
                                    }
                                } catch (Exception e) {
                                }
                            }
                        });
                    } else {
                        textView_ts.setVisibility(View.VISIBLE);
                        // Removing the adapter clears any plans left from an earlier load.
                        choice_xListView.setAdapter(null);
                    }
                    onload();
                    break;
                case OTHER_MESSAGE:
                    // The server's message is shown as a toast and the list keeps what it had.
                    showShortToast(returnInfo.getMessage() + "");
                    onload();
                    break;
                case NOT_DATA:
                    showShortToast("结果不能解析！！");
                    onload();
                    break;
                // Appends to the list the adapter already holds; an empty page shows no_more and
                // lowers page so load more asks for it again.
                case GET_MORE_DATA:
                    moreList = returnInfo.getPlan_list();
                    if (moreList != null && moreList.size() > 0) {
                        plan_list.addAll(moreList);
                        adapter.setPlan_list(plan_list);
                        adapter.notifyDataSetChanged();
                    } else {
                        showShortToast(R.string.no_more);
                        page--;
                    }
                    onload();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void initView() {
        // Registers this fragment for pull and load-more events; the layout is kept in the field
        // only when one of those events arrives.
        PullToRefreshLayout pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        pullToRefreshLayout.setOnRefreshListener(this);
        // 设置item的点击事件监听
        choice_xListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1,
                                            int arg2, long arg3) {
                        // The click position indexes plan_list directly, and the plan's scenic id
                        // is passed to PlayPlaceActivity as pid.
                        String pid = plan_list.get(arg2).getScenic().getId();
                        Bundle bun1 = new Bundle();
                        bun1.putString("pid", pid);
                        openActivity(PlayPlaceActivity.class, bun1);
                        transitionLeft();
                    }
                });


    }

    /**
     * Ends whichever of refresh or load more is running and closes the dialog; before the first
     * pull the layout field is still null, so only the dialog is closed.
     */
    private void onload() {
        if (pullToRefreshLayout != null) {
            pullToRefreshLayout.refreshFinish(0);
            pullToRefreshLayout.loadmoreFinish(0);
        }
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public void onClick(View arg0) {
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // Keeps the layout so onload can end its refresh animation once the reply is handled.
        this.pullToRefreshLayout = pullToRefreshLayout;
        // Resets to page 1 so the next load more asks for page 2.
        page = 1;
        getPlanAfterData();
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        this.pullToRefreshLayout = pullToRefreshLayout;
        // With no items loaded, no request is made and only the spinner is stopped.
        if (plan_list != null && plan_list.size() > 0) {
            // since_id is the id of the last plan shown, sent with the raised page number.
            String since_id = plan_list.get(plan_list.size() - 1).getId();
            page++;
            getPlanAfterMoreData(since_id, page);
        } else {
            onload();
        }
    }

    /**
     * 清空handler里面的Message,防止内存泄露
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * 将计划数量传递给父类
     */
    public interface AfterPlans {
        /**
         * Receives the two counts as strings: first notime_plans minus the adapter's number, then
         * yet_plans plus it.
         */
        public void setAfterDatas(String notpend, String pend);
    }

}
