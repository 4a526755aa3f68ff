/*
 * Shows scenic-spot search results in a pull-to-refresh list. It sends a keyword, area id and
 * category id, plus the stored OAuth tokens and a saved location, to the search endpoint. Each
 * response is parsed with Gson on a new worker thread, which posts a message to the main-thread
 * handler. The handler updates the adapter, the no-result prompt and the page counter, then ends
 * the refresh or load-more animation through onload. Pulling down resets page to 1 and reloads;
 * pulling up raises page and sends the last row's id as since_id.
 */
package com.example.qebb.search.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.qebb.R;
import com.example.qebb.base.BaseApplication;
import com.example.qebb.base.BaseFragment;
import com.example.qebb.net.LoadCacheResponseLoginouthandler;
import com.example.qebb.net.LoadDatahandler;
import com.example.qebb.net.RequstClient;
import com.example.qebb.placemodule.activity.PlayPlaceActivity;
import com.example.qebb.placemodule.adapter.AmbitusAdapter;
import com.example.qebb.placemodule.bean.ambitus.AmbitusData;
import com.example.qebb.placemodule.bean.ambitus.AmbitusScenicList;
import com.example.qebb.search.CreatePlayPlaceActivity;
import com.example.qebb.tools.PreferenceUtil;
import com.example.qebb.views.pullable.PullToRefreshLayout;
import com.example.qebb.views.pullable.PullableListView;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import java.util.List;

@SuppressLint("HandlerLeak")
public class PlayAreaFragment extends BaseFragment implements View.OnClickListener,
        PullToRefreshLayout.OnRefreshListener {
    private PullableListView xlistview_ambitus;

    private AmbitusAdapter ambitusAdapter;

    private RelativeLayout relative_search_prompt;// 搜索景点无结果提醒

    private Button button_create_playarea;// 创建景点

    private TextView say_1;

    private AmbitusData ambitusData;

    /**
     * Message codes for the handler. MORE_DATA is also put in arg1 of OTHER_MESSAGE and NOT_DATA
     * to mark that the failure came from a load-more, so the handler can roll page back.
     */
    private final int GET_DATA = 1, OTHER_MESSAGE = 2, NOT_DATA = 3, MORE_DATA = 4, SEARCH_NOT_RESULT = 5;

    /**
     * scenicLists holds the rows given to the adapter and read by row taps; morelist holds the
     * last load-more page before it is appended.
     */
    private List<AmbitusScenicList> scenicLists, morelist;

    /**
     * Set only from the refresh and load-more callbacks, so it stays null for the first load that
     * findViewById starts.
     */
    private PullToRefreshLayout pullToRefreshLayout;

    /**
     * Last page number requested. onLoadMore raises it before the request, and the handler lowers
     * it again when that page is empty, unparsable or has a non-success code; e.g. a load-more of
     * page 2 that returns no rows leaves it at 1.
     */
    private int page = 1;

    private String searchStr, area_id, cid;

    private String location; // 地理位置

    private SpannableString msp;

    /**
     * The framework uses the no-argument constructor when it recreates the fragment; the search
     * fields then come back from the arguments that the other constructor set.
     */
    public PlayAreaFragment() {
    }

    /**
     * The keys put in the bundle must match the ones read back in onActivityCreated, which
     * restores the fields after the framework recreates the fragment.
     */
    public PlayAreaFragment(String searchStr, String area_id, String cid) {
        super();
        this.searchStr = searchStr;
        this.area_id = area_id;
        this.cid = cid;
        Bundle args = new Bundle();
        args.putString("searchStr", searchStr);
        args.putString("area_id", area_id);
        args.putString("cid", cid);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return mView = inflater.inflate(R.layout.activity_ambitus, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mContext = getActivity();
        mActivity = getActivity();
        // Values from the arguments override the fields; with no arguments the fields keep what
        // the constructor set, which is null after the empty constructor.
        if (getArguments() != null) {
            searchStr = getArguments().getString("searchStr");
            area_id = getArguments().getString("area_id");
            cid = getArguments().getString("cid");
        }
        // findViewById also starts the first search, so it must run before initView; the handler's
        // messages only arrive later on the main thread, after the listeners are attached.
        findViewById();
        initView();
    }

    @Override
    protected void findViewById() {
        // The layout found here is not stored; onload uses the one captured by the refresh
        // callbacks.
        PullToRefreshLayout refresh_view = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        refresh_view.setOnRefreshListener(this);
        relative_search_prompt = (RelativeLayout) findViewById(R.id.relative_search_prompt);
        say_1 = (TextView) findViewById(R.id.say_1);
        button_create_playarea = (Button) findViewById(R.id.button_create_playarea);
        xlistview_ambitus = (PullableListView) findViewById(R.id.xlistview_ambitus);
        getDataByNet();
    }

    /**
     * 首次联网请求
     */
    private void getDataByNet() {
        // 获取位置信息
        PreferenceUtil position = PreferenceUtil.getInstance(mContext, "position_my");
        // An empty string is sent when no location has been saved.
        location = position.getString("location", "");

        PreferenceUtil preferenceUtil = PreferenceUtil.getInstance(mContext);
        String oauth_token = preferenceUtil.getString("oauth_token", "");
        String oauth_token_secret = preferenceUtil.getString("oauth_token_secret", "");

        RequestParams param = new RequestParams();
        param.put("oauth_token", oauth_token);
        param.put("oauth_token_secret", oauth_token_secret);
        param.put("keywords", searchStr);
        param.put("pos_num", location);
        param.put("area_id", area_id);
        param.put("cid", cid);
        // The first load always asks for page 1, matching onRefresh, which resets the page field
        // to 1 before calling here.
        param.put("page", "1");
        RequstClient.get(new BaseApplication().getUri("/Search/search_scenic"), param,
                new LoadCacheResponseLoginouthandler(mContext, new LoadDatahandler() {
                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onSuccess(String getResult) {
                        super.onSuccess(getResult);
                        // The raw body is handed to a worker thread; nothing here touches the
                        // views.
                        parseDataOrHandler(getResult);
                    }

                    @Override
                    public void onFailure(String error, String message) {
                        super.onFailure(error, message);
                        showShortToast(R.string.network_not_well);
                        new android.os.Handler().postDelayed(new Runnable() {
                            public void run() {
                            };
                        }, 10000);
                        // Ends any running pull-down animation so the list does not stay in the
                        // loading state after the error.
                        onload();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }
                }));
    }

    /**
     * 加载更多
     */
    private void getMoreDataByNet(final String since_id, final int page) {
        // 获取位置信息
        PreferenceUtil position = PreferenceUtil.getInstance(mContext, "position_my");
        location = position.getString("location", "");

        PreferenceUtil preferenceUtil = PreferenceUtil.getInstance(mContext);
        String oauth_token = preferenceUtil.getString("oauth_token", "");
        String oauth_token_secret = preferenceUtil.getString("oauth_token_secret", "");

        RequestParams param = new RequestParams();
        param.put("oauth_token", oauth_token);
        param.put("oauth_token_secret", oauth_token_secret);
        param.put("keywords", searchStr);
        // since_id is the id of the last row already shown, sent together with the page number.
        param.put("since_id", since_id);
        param.put("pos_num", location);
        param.put("cid", cid);
        param.put("area_id", area_id);
        // page is the value onLoadMore already raised, e.g. 2 for the first load-more after the
        // first page.
        param.put("page", page + "");
        RequstClient.get(new BaseApplication().getUri("/Search/search_scenic"), param,
                new LoadCacheResponseLoginouthandler(mContext, new LoadDatahandler() {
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
                        // After a failed load-more, the same page is requested again after 10
                        // seconds, unless the fragment has gone by then.
                        new android.os.Handler().postDelayed(new Runnable() {
                            public void run() {
                                if (isAdded()) {
                                    getMoreDataByNet(since_id, page);
                                }
                            };
                        }, 10000);
                        // The animation ends at once even though a retry is queued; page stays
                        // raised so the retry asks for the same page.
                        onload();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }
                }));
    }

    /**
     * 解析返回的数据
     */
    private void parseDataOrHandler(final String getResult) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Runs on a worker thread and hands the result over in the message, so
                // handleMessage reads the response that triggered it. A null result means Gson
                // threw or produced nothing.
                AmbitusData ambitusData = parseData(getResult);
                if (ambitusData != null) {
                    // Code "1" is a success, "4037" is shown as the no-result prompt, and any
                    // other code shows the server's message as a toast.
                    if ("1".equals(ambitusData.getCode())) {
                        handler.obtainMessage(GET_DATA, ambitusData).sendToTarget();
                    } else {
                        if ("4037".equals(ambitusData.getCode())) {
                            handler.obtainMessage(SEARCH_NOT_RESULT, ambitusData).sendToTarget();
                        } else {
                            handler.obtainMessage(OTHER_MESSAGE, ambitusData).sendToTarget();
                        }

                    }
                } else {
                    // This message carries no obj, so the handler sets its ambitusData field to
                    // null for it.
                    handler.sendEmptyMessage(NOT_DATA);
                }

            }
        }).start();
    }

    /**
     * 解析返回的数据 加载更多
     */
    private void parseMoreDataOrHandler(final String getResult) {

        // Same flow as parseDataOrHandler, but with no "4037" branch, and each failure message
        // carries MORE_DATA in arg1 so the handler rolls page back.
        new Thread(new Runnable() {

            @Override
            public void run() {
                AmbitusData ambitusData = parseData(getResult);
                if (ambitusData != null) {
                    if ("1".equals(ambitusData.getCode())) {
                        handler.obtainMessage(MORE_DATA, ambitusData).sendToTarget();
                    } else {
                        handler.obtainMessage(OTHER_MESSAGE, MORE_DATA, 0, ambitusData).sendToTarget();
                    }
                } else {
                    handler.obtainMessage(NOT_DATA, MORE_DATA, 0).sendToTarget();
                }
            }
        }).start();
    }

    /**
     * Returns null when Gson throws on malformed JSON; Gson also yields null for an empty body.
     * Both cases end up as NOT_DATA.
     */
    private AmbitusData parseData(String getResult) {
        AmbitusData ambitusData = null;
        try {
            Gson gson = new Gson();
            ambitusData = gson.fromJson(getResult, AmbitusData.class);
        } catch (Exception e) {
            Log.e("AmbitusActivity", "结果不能解析");
        }
        return ambitusData;
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every message overwrites the ambitusData field with its obj, so the field always
            // holds the most recent response.
            ambitusData = (AmbitusData) msg.obj;
            switch (msg.what) {
                case GET_DATA:
                    relative_search_prompt.setVisibility(View.GONE);
                    // A non-empty first page replaces scenicLists. When it is empty, the adapter
                    // and scenicLists keep the rows they already had.
                    List<AmbitusScenicList> newList = ambitusData.getScenic_list();
                    // 设置adapter
                    if (newList != null && newList.size() > 0) {
                        scenicLists = newList;
                        if (ambitusAdapter == null) {
                            ambitusAdapter = new AmbitusAdapter(scenicLists, mContext, true,
                                    getActivity());
                            xlistview_ambitus.setAdapter(ambitusAdapter);
                        } else {
                            ambitusAdapter.setScenicLists(scenicLists);
                            ambitusAdapter.notifyDataSetChanged();
                        }
                    } else {
                        Log.e("TAG", "list is null");
                    }
                    onload();
                    break;
                case OTHER_MESSAGE:
                    // A load-more that failed or brought nothing gives its page number back.
                    if (msg.arg1 == MORE_DATA) {
                        page--;
                    }
                    showShortToast(ambitusData.getMessage());
                    onload();
                    break;
                case NOT_DATA:
                    if (msg.arg1 == MORE_DATA) {
                        page--;
                    }
                    showShortToast("结果不能解析  !!");
                    onload();
                    break;
                case MORE_DATA:
                    // A load-more that returns no rows counts as the end of the results: the page
                    // number goes back and a toast is shown.
                    morelist = ambitusData.getScenic_list();
                    if (morelist != null && morelist.size() > 0) {
                        // scenicLists is non-null here because onLoadMore only requests more pages
                        // once rows exist; the new rows are appended after the old ones and the
                        // list is handed to the adapter again.
                        scenicLists.addAll(morelist);
                        ambitusAdapter.setScenicLists(scenicLists);
                        ambitusAdapter.notifyDataSetChanged();
                    } else {
                        page--;
                        showShortToast(R.string.no_more);
                    }
                    onload();
                    break;
                case SEARCH_NOT_RESULT://搜不到结果时显示
                    onload();
                    // The prompt stays visible until a later GET_DATA hides it; the list keeps any
                    // rows it already showed.
                    relative_search_prompt.setVisibility(View.VISIBLE);
                    try {
                        msp = new SpannableString(getResources().getString(R.string.search_play_area_say));
                        // The first nine characters of the prompt text are set to 16 with true
                        // meaning density-independent units; the catch covers a string shorter
                        // than nine characters, where setSpan throws.
                        msp.setSpan(new AbsoluteSizeSpan(16, true), 0, 9,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        say_1.setText(msp);
                    } catch (Exception e) {
                        Log.e("PlayAreaFragment", e.getMessage() + "");
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void initView() {
        // Row taps and the create button are wired only after findViewById has bound the views.
        xlistview_ambitus.setOnItemClickListener(listener);
        button_create_playarea.setOnClickListener(this);
    }

    AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The id is read from scenicLists at the tapped position and passed under the key pid
            // to the place screen.
            String pid = scenicLists.get(position).getId();
            Bundle bun = new Bundle();
            bun.putString("pid", pid);
            openActivity(PlayPlaceActivity.class, bun);
            transitionLeft();
        }
    };

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // Keeps the layout so onload can stop its animation when the response arrives.
        this.pullToRefreshLayout = pullToRefreshLayout;
        page = 1;
        getDataByNet();
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        this.pullToRefreshLayout = pullToRefreshLayout;
        String since_id;
        if (scenicLists != null && scenicLists.size() > 0) {
            // since_id is the id of the last row shown; with no rows there is nothing to page
            // from, so only the animation is ended and page is left unchanged.
            since_id = scenicLists.get(scenicLists.size() - 1).getId();
            page++;
            getMoreDataByNet(since_id, page);
        } else {
            onload();
        }

    }

    /**
     * 停止刷新
     */
    private void onload() {
        // Null until the user has pulled once. Both finish calls run whichever gesture was active,
        // each with 0 as its result.
        if (pullToRefreshLayout != null) {
            pullToRefreshLayout.refreshFinish(0);
            pullToRefreshLayout.loadmoreFinish(0);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_create_playarea:
                // 界面跳转
                Bundle bun = new Bundle();
                // The current keyword goes to the create screen under the key searchStr.
                bun.putString("searchStr", searchStr);// 跳转给创建界面
                openActivity(CreatePlayPlaceActivity.class, bun);
                transitionLeft();
                break;

            default:
                break;
        }

    }
}
