/*
 * Shows a user's notes in a pull-to-refresh list loaded from the "/UserCenter/get_notes" endpoint,
 * and lets the owner edit, re-cover or delete them. Each response goes to parseOK (first page) or
 * parseData (next page) on a worker thread. For entries with status "1", these rebuild the entry
 * from two JSON files on the SD card, then post a message to handler, which fills listData and the
 * adapter on the main thread. Paging is driven by noteList.isHas_next() from the latest response
 * and by the id of the last loaded entry, sent as since_id. onload ends each load by closing the
 * progress dialog and stopping the list's refresh and load-more indicators.
 */
package com.example.qebb.usercenter.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.widget.GridView;
import android.widget.ImageView;

import com.example.qebb.R;
import com.example.qebb.base.BaseActivity;
import com.example.qebb.base.BaseApplication;
import com.example.qebb.choiceness.activity.DetailsActivity;
import com.example.qebb.choiceness.adapter.FaceAdapter;
import com.example.qebb.choiceness.bean.Data;
import com.example.qebb.choiceness.bean.NoteList;
import com.example.qebb.choiceness.bean.PhotoList;
import com.example.qebb.choiceness.bean.Scenic;
import com.example.qebb.choiceness.bean.Vonote;
import com.example.qebb.choiceness.bean.detailbeen.NodeList;
import com.example.qebb.login.loginActivity;
import com.example.qebb.net.LoadCacheResponseLoginouthandler;
import com.example.qebb.net.LoadDatahandler;
import com.example.qebb.net.RequstClient;
import com.example.qebb.publish.ShowImageActivity;
import com.example.qebb.publish.been.PublishInfo;
import com.example.qebb.tools.Bimp;
import com.example.qebb.tools.FileUtils;
import com.example.qebb.tools.ImageDownLoader;
import com.example.qebb.tools.MyDialog;
import com.example.qebb.tools.NetWorks;
import com.example.qebb.tools.PreferenceUtil;
import com.example.qebb.tools.SDcardRW;
import com.example.qebb.usercenter.adapter.ParentChildAdapter;
import com.example.qebb.views.xlistview.XListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 亲子时间
 * 
 */
@SuppressLint({ "HandlerLeak", "SimpleDateFormat" })
public class ParentChildTimeActivity extends BaseActivity implements
		View.OnClickListener, XListView.IXListViewListener,
		AdapterView.OnItemClickListener {
	public static final String ARG = "arg";
	// Message codes for handler: SUCCESS carries a parsed first page, SUCCESS_MORE a next page,
	// OTHER_CODE a reply whose code is not "1", MORE_FAIL only ends a load, FAIL requests the
	// first page again, and NOW_DATA carries one entry to put at the top.
	private final int SUCCESS = 1;
	private final int SUCCESS_MORE = 2;
	private final int FAIL = 3;
	// Context-menu item ids for edit, set cover, delete and cancel, counted up from Menu.FIRST so
	// each is distinct.
	private final static int ITEM1 = Menu.FIRST;
	private final static int ITEM2 = Menu.FIRST + 1;
	private final static int ITEM3 = Menu.FIRST + 2;
	private final static int ITEM4 = Menu.FIRST + 3;
	private final int MORE_FAIL = 4;
	private final int OTHER_CODE = 5;
	private final int NOW_DATA = 6;
	// Id of the last entry in listData, set in onLoadMore and sent as since_id so the server
	// returns the entries after it.
	private String nextId = "";
	// Whose notes are shown: taken from the "uid" extra, or, when that is empty, filled from the
	// stored "user_id" in getNotesInfo; an empty extra also enables the context menu.
	private String uid = "";
	private List<Data> listData; // 存放全部数据的list集合
	private List<Data> moreListData;// 存放更多加载数据的list集合

	
	// Most recent parsed response; onLoadMore reads its has_next flag, so it is only valid after
	// the first SUCCESS message.
	private NoteList noteList; // 玩记列表
	private Button leftButton, rightButton; // 左,右导航栏
	private XListView listView;
	private ParentChildAdapter adapter;
	private Dialog dialog, faceDialog; // 对话 和 封面设置
	private Context context; // 上下文对象
	private ImageView image_default; // 没有亲子时间
	private PublishInfo pinfo;

	private PreferenceUtil preferenceUtil; // 共享参数类
	// Data index of the long-pressed row, written in onCreateContextMenu and read by
	// onContextItemSelected and the delete callback.
	private int position; // 当前长按item属性
	private List<PhotoList> photoList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// context is assigned before findViewById because that method needs it to create
		// preferenceUtil, and initView then relies on both preferenceUtil and the uid read from
		// the intent.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_parent_child);
		// 初始化属性
		context = ParentChildTimeActivity.this;
		findViewById();
		initView();
	}

	/**
	 * 解析sd卡json(beanType)
	 * 
	 * @param jsonStr
	 * @return
	 */
	private Data parseSDcardJson(String jsonStr) {
		Data data = null;
		Gson gson = new Gson();
		try {
			data = gson.fromJson(jsonStr, Data.class);
		} catch (Exception e) {
			showShortToast("结果不能解析");
		}
		return data;
	}

	@Override
	protected void initView() {
		// Loads when the network is up, or when uid differs from the stored user id (another
		// user's list, or an own list opened with an empty uid while a user id is stored);
		// otherwise the list stays empty behind the progress dialog.
		String myUid = preferenceUtil.getString("user_id", "");
		if (NetWorks.isNetworkConnected(context) || !uid.equals(myUid)) {
			getNotesInfo();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// 重新获取数据，更新适配器
		if (Bimp.bmp != null && Bimp.bmp.size() > 0) {
			for (Bitmap bitmap : Bimp.bmp) {
				bitmap.recycle();
				bitmap = null;
			}
			Bimp.bmp.clear();
		}
		getNotesInfo();
	}

	/**
	 * 获取亲子时间的数据
	 */
	private void getNotesInfo() {
		RequestParams param = new RequestParams();
		String oauth_token = preferenceUtil.getString(context, "oauth_token",
				"");
		String oauth_token_secret = preferenceUtil.getString(context,
				"oauth_token_secret", "");
		// An empty or null uid means the viewer's own notes, so the stored user id is sent as
		// suid.
		if (uid == null || "".equals(uid)) {
			uid = preferenceUtil.getString("user_id", "");
		}
		param.put("oauth_token", oauth_token);
		param.put("oauth_token_secret", oauth_token_secret);
		param.put("suid", uid);

		RequstClient.get(new BaseApplication().getUri("/UserCenter/get_notes"),
				param, new LoadCacheResponseLoginouthandler(context,
						new LoadDatahandler() {

							@Override
							public void onStart() {
								super.onStart();
							}

							@Override
							public void onSuccess(String getResult) {
								super.onSuccess(getResult);
								// onload runs before parsing, so the progress dialog and refresh
								// header are cleared even if the response later fails to parse and
								// no handler message is sent.
								onload();
								String result = getResult.toString();
								parseOK(result);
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
	 * 获取更多信息
	 */
	private void getMoreNotesInfo() {
		RequestParams param = new RequestParams();
		String oauth_token = preferenceUtil.getString(context, "oauth_token",
				"");
		String oauth_token_secret = preferenceUtil.getString(context,
				"oauth_token_secret", "");
		param.put("oauth_token", oauth_token);
		param.put("oauth_token_secret", oauth_token_secret);
		// since_id tells the server where the previous page ended; suid keeps the page on the same
		// user as the first request.
		param.put("since_id", nextId);
		param.put("suid", uid);

		RequstClient
				.get(new BaseApplication().getUri("/UserCenter/get_notes"),
						param, new LoadCacheResponseLoginouthandler(context,
								new LoadDatahandler() {

									@Override
									public void onStart() {
										super.onStart();
									}

									@Override
									public void onSuccess(String getResult) {
										super.onSuccess(getResult);
										String result = getResult.toString();
										// Unlike the first-page request, onload is not called
										// here; the SUCCESS_MORE, MORE_FAIL or OTHER_CODE message
										// posted by parseData does it.
										parseData(result);
									}

									@Override
									public void onFailure(String error,
											String message) {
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
	 * 异步解析数据
	 * 
	 * @param result
	 *            json字符串
	 */
	private void parseOK(final String result) {
		// A full refresh replaces the list: it is emptied and refilled from noteList in the
		// SUCCESS case.
		// File reads and JSON parsing run off the main thread; results reach the views only
		// through handler messages.
		new Thread(new Runnable() {

			@Override
			public void run() {
				// preferenceUtil is reassigned here on the worker thread from
				// PreferenceUtil.getInstance, the same call findViewById makes.
				preferenceUtil = PreferenceUtil.getInstance(context);
				NoteList noteList = getNotesListByGson(result);
				PublishInfo pinfo;
				List<PhotoList> photoList;
				try {
					if (noteList != null) {
						// Only code "1" counts as success; any other code is passed to the handler
						// so the server's message can be shown.
						if ("1".equals(noteList.getCode())) {
							List<Data> data = noteList.getData();

							for (int i = 0; i < data.size(); i++) {
								// Entries with status "1" are rebuilt from files on the SD card
								// named after the entry id; for id "12" they are "12fb_json.txt"
								// in PHOTO_DIR_FB and "12img_json.txt" in PHOTO_DIR_FB_IMGINFO.
								if ("1".equals(data.get(i).getStatus())) {
									String fileName = data.get(i).getId()
											+ "fb_json.txt";
									String imgName = data.get(i).getId()
											+ "img_json.txt";
									String sd = SDcardRW.initSDcardRW()
											.readFile(
													new File(
															FileUtils.PHOTO_DIR_FB,
															fileName));
									String imgStr = SDcardRW
											.initSDcardRW()
											.readFile(
													new File(
															FileUtils.PHOTO_DIR_FB_IMGINFO,
															imgName));
									pinfo = getJson(sd);
									photoList = getImgJson(imgStr);
									if (pinfo != null) {
										String permit_type = pinfo
												.getPermit_type();
										String note_id = pinfo.getId();
										// The rebuilt entry starts with zero likes and comments;
										// its picture count is the number of local photos, so two
										// photos in the image file give pic_num "2".
										String like = "0";

										String commit_num = "0";

										int pic_num = 0;
										if (photoList != null) {
											pic_num = photoList.size();
										}
										String title = pinfo.getTitle();

										String desn = pinfo.getDesn();
										String cover = "";
										// The cover is the first local photo's path, or an empty
										// string when the image file is missing or holds no
										// photos.
										if (photoList != null && photoList.size() > 0)
											cover = photoList.get(0)
													.getLpicpath();
										// Scenic, id, notes_id and status come from the server
										// entry; title and description come from the local file,
										// and the new Data replaces the server entry at the same
										// index.
										Scenic s = data.get(i).getScenic();
										Data d = new Data();
										d.setLike_num(like);
										d.setComment_num(commit_num);
										d.setPic_num(pic_num + "");
										d.setScenic(s);
										d.setDesn(desn);
										d.setCover(cover);
										d.setId(data.get(i).getId());
										d.setNotes_id(data.get(i).getNotes_id());
										d.setPhotoList(photoList);
										d.setTitle(title);
										d.setStatus(data.get(i).getStatus());
										data.set(i, d);
									} else {
										// When the local file cannot be read as a PublishInfo, the
										// entry keeps its server data but gets status "3", which
										// onItemClick refuses to open.
										data.get(i).setStatus("3");
									}
								}
							}
							// The whole list, with any replaced entries, goes to the handler,
							// since views may only be touched on the main thread.
							handler.obtainMessage(SUCCESS, noteList).sendToTarget();
						} else {
							handler.obtainMessage(OTHER_CODE, noteList).sendToTarget();
						}
					} else {
						Log.e("TAG", "result is not parse");
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception during the rebuild still posts SUCCESS with the list as far as
					// it was processed, so the page is shown instead of left empty.
					handler.obtainMessage(SUCCESS, noteList).sendToTarget();
				}

			}

		}).start();
	}

	/**
	 * 异步解析数据
	 * 
	 * @param result
	 *            json字符串
	 */
	private void parseData(final String result) {
		new Thread(new Runnable() {

			@SuppressWarnings("unused")
			@Override
			public void run() {

				// Same local rebuild as parseOK, with three differences: photos already attached
				// to a note are dropped, the picture count adds the server's count, and a cover
				// set on the server wins over the local one.
				NoteList noteList = getNotesListByGson(result);
				PublishInfo pinfo;
				List<PhotoList> photoList;
				if (noteList != null) {
					if ("1".equals(noteList.getCode())) {
						List<Data> data = noteList.getData();

						for (int i = 0; i < data.size(); i++) {
							if ("1".equals(data.get(i).getStatus())) {
								String fileName = data.get(i).getId()
										+ "fb_json.txt";
								String imgName = data.get(i).getId()
										+ "img_json.txt";

								try {
									String sd = SDcardRW.initSDcardRW()
											.readFile(
													new File(
															FileUtils.PHOTO_DIR_FB,
															fileName));
									String imgStr = SDcardRW
											.initSDcardRW()
											.readFile(
													new File(
															FileUtils.PHOTO_DIR_FB_IMGINFO,
															imgName));

									pinfo = getJson(sd);
									photoList = getImgJson(imgStr);

									if (pinfo != null) {
										String permit_type = pinfo
												.getPermit_type();
										permit_type = data.get(i)
												.getPermit_type();
										String note_id = pinfo.getId();
										String like = "0";

										String commit_num = "0";
										if (photoList == null)
											photoList = new ArrayList<PhotoList>();
										int pic_num = photoList.size();

										// A photo with a non-empty note_id is removed; j is
										// decremented after remove so the element that moved into
										// slot j is checked too. With three photos where only the
										// second has a note_id, pic_num goes from 3 to 2 and the
										// third photo is checked at index 1.
										for (int j = 0; j < photoList.size(); j++) {
											if (photoList.get(j).getNote_id() != null
													&& !""
															.equals(photoList
																	.get(j)
																	.getNote_id())) {
												Log.d("TAG", " j  :" + j);

												pic_num--;
												photoList.remove(j);
												j--;
											}
										}
										String title = pinfo.getTitle();

										String desn = pinfo.getDesn();
										String cover = "";
										if (photoList.size() > 0)
											cover = photoList.get(0)
													.getLpicpath();
										// 是否本地修改
										if (data.get(i).getCover() != null
												&& !"".equals(data.get(i)
														.getCover())) {
											// A non-empty server cover replaces the local first
											// photo, turned into a full address by getImageUri.
											cover = new BaseApplication()
													.getImageUri(data.get(i)
															.getCover());
										}
										Scenic s = data.get(i).getScenic();
										Data d = new Data();
										d.setLike_num(like);
										d.setComment_num(commit_num);
										int pictureNum = preferenceUtil.getInt(
												"picture_num", 0);
										// The server's picture count is stored under "picture_num"
										// for each rebuilt entry, so after the loop it holds the
										// value of the last one.
										preferenceUtil
												.saveInt(
														"picture_num",
														Integer.parseInt(data
																.get(i)
																.getPic_num()));
										// Shown count is the server count plus the remaining local
										// photos: server "4" with two local photos gives "6"; a
										// non-numeric server count throws and the entry is left
										// unchanged.
										d.setPic_num((Integer.parseInt(data
												.get(i).getPic_num()) + pic_num)
												+ "");
										d.setScenic(s);
										d.setDesn(desn);
										d.setCover(cover);
										d.setId(data.get(i).getId());
										d.setNotes_id(data.get(i).getNotes_id());
										d.setPhotoList(photoList);
										d.setTitle(title);
										d.setPermit_type(permit_type);
										d.setStatus(data.get(i).getStatus());
										data.set(i, d);
									} else {
										data.get(i).setStatus("3");
									}
								} catch (Exception e) {

									// Failures are caught per entry, so one bad entry keeps its
									// server data and the rest of the page is still processed.
									e.printStackTrace();
								}
							}
						}
						handler.obtainMessage(SUCCESS_MORE, noteList).sendToTarget();
					} else {
						handler.obtainMessage(OTHER_CODE, noteList).sendToTarget();
					}
				} else {
					Log.e("TAG", "result is not parse");
					// Unlike parseOK, an unreadable response still sends a message, because the
					// load-more footer is only stopped by onload in the handler.
					handler.sendEmptyMessage(MORE_FAIL);
				}

			}

		}).start();
	}

	/**
	 * 解析gson
	 * 
	 * @param result
	 *            json字符串
	 * @return
	 */
	private NoteList getNotesListByGson(String result) {
		NoteList noteList = null;

		Gson gson = new Gson();
		try {
			// Gson parse failures are caught, so callers get null for malformed JSON and must
			// check for it.
			noteList = gson.fromJson(result, NoteList.class);
		} catch (Exception e) {
			Log.e("TAG", "result is not parse");
		}
		return noteList;
	}

	public void stop(View v) {
	}

	// Runs on the main thread; the worker threads in parseOK and parseData only post messages here
	// and never touch views.
	private Handler handler = new Handler() {
		@Override
		@SuppressLint("SimpleDateFormat")
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case SUCCESS:
				noteList = (NoteList) msg.obj;
				// A first page replaces listData's contents rather than the list object, because
				// the adapter and later pages keep using the same list.
				if (noteList != null || listData != null) {
					listData.clear();
					listData.addAll(noteList.getData());
					if (listData != null && listData.size() > 0) {
						// The adapter is removed and a new one attached so the list is rebuilt
						// from the new data and scrolls back to the top.
						listView.setAdapter(null);
						listView.setHasNext(noteList.isHas_next());
						adapter = new ParentChildAdapter(listData, context,
								listView);
						listView.setAdapter(adapter);
						image_default.setVisibility(View.GONE);
						onload();
					} else {
						// An empty first page shows the placeholder image instead of the list
						// rows.
						if (adapter != null)
							adapter.notifyDataSetChanged();
						image_default.setVisibility(View.VISIBLE);
						onload();
					}
				}
				break;
			case SUCCESS_MORE:
				noteList = (NoteList) msg.obj;
				if (noteList != null) {
					listView.setHasNext(noteList.isHas_next());
					moreListData = noteList.getData();
					// A page is appended only when it is non-empty and not already all present
					// (checked with containsAll on Data); otherwise the user is told there is no
					// more.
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
			case MORE_FAIL:
				onload();
				break;
			case FAIL:
				// Requests the first page again.
				getNotesInfo();
				break;
			case OTHER_CODE:
				noteList = (NoteList) msg.obj;
				if (noteList != null) {
					showShortToast("" + noteList.getMessage());
				}
				onload();
				break;
			case NOW_DATA:
				Data data = (Data) msg.obj;
				if (listData != null) {
					// A pushed entry is inserted at index 0 unless listData already contains it,
					// so the newest note appears first without duplicates.
					if (!listData.contains(data)) {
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
	};

	@Override
	protected void findViewById() {
		listData = new ArrayList<Data>();
		listData = new ArrayList<Data>();
		if (context != null) {
			// Created here because initView and getNotesInfo read the token and user id from it
			// right after this method.
			preferenceUtil = PreferenceUtil.getInstance(context);
		}
		image_default = (ImageView) findViewById(R.id.image_default);

		ImageDownLoader.showDrawableImage("drawable://2130837545",
				image_default, context);

		Intent intent = getIntent();
		Bundle bun = intent.getExtras();
		if (bun != null) {
			// The "uid" extra chooses whose notes are shown; without extras uid stays the empty
			// string it was initialised with.
			uid = bun.getString("uid");
		}
		listData = new ArrayList<Data>();
		leftButton = (Button) findViewById(R.id.tv_cancel_navigation);
		leftButton.setText(R.string.parent_child_time); // 设置标题
		leftButton.setOnClickListener(this);
		rightButton = (Button) findViewById(R.id.registerbut_navigation);
		rightButton.setVisibility(View.VISIBLE);

		rightButton.setText(R.string.publish_title_string);
		listView = (XListView) findViewById(R.id.choice_xListView);
		listView.setHasNext(false);
		listView.setPullLoadEnable(true);
		// 底部跳转
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(this);
		rightButton.setOnClickListener(this);

		// The long-press menu is registered only for the viewer's own list, so other users' notes
		// cannot be edited or deleted from here.
		if (uid.equals("")) {
			// 注册listView的ContextMenu
			registerForContextMenu(listView);
		}
		try {
			// The progress dialog shown here is closed by the first call to onload.
			dialog = MyDialog.showProgressBarDialog(context);
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// The list's first row is its header, so the data index is the row position minus one, as
		// in onItemClick.
		position = info.position - 1;
		menu.setHeaderTitle("操作");
		// Only status "2" entries can be edited, and a cover can only be chosen when they have
		// more than one photo.
		if ("2".equals(listData.get(position).getStatus())) {
			menu.add(0, ITEM1, 0, "修改玩记");
			if (listData.get(position).getPhotoList() != null
					&& listData.get(position).getPhotoList().size() > 1) {
				menu.add(0, ITEM2, 0, "设置封面");
			}
		}
		// Delete and cancel are offered for every entry.
		menu.add(0, ITEM3, 0, "删除玩记");
		menu.add(0, ITEM4, 0, "取消");
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case ITEM1:// 修改
			if ("1".equals(listData.get(position).getStatus())) {
				showShortToast(R.string.notes_nonono);
			} else {
				if (listData.get(position) != null) {
					Bundle bun = new Bundle();
					bun.putSerializable("cover_data", listData.get(position));
					openActivity(UpdateNotesActivity.class, bun);
					transitionLeft();
				} else {
					showShortToast("数据错误，该玩记不能修改!!");
				}
			}
			break;
		case ITEM2:// 设置默认封面
			// Opens the cover picker with the entry's photos; the Vonote supplies the id sent to
			// the server.
			if (listData != null && listData.size() > 0) {
				List<PhotoList> nodelist = listData.get(position)
						.getPhotoList();

				showDialog(nodelist, listData.get(position).getVonote(),
						listData.get(position), position, listData);
			}
			break;
		case ITEM3:// 删除
			MyDialog.createConfirmDialog(context,
					getResources().getString(R.string.app_name), "您真的要删除这篇玩记吗？",
					getResources().getString(R.string.ok), getResources()
							.getString(R.string.cancel),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							try {
								// Deletes on confirm; position is read when the button is pressed,
								// and any exception here is swallowed.
								deleteCommentByNet(
										listData.get(position).getId(),
										position);
							} catch (Exception e) {
							}
						}
					}, null, 0);
			break;
		case ITEM4:// 取消

			break;
		default:
			break;
		}
		// Returning true marks every context item as handled, including cancel.
		return true;
	}

	/**
	 * 删除玩记
	 */
	private void deleteCommentByNet(String id, final int position) {

		PreferenceUtil preferenceUtil = PreferenceUtil.getInstance(context);
		String oauth_token = preferenceUtil.getString("oauth_token", "");
		String oauth_token_secret = preferenceUtil.getString(
				"oauth_token_secret", "");
		RequestParams param = new RequestParams();
		param.put("oauth_token", oauth_token);
		param.put("oauth_token_secret", oauth_token_secret);
		param.put("notes_id", id);

		RequstClient.get(new BaseApplication().getUri("/Publish/del_notes"),
				param, new LoadCacheResponseLoginouthandler(context,
						new LoadDatahandler() {

							@Override
							public void onStart() {
								super.onStart();
							}

							@Override
							public void onSuccess(String getResult) {
								super.onSuccess(getResult);
								try {
									JSONObject jsonObject = new JSONObject(
											getResult);
									String code = jsonObject.getString("code");
									String message = jsonObject
											.getString("message");
									// Code "1" removes the row locally without reloading; "4004"
									// sends the user to the login screen; any other code shows the
									// server message.
									if ("1".equals(code)) {

										// Removes the row at the index captured when the request
										// started, so the list must not have been reordered in
										// between.
										listData.remove(position);
										adapter.setListData(listData);

										adapter.notifyDataSetChanged();
									} else if ("4004".equals(code)) {
										// 登录
										openActivity(loginActivity.class);
										transitionLeft();
									} else {
										showShortToast("" + message);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}

							}

							@Override
							public void onFailure(String error, String message) {
								super.onFailure(error, message);
								showShortToast(R.string.network_not_well);
							}

							@Override
							public void onFinish() {
								super.onFinish();
							}

						}));

	}

	private void onload() {
		// dialog is set to null after dismissing, so only the first load of the screen closes it
		// and later calls skip this step.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}
		listView.stopLoadMore();
		listView.stopRefresh();
		// Both the refresh header and the load-more footer are stopped, since onload ends either
		// kind of load, and the header shows the time of this load as HH:mm.
		listView.setRefreshTime(new SimpleDateFormat("HH:mm")
				.format(new Date()));
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		try {
			// The clicked row is shifted by one for the header row; a click on the header gives
			// index -1, whose exception is caught and ignored, and entries with status "3" are not
			// opened.
			if (listData != null && listData.size() > 0
					&& !"3".equals(listData.get(arg2 - 1).getStatus())) {
				Data data = listData.get(arg2 - 1);
				String id = data.getNotes_id();
				Bundle bun = new Bundle();
				// The detail screen receives the note id under "since_id", together with the
				// index, status and local photo list.
				bun.putString("since_id", id);
				bun.putInt("position", arg2 - 1);
				bun.putString("status", data.getStatus());
				bun.putSerializable("notes_list",
						(Serializable) data.getPhotoList());
				openActivity(DetailsActivity.class, bun);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public int getStatusBarHeight() {
		int result = 0;
		// Looks up the platform's status bar height; it returns 0 when the resource is not found.
		int resourceId = getResources().getIdentifier("status_bar_height",
				"dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.tv_cancel_navigation:
			finish();
			this.transitionRight();
			break;
		case R.id.registerbut_navigation:
			openActivity(ShowImageActivity.class);
			transitionLeft();
			break;
		default:
			break;
		}

	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back finishes the screen with the same right-hand transition as the left navigation
		// button, then lets the default handling run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			this.transitionRight();
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * 解析json
	 * 
	 * @param json
	 * @return
	 */
	private PublishInfo getJson(String json) {
		PublishInfo info = null;
		try {
			Gson gson = new Gson();
			// Returns null when the text cannot be parsed as a PublishInfo, which callers treat as
			// a missing local file.
			info = gson.fromJson(json, PublishInfo.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;

	}

	/**
	 * 解析图片信息json
	 * 
	 * @param jsonStr
	 * @return
	 */
	private List<PhotoList> getImgJson(String jsonStr) {
		List<PhotoList> info = null;
		try {
			// A TypeToken is needed because a plain List.class would lose the PhotoList element
			// type to erasure.
			Type listType = new TypeToken<List<PhotoList>>() {
			}.getType();
			Gson gson = new Gson();
			info = gson.fromJson(jsonStr, listType);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}

	@Override
	public void onRefresh() {
		getNotesInfo();
	}

	@Override
	public void onLoadMore() {
		// More is fetched only when the last response said there is a next page and rows exist;
		// otherwise onload just stops the footer.
		if (noteList.isHas_next() && listData != null && listData.size() > 0) {
			nextId = listData.get(listData.size() - 1).getId();
			getMoreNotesInfo();
		} else {
			onload();
		}

	}

	/**
	 * 选择封面dialog
	 */
	private void showDialog(List<PhotoList> photolist, Vonote notes, Data d,
			int position1, List<Data> listData1) {

		// Each photo is copied into a NodeList holding only its id and path, the type FaceAdapter
		// displays.
		List<NodeList> nodelists = new ArrayList<NodeList>();
		for (PhotoList photos : photolist) {
			NodeList n = new NodeList();
			n.setId(photos.getId());
			n.setLpicpath(photos.getLpicpath());
			nodelists.add(n);
		}
		View view = getLayoutInflater().inflate(R.layout.dialogface_layout,
				null);
		GridView grid = (GridView) view.findViewById(R.id.gridView_face);
		FaceAdapter faceAdapter = new FaceAdapter(nodelists, getLayoutInflater());

		grid.setAdapter(faceAdapter);
		faceDialog = MyDialog.initDialog(context,
				getString(R.string.select_face_img), view);
		faceDialog.show();
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The grid position indexes nodelists directly, since the grid has no header row.
				setFace(notes.getId(), nodelists.get(arg2).getId(), nodelists
						.get(arg2).getLpicpath(), d, position1, listData1);
			}
		});
	}

	/**
	 * 设置封面
	 */
	private void setFace(String id, String pic_id, final String picPath,
			final Data d, final int position1, final List<Data> listData1) {
		String oauth_token = preferenceUtil.getString("oauth_token", "");
		String oauth_token_secret = preferenceUtil.getString(
				"oauth_token_secret", "");
		RequestParams param = new RequestParams();
		param.put("oauth_token", oauth_token);
		param.put("oauth_token_secret", oauth_token_secret);
		param.put("id", id);
		param.put("pic_id", pic_id);

		// Sends the note id and the chosen picture id; on success only the local entry's cover is
		// changed and the adapter refreshed, without reloading the list.
		RequstClient.get(
				new BaseApplication().getUri("Publish/update_cover"), param,
				new LoadCacheResponseLoginouthandler(context,
						new LoadDatahandler() {

							@Override
							public void onStart() {
								super.onStart();
							}

							@Override
							public void onSuccess(String data) {
								super.onSuccess(data);
								if (data != null) {
									try {
										JSONObject jo = new JSONObject(data);
										int code = jo.getInt("code");
										String message = jo
												.getString("message");
										// The server message is shown whether or not the code is
										// 1, so a failure is reported the same way as success.
										if (code == 1) {
											listData1.get(position1)
													.setCover(picPath);

											adapter.setListData(listData1);
											adapter.notifyDataSetChanged();

										}
										showShortToast(message + "");
									} catch (JSONException e) {
										e.printStackTrace();
									}

								}
								// The dialog is dismissed in success, failure and finish; each
								// dismissal sets faceDialog to null, so a later check skips it.
								if (faceDialog != null && faceDialog.isShowing()) {
									faceDialog.dismiss();
									faceDialog = null;
								}
							}

							@Override
							public void onFailure(String error, String message) {
								super.onFailure(error, message);
								showShortToast(R.string.network_not_well);
								if (faceDialog != null && faceDialog.isShowing()) {
									faceDialog.dismiss();
									faceDialog = null;
								}
							}

							@Override
							public void onFinish() {
								super.onFinish();
								if (faceDialog != null && faceDialog.isShowing()) {
									faceDialog.dismiss();
									faceDialog = null;
								}
							}

						}));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pending messages from the parse threads are dropped so none reaches the views after the
		// screen is gone.
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
	}

}
