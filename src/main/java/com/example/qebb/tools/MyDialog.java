/*
 * Builds Android dialogs and toasts through static helpers. The helpers cover confirm and
 * custom-view dialogs, a date picker, progress and loading dialogs, and single-choice pickers that
 * write the picked text into a TextView and, optionally, a code into a Map. The province and city
 * pickers are chained: a tap in showProvinceDialog opens showCityDialog for the same list index.
 * The city dialog writes "province city" into the TextView and reports the city id through the
 * CityIDCallCack kept by the constructor. State sits in static fields, so a MyDialog must be
 * constructed with a callback before any city is tapped. createConfirmDialog, showDatePickerDialog
 * and showCityDialog call show themselves; the others return the dialog without calling show.
 */
package com.example.qebb.tools;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.qebb.R;
import com.example.qebb.bean.City;
import com.example.qebb.bean.Province;
import com.example.qebb.views.dialog.MyProgressDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MyDialog {

	/**
	 * Each helper that uses this field replaces it with a fresh builder, so only the most recent
	 * call's settings live here.
	 */
	private static AlertDialog.Builder builder;	
	
	/**
	 * Pass as iconid to skip setIcon. createConfirmDialog compares against the literal -1, so the
	 * two values must stay equal.
	 */
	public static final int NO_ICON = -1;	
	
		/**
		 * 信息对话框
		 * @param context
		 * @param title 模式对话框的标题
		 * @param message 模式对话框的内容
		 * @param positiveBtnName  "确定"按钮的文字
		 * @param negativeBtnName dialog 中"取消"按钮的文字
		 * @param positiveBtnListener "确定"按钮的OnClickListener事件
		 * @param negativeBtnListener "取消"按钮的OnClickListener事件
		 * @param iconid dialog 的icon,没有icon 传入 NO_ICON
		 * @return
		 */
	public static Dialog createConfirmDialog(Context context,
			String title, String message, String positiveBtnName,
			String negativeBtnName, OnClickListener positiveBtnListener,
			OnClickListener negativeBtnListener, int iconid) {

		builder = new AlertDialog.Builder(context);
		if (iconid != -1)
			builder.setIcon(iconid);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(positiveBtnName, positiveBtnListener);
		builder.setNegativeButton(negativeBtnName, negativeBtnListener);
		Dialog dialog = builder.create();
		// A dialog that was just created is never showing yet, so show always runs and the caller
		// gets back a visible dialog to dismiss.
		if(!dialog.isShowing()){
			dialog.show();
		}
		return dialog;
	}
	
	/**
	 * Returns the dialog without showing it. Clearing FLAG_ALT_FOCUSABLE_IM lets an input field
	 * inside view raise the soft keyboard, and it must come after create() because the Window
	 * belongs to the built Dialog.
	 */
	public static Dialog initDialog(Context context, String title, 
			View view, String positiveBtnName,
			String negativeBtnName, OnClickListener positiveBtnListener, OnClickListener negativeBtnListener) {
		builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setPositiveButton(positiveBtnName, positiveBtnListener);
		builder.setNegativeButton(negativeBtnName, negativeBtnListener);
		builder.setView(view);
		Dialog dialog =	builder.create();
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM); //解决输入法失效
		return dialog;
	}
	
		/**
		 * 有自定义视图的模式对话框
		 * @param context
		 * @param title 模式对话框的标题
		 * @param view 自定义的视图
		 * @param positiveBtnName dialog 中 "确定"按钮的文字
		 * @param positiveBtnListener "确定"按钮的事件监听器
		 * @return
		 */
		public static Dialog initDialog(Context context, String title, 
				View view, String positiveBtnName, OnClickListener positiveBtnListener) {		
			// Unlike the two-button overload, this adds no negative button and leaves the window
			// flags untouched.
			builder = new AlertDialog.Builder(context);
			builder.setTitle(title);
			builder.setPositiveButton(positiveBtnName, positiveBtnListener);	
			builder.setView(view);
			return builder.create();
		}
		
		/**
		 * 有自定义视图的对话框
		 * @param context
		 * @param title 模式对话框的标题
		 * @param view 自定义的视图
		 * @return
		 */
		public static Dialog initADialog(Context context, String title, View view) {
			// Same steps as the three-argument initDialog except that the builder is themed with
			// R.style.lightDialog.
			builder = new AlertDialog.Builder(context,R.style.lightDialog);
			builder.setTitle(title);
			builder.setView(view);
			return builder.create();
		}
		
		/**
		 * 有自定义视图的对话框
		 * @param context
		 * @param title 模式对话框的标题
		 * @param view 自定义的视图
		 * @return
		 */
		public static Dialog initDialog(Context context, String title, View view) {
			builder = new AlertDialog.Builder(context);
			builder.setTitle(title);
			builder.setView(view);
			return builder.create();
		}
		
		/**
		 * 弹出日期对话框
		 * @param context
		 */
		public static void showDatePickerDialog(Context context,OnDateSetListener cl,Date date) {
		  // Passes setType 0, which applies no upper bound to the picker.
		  showDatePickerDialog(context, cl, 0,date);
		}
		
		/**
		 * 弹出日期对话框
		 * @param context
		 */
		@SuppressLint("NewApi")
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		public static void showDatePickerDialog(Context context,OnDateSetListener cl,int setType,Date date) {
		  // A null date falls back to the current time. Calendar.MONTH is zero-based, so March
		  // yields 2, which is the same zero-based month DatePickerDialog expects.
		  Calendar d = Calendar.getInstance(Locale.CHINA);
		  Date myDate = new Date();
		  if(date==null){
		  	d.setTime(myDate);
		  }else{
		  	d.setTime(date);  
		  }
		  
		  int year = d.get(Calendar.YEAR);
		  int month = d.get(Calendar.MONTH);
		  int day = d.get(Calendar.DAY_OF_MONTH);
		  DatePickerDialog dlg = new DatePickerDialog(context, cl, year, month,
		      day);
		  // setType 为 1 时不能选择今天之后的日期
		  switch (setType) {
		  // Only setType 1 caps the picker at the current instant; every other value, including
		  // the 0 from the short overload, leaves it open. getDatePicker needs API 11, which the
		  // TargetApi annotation declares.
		  case 1:
		    	DatePicker dp = dlg.getDatePicker();
				Calendar now = Calendar.getInstance();
		      dp.setMaxDate(now.getTime().getTime());
		    break;
		  }
		  
		  dlg.show();
	}
		
		/**
		 * dialog wait
		 * @param context
		 */
		public static Dialog showProgressBarDialog(Context context) {
			
			// The message comes from R.string.loading_go; this method itself does not call show.
			MyProgressDialog dialog = MyProgressDialog.createDialog(context);
			dialog.setMessage(context.getResources().getString(R.string.loading_go));
			return dialog;
		}
		
		public static Dialog initSingleChoiceDialog(final Context context,final String title,
				final int array, final TextView view,final Map<String, String> completeinfo) {
			// index stays 0 when the TextView text matches no entry, so the first item is
			// pre-checked. With duplicate entries, the last match wins. For example, entries
			// {"A","B"} and text " B " give index 1 after trim.
			int index = 0;
			final String[] strings = context.getResources().getStringArray(array);
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			for(int j=0;j<strings.length;j++){
				if(strings[j].equals(view.getText().toString().trim())){
					index = j;
				}
			}
			builder.setTitle(title);
			builder.setSingleChoiceItems(array, index, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The TextView always receives the label itself, because hoddy is only
					// remapped after setText. A Map key is written only when title equals
					// R.string.please_choice_actor or R.string.please_choice_sex. The two known
					// labels for each key become "1" and "2", and any other label is stored as its
					// own text.
					String hoddy = context.getResources().getStringArray(array)[which];
					view.setText(hoddy);
					if(completeinfo!=null){
						if(context.getString(R.string.please_choice_actor).equals(title)){
							if(hoddy.equals("爸爸"))
								hoddy="1";
							else if(hoddy.equals("妈妈"))
								hoddy="2";
							completeinfo.put("actor", hoddy);
						}else if(context.getString(R.string.please_choice_sex).equals(title)){
							
							if("小王子".equals(hoddy))
								hoddy="1";
							else if("小公主".equals(hoddy))
								hoddy="2";
							completeinfo.put("sex", hoddy); 
					}}
					dialog.dismiss();
				}
			});
			Dialog dialog = builder.create();
			// Tapping outside closes the dialog without a selection, so neither the TextView nor
			// the Map changes.
			dialog.setCanceledOnTouchOutside(true);
			return dialog;
		}
		
		/**
		 * CityId holds the id of the last city tapped. These three fields are static and shared by
		 * every caller.
		 */
		private static String CityId;  
		static String address; 
		static String  pName;
		@SuppressWarnings("deprecation")
		public Dialog showProvinceDialog(final Context context,final TextView view,final List<Province> cityJsonFromService,final Map<String, String> completeinfo ){
			List<String> pNameList = new ArrayList<String>();//省份名称的集合
			//遍历获取省份名称的集合
			for (int i = 0, size = cityJsonFromService.size(); i < size; i++) {
				Province province =  cityJsonFromService.get(i);
				String getpName = province.getpName();
				pNameList.add(getpName);
			}
			address = view.getText().toString();
			
			final ArrayAdapter<String> adapter = 
					new ArrayAdapter<String>(
							context, 
							android.R.layout.simple_list_item_single_choice, 
							pNameList);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setSingleChoiceItems(adapter,-1,
				new DialogInterface.OnClickListener(){
	
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// pName is handed to the city dialog and also stored alone under "address" in
					// the Map. The TextView is only set later, once a city is tapped.
					pName = adapter.getItem(which);
					showCityDialog(context, view, which,
							cityJsonFromService, pName);
					if(completeinfo!=null)	{
						completeinfo.put("address", pName);
					}
					dialog.dismiss();
				}
			});
		Dialog dialog = builder.create();
		dialog.setTitle("请选择省市");
		return dialog;
	}
		
		@SuppressWarnings("deprecation")
		public static String showCityDialog(final Context context,final TextView view,int id
		,final List<Province> cityJsonFromService,final String pName ){
			
			// id must be a valid index into cityJsonFromService; otherwise List.get throws
			// IndexOutOfBoundsException.
			Province province = cityJsonFromService.get(id);
			
			List<City> subarea = province.getSubarea(); 
			
			List<String> cNameList = new ArrayList<String>();
			
			final List<String> idList = new ArrayList<String>();
			
			// cNameList and idList are filled in step, so a tapped position picks both the name
			// and its id.
			for (int i = 0; i < subarea.size(); i++) {
				City city = subarea.get(i);
				cNameList.add(city.getcName());
				idList.add(city.getId());
			}
			address = view.getText().toString();
			
			final ArrayAdapter<String> adapter = 
					new ArrayAdapter<String>(
							context, 
							android.R.layout.simple_list_item_single_choice, 
							cNameList);
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			// The first city starts checked, but onClick still only runs when the user taps a row.
			builder.setSingleChoiceItems(adapter,0,
				new DialogInterface.OnClickListener(){					
				@Override
				public void onClick(DialogInterface dialog, int which) {
					CityId = idList.get(which);
					String cName = adapter.getItem(which);
					// cack is set only by the constructor; if no MyDialog was built, this throws
					// NullPointerException. For example, province "X" and city "Y" show "X Y" in
					// the TextView.
					cack.sendId(CityId);
					address = pName + " " + cName;
					view.setText(address);
					dialog.dismiss();
				}
				});
			
			Dialog dialog = builder.create();
			dialog.setTitle("请选择地区");
			if(!dialog.isShowing()){
				dialog.show();
			}
			// Returns whatever CityId held when this method ran. The dialog has just been shown,
			// so the new pick reaches callers through cack.sendId.
			return CityId;
		}
		
		//Toast 
		public static void showShortToast(int rid,Context context){
			// rid is resolved through Resources.getString, which throws
			// Resources.NotFoundException for an unknown id.
			Toast.makeText(context, context.getResources().getString(rid), Toast.LENGTH_SHORT).show();
		}
		
		//Toast 
		public static void showShortToast(String notice,Context context){
			Toast.makeText(context, notice, Toast.LENGTH_SHORT).show();
		}
		
		/**
		 * A single static callback serves every instance, and the most recently constructed
		 * MyDialog replaces it.
		 */
		private static CityIDCallCack cack;
		
		public MyDialog(CityIDCallCack callCack){
			cack = callCack;
		}
		
		public   interface  CityIDCallCack{
			   public   void sendId(String cityId);
			 }

		public static Dialog createLoadingDialog(Context context, String msg) {

			LayoutInflater inflater = LayoutInflater.from(context);
			View v = inflater.inflate(R.layout.dialog_pay_layout, null);// 得到加载view
			LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);// 加载布局
			TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);// 提示文字
			tipTextView.setText(msg);
			Dialog loadingDialog = new Dialog(context, R.style.progress_pay_dialog);
			// A non-cancelable dialog is not closed by the back key, so the caller must dismiss
			// it.
			loadingDialog.setCancelable(false);
			// 创建自定义样式dialog
			loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			return loadingDialog;

		}
		
}
