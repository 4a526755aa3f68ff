/*
 * Binds a list of NodeList items to rows that show an image, its description, a like count and a
 * comment count, and wires up taps on each part. Tapping the image opens ImageDetailActivity with
 * the whole list and the tapped position. Tapping the comment count opens ImageCommentActivity.
 * Tapping the like count calls imageLikeNet, which sends the item id and the stored oauth tokens
 * to the node_like endpoint. parseData then parses the reply on a worker thread and passes the
 * result through a Handler that updates the tapped view and the item in nodelist. Items whose
 * image path lies on external storage answer like and comment taps with a toast only.
 */
package com.example.qebb.choiceness.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.qebb.R;
import com.example.qebb.base.BaseApplication;
import com.example.qebb.bean.ReturnInfo;
import com.example.qebb.choiceness.activity.DetailsActivity;
import com.example.qebb.choiceness.activity.ImageCommentActivity;
import com.example.qebb.choiceness.activity.ImageDetailActivity;
import com.example.qebb.choiceness.bean.detailbeen.NodeList;
import com.example.qebb.login.loginActivity;
import com.example.qebb.net.LoadCacheResponseLoginouthandler;
import com.example.qebb.net.LoadDatahandler;
import com.example.qebb.net.ParseByGson;
import com.example.qebb.net.RequstClient;
import com.example.qebb.tools.ImageDownLoader;
import com.example.qebb.tools.MyDialog;
import com.example.qebb.tools.PreferenceUtil;
import com.loopj.android.http.RequestParams;

import java.io.Serializable;
import java.util.List;

public class DetailAdapter extends BaseAdapter{
	/**
	 * The same list goes to ImageDetailActivity through the intent extra, and parseData updates it
	 * in place after a like, so later getView calls show the new like state.
	 */
	private List<NodeList> nodelist;
	private Context context;
	private LayoutInflater inflater;
	private String title;
	private DetailsActivity activity;
	/**
	 * Only the value "2" matters here. It makes getView always resolve the image path through
	 * getImageUri. Any other value, including null from the four-argument constructor, makes
	 * getView check whether the path contains the API url.
	 */
	private String status;
	private ReturnInfo returnInfo;
	/**
	 * These are message codes for the Handler in parseData, picked on the worker thread from the
	 * reply's code: "1" gives GET_DATA, "4004" gives NOT_LOGIN, and any other code gives
	 * OTHER_INFO.
	 */
	private final static int GET_DATA=1001;
	private final static int NOT_LOGIN=1002;
	private final static int OTHER_INFO=1003;

	
	public List<NodeList> getNodelist() {
		return nodelist;
	}
	/**
	 * This replaces the backing list without calling notifyDataSetChanged, so the caller must call
	 * it for the rows to refresh.
	 */
	public void setNodelist(List<NodeList> nodelist) {
		this.nodelist = nodelist;
	}
	public DetailAdapter(List<NodeList> nodelist, Context context,DetailsActivity activity,String title) {
		this.activity = activity;
		this.context = context;
		this.nodelist = nodelist;
		this.inflater = LayoutInflater.from(context);
		this.title = title;
	}
	public DetailAdapter(List<NodeList> nodelist, Context context,DetailsActivity activity,String title, String status) {
		this.activity = activity;
		this.context = context;
		this.nodelist = nodelist;
		this.inflater = LayoutInflater.from(context);
		this.title = title;
		this.status = status;
	}
	@Override
	public int getCount() {
		return nodelist.size();
	}
	@Override
	public Object getItem(int position) {
		return nodelist.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Caches the row's child views in the row's tag so that recycled rows skip findViewById.
	 * textView_collect_num holds the like-count view, R.id.textView_like_num.
	 */
	static class  ViewHolder{
		private ImageView imageView_detail_each;
		private TextView textView_img_desc;
		private TextView textView_collect_num;
		private TextView textView_comments_num;
	}
	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View view, ViewGroup arg2) {
		ViewHolder mHolder ;
		// A null view means there is no row to recycle, so the layout is inflated and its views
		// are looked up once. Otherwise the holder is read back from the tag.
		if(view == null){
			view = inflater.inflate(R.layout.item_detail_image, null);
			mHolder = new ViewHolder();
			mHolder.imageView_detail_each = (ImageView) view.findViewById(R.id.imageView_detail_each);
			mHolder.textView_img_desc = (TextView) view.findViewById(R.id.textView_img_desc);
			mHolder.textView_collect_num = (TextView) view.findViewById(R.id.textView_like_num);
			mHolder.textView_comments_num = (TextView) view.findViewById(R.id.textView_comments_num);
			view.setTag(mHolder);
		}else{
			mHolder = (ViewHolder)view.getTag();
		}
		// The listeners below are created on every bind and capture this item and this position,
		// so a recycled row always acts on the item it currently shows.
		final NodeList imgList = nodelist.get(position);
		final String imgId = imgList.getId();
		if("2".equals(status)){
			String imgPath = new BaseApplication().getImageUri(imgList.getLpicpath());
			ImageDownLoader.displayImageView(imgPath, mHolder.imageView_detail_each, null,null,R.drawable.pic_default,R.drawable.pic_default,R.drawable.pic_default);
		}else{
			// remote images are loaded over the network, anything else is a local file
			if(imgList.getLpicpath().indexOf(BaseApplication.getApiUrl())!=-1){
				ImageDownLoader.displayImageView(new BaseApplication().getImageUri(imgList.getLpicpath()), mHolder.imageView_detail_each,null,null,R.drawable.pic_default,R.drawable.pic_default,R.drawable.pic_default);
			}else{
				ImageDownLoader.showLocationImage(imgList.getLpicpath(), mHolder.imageView_detail_each,R.drawable.pic_default,context);
			}
		}
		mHolder.textView_img_desc.setText(imgList.getDesn());
		// Both operands of & are evaluated, but equals on the "" literal accepts null, so a null
		// or empty count shows "  0". The leading spaces keep the number apart from the icon drawn
		// on its left.
		if(imgList.getLike_num()!=null& !"".equals(imgList.getLike_num())){
			mHolder.textView_collect_num.setText("  "+imgList.getLike_num());
		}else{
			mHolder.textView_collect_num.setText("  0");
		}
		String hasLove = imgList.getHas_love();
		// Only "true" and "false" set the icon. Any other value keeps whatever icon the row
		// already has.
		if("true".equals(hasLove)){
			Drawable drawable  = context.getResources().getDrawable(R.drawable.icon_11_h);
			// setCompoundDrawables draws nothing unless the drawable has bounds, so they are set
			// to the drawable's own minimum width and height.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			mHolder.textView_collect_num.setCompoundDrawables(drawable, null, null, null);
		}else if("false".equals(hasLove)){
			Drawable drawable  = context.getResources().getDrawable(R.drawable.icon_11);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			mHolder.textView_collect_num.setCompoundDrawables(drawable, null, null, null);
		}
		if(imgList.getComment_num()!=null& !"".equals(imgList.getComment_num())){
			mHolder.textView_comments_num.setText("  "+imgList.getComment_num());
		}else{
			mHolder.textView_comments_num.setText("  0");
		}
		
		mHolder.imageView_detail_each.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An item with status "1" opens no detail screen and only shows the notes_nonono
				// toast.
				if ("1".equals(imgList.getStatus())) {
					activity.showShortToast(R.string.notes_nonono);
				} else {
					final Intent intent = new Intent();
					intent.setClass(context,
							ImageDetailActivity.class);
					// The whole list and the tapped position travel together, so the detail screen
					// receives every item and knows which one was tapped.
					intent.putExtra("nodelist", (Serializable) nodelist); 
					intent.putExtra("fenxiang_url",imgList.getFenxiang_url());
					intent.putExtra("imgPosition", position);
					intent.putExtra("title", title);
					context.startActivity(intent);
				}
			}
		});
		mHolder.textView_collect_num.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A path under the external storage directory gets only a toast. Any other path
				// goes to the server call.
				if(imgList.getLpicpath().indexOf(Environment.getExternalStorageDirectory()+"")!=-1){
					activity.showShortToast(R.string.notes_nonono);
				}else{
					imageLikeNet(imgId,v,imgList,position);
				}
			}
		});
		mHolder.textView_comments_num.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(imgList.getLpicpath().indexOf(Environment.getExternalStorageDirectory()+"")!=-1){
					activity.showShortToast(R.string.notes_nonono);
				}else{
					// The comment screen gets the resolved image path under the key "bitmap".
					// Nothing starts if getImageUri yields null or an empty string.
					String imgPath = new BaseApplication().getImageUri(imgList.getLpicpath());
					if(imgPath!=null && !"".equals(imgPath)){
						Intent intent = new Intent();
						intent.setClass(context, ImageCommentActivity.class);
						intent.putExtra("imgId", imgId);
						intent.putExtra("bitmap", imgPath);

						intent.putExtra("title", title);
						context.startActivity(intent);
					}
				}
			}
		});
		return view;
	}
	
	/**
	 * Sends the like toggle for id as a GET request to /NodeMotion/node_like, with the oauth_token
	 * and oauth_token_secret saved in preferences, or empty strings if they are absent. view,
	 * imgList and pp are passed on to parseData, so the reply updates the tapped like-count view
	 * and the item at position pp.
	 */
	public void imageLikeNet(String id,final View view,final NodeList imgList,final int pp) {
		PreferenceUtil preferenceUtil = PreferenceUtil.getInstance(context);
		String oauth_token = preferenceUtil.getString("oauth_token", "");
		String oauth_token_secret = preferenceUtil.getString("oauth_token_secret", "");
		RequestParams param = new RequestParams();
		param.put("oauth_token", oauth_token);
		param.put("oauth_token_secret",oauth_token_secret);
		param.put("id", id);
		RequstClient.get(new BaseApplication().getUri(
				"/NodeMotion/node_like"), param,new LoadCacheResponseLoginouthandler(context, new LoadDatahandler() {
			@Override
			public void onStart() {
				super.onStart();
			}
			@Override
			public void onSuccess(String getResult) {
				super.onSuccess(getResult);
				// A null or empty body is only logged, and the row keeps its current like state.
				if (getResult != null && !"".equals(getResult)) {
					parseData(view,getResult,imgList,pp);
				} else {
					Log.e("TAG", "获取数据失败");
				}
			}
			@Override
			public void onFailure(String error, String content) {
				super.onFailure(error, content);
	            // A network failure only shows a toast and leaves the row unchanged.
	            MyDialog.showShortToast(R.string.network_not_well, context);
			}
			@Override
			public void onFinish() {
				super.onFinish();
			}
		}));
	}
	@SuppressLint("HandlerLeak")
	@SuppressWarnings("deprecation")
	private void parseData(final View view,final String getResult,final NodeList imgList,final int pp) {
		final Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				final ReturnInfo returnInfo = (ReturnInfo) msg.obj;
				Animation anim = null;
				String haslove = "";
				switch (msg.what) {
				case GET_DATA:
					// Like status "1" sets the plain icon, the shrink animation and has_love
					// "false". Status "2" sets the filled icon, the grow animation and "true". For
					// example, status "2" with like_num "5" shows the filled icon and the text "
					// 5".
					if("1".equals(returnInfo.getLike_status())){
						Drawable drawable  = context.getResources().getDrawable(R.drawable.icon_11);
						drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
						((TextView) view).setCompoundDrawables(drawable, null, null, null);
						anim = AnimationUtils.loadAnimation(context,R.anim.small_2_small);
						haslove = "false";
					}else if("2".equals(returnInfo.getLike_status())){
						Drawable drawable  = context.getResources().getDrawable(R.drawable.icon_11_h);
						drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
						((TextView) view).setCompoundDrawables(drawable, null, null, null);
						anim = AnimationUtils.loadAnimation(context,R.anim.small_2_big);
						haslove = "true";
					}
					// Writing the new count and flag back into the item at pp keeps the row
					// correct when getView binds it again later, even after the view has been
					// recycled.
					imgList.setLike_num(returnInfo.getLike_num());
					imgList.setHas_love(haslove);
					nodelist.set(pp, imgList);
					((TextView) view).startAnimation(anim);
					((TextView) view).setText("  "+returnInfo.getLike_num());
					break;
				case NOT_LOGIN:
					// A "4004" reply opens the login screen with a left transition and does not
					// change the row.
					activity.openActivity(loginActivity.class);
					activity.transitionLeft();
					break;
				case OTHER_INFO:
					activity.showShortToast(returnInfo.getMessage());
					break;
				default:
					break;
				}
				
			}
		};
			
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The parsed reply travels with the message, so each Handler reads its own result on
				// the other thread.
				ReturnInfo returnInfo = ParseByGson.initParseByGson().getInfoByGson(getResult, context);
				// "4004" is checked before "1". Any other code falls through to OTHER_INFO, whose
				// toast shows the reply's message.
				if("4004".equals(returnInfo.getCode())){
					handler.sendMessage(handler.obtainMessage(NOT_LOGIN, returnInfo));
				}else
				if("1".equals(returnInfo.getCode())){
					handler.sendMessage(handler.obtainMessage(GET_DATA, returnInfo));
				}else{
					handler.sendMessage(handler.obtainMessage(OTHER_INFO, returnInfo));
				}
			}
		}).start();
		
	}
	/**
	 * Posts empty params to the same node_like endpoint. On success it only calls the base
	 * handler; on failure it shows the network toast.
	 */
	public void imageCommnetNet() {
		RequestParams param = new RequestParams();
		RequstClient.post(new BaseApplication().getUri(
				"/NodeMotion/node_like"), param, new LoadCacheResponseLoginouthandler(context, new LoadDatahandler() {
			@Override
			public void onStart() {
				super.onStart();
			}
			@Override
			public void onSuccess(String getResult) {
				super.onSuccess(getResult);
			}
			@Override
			public void onFailure(String error, String content) {
				super.onFailure(error, content);
	            MyDialog.showShortToast(R.string.network_not_well, context);
			}
			@Override
			public void onFinish() {
				super.onFinish();
			}
		}));
	}
}
