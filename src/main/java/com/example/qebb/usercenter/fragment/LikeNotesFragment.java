/*
 * Shows, in the user center, a paged list of the notes one user has liked, fetched from
 * /UserCenter/get_likes_notes with the stored OAuth token pair. The first page is requested once
 * the activity exists, and again on pull-to-refresh, by getNotesInfo, which replaces the list and
 * adapter inside its own callback. Later pages come from getMoreNotesInfo, whose parsed result is
 * posted to the handler and appended there. Both paths share the page counter, listData and the
 * noteList field holding the last parsed response, and their branches finish in onload, which
 * closes the progress dialog and the list's refresh and load-more indicators.
 */
package com.example.qebb.usercenter.fragment;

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
import android.widget.ImageView;

import com.example.qebb.R;
import com.example.qebb.base.BaseApplication;
import com.example.qebb.base.BaseFragment;
import com.example.qebb.choiceness.activity.DetailsActivity;
import com.example.qebb.choiceness.adapter.ChoiceAdapter;
import com.example.qebb.choiceness.bean.Data;
import com.example.qebb.choiceness.bean.NoteList;
import com.example.qebb.net.LoadCacheResponseLoginouthandler;
import com.example.qebb.net.LoadDatahandler;
import com.example.qebb.net.RequstClient;
import com.example.qebb.tools.ImageDownLoader;
import com.example.qebb.tools.MyDialog;
import com.example.qebb.tools.PreferenceUtil;
import com.example.qebb.views.xlistview.XListView;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.umeng.socialize.controller.UMSocialService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 个人中心--喜吃的分页Fragment
 */
@SuppressLint("HandlerLeak")
public class LikeNotesFragment extends BaseFragment implements
        View.OnClickListener, XListView.IXListViewListener, AdapterView.OnItemClickListener {
    public static final String ARG = "arg";
    /**
     * listData holds the rows on screen and is the list the adapter was given, so appends in the
     * handler are followed by setListData and notifyDataSetChanged; moreListData is only the last
     * loaded extra page.
     */
    private List<Data> listData, moreListData;
    // 请求后返回的实体类
    private NoteList noteList;
    private ChoiceAdapter adapter;
    /**
     * Message codes for the handler below; each case reads msg.obj according to its code.
     */
    private static final int SUCCESS_MORE = 2;
    private static final int FAIL = 3;
    private static final int MORE_FAIL = 4;
    private static final int OTHER_CODE = 5;
    private static final int NOW_DATA = 6;
    /**
     * One-based page number. onRefresh resets it to 1 and onLoadMore increments it before
     * requesting. A network failure of that request decrements it again, so the next pull asks for
     * the same page: 1 becomes 2, and a failure brings it back to 1.
     */
    private int page = 1;
    private Dialog dialog;
    private PreferenceUtil preferenceUtil;
    private String uid;
    private UMSocialService mController;
    /** 信息为空时为用户显示提示标记 */
    private ImageView textView_ts;
    private XListView listView;
    private LikedNotesInterface likedNotesInterface;

    /**
     * Receives the liked-note count string from each successful first-page response so the host
     * can display it.
     */
    public interface LikedNotesInterface {
        public void setLikedNotes(String likednotes);
    }

    /**
     * The framework recreates fragments through this no-argument constructor. In that case uid
     * comes back from the arguments and the callback from the host activity; mController is null.
     */
    public LikeNotesFragment() {
    }

    /**
     * @param uid 被查看用户的id
     */
    public LikeNotesFragment(String uid, LikedNotesInterface likedNotesInterface, UMSocialService mController) {
        super();
        this.uid = uid;
        this.likedNotesInterface = likedNotesInterface;
        this.mController = mController;
        // uid is also stored in the arguments under "uid", so a copy rebuilt through the
        // no-argument constructor gets it back in onActivityCreated.
        Bundle args = new Bundle();
        args.putString("uid", uid);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_chonice_layout, container,
                false);
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mContext = getActivity();
        if (getArguments() != null) {
            uid = getArguments().getString("uid");
        }
        // A host activity that implements the callback replaces the one passed to the constructor.
        if (getActivity() instanceof LikedNotesInterface) {
            likedNotesInterface = (LikedNotesInterface) getActivity();
        }

        // findViewById must run before initView, because the request reads preferenceUtil and its
        // callback uses listView and textView_ts, all of which are set there.
        if (null != mContext) {
            findViewById();
            initView();
        }

    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    protected void initView() {
        getNotesInfo();
    }

    private void getNotesInfo() {
        // The dialog is kept in a field so that onload can dismiss it when the request ends by any
        // route.
        dialog = MyDialog.showProgressBarDialog(mContext);
        dialog.show();
        RequestParams param = new RequestParams();

        // Missing tokens are sent as empty strings rather than skipping the request.
        String oauth_token = preferenceUtil.getString(mContext, "oauth_token",
                "");
        String oauth_token_secret = preferenceUtil.getString(mContext,
                "oauth_token_secret", "");

        param.put("oauth_token", oauth_token);
        param.put("oauth_token_secret", oauth_token_secret);
        param.put("suid", uid);
        param.put("page", "" + page);

        RequstClient.get(new BaseApplication()
                .getUri("/UserCenter/get_likes_notes"), param,
                new LoadCacheResponseLoginouthandler(mContext,
                        new LoadDatahandler() {

                            @Override
                            public void onStart() {
                                super.onStart();
                            }

                            @Override
                            public void onSuccess(String getResult) {
                                super.onSuccess(getResult);
                                String result = getResult.toString();
                                getNotesListByGson(result);
                                // A null noteList means the body could not be parsed; only the
                                // indicators are closed and the current list stays as it was.
                                if (noteList != null) {
                                    if ("1".equals(noteList.getCode())) {
                                        // With code "1" the list is replaced, not appended, and a
                                        // new adapter is built around it, so a refresh discards
                                        // rows loaded by earlier load-more calls.
                                        listData = noteList.getData();
                                        if (listData != null && listData.size() > 0) {
                                            adapter = new ChoiceAdapter(
                                                    listData, mContext,
                                                    getActivity(), listView, 1, mController);
                                            listView.setAdapter(adapter);
                                            textView_ts
                                                    .setVisibility(View.GONE);
                                        } else {
                                            // An empty first page clears the adapter and shows the
                                            // hint image instead.
                                            listView.setAdapter(null);
                                            textView_ts
                                                    .setVisibility(View.VISIBLE);
                                        }
                                        if (likedNotesInterface != null) {
                                            likedNotesInterface.setLikedNotes(noteList.getNote_likes_nums());
                                        }
                                        // This flag decides whether onLoadMore will request
                                        // another page.
                                        listView.setHasNext(noteList.isHas_next());
                                        onload();
                                    } else {
                                        // 失败
                                        handler.obtainMessage(OTHER_CODE, noteList).sendToTarget();
                                        onload();
                                    }
                                } else {
                                    onload();
                                }
                            }

                            @Override
                            public void onFailure(String error, String message) {
                                super.onFailure(error, message);
                                // On network failure the existing rows stay visible; only a toast
                                // is shown.
                                showShortToast(R.string.network_not_well);
                                onload();
                            }

                            @Override
                            public void onFinish() {
                                super.onFinish();
                            }
                        }));
    }

    // 更多加载
    private void getMoreNotesInfo() {
        // Unlike getNotesInfo, no progress dialog is shown for later pages.
        RequestParams param = new RequestParams();
        // 获取本地key

        String oauth_token = preferenceUtil.getString(mContext, "oauth_token",
                "");
        String oauth_token_secret = preferenceUtil.getString(mContext,
                "oauth_token_secret", "");

        param.put("oauth_token", oauth_token);
        param.put("oauth_token_secret", oauth_token_secret);
        param.put("page", "" + page);
        param.put("suid", uid);

        RequstClient.get(new BaseApplication()
                .getUri("/UserCenter/get_likes_notes"), param,
                new LoadCacheResponseLoginouthandler(mContext,
                        new LoadDatahandler() {

                            @Override
                            public void onStart() {
                                super.onStart();
                            }

                            @Override
                            public void onSuccess(String getResult) {
                                super.onSuccess(getResult);
                                String result = getResult.toString();
                                getNotesListByGson(result);
                                if (noteList != null) {
                                    if ("1".equals(noteList.getCode())) {
                                        // 成功
                                        handler.obtainMessage(SUCCESS_MORE, noteList).sendToTarget();
                                    } else {
                                        // 失败
                                        handler.obtainMessage(OTHER_CODE, noteList).sendToTarget();
                                    }
                                } else {
                                    onload();
                                }
                            }

                            @Override
                            public void onFailure(String error, String message) {
                                super.onFailure(error, message);
                                // Undoes the increment made in onLoadMore so that a retry requests
                                // the same page.
                                page--;
                                showShortToast(R.string.network_not_well);
                                onload();
                            }

                            @Override
                            public void onFinish() {
                                super.onFinish();
                            }
                        }));
    }

    // 解析gson实体
    @SuppressWarnings("deprecation")
    private void getNotesListByGson(String result) {
        // The result overwrites the shared noteList field for both first and later pages, so
        // onLoadMore checks has_next on the newest response.
        Gson gson = new Gson();
        try {
            // If parsing throws, noteList is cleared so that no earlier result is used.
            noteList = gson.fromJson(result, NoteList.class);
        } catch (Exception e) {
            noteList = null;
            Log.e("TAG", "result is not parse");
        }
    }

    public void stop(View v) {

    }

    @Override
    protected void findViewById() {
        if (null != mContext) {
            preferenceUtil = PreferenceUtil.getInstance(mContext);
        }
        // listData starts empty and is replaced by the first successful response.
        listData = new ArrayList<Data>();

        textView_ts = (ImageView) findViewById(R.id.textView_ts);
        ImageDownLoader.showDrawableImage("drawable://2130837548",
                textView_ts, mContext);

        listView = (XListView) findViewById(R.id.choice_xListView);
        listView.setOnItemClickListener(this);
        // Enables pull-up loading; the list reports pulls through onRefresh and onLoadMore of this
        // class.
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
    }

    /**
     * The dialog is dismissed and dropped only while showing; a later getNotesInfo creates a new
     * one.
     */
    private void onload() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
        }
        listView.stopRefresh();
        listView.stopLoadMore();
        // "hh:mm" is a 12-hour pattern, so 14:05 is shown as 02:05.
        listView
                .setRefreshTime(new SimpleDateFormat("hh:mm").format(new Date()));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int index,
            long arg3) {
        if (listData != null && listData.size() > 0) {
            try {
                // Click positions are offset by one from listData, so position 1 opens the first
                // row. Any exception, such as an out-of-range position, is ignored and the click
                // does nothing. The raw position, not the list index, is passed on as "position".
                Data data = listData.get(index - 1);
                String id = data.getId();
                Bundle bun = new Bundle();
                bun.putString("since_id", id);
                bun.putInt("position", index);
                openActivity(DetailsActivity.class, bun);
            } catch (Exception e) {

            }
        }
    }

    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // This local noteList shadows the field and is null when msg.obj is not a NoteList, as
            // for NOW_DATA, which carries a Data.
            NoteList noteList = msg.obj instanceof NoteList ? (NoteList) msg.obj : null;
            switch (msg.what) {
                case SUCCESS_MORE:
                    // 加载更多
                    if (noteList != null) {
                        // 是否有更多的下一条数据判断
                        listView.setHasNext(noteList.isHas_next());
                        moreListData = noteList.getData();
                        // A page is appended only when it is non-empty and not already fully
                        // contained in listData. For example, a page whose rows are all already
                        // shown adds nothing and shows the no_more toast.
                        if (moreListData != null && moreListData.size() > 0
                                && !listData.containsAll(moreListData)) {
                            listData.addAll(moreListData);
                            adapter.setListData(listData);
                            adapter.notifyDataSetChanged();
                        } else {
                            showShortToast(R.string.no_more);
                        }
                        onload();
                    }
                    break;
                case FAIL:
                    // 刷新当前页
                    getNotesInfo();
                    onload();
                    break;
                case MORE_FAIL:
                    // Repeats the load-more request with the current page value.
                    getMoreNotesInfo();
                    onload();
                    break;
                case OTHER_CODE:
                    showShortToast(noteList.getMessage() + "");
                    onload();
                    break;
                case NOW_DATA:
                    // Inserts one row at the top unless listData already contains it, then
                    // refreshes the adapter.
                    Data data = (Data) msg.obj;
                    if (listData != null) {
                        if(!listData.contains(data)){
                            listData.add(0, data);
                        }
                        adapter.setListData(listData);
                        adapter.notifyDataSetChanged();
                    }
                    onload();
                    break;
                default:
                    break;
            }
        }

        ;
    };

    /**
     * 获取状态栏高度
     */
    public int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform's status bar dimension by name; the result stays 0 when no such
        // resource exists.
        int resourceId = getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onRefresh() {
        // 重新刷新page =1;
        page = 1;
        getNotesInfo();
    }

    @Override
    public void onLoadMore() {
        // 首页尚未加载成功时noteList为空
        if (noteList != null && noteList.isHas_next()) {
            // Another page is fetched only after a response has reported has_next and while a list
            // exists to append to.
            if (listData != null) {
                page++;
                getMoreNotesInfo();
            } else {
                // When nothing can be fetched, the load-more indicator is still closed so it does
                // not keep spinning.
                onload();
            }
        } else {
            onload();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Drops queued messages so that no handler case touches the list or the adapter after
            // the fragment is destroyed.
            handler.removeCallbacksAndMessages(null);
        }
    }
}
