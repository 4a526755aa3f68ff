/*
 * Backs a list of RemindData reminders, one item_remind_layout row each, with the sender's avatar
 * and nickname, the text and time, and either an apply block or a cover thumbnail. Rows of ctype
 * "8" carry agree and refuse buttons, and a tap calls accessApply or refuceApply. Both post the
 * record id with the stored OAuth token pair to the server. On a response with code "1", the
 * returned apply_type is written into the same RemindData and notifyDataSetChanged rebinds the
 * row, replacing the buttons with a status text. Any other code shows the server message as a
 * toast, and a network failure shows a generic toast.
 */
package com.example.qebb.usercenter.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.qebb.R;
import com.example.qebb.base.BaseApplication;
import com.example.qebb.login.loginActivity;
import com.example.qebb.net.LoadCacheResponseLoginouthandler;
import com.example.qebb.net.LoadDatahandler;
import com.example.qebb.net.RequstClient;
import com.example.qebb.tools.ImageDownLoader;
import com.example.qebb.tools.MyDialog;
import com.example.qebb.tools.PreferenceUtil;
import com.example.qebb.usercenter.OtherUserCenterActivity;
import com.example.qebb.usercenter.bean.remind.RemindData;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RemindAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<RemindData> datas;
	private Context context;
	/**
	 * Set by accessApply and refuceApply before each request and read again inside their callbacks
	 * to clear the stored preferences.
	 */
	private PreferenceUtil preferenceUtil;

	public List<RemindData> getDatas() {
		return datas;
	}

	public void setDatas(List<RemindData> datas) {
		this.datas = datas;
	}

	public RemindAdapter(List<RemindData> datas, Context context) {
		this.datas = datas;
		this.context = context;
		// The inflater is created from the constructor's context once; the context is also used to
		// start activities and show toasts.
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// datas must be non-null; an empty list yields no rows.
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids are not stable across list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		final RemindData data = datas.get(position);
		ViewHolder holder;
		// A recycled row keeps its ViewHolder in the tag, so the lookups happen only when a row is
		// first inflated.
		if (v == null) {
			v = inflater.inflate(R.layout.item_remind_layout, null);
			holder = new ViewHolder();
			holder.imageView_re_usericon = (ImageView) v.findViewById(R.id.imageView_re_usericon);
			holder.imageView_index = (ImageView) v.findViewById(R.id.imageView_index);
			holder.textView_re_nickName = (TextView) v.findViewById(R.id.textView_re_nickName);
			holder.textView_re_Content = (TextView) v.findViewById(R.id.textView_re_Content);
			holder.textView_re_time = (TextView) v.findViewById(R.id.textView_re_time);
			holder.linear_index = (LinearLayout) v.findViewById(R.id.linear_index);
			holder.textView_agree = (TextView) v.findViewById(R.id.textView_agree);
			holder.textView_nonono = (TextView) v.findViewById(R.id.textView_nonono);
			holder.textView_what = (TextView) v.findViewById(R.id.textView_what);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		holder.textView_re_Content.setText(data.getDesn());
		holder.textView_re_time.setText(data.getSizetime());
		// Without a puser the nickname is cleared and displayImageView is called with a null URL
		// and the default_user drawables, so a recycled avatar does not stay on this row.
		if (data.getPuser() != null) {
			holder.textView_re_nickName.setText(data.getPuser().getNickname());
			String SRC_Url = new BaseApplication().getImageUri(data.getPuser().getLphotourl());
			ImageDownLoader.displayImageView(SRC_Url, holder.imageView_re_usericon, null, null, R.drawable.default_user, R.drawable.default_user,
					R.drawable.default_user);
		} else {
			holder.textView_re_nickName.setText("");
			ImageDownLoader.displayImageView(null, holder.imageView_re_usericon, null, null, R.drawable.default_user, R.drawable.default_user,
					R.drawable.default_user);
		}
		// ctype "8" rows show the apply block instead of the cover: apply_type "1" shows the agree
		// and refuse buttons, "2" shows 已拒绝 and "3" shows 已同意.
		if ("8".equals(data.getCtype())) {
			holder.imageView_index.setVisibility(View.GONE);
			holder.linear_index.setVisibility(View.VISIBLE);
			if ("1".equals(data.getApply_type())) {
				holder.textView_what.setVisibility(View.GONE);
				holder.textView_agree.setVisibility(View.VISIBLE);
				holder.textView_nonono.setVisibility(View.VISIBLE);
			} else if ("2".equals(data.getApply_type())) {
				holder.textView_what.setVisibility(View.VISIBLE);
				holder.textView_agree.setVisibility(View.GONE);
				holder.textView_nonono.setVisibility(View.GONE);
				holder.textView_what.setText("已拒绝");
			} else if ("3".equals(data.getApply_type())) {
				holder.textView_what.setVisibility(View.VISIBLE);
				holder.textView_agree.setVisibility(View.GONE);
				holder.textView_nonono.setVisibility(View.GONE);
				holder.textView_what.setText("已同意");
			}
		} else {
			// Other ctypes hide the apply block and show the cover thumbnail, which is hidden
			// again when the record has no cover.
			holder.linear_index.setVisibility(View.GONE);
			holder.imageView_index.setVisibility(View.VISIBLE);
			if (data.getCover() != null) {
				holder.imageView_index.setVisibility(View.VISIBLE);
				if (data.getCover() != null) {
					// Prefers mpicpath; when it is null or "", the thumbnail falls back to
					// picpath.
					if (data.getCover().getMpicpath() != null && !"".equals(data.getCover().getMpicpath())) {
						holder.imageView_index.setVisibility(View.VISIBLE);
						String SRC_Url = new BaseApplication().getImageUri(data.getCover().getMpicpath());
						ImageDownLoader.displayImageView(SRC_Url, holder.imageView_index, null, null, R.drawable.pic_default, R.drawable.pic_default,
								R.drawable.pic_default);
					} else {
						holder.imageView_index.setVisibility(View.VISIBLE);
						String SRC_Url = new BaseApplication().getImageUri(data.getCover().getPicpath());
						ImageDownLoader.displayImageView(SRC_Url, holder.imageView_index, null, null, R.drawable.pic_default, R.drawable.pic_default,
								R.drawable.pic_default);
					}
				}

			} else {
				holder.imageView_index.setVisibility(View.GONE);
			}
		}
		holder.imageView_re_usericon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, OtherUserCenterActivity.class);
				Bundle bun = new Bundle();
				// Concatenating with "" makes the "uid" extra a String whatever getPuid returns; a
				// null puid becomes the text "null".
				bun.putString("uid", "" + data.getPuid());
				intent.putExtras(bun);
				context.startActivity(intent);
			}
		});
		// Both button listeners capture the RemindData of this bind, so the request and the later
		// apply_type update apply to the record the row currently shows.
		holder.textView_agree.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String id = data.getId();
				accessApply(id, data);
			}

		});
		holder.textView_nonono.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String id = data.getId();
				refuceApply(id, data);
			}

		});
		return v;
	}

	/**
	 * 同意申请
	 * @param id
	 */
	private void accessApply(String id, final RemindData data) {
		preferenceUtil = PreferenceUtil.getInstance(context);
		// Tokens default to "", so when nothing is stored the request is still sent with empty
		// token values.
		String oauth_token = preferenceUtil.getString("oauth_token", "");
		String oauth_token_secret = preferenceUtil.getString("oauth_token_secret", "");
		RequestParams param = new RequestParams();
		param.put("oauth_token", oauth_token);
		param.put("oauth_token_secret", oauth_token_secret);
		param.put("id", id);
		// The LoadDatahandler below is wrapped in LoadCacheResponseLoginouthandler together with
		// the context, and the request goes to /Trends/agree_apply.
		RequstClient.post(new BaseApplication().getUri("/Trends/agree_apply"), param, new LoadCacheResponseLoginouthandler(context,
				new LoadDatahandler() {
					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(String getResult) {
						super.onSuccess(getResult);
						try {
							// Both code and message must be present: getString throws
							// JSONException for a missing key, the catch below only prints it, and
							// neither a toast nor a list update follows.
							JSONObject jsonObject = new JSONObject(getResult);
							String code = jsonObject.getString("code");
							String message = jsonObject.getString("message");
							if ("4004".equals(code)) {//判断token过期
								Intent intent = new Intent();
								intent.setClass(context, loginActivity.class);
								context.startActivity(intent);
								//清除登录凭证
								preferenceUtil.clear();
								return;
							}
							if ("4004".equals(code)) {
								Intent intent = new Intent();
								intent.setClass(context, loginActivity.class);
								context.startActivity(intent);
								preferenceUtil.clear();
							} else if ("1".equals(code)) {
								// Read only on success. getString throws JSONException when
								// the key is absent, so an error response without apply_type
								// still reaches the toast.
								String apply_type = jsonObject.getString("apply_type");
								data.setApply_type(apply_type);
								notifyDataSetChanged();
							}else {
								MyDialog.showShortToast(message+"", context);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(String error, String message) {
						// Every transport failure shows the network_not_well string, and any
						// exception thrown while showing it is swallowed.
						super.onFailure(error, message);
						try {
							MyDialog.showShortToast(R.string.network_not_well, context);
						} catch (Exception e) {
						}
					}

					@Override
					public void onFinish() {
						super.onFinish();
					}
				}));
	}

	/**
	 * 拒绝申请
	 * @param id
	 */
	private void refuceApply(String id, final RemindData data) {
		// Same request as accessApply except for the path /Trends/refuse_apply; the apply_type in
		// the response decides which status text the row shows after the refresh.
		preferenceUtil = PreferenceUtil.getInstance(context);
		String oauth_token = preferenceUtil.getString("oauth_token", "");
		String oauth_token_secret = preferenceUtil.getString("oauth_token_secret", "");
		RequestParams param = new RequestParams();
		param.put("oauth_token", oauth_token);
		param.put("oauth_token_secret", oauth_token_secret);
		param.put("id", id);
		RequstClient.post(new BaseApplication().getUri("/Trends/refuse_apply"), param, new LoadCacheResponseLoginouthandler(context,
				new LoadDatahandler() {
					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(String getResult) {
						super.onSuccess(getResult);
						try {
							// A parse error, or a missing code or message, ends in the catch below
							// with only a printed stack trace.
							JSONObject jsonObject = new JSONObject(getResult);
							String code = jsonObject.getString("code");
							String message = jsonObject.getString("message");
							//判断token过期
							if ("4004".equals(code)) {
								Intent intent = new Intent();
								intent.setClass(context, loginActivity.class);
								context.startActivity(intent);
								//说明oauth_token过期清除保存的数据
								preferenceUtil.clear();
								//判断是否提交成功
							} else if ("1".equals(code)) {
									// Read only on success, so error responses without
									// apply_type still reach their branch.
									String apply_type = jsonObject.getString("apply_type");
									data.setApply_type(apply_type);
									notifyDataSetChanged();
							} else{
								MyDialog.showShortToast(message+ "", context);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(String error, String message) {
						super.onFailure(error, message);
						try {
							// Same generic toast as in accessApply, with exceptions swallowed.
							MyDialog.showShortToast(R.string.network_not_well, context);
						} catch (Exception e) {
						}
					}

					@Override
					public void onFinish() {
						super.onFinish();
					}
				}));
	}

	/**
	 * One ViewHolder per inflated row, reached through the view tag so that getView can rebind
	 * without lookups.
	 */
	class ViewHolder {
		private ImageView imageView_re_usericon;
		private ImageView imageView_index;
		private TextView textView_re_nickName, textView_re_Content, textView_re_time, textView_agree, textView_nonono, textView_what;
		private LinearLayout linear_index;
	}
}
