/*
 * Uploads the photos of pending notes in the background, one HTTP request per photo.
 * onStartCommand reads the pending note ids from SQLite and, if none remain, deletes the work
 * folders. onHandleIntent then runs on the worker thread: for each note it reads a JSON photo list
 * from storage, re-encodes each photo that has no node id yet as a JPEG, and passes it to
 * uploadFile. uploadFile parses the server reply, writes the returned node id back into the JSON
 * and posts messages to a main-thread handler, which deletes a note's files and database row or
 * stops polling. The fields notes_id, pList, returnInfo and the two token strings are shared
 * between these methods across calls.
 */
package com.example.qebb.publish.service;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.example.qebb.base.BaseApplication;
import com.example.qebb.bean.ReturnInfo;
import com.example.qebb.choiceness.bean.PhotoList;
import com.example.qebb.net.ParseByGson;
import com.example.qebb.publish.tools.PollingUtils;
import com.example.qebb.tools.FileUtils;
import com.example.qebb.tools.ImageDownLoader;
import com.example.qebb.tools.MySQLiteOpenHelper;
import com.example.qebb.tools.NetWorks;
import com.example.qebb.tools.PreferenceUtil;
import com.example.qebb.tools.SDcardRW;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class UpLoadingIntentService extends IntentService {
	/**
	 * Id of the note in the current loop pass; pList holds that note's photos, and uploadFile
	 * changes and rewrites that list.
	 */
	private String notes_id;
	private Context context;
	private ReturnInfo returnInfo;
	private List<String> strList;
	private List<PhotoList> pList;
	private final int TAG = 1;
	private final int CASE = 2;
	private boolean isUp;
	private String oauth_token, oauth_token_secret;
	private PreferenceUtil preferenceUtil;
	private MySQLiteOpenHelper mySQLiteOpenHelper;
	/**
	 * Runs on the main thread; CASE (all photos of a note sent) and 2017 carry the note's id.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case CASE:
				// stopSys runs here on the main thread, so its file deletions and database delete
				// happen off the worker thread.
				stopSys((String) msg.obj);
				break;
			case 2017:
				stopSys((String) msg.obj);
				break;
			case 2018: // token失效停止服务
				// Reply code 4004 ends up here; only polling is stopped, and the note's files and
				// database row are kept.
				PollingUtils.stopPollingService(context,
						UpLoadingIntentService.class, "com.bbqn.intentservice");
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Deletes one note's re-encoded image folder, its image JSON, its info JSON and its database
	 * row. The helper is created on demand because this can run before onStart has set it.
	 */
	private void stopSys(String notes_id) {
		FileUtils.deleteDir(FileUtils.PHOTO_DIR + "/" + notes_id + "images/");
		FileUtils.deleteDir(FileUtils.PHOTO_DIR + "/fb_imginfo/" + notes_id
				+ "img_json.txt");
		FileUtils.deleteDir(FileUtils.PHOTO_DIR + "/info_fb/" + notes_id
				+ "fb_json.txt");
		if (mySQLiteOpenHelper == null) {
			mySQLiteOpenHelper = new MySQLiteOpenHelper(context);
		}
		mySQLiteOpenHelper.deleteNotes(notes_id);
	}

	public UpLoadingIntentService() {
		super("UpLoadingIntentService");
	}

	@Override
	public IBinder onBind(Intent intent) {

		return super.onBind(intent);
	}

	@Override
	public void onCreate() {

		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		Log.d("TAG", "onStart");
		context = this;
		mySQLiteOpenHelper = new MySQLiteOpenHelper(context);
		super.onStart(intent, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d("TAG", "onStartCommand");
		// Set before the super call, because super.onStartCommand queues the intent, and
		// onHandleIntent uses context and the helper.
		context = this;
		if (mySQLiteOpenHelper == null) {
			mySQLiteOpenHelper = new MySQLiteOpenHelper(context);
		}
		strList = mySQLiteOpenHelper.selectNotes();
		// With pending notes nothing is done here. With none, the work folders are deleted and
		// polling is stopped, but the intent is still queued below and onHandleIntent then loops
		// over an empty list.
		if (strList.size() > 0) {

		} else {
			FileUtils.deleteDir(FileUtils.PHOTO_DIR_FB_IMG.getAbsolutePath());
			FileUtils.deleteDir(FileUtils.PHOTO_DIR + "/fb_imginfo");
			FileUtils.deleteDir(FileUtils.PHOTO_DIR + "/info_fb");
			PollingUtils.stopPollingService(context,
					UpLoadingIntentService.class, "com.bbqn.intentservice");
		}

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void setIntentRedelivery(boolean enabled) {
		super.setIntentRedelivery(enabled);
		Log.d("TAG", "setIntentRedelivery");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Log.d("TAG", "onHandleIntent");
		// Read again on the worker thread, so notes added or removed since onStartCommand are
		// seen.
		strList = mySQLiteOpenHelper.selectNotes();
		// With a null intent, isUp and both tokens keep the values set by an earlier intent,
		// because they are fields.
		if (intent != null) { // 服务一旦停止，无法在获取intent中内容，所有进行非空判断
			Bundle bundle = intent.getExtras();
			isUp = bundle.getBoolean("isUp"); // 是否上传标志， 直接在目录结构中直接遍历查看id号，

			oauth_token = bundle.getString("oauth_token");
			oauth_token_secret = bundle.getString("oauth_token_secret");
		}
		preferenceUtil = PreferenceUtil.getInstance(getApplicationContext());
		if (NetWorks.isWifiConnected(context)) {
			// Sets the stored isfabu value to 0 before this pass.
			preferenceUtil.saveInt("isfabu", 0);
			// Over Wi-Fi each pending note is sent, whatever isUp holds.
			for (int j = 0; j < strList.size(); j++) {
				notes_id = strList.get(j);
				// 从文件里取出数据
				File f = new File(FileUtils.PHOTO_DIR_FB_IMGINFO, "/"
						+ notes_id + "img_json.txt");
				String img_info;
				// Reset for each note, so a failed read leaves null and sends the note to cleanup
				// instead of reusing the previous note's list.
				pList = null;
				try {
					img_info = SDcardRW.initSDcardRW().readFile(f);
					pList = getSDCardInfoByGson(img_info);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				// An unreadable or unparseable JSON file leaves pList null, and the note goes to
				// the else branch, where it is deleted.
				if (!"".equals(notes_id) && pList != null) { // 文件存在

					for (int i = 0; i < pList.size(); i++) {
						// A photo that already has a node id was sent on an earlier run and is
						// skipped; a null or empty id means it still has to be sent.
						if (!"".equals(pList.get(i).getNote_id())
								&& pList.get(i).getNote_id() != null) {
							Log.e("TAG", "notesid == null");
						} else {
							// 发贴操作
							try {
								String path = pList.get(i).getLpicpath();
								// Wraps the local path as a file URI for ImageLoader, whose
								// synchronous load decodes it on this worker thread. If it returns
								// null, compress throws, and the catch below skips only that
								// photo.
								String imageUrl = ImageDownloader.Scheme.FILE.wrap(path);
								Bitmap bm = ImageLoader.getInstance()
										.loadImageSync(imageUrl,
												ImageDownLoader.getImageloader());
								// 将bitmap转换成File
								ByteArrayOutputStream baos = new ByteArrayOutputStream();
								// The decoded image is re-encoded as JPEG at quality 80 into the
								// note's own images folder, which stopSys later deletes.
								bm.compress(Bitmap.CompressFormat.JPEG, 80,
										baos);
								byte[] bt = baos.toByteArray();
								File imgFile = getFileFromBytes(
										bt,
										FileUtils.PHOTO_DIR + "/" + notes_id
												+ "images/");
								// Example: with 3 photos, indices 0 and 1 send is_last=1 and sorts
								// 1 and 2, and index 2 sends is_last=2 and sorts 3.
								String is_last = "";
								// 最后一张照片标志
								if (i == this.pList.size() - 1) {
									is_last = "2";
								} else {
									is_last = "1";
								}
								// utf编码
								String notes_id_utf8 = URLEncoder.encode(""
										+ notes_id, "UTF-8");
								String imageDesc = URLEncoder.encode(""
										+ pList.get(i).getDesn(), "UTF-8");
								String is_cover = "";

								// Tokens missing from the intent are read from preferences, with
								// empty text as the default. Once set, they stay in the fields for
								// later intents.
								if (oauth_token == null
										|| "".equals(oauth_token)) {
									oauth_token = preferenceUtil.getString(
											"oauth_token", "");
									oauth_token_secret = preferenceUtil
											.getString("oauth_token_secret",
													"");
									;
								}
								StringBuilder sb = new StringBuilder(
										new BaseApplication()
												.getUri("/Publish/add_node"));
								sb.append("oauth_token=" + oauth_token)
										.append("&oauth_token_secret="
												+ oauth_token_secret)
										.append("&notes_id=" + notes_id_utf8)
										.append("&ctype=1")
										.append("&sorts=" + (i + 1))
										.append("&desn=" + imageDesc)
										.append("&is_last=" + is_last)
										.append("&is_cover=" + is_cover);
								// Runs to completion before the next photo, so a node id stored by
								// this call is in pList and the JSON before the loop goes on.
								uploadFile(imgFile, sb.toString(), i, pList,
										notes_id);
							} catch (Exception e) {

								e.printStackTrace();
							}
						}
					}
				} else {
					Log.e("TAG", "pList == nullnotes_id  :" + notes_id); // 请检查图片是否有问题
					// deleteNotes runs here and again inside stopSys; the second delete has the
					// same effect.
					mySQLiteOpenHelper.deleteNotes(notes_id);
					PollingUtils.stopPollingService(context,
							UpLoadingIntentService.class, "com.bbqn.intentservice");
					stopSys(notes_id);
				}
			}
		} else {

			// Without Wi-Fi, photos are sent only when the intent set isUp.
			if (isUp) {
				preferenceUtil.saveInt("isfabu", 0);
				for (int j = 0; j < strList.size(); j++) {
					notes_id = strList.get(j);
					// 从文件里取出数据
					File f = new File(FileUtils.PHOTO_DIR_FB_IMGINFO, "/"
							+ notes_id + "img_json.txt");
					String img_info;
					pList = null;
					try {
						img_info = SDcardRW.initSDcardRW().readFile(f);
						pList = getSDCardInfoByGson(img_info);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (!"".equals(notes_id) && pList != null) { // 文件存在

						for (int i = 0; i < pList.size(); i++) {
							// Unlike the Wi-Fi branch, only an empty node id is sent here; a null
							// one is skipped.
							if ("".equals(pList.get(i).getNote_id())) {
								// 发贴操作
								try {
									String path = pList.get(i).getLpicpath();
									String imageUrl = ImageDownloader.Scheme.FILE.wrap(path);
									Bitmap bm = ImageLoader.getInstance()
											.loadImageSync(imageUrl,
													ImageDownLoader.getImageloader());
									// 将bitmap转换成File
									ByteArrayOutputStream baos = new ByteArrayOutputStream();
									bm.compress(Bitmap.CompressFormat.JPEG, 80,
											baos);
									byte[] bt = baos.toByteArray();
									File imgFile = getFileFromBytes(
											bt,
											FileUtils.PHOTO_DIR + "/" + notes_id
													+ "images/");
									String is_last = "";
									// 最后一张照片标志
									if (i == this.pList.size() - 1) {
										is_last = "2";
									} else {
										is_last = "1";
									}
									// utf编码
									String notes_id_utf8 = URLEncoder.encode(
											notes_id, "UTF-8");
									String imageDesc = URLEncoder.encode(pList
											.get(i).getDesn(), "UTF-8");
									String is_cover = "";

									if (oauth_token == null
											|| "".equals(oauth_token)) {
										oauth_token = preferenceUtil.getString(
												"oauth_token", "");
										oauth_token_secret = preferenceUtil
												.getString(
														"oauth_token_secret",
														"");
										;
									}
									StringBuilder sb = new StringBuilder(
											new BaseApplication()
													.getUri("/Publish/add_node"));
									sb.append("oauth_token=" + oauth_token)
											.append("&oauth_token_secret="
													+ oauth_token_secret)
											.append("&notes_id="
													+ notes_id_utf8)
											.append("&ctype=1")
											.append("&sorts=" + (i + 1))
											.append("&desn=" + imageDesc)
											.append("&is_last=" + is_last)
											.append("&is_cover=" + is_cover);
									uploadFile(imgFile, sb.toString(), i, pList,
											notes_id);
								} catch (Exception e) {

									e.printStackTrace();
								}
							}
						}
					} else {
						mySQLiteOpenHelper.deleteNotes(notes_id);
						PollingUtils.stopPollingService(context,
								UpLoadingIntentService.class,
								"com.bbqn.intentservice");
						stopSys(notes_id);
					}
				}
			}
		}

	}

	// 从文件中取出list信息
	private List<PhotoList> getSDCardInfoByGson(String jsonStr) {
		List<PhotoList> photoList = null;
		try {
			// The TypeToken keeps the element type that erasure would otherwise drop, so Gson
			// builds PhotoList objects and not maps.
			Type listType = new TypeToken<List<PhotoList>>() {
			}.getType();
			Gson gson = new Gson();
			photoList = gson.fromJson(jsonStr, listType);
		} catch (Exception e) {
		}
		// Null when parsing throws, so callers treat null as an unreadable note.
		return photoList;
	}

	/**
	 * Writes the list in the same JSON form that getSDCardInfoByGson reads, so a rewritten file
	 * can be read again.
	 */
	private String getJson(List<PhotoList> info) {
		Gson gson = new Gson();
		return gson.toJson(info);
	}

	private void uploadFile(File file, String actionUrl, int i,
			List<PhotoList> pList, String notes_id) {
		// Builds a one-part multipart body by hand: opening boundary, part headers, blank line,
		// raw file bytes, CRLF, then closing boundary.
		String end = "\r\n";
		String twoHyphens = "--";
		String boundary = "*****";
		HttpURLConnection con = null;
		DataOutputStream ds = null;
		FileInputStream fStream = null;
		InputStream is = null;
		try {
			URL url = new URL(actionUrl);
			con = (HttpURLConnection) url.openConnection();
			/* 允许Input、Output，不使用Cache */
			con.setDoInput(true);
			con.setDoOutput(true);
			con.setUseCaches(false);
			/* 设置传送的method=GET */
			con.setRequestMethod("GET");
			/* 设置Headers */
			con.setRequestProperty("Connection", "Keep-Alive");
			con.setRequestProperty("Charset", "UTF-8");
			con.setRequestProperty("Content-Type", "multipart/form-data"
					+ ";boundary=" + boundary);
			/* 设置DataOutputStream */
			ds = new DataOutputStream(con.getOutputStream());
			ds.writeBytes(twoHyphens + boundary + end);
			// The form field is named file1 and the file name is always toto.jpg; the real path is
			// not sent.
			ds.writeBytes("Content-Disposition: form-data; "
					+ "name=\"file1\";filename=\"" + "toto.jpg" + "\"" + end);
			ds.writeBytes(end);

			/* 取得文件的FileInputStream */
			fStream = new FileInputStream(file);
			/* 设置每次写入1024bytes */
			int bufferSize = 1024;
			byte[] buffer = new byte[bufferSize];

			int length = -1;
			/* 从文件读取数据到缓冲区 */
			while ((length = fStream.read(buffer)) != -1) {
				/* 将资料写入DataOutputStream中 */
				ds.write(buffer, 0, length);
			}

			ds.writeBytes(end);
			// The closing boundary carries two extra hyphens, which marks the end of the multipart
			// body.
			ds.writeBytes(twoHyphens + boundary + twoHyphens + end);
			/* close streams */
			fStream.close();
			ds.flush();
			is = con.getInputStream();
			int ch;
			StringBuffer b = new StringBuffer();
			ByteArrayOutputStream replyBytes = new ByteArrayOutputStream();
			// Reads the whole reply one byte at a time, then decodes it as UTF-8 once, so
			// multi-byte characters are not split.
			while ((ch = is.read()) != -1) {
				replyBytes.write(ch);
			}
			b.append(new String(replyBytes.toByteArray(), "UTF-8"));
			ParseByGson parseByGson = ParseByGson.initParseByGson();
			returnInfo = parseByGson.getInfoByGson(b.toString(), context);
			// A reply that cannot be parsed stops polling and deletes the note.
			if (returnInfo == null) {
				PollingUtils.stopPollingService(context,
						UpLoadingIntentService.class, "com.bbqn.intentservice");
				stopSys(notes_id);
			} else {
				Log.e("TAG", "" + returnInfo.getMessage());
				// Code 1 stores the returned node id and rewrites the JSON, so a later run skips
				// this photo; the note is cleaned up once every photo has its node id.
				if ("1".equals(returnInfo.getCode())) {
					Log.e("TAG", "成功：" + "success:  " + returnInfo.getMessage());
					pList.get(i).setNote_id(returnInfo.getNode_id());
					String json = getJson(pList);
					SDcardRW.initSDcardRW().writeFile(
							json,
							FileUtils.PHOTO_DIR_FB_IMGINFO,
							"/" + notes_id + "img_json.txt");
					// A photo counts as sent only if it has a non-empty node id, so the note is
					// deleted only after the last missing id arrives.
					boolean allSent = true;
					for (PhotoList photo : pList) {
						if (photo.getNote_id() == null || "".equals(photo.getNote_id())) {
							allSent = false;
						}
					}
					if (allSent) {
						mHandler.sendMessage(mHandler.obtainMessage(CASE, notes_id));
					}
				} else if ("4004".equals(returnInfo.getCode())) {
					// 链接过期
					Message msg = mHandler.obtainMessage(2018,
							returnInfo.getMessage());
					mHandler.sendMessage(msg);
				} else {
					// Any other code deletes the note through the handler, including photos not
					// yet sent.
					Message msg = mHandler.obtainMessage(2017, notes_id);
					mHandler.sendMessage(msg);

				}
			}
			ds.close();

		} catch (Exception e) {
			Log.e("TAG", "" + e.getMessage());
		} finally {
			// Runs on success and failure, so whatever was opened gets closed; closeQuietly skips
			// null streams.
			closeQuietly(fStream);
			closeQuietly(ds);
			closeQuietly(is);
			if (con != null) {
				con.disconnect();
			}
		}
	}

	/**
	 * Close errors are printed and dropped, so cleanup never throws.
	 */
	private void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Names the file IMG_ followed by the date and time to the second, in the given folder, which
	 * is created if missing. Two calls in the same second return the same file, and the second
	 * write replaces the first.
	 */
	@SuppressLint("SimpleDateFormat")
	public static File getFileFromBytes(byte[] b, String outputFile) {
		File ret = null;
		BufferedOutputStream stream = null;
		try {
			Date date = new Date(System.currentTimeMillis());
			SimpleDateFormat dateFormat = new SimpleDateFormat(
					"'IMG'_yyyyMMdd_HHmmss");
			File file = new File(outputFile);
			if (!file.exists()) {
				file.mkdirs();
			}
			ret = new File(file, dateFormat.format(date) + ".jpg");
			if (!ret.exists()) {
				ret.createNewFile();
			}
			FileOutputStream fstream = new FileOutputStream(ret);
			stream = new BufferedOutputStream(fstream);
			stream.write(b);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Null only if something failed before the file object was made; a failed write still
		// returns the file.
		return ret;
	}

	@Override
	public void onDestroy() {
		Log.d("TAG", "onDestroy");
		// If no note is pending when the service ends, both JSON folders are deleted; the
		// re-encoded image folders are left in place.
		strList = mySQLiteOpenHelper.selectNotes();
		if (strList.size() == 0) {
			FileUtils.deleteDir(FileUtils.PHOTO_DIR + "/fb_imginfo");
			FileUtils.deleteDir(FileUtils.PHOTO_DIR + "/info_fb");
		}
		super.onDestroy();
	}


}
