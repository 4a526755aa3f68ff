/*
 * Shows a grid of the images that one user has liked, for the user id passed in, and keeps it in
 * step with the server. The first page is fetched with up to 20 rows and the saved oauth tokens,
 * and each reply is parsed on a worker thread. The result comes back to the handler as a message,
 * and the handler fills or clears the adapter, toggles the placeholder image and reports the total
 * like count to the host. Pull-to-refresh reloads the first page. Load-more asks for rows after
 * the last loaded like id and appends them. Tapping a cell opens the detail screen on the loaded
 * list.
 */
package com.example.qebb.usercenter.fragment;

import android.annotation.SuppressLint;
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
import com.example.qebb.choiceness.activity.ImageDetailActivity;
import com.example.qebb.choiceness.bean.detailbeen.NodeList;
import com.example.qebb.net.LoadCacheResponseLoginouthandler;
import com.example.qebb.net.LoadDatahandler;
import com.example.qebb.net.RequstClient;
import com.example.qebb.tools.ImageDownLoader;
import com.example.qebb.tools.PreferenceUtil;
import com.example.qebb.usercenter.adapter.UserImageAdapter;
import com.example.qebb.usercenter.bean.liked.LikeImageResult;
import com.example.qebb.views.pullable.PullToRefreshLayout;
import com.example.qebb.views.pullable.PullableGridView;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import java.io.Serializable;
import java.util.List;

/**
 * The lint suppression covers the anonymous handler field below, which holds a reference to this
 * fragment while messages are queued.
 */
@SuppressLint("HandlerLeak")
public class LikeImageFragment extends BaseFragment implements PullToRefreshLayout.OnRefreshListener{


    /**
     * Stays null until the first refresh or load-more callback hands the layout over, so stopLoad
     * does nothing during the initial load from initView.
     */
    private PullToRefreshLayout pullToRefreshLayout;
    private PullableGridView gridview_likeImage;
    private UserImageAdapter adapter;
    /**
     * The last parsed reply; the handler overwrites it before its switch, and the success, message
     * and load-more cases read it from here.
     */
    private LikeImageResult imageResult;
    /**
     * likes_list is every row loaded so far and grows in place on load-more; moreListsList holds
     * only the latest extra page.
     */
    private List<NodeList> likes_list,moreListsList;
    private ImageView textView_ts;

    private String uid;

    /**
     * Message codes the workers send to the handler; the handler's switch also accepts the literal
     * codes 12 and 11.
     */
    private final int GET_DATA=1;
    private final int OTHER_MESSAGE=2;
    private final int NOT_DATA=3;
    private final int MORE_DATA=4;
    /**
     * Optional callback that receives the total like count; it stays null when neither the
     * constructor nor the host activity supplies one.
     */
    private LikedImageInterface imageInterface;

    /**
     * Used when the framework recreates the fragment; uid then comes back from the arguments and
     * imageInterface from the host activity.
     */
    public LikeImageFragment(){

    }

    /**
     * The uid is also put into the arguments so it survives recreation; the callback is not saved
     * there and is only recovered if the host activity implements the interface.
     */
    public LikeImageFragment(String uid,LikedImageInterface imageInterface){
        this.uid = uid;
        this.imageInterface =imageInterface;
        Bundle args = new Bundle();
        args.putString("uid", uid);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.fragment_likeimage, container, false);

        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Context and activity are set before the views are looked up and the first request is
        // made, because both use mContext.
        mContext=getActivity();
        mActivity=this.getActivity();
        // Arguments take priority, so a recreated fragment gets back the uid that the second
        // constructor saved.
        if (getArguments() != null) {
            uid = getArguments().getString("uid");
        }
        if (getActivity() instanceof LikedImageInterface) {
            imageInterface = (LikedImageInterface) getActivity();
        }
        // Views must be found first, since initView starts the request and attaches the click
        // listener to the grid.
        findViewById();
        initView();
    }

    @Override
    protected void findViewById() {
        PullToRefreshLayout refresh_view = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        refresh_view.setOnRefreshListener(this);
         textView_ts = (ImageView) findViewById(R.id.textView_ts);
        // Loads the placeholder image shown while the list is empty.
        ImageDownLoader.showDrawableImage("drawable://2130837547",textView_ts,mContext);
         gridview_likeImage = (PullableGridView) findViewById(R.id.gridview_likeImage);

    }

    @Override
    protected void initView() {
        // Starts the first-page load as soon as the views exist; because pullToRefreshLayout is
        // still null here, no refresh animation is stopped when it ends.
        getDataByNet();

        gridview_likeImage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                Bundle bun=new Bundle();
                // The detail screen receives the whole loaded list together with the tapped
                // position, so it opens on that image within all rows loaded so far.
                bun.putSerializable("nodelist", (Serializable) likes_list);
                bun.putString("title", "-1");
                bun.putInt("imgPosition", position);
                openActivity(ImageDetailActivity.class, bun);
                transitionLeft();
            }


        });
    }

    /**
     * Requests the first page: suid, both oauth values (an empty string when none is stored) and
     * count 20, with no since_id. A success goes to parseDataOrHandler; a failure stops any pull
     * animation and shows a network toast.
     */
    private void getDataByNet(){
        RequestParams param=new RequestParams();
        PreferenceUtil instance = PreferenceUtil.getInstance(mContext);
        String oauth_token = instance.getString("oauth_token", "");
        String oauth_token_secret = instance.getString("oauth_token_secret", "");

        param.put("suid", uid);
        param.put("oauth_token", oauth_token);
        param.put("oauth_token_secret", oauth_token_secret);
        param.put("count","20");
            RequstClient.get(new BaseApplication().getUri("/UserCenter/get_likes_list"),
                    param, new LoadCacheResponseLoginouthandler(mContext, new LoadDatahandler() {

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
                            stopLoad();
                            showShortToast(R.string.network_not_well);

                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                        }

                    }));

    }

    /**
     * Same request as getDataByNet plus since_id, so the server returns the rows after that like
     * id; a success goes to parseMoreDataOrHandler, which reports MORE_DATA instead of GET_DATA.
     */
    private void getMoreDataByNet(String nextId) {
        Log.d("TAG","nextId" +"  :"+nextId);
        PreferenceUtil instance = PreferenceUtil.getInstance(mContext);
        String oauth_token1 = instance.getString("oauth_token","");
        String oauth_token_secret1 = instance.getString("oauth_token_secret", "");
        RequestParams params = new RequestParams();
        params.put("suid",uid);

        params.put("oauth_token",oauth_token1);
        params.put("oauth_token_secret",oauth_token_secret1);
        params.put("count","20");
        params.put("since_id",nextId);

            RequstClient.get(new BaseApplication().getUri("/UserCenter/get_likes_list"), params,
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
                            stopLoad();
                            showShortToast(R.string.network_not_well);
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                        }
                    }));

    }

    /**
     * Sorts a first-page reply into one of three messages: code "1" gives GET_DATA, any other code
     * gives OTHER_MESSAGE with the result so its message can be shown, and an unparseable reply
     * gives NOT_DATA.
     */
    private void parseDataOrHandler(final String getResult) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the main thread. The result travels in the message, and the handler
                // stores it in imageResult when that message arrives.
                final LikeImageResult result=parseData(getResult);
                if(result!=null){
                    if("1".equals(result.getCode())){
                        //success,
                        handler.obtainMessage(GET_DATA, result).sendToTarget();

                    }else{
                        handler.obtainMessage(OTHER_MESSAGE, result).sendToTarget();
                    }
                }else{
                    handler.sendEmptyMessage(NOT_DATA);
                }
            }
        }).start();
    }
    /**
     * Uses the same sorting as parseDataOrHandler, except that a code "1" reply is sent as
     * MORE_DATA so the handler appends it.
     */
    private void parseMoreDataOrHandler(final String getResult) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final LikeImageResult result = parseData(getResult);
                if(result != null){
                    if("1".equals(result.getCode())){
                        handler.obtainMessage(MORE_DATA, result).sendToTarget();
                    }else {
                        handler.obtainMessage(OTHER_MESSAGE, result).sendToTarget();
                    }
                }else {
                    handler.sendEmptyMessage(NOT_DATA);
                }

            }
        }).start();
    }

    /**
     * Any Gson exception is logged and turned into null, which callers report as NOT_DATA.
     */
    private LikeImageResult parseData(String getResult){
        LikeImageResult imageResult=null;
        try {
            Gson gson = new Gson();
            imageResult = gson.fromJson(getResult,LikeImageResult.class);

        }catch(Exception e){
            Log.e("TAG","result is not parse");
        }
        return imageResult;
    }


    /**
     * A Handler made without a looper binds to the thread that creates the fragment; this is why
     * the worker threads can hand results back and let the view updates run there.
     */
    private Handler handler=new Handler(){
        public void handleMessage(android.os.Message msg) {
            // Only result objects are stored; the String payload of case 11 fails this check and
            // leaves imageResult as it was.
            if (msg.obj instanceof LikeImageResult) {
                imageResult = (LikeImageResult) msg.obj;
            }
            switch (msg.what) {

                // Reloads the first page and ends any pull animation at once, without waiting for
                // the reply.
                case 12:
                    // request the list again
                    getDataByNet();
                    stopLoad();
                    break;
                case 11:
                    // parse a result handed over in the message
                    final String getResult =(String) msg.obj;
                    Log.e("TAG", getResult);
                    parseDataOrHandler(getResult);
                    stopLoad();
                    break;
                case GET_DATA:
                    // Replaces the whole list with the new first page, which drops any rows
                    // appended by earlier load-more calls.
                    likes_list = imageResult.getLikes_list();
                    // A null or empty list detaches the adapter and shows the placeholder image;
                    // the next list with rows then builds a new adapter.
                    if(likes_list!=null&&likes_list.size()>0){
                        textView_ts.setVisibility(View.GONE);
                        if(adapter==null){
                            adapter = new UserImageAdapter(likes_list,mContext);
                            gridview_likeImage.setAdapter(adapter);
                        }else{
                            adapter.setLikes_list(likes_list);
                            adapter.notifyDataSetChanged();
                        }
                    }else{
                        gridview_likeImage.setAdapter(null);
                        adapter = null;
                        textView_ts.setVisibility(View.VISIBLE);
                    }
                    // Reports the total like count to the host, when one was given, on every
                    // successful first-page load, including when the list is empty.
                    if (imageInterface != null) {
                        imageInterface.setLikeImage(imageResult.getImage_likes_nums());
                    }
                    stopLoad();
                    break;
                case OTHER_MESSAGE:
                    // Shows the server's own message for a reply whose code is not "1".
                    showShortToast(imageResult.getMessage());
                    stopLoad();
                    break;
                case NOT_DATA:
                    showShortToast("result is not parse !!");
                    stopLoad();
                    break;
                // Extends likes_list in place and reuses the adapter. For example, 20 loaded rows
                // plus a 20-row page gives 40 rows, and the next since_id is the like id of row
                // 40. This case relies on onLoadMore requesting only when likes_list has rows,
                // which means GET_DATA has already built an adapter.
                case MORE_DATA:
                    moreListsList = imageResult.getLikes_list();
                    if(moreListsList != null && moreListsList.size() >0){
                        likes_list.addAll(moreListsList);
                        adapter.setLikes_list(likes_list);
                        adapter.notifyDataSetChanged();
                    }else {
                        // An empty or missing page means the server has nothing after since_id.
                        showShortToast(R.string.no_more);
                    }
                    stopLoad();
                    break;
                default:

                    break;
            }
        };
    };

    /**
     * Ends both the refresh and the load-more animations with result 0, whichever one is running,
     * so every handler case can call it.
     */
    private void stopLoad() {
        if (pullToRefreshLayout != null) {
            pullToRefreshLayout.refreshFinish(0);
            pullToRefreshLayout.loadmoreFinish(0);
        }
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // Keeps the layout so that stopLoad can end this pull's animation when the reply is
        // handled.
        this.pullToRefreshLayout = pullToRefreshLayout;
        getDataByNet();
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        this.pullToRefreshLayout = pullToRefreshLayout;
        // The since_id for the next page is the like id of the last loaded row; with nothing
        // loaded there is nothing to page from, so the animation is just stopped.
        if (likes_list != null && likes_list.size() > 0) {
            String nextId = likes_list.get(likes_list.size() - 1).getLike_id();
            getMoreDataByNet(nextId);
        }else {
            stopLoad();
        }
    }

    /**
     * Host callback that receives the image_likes_nums value from every successful first-page
     * reply, as a string.
     */
    public interface LikedImageInterface{
        public void setLikeImage(String likeImageNums);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears queued messages so that replies still in the queue are not applied to views after
        // the fragment is destroyed.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

}
