/*
 * Shows the signed-in user's relative-notes feed in a pull-to-refresh XListView, fetched from
 * /Follower/get_relative_notes with the stored oauth_token pair. Network callbacks parse each
 * response into the shared noteList field and post a message code to handler, which swaps
 * adapters, appends pages and calls onload to stop the refresh indicators. Paging is keyed on the
 * id of the last item in listData (nextId): it is sent as since_id, and each page fetched with
 * code "1" is written to the SD card under that id. When offline, onLoadMore replays pages from
 * that cache. findViewById must run before any response arrives, because onload and the handler
 * use listView.
 */
package com.example.qebb.choiceness.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.example.qebb.R;
import com.example.qebb.base.BaseApplication;
import com.example.qebb.base.BaseFragment;
import com.example.qebb.choiceness.activity.DetailsActivity;
import com.example.qebb.choiceness.adapter.ChoiceAdapter;
import com.example.qebb.choiceness.adapter.DRAdapter;
import com.example.qebb.choiceness.bean.Data;
import com.example.qebb.choiceness.bean.NoteList;
import com.example.qebb.choiceness.bean.recomment.ZtObj;
import com.example.qebb.net.LoadCacheResponseLoginouthandler;
import com.example.qebb.net.LoadDatahandler;
import com.example.qebb.net.RequstClient;
import com.example.qebb.tools.FileUtils;
import com.example.qebb.tools.MyDialog;
import com.example.qebb.tools.NetWorks;
import com.example.qebb.tools.PreferenceUtil;
import com.example.qebb.tools.SDcardRW;
import com.example.qebb.views.xlistview.XListView;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.umeng.socialize.controller.UMSocialService;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * HandlerLeak covers the anonymous Handler field below; SimpleDateFormat covers the locale-less
 * formatter used in onload.
 */
@SuppressLint({"HandlerLeak", "SimpleDateFormat"})
public class RelativeFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, XListView.IXListViewListener {
    private XListView listView;
    private PreferenceUtil preferenceUtil;
    private static PopupWindow popupWindow;
    private ImageButton button_delete;
    private Dialog dialog;
    private ChoiceAdapter adapter;
    // Rows backing ChoiceAdapter: an empty list until the first SUCCESS replaces it, then extended
    // by each SUCCESS_MORE; its last item's id becomes nextId.
    private List<Data> listData;
    // Data of the latest extra page, kept only until it is merged into listData.
    private List<Data> moreListData;
    private List<ZtObj> push_data;
    private DRAdapter drAdapter;
    // Message codes for handler; the network callbacks and the offline cache reader in onLoadMore
    // post these values.
    private final int SUCCESS = 1;
    private final int SUCCESS_MORE = 2;
    private final int FAIL = 3;
    private final int MORE_FAIL = 4;
    private final int OTHER_CODE = 5;
    private final int NOW_DATA = 6;
    private RelativeLayout login_div;
    // Last parsed response, written from the request callbacks through getNotesListByGson and
    // again by handler when it unpacks a message.
    private NoteList noteList;
    private UMSocialService mController;
    private int position;
    // Id of the last loaded item at the moment a load-more starts; used both as since_id and as
    // the cache file name prefix, so a fetch and a later offline read of the same page use one
    // key.
    private String nextId ="";
    public static final String ARG = "arg";

    // mController reaches the fragment only through this constructor; an instance built with the
    // no-argument constructor keeps it null and passes null to ChoiceAdapter.
    public RelativeFragment(UMSocialService mController) {
        this.mController = mController;
    }

    public RelativeFragment() {
    }

    // position goes into the arguments Bundle, which onCreate reads back under ARG.
    public static RelativeFragment newInstance(int position, UMSocialService mController) {
        RelativeFragment pageFragment = new RelativeFragment(mController);
        Bundle b = new Bundle();
        b.putInt(ARG, position);
        pageFragment.setArguments(b);
        return pageFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to 0 if the Bundle has no ARG entry.
        position = getArguments().getInt(ARG, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is also kept in the inherited mView field.
        return mView = inflater.inflate(R.layout.fragment_chonice_layout,
                container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        preferenceUtil = PreferenceUtil.getInstance(getActivity());
        preferenceUtil.saveInt("reflush_flag", 123);
        // Fetches the first page again on every resume. On first display this follows the request
        // started from initView, and the new call dismisses that request's dialog.
        getNotesInfo();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mContext = getActivity();
        mActivity = getActivity();
        // Views are bound before initView starts the first request, since its callbacks reach
        // listView through onload.
        findViewById();
        initView();
    }

    @Override
    protected void initView() {
        getNotesInfo();
    }

    /**
     * 根据网络，获取note列表
     */
    private void getNotesInfo() {
        // Each call dismisses the progress dialog of an earlier call that is still waiting and shows
        // a new one; onload dismisses the current one.
        if (dialog != null) {
            dialog.dismiss();
        }
        // The dialog shown here stays referenced in the dialog field until onload or the next
        // getNotesInfo call dismisses it.
        dialog = MyDialog.showProgressBarDialog(mContext);
        dialog.show();
        preferenceUtil = PreferenceUtil.getInstance(mContext);
        RequestParams param = new RequestParams();
        String oauth_token = preferenceUtil.getString(mContext, "oauth_token", "");
        String oauth_token_secret = preferenceUtil.getString(mContext, "oauth_token_secret", "");
        param.put("oauth_token", oauth_token);
        param.put("oauth_token_secret", oauth_token_secret);
        RequstClient.get(new BaseApplication(). getUri("/Follower/get_relative_notes"), param,
                new LoadCacheResponseLoginouthandler(mContext, new LoadDatahandler() {

                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onSuccess(String data) {
                        super.onSuccess(data);
                        String result = data.toString();
                        getNotesListByGson(result);
                        if (noteList != null) {
                            // Codes "1" and "4031" both count as a successful first page; any
                            // other code goes to OTHER_CODE, and an unparseable body goes to FAIL.
                            if ("1".equals(noteList.getCode()) || "4031".equals(noteList.getCode())) {
                                handler.obtainMessage(SUCCESS, noteList).sendToTarget();
                            } else {
                                handler.obtainMessage(OTHER_CODE, noteList).sendToTarget();
                            }
                        } else {
                            handler.sendEmptyMessage(FAIL);
                        }
                    }

                    @Override
                    public void onFailure(String error, String message) {
                        // Both onFailure and onFinish call onload, so the indicators stop even
                        // when no message is posted.
                        super.onFailure(error, message);
                        //下拉刷新停止
                        onload();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        //下拉刷新停止
                        onload();
                    }
                }));
    }


    /**
     * 根据网络，获取更多note列表
     */
    private void getMoreNotesInfo() {
        preferenceUtil = PreferenceUtil.getInstance(mContext);
        RequestParams param = new RequestParams();
        String oauth_token = preferenceUtil.getString(mContext, "oauth_token", "");
        String oauth_token_secret = preferenceUtil.getString(mContext, "oauth_token_secret", "");
        param.put("oauth_token", oauth_token);
        param.put("oauth_token_secret", oauth_token_secret);
        // since_id makes the server return the page that follows the last loaded item.
        param.put("since_id", nextId);
        RequstClient.get(new BaseApplication(). getUri("/Follower/get_relative_notes"), param,
                new LoadCacheResponseLoginouthandler(mContext, new LoadDatahandler() {

                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onSuccess(String data) {
                        super.onSuccess(data);
                        String result = data.toString();
                        getNotesListByGson(result);
                        // A null parse posts nothing here; the indicators stop only through
                        // onFinish.
                        if (noteList != null) {

                            // Only "1" is accepted for a further page, unlike the first page,
                            // which also accepts "4031".
                            if ("1".equals(noteList.getCode())) {
                                String dataStr = getJsonString(noteList);
                                try {
                                    // For example, nextId "57" writes to "/57attention_list" under
                                    // PHOTO_DIR_NOTE_LIST. A write error is printed and the page
                                    // is still delivered.
                                    SDcardRW.initSDcardRW().writeSdcard(dataStr,
                                            FileUtils.PHOTO_DIR_NOTE_LIST, "/" + nextId + "attention_list");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                handler.obtainMessage(SUCCESS_MORE, noteList).sendToTarget();
                            } else {
                                handler.obtainMessage(OTHER_CODE, noteList).sendToTarget();
                            }

                        }

                    }

                    @Override
                    public void onFailure(String error, String message) {
                        super.onFailure(error, message);
                        //下拉刷新停止
                        onload();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        //下拉刷新停止
                        onload();
                    }
                }));
    }

    /**
     * 把note类转成json串
     */
    private String getJsonString(Object obj) {
        // If serialization throws, "" is returned and written to the cache; the offline reader
        // treats "" as a miss.
        String jsonInfo = "";
        Gson gson = new Gson();
        try {
            jsonInfo = gson.toJson(obj);
        } catch (Exception e) {

        }
        return jsonInfo;
    }


    private void getNotesListByGson(String result) {
        Gson gson = new Gson();
        try {
            // On a parse failure noteList is set to null.
            noteList = gson.fromJson(result, NoteList.class);
        } catch (Exception e) {
            noteList = null;
            // Callers check noteList for null rather than catching this failure.
            Log.e("AttentionFragment", "result is not parse");
        }
    }

    public void stop(View v) {
    }

    @Override
    protected void findViewById() {
        // Set before any request, so onItemClick and onLoadMore see an empty list instead of null.
        listData = new ArrayList<Data>();
        listView = (XListView) findViewById(R.id.choice_xListView);
        listView.setOnItemClickListener(this);
        // Enables the pull-up footer that triggers onLoadMore.
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
    }

    /**
     * 刷新完成之后要做的事
     */
    private void onload() {
        // The dialog is dismissed and cleared only while it is showing; one that is not showing
        // stays referenced, and getNotesInfo dismisses it on its next call.
        if (null != dialog) {
            if (dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
        }
        listView.stopRefresh();
        listView.stopLoadMore();
        // "hh" is the 12-hour clock, so a refresh at 14:05 shows "02:05".
        listView.setRefreshTime((new SimpleDateFormat("hh:mm")).format(new Date()));
    }

    /**
     * 点击某个item发生的事件
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
        // index代表选中的索引
        if (listData != null && listData.size() > 0) {
            try {
                // Positions are offset by one, so index 1 maps to listData.get(0). Index 0 gives
                // get(-1), which throws and is swallowed by the empty catch. This indexing always
                // uses listData, even while DRAdapter is the list's adapter.
                Data data = listData.get(index - 1);
                String id_ = data.getId();
                Bundle bun = new Bundle();
                bun.putString("since_id", id_);
                bun.putInt("position", index - 1);
                openActivity(DetailsActivity.class, bun);
            } catch (Exception e) {

            }
        }
    }


    // Reads the platform's status_bar_height dimension; returns 0 when the resource id is not
    // found.
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }


    // Unlike getNotesListByGson, this leaves noteList untouched and returns the parsed object, or
    // null after showing a toast.
    private NoteList getInfoByGson(String jsonStr) {
        Gson gson = new Gson();
        try {
            return gson.fromJson(jsonStr, NoteList.class);
        } catch (Exception e) {
            showLongToast("获取资料失败 !");
        }
        return null;
    }
    /**
     * 用于点击事件的监听
     */
    @Override
    public void onClick(View v) {
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        // A pull-down re-runs the first-page request, which replaces listData in the SUCCESS case.
        getNotesInfo();
    }

    /**
     * 上拉加载更多
     */
    @Override
    public void onLoadMore() {
        //有网络时从服务器加载，否则读取本地缓存
        if (NetWorks.isNetworkConnected(mContext)) {
            // With no rows there is nothing to page from, so only the indicators are stopped.
            if (listData != null && listData.size() > 0) {
                Handler handler = new Handler();
                // Waits one second before fetching; nextId is read when the Runnable fires, so
                // rows added during the wait move the key.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        nextId = listData.get(listData.size() - 1).getId();
                        getMoreNotesInfo();
                    }
                }, 1000);

            } else {
                //下拉刷新停止
                onload();
            }
        } else {
            if (listData != null && listData.size() > 0) {
                // Offline, the key is taken at once and the cache file is read on a worker thread.
                nextId = listData.get(listData.size() - 1).getId();
                if (nextId != null && !"".equals(nextId)) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                String next_notes = SDcardRW.initSDcardRW().readSdcard(
                                        new File(FileUtils.PHOTO_DIR_NOTE_LIST, "/" + nextId + "attention_list"));
                                // A missing or empty cache file posts MORE_FAIL, and that code
                                // makes handler request the page from the network anyway.
                                if (!"".equals(next_notes) && next_notes != null) {
                                    final NoteList cached = getInfoByGson(next_notes);
                                    if (cached != null) {
                                        // Delivery is delayed by two seconds, and the Timer is
                                        // cancelled after its single run so its thread ends.
                                        final Timer timer = new Timer();
                                        TimerTask task = new TimerTask() {
                                            @Override
                                            public void run() {
                                                // This posts through the handler field, because this
                                                // code is not inside the online branch where a local
                                                // Handler shadows it.
                                                handler.obtainMessage(SUCCESS_MORE, cached).sendToTarget();
                                                timer.cancel();
                                            }
                                        };
                                        timer.schedule(task, 2000);
                                    } else {
                                        handler.sendEmptyMessage(MORE_FAIL);
                                    }
                                } else {
                                    handler.sendEmptyMessage(MORE_FAIL);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                handler.sendEmptyMessage(MORE_FAIL);
                            }
                        }
                    }).start();
                } else {
                    //下拉刷新停止
                    onload();
                }
            } else {
                onload();
            }
        }

    }

    // Built with the no-argument Handler constructor, so messages run on the looper of the thread
    // that constructs the fragment.
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SUCCESS:
                    noteList = (NoteList) msg.obj;
                    //获取数据成功
                    if (noteList != null) {
                        listView.setHasNext(noteList.isHas_next());
                        // The old adapter is detached before listData is replaced, so the list
                        // never shows rows from the previous response.
                        listView.setAdapter(null);
                        listData = noteList.getData();
                        push_data = noteList.getPush_data();
                        // onload runs here only when a non-empty list is shown; otherwise the
                        // request's onFinish stops the indicators.
                        if (listData != null && listData.size() > 0) {
                            adapter = new ChoiceAdapter(listData, mContext, getActivity(), listView, mController);
                            listView.setAdapter(adapter);

                            //下拉刷新
                            onload();
                        }
                        // When push_data is non-empty, DRAdapter replaces the ChoiceAdapter just
                        // set. listData still holds the notes and drives clicks and paging.
                        if (push_data != null && push_data.size() > 0) {
                            listView.setAdapter(null);
                            drAdapter = new DRAdapter(push_data, mContext, mActivity);
                            listView.setAdapter(drAdapter);
                            //下拉刷新
                            onload();
                        }

                    }
                    break;
                case SUCCESS_MORE:
                    noteList = (NoteList) msg.obj;
                    //获取数据成功
                    if (noteList != null) {
                        listView.setHasNext(noteList.isHas_next());
                        moreListData = noteList.getData();
                        if (moreListData != null && moreListData.size() > 0) {
                            // A page whose items are all already present (by Data.equals), such as
                            // the same cached page delivered twice, is dropped. A partly
                            // overlapping page is appended whole.
                            if (!listData.containsAll(moreListData)) {
                                listData.addAll(moreListData);
                                adapter.setListData(listData);
                                adapter.notifyDataSetChanged();
                            }
                        } else if (moreListData == null || moreListData.size() == 0) {
                            showShortToast(R.string.no_more);
                        }
                        //下拉刷新
                        onload();
                    }
                    break;
                case FAIL:
                    //获取数据失败

                    break;
                case MORE_FAIL:
                    //读取缓存失败，从网络获取
                    getMoreNotesInfo();
                    break;
                case OTHER_CODE:
                    noteList = (NoteList) msg.obj;
                    // Code "2029" is shown as the end of the list; other codes only stop the
                    // indicators.
                    if (("2029").equals(noteList.getCode())) {
                        showShortToast(R.string.no_more);
                    }
                    //下拉刷新
                    onload();
                    break;
                case NOW_DATA:
                    // Inserts the item at the top unless listData already contains it, then
                    // redraws with the ChoiceAdapter.
                    Data data = (Data) msg.obj;
                    if (listData != null) {
                        if (!listData.contains(data)) {
                            listData.add(0, data);
                        }
                        adapter.setListData(listData);
                        adapter.notifyDataSetChanged();
                    }
                    //下拉刷新
                    onload();
                    break;
            }
        }
    };
}
