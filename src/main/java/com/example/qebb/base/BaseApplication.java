/*
 * Application subclass that, at process start, records the start time, installs a crash handler
 * for all threads and configures the shared image loader. It then serves as a holder for app-wide
 * state. Activities register through addActivity so that exitActivity can finish them together.
 * The URL helpers prefix relative paths with the API base or the web base, both read from system
 * properties when the object is constructed. The download flag is a plain field that other code
 * reads and sets.
 */
package com.example.qebb.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 初始化 地址
 * */
@SuppressLint("SimpleDateFormat")
public class BaseApplication extends Application{
	// 是否下载
	private boolean isDownload;

	/**
	 * Activities in the order they were registered; exitActivity walks this list.
	 */
	private List<Activity> list = new ArrayList<Activity>();

	// 进入应用程序生命时长
	public long mLoginTime;
	/**
	 * Resolved when the application object is built, before onCreate runs, so the qebb.api
	 * property must already be set by then; otherwise the default base is used.
	 */
	private final String URL = getApiUrl();
	private final String MURL = System.getProperty("qebb.web", "http://m.app.example/");

	/** API 地址设置（系统属性 qebb.api） */
	public static String getApiUrl() {
		return System.getProperty("qebb.api", "http://api.app.example/");
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Milliseconds since the epoch at process start; subtracting it from the current time
		// gives how long the app has run.
		mLoginTime = System.currentTimeMillis();

		// Becomes the handler for every thread that has none of its own, so any crash that reaches
		// it is written to storage and ends the process.
		Thread.setDefaultUncaughtExceptionHandler(new MyUncaughtExceptionHandler());  

		// 初始化详细图片读取器
		initImageLoader(getApplicationContext());
	    isDownload =false;
	}
	public boolean isDownload() {
		return isDownload;
	}

	public void setDownload(boolean isDownload) {
		this.isDownload = isDownload;
	}
	/**
	 * 初始化图片加载器
	 * 
	 * @param context
	 */
	public static void initImageLoader(Context context) {
		File cacheDir = StorageUtils.getOwnCacheDirectory(context,
				"qebb/imageloader/Cache");
		// Downloads use four low-priority threads, newest request first (LIFO), with a 10 s
		// connect and 30 s read timeout. Files are cached under the app's own cache directory, and
		// the size is set to 60*1024*1024 = 62914560 bytes.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPriority(1)
				.diskCache(new UnlimitedDiscCache(cacheDir))// 自定义缓存路径
				.tasksProcessingOrder(QueueProcessingType.LIFO).denyCacheImageMultipleSizesInMemory().threadPoolSize(4).
				diskCacheSize(60*1024*1024)
				.imageDownloader(new BaseImageDownloader(context,10 * 1000, 30 * 1000))
				.build(); 
		// Must run before any image is loaded through the singleton; onCreate calls it once per
		// process.
		ImageLoader.getInstance().init(config);
	}

	/**
	 * 将activity存放到list里面
	 * 
	 * @param activity
	 */
	public void addActivity(Activity activity) {

		list.add(activity);
	}

	/**
	 * 关闭所有的activity
	 * */

	public void exitActivity() {
		// Finishes each registered activity in the order it was added.
		for (int i = 0; i < list.size(); i++) {
			list.get(i).finish();
		}

	}

	/**
	 * 查询连接
	 * 
	 * @param param
	 * @return URL+param+"?"
	 */
	public String getUri(String param) {
		if (param == null
				|| param.indexOf(URL) == -1) {
			String tokenParamBegin = "?";
			String tokenParam = tokenParamBegin + "";
			param = URL + param + tokenParam;

		}
		return param;
	}
	public String getPayUri(String param) {
		// Unlike getUri, always prefixes the base and adds no ?.
		return URL + param ;
	}
	/***
	 * 获取图片路径
	 * 
	 * @param param
	 * @return URL+param
	 */
	public String getImageUri(String param) {
		if (param == null
				|| (param.indexOf(URL)==-1) && (param.indexOf("http") == -1)) {
			param = URL + param;
		}
		return param;
	}
	/***
	 * 获取网页路径
	 * 
	 * @param param
	 * @return MURL+param
	 */
	public String getWebUri(String param) {
		// Same rule as getImageUri, but using the web base from qebb.web.
		if (param == null
				|| (param.indexOf(MURL)==-1) && (param.indexOf("http") == -1)) {
			param = MURL + param;
		}
		return param;
	}

	private class MyUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler  {  
	    @Override  
	    public void uncaughtException(Thread thread, Throwable ex) {  
	    	  StringWriter sw = new StringWriter();  
		        PrintWriter pw = new PrintWriter(sw);  
	        ex.printStackTrace(pw);   
	        
	       
	        Log.e("TAG", "异常被我捕获了");
	        // Without mounted external storage, only a log line is written, and the process is
	        // still killed below.
	        if (!Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
	          
	            Log.e("TAG", "内存卡不可以用");
	             
			} else {
				
				
				  File file = new File(Environment.getExternalStorageDirectory(),
			                "exception.log");  
			      if (!file.exists()) {  
			            try {  
			                file.createNewFile();  
			            } catch (IOException e1) {  
			                Log.e("TAG", "eeee==="+e1.toString());  
			            }  
			        } 
			        OutputStream os;  
			        try {  
			            // Opened without append, so each crash replaces the contents of
			            // exception.log with the time followed by the stack trace.
			            os = new FileOutputStream(file);  
			            long timestamp = System.currentTimeMillis();  
					       
			            DateFormat df = new SimpleDateFormat("yyyy-MM-dd--HH-mm-ss");
			            String time = df.format(new Date());
			            String result = time+sw.toString();  
			            os.write(result.getBytes());  
			            os.close();  
			        } catch (Exception e1) {  
			            e1.printStackTrace();  
			        }    
			}  
			// Runs on both branches, so every uncaught exception that reaches this handler ends
			// the process.
			android.os.Process.killProcess(android.os.Process.myPid());  
	     
	    }  
	} 
	
}
