/*
 * Lets the user create a scenic spot. The form is pre-filled from the launching intent's searchStr
 * and the saved address, and then a category list is fetched from /Publish/get_cate_list. A worker
 * thread parses that response into returnInfo and signals the handler, which fills spinnerTypeArr
 * and idmap (name to id) on the main thread. The type button picks a name from spinnerTypeArr, and
 * the commit button posts the form to /Search/add_scenic with the id that idmap maps to that name.
 * findViewById must run before initView, because initView wires listeners to those views and
 * starts the fetch.
 */
package com.example.qebb.search;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.qebb.R;
import com.example.qebb.base.BaseActivity;
import com.example.qebb.base.BaseApplication;
import com.example.qebb.bean.CateList;
import com.example.qebb.bean.ReturnInfo;
import com.example.qebb.login.loginActivity;
import com.example.qebb.net.LoadCacheResponseLoginouthandler;
import com.example.qebb.net.LoadDatahandler;
import com.example.qebb.net.ParseByGson;
import com.example.qebb.net.RequstClient;
import com.example.qebb.tools.MyDialog;
import com.example.qebb.tools.PreferenceUtil;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建景点
 * 
 */
@SuppressLint("HandlerLeak")
public class CreatePlayPlaceActivity extends BaseActivity implements View.OnClickListener {
	private Button leftButton, rightButton;
	private Context context;
	private final int GET_DATA = 1;
	private final int NOT_DATA = 2;
	private final int OTHER_MESSAGE = 3;
	private final int LOGIN_NOT=4;
	private ReturnInfo returnInfo;
	private PreferenceUtil preferenceUtil;
	private EditText editText_desc;//描述
	private EditText edittext_message_title;
	private EditText edittext_message_area;//地址
	private Button typeButton;
	private String item;//类型
	private List<CateList> cate_list;
	private List<String> spinnerTypeArr;//景点分类列表 
	private int sizeText;
	private TextView textView_can;
	private ColorStateList canDefaultColors;
	private Dialog listDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_place);
		context=this;
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		// The "position_my" store supplies the saved address here; createPlace later reads the
		// "location" entry from the same store.
		preferenceUtil=PreferenceUtil.getInstance(context, "position_my");
		String address=preferenceUtil.getString("address", "");
		spinnerTypeArr=new ArrayList<String>();
		idmap=new HashMap<String, String>();
		intent=getIntent();
		// Expects the launching intent to carry extras; getString yields null when searchStr is
		// absent.
		String searchStr=intent.getExtras().getString("searchStr");
		typeButton = (Button) findViewById(R.id.spinner_types);
		edittext_message_title=(EditText)findViewById(R.id.edittext_message_title);
		// As written, the title is pre-filled whenever searchStr is non-null, since
		// "".equals(null) is false.
		if(searchStr!=null||"".equals(searchStr)){
			edittext_message_title.setText(searchStr+"");
		}
		editText_desc=(EditText) findViewById(R.id.editText_desc);
		
		edittext_message_area=(EditText)findViewById(R.id.edittext_message_area);
		edittext_message_area.setText(address+"");
		
		textView_can=(TextView) findViewById(R.id.textView_can);
		canDefaultColors=textView_can.getTextColors();
		leftButton=(Button) findViewById(R.id.tv_cancel_navigation);
		rightButton=(Button) findViewById(R.id.registerbut_navigation);
		leftButton.setText(R.string.create_place);
		rightButton.setText(R.string.commit);
		editText_desc.addTextChangedListener(cWatcher);
		edittext_message_title.addTextChangedListener(watcher);
		edittext_message_area.addTextChangedListener(watcher);
	}

	/**
	 * 获取玩法分类
	 */
	private void getPlayMethodInfo(){
		// The default store holds the oauth tokens; this replaces the "position_my" instance held
		// in the field.
		preferenceUtil=PreferenceUtil.getInstance(context);
		String oauth_token=preferenceUtil.getString("oauth_token", "");
		String oauth_token_secret=preferenceUtil.getString("oauth_token_secret", "");
		
		RequestParams param=new RequestParams();
		param.put("oauth_token",oauth_token);
		param.put("oauth_token_secret",oauth_token_secret);
		// A failed fetch shows a toast and finishes the activity; a successful one hands the raw
		// body to parsePalyMethodData.
		RequstClient.get(new BaseApplication().getUri("/Publish/get_cate_list"), param, new LoadCacheResponseLoginouthandler(context,new LoadDatahandler(){
			@Override
			public void onStart() {
				super.onStart();
			}
			@Override
			public void onSuccess(String getResult) {
				super.onSuccess(getResult);
				parsePalyMethodData(getResult);
			}
			@Override
			public void onFailure(String error, String message) {
				super.onFailure(error, message);
				showShortToast(R.string.network_not_well);
				finish();
			}
			@Override
			public void onFinish() {
				super.onFinish();
			}
		}));
	}
	
	/**
	 * Parses off the main thread and writes the shared returnInfo field before signalling. The
	 * handler reads that field, so the value is set before the message is sent. Code "1" gives
	 * GET_DATA, "4004" gives LOGIN_NOT, and any other code gives OTHER_MESSAGE. A null parse
	 * result sends nothing, so the category list stays empty.
	 */
	private void parsePalyMethodData(final String result){
		new Thread(new Runnable(){
			@Override
			public void run() {
				 returnInfo=ParseByGson.initParseByGson().getInfoByGson(result, context);
				if(returnInfo!=null){
					if("1".equals(returnInfo.getCode())){
						handler.sendEmptyMessage(GET_DATA);
					}else if("4004".equals(returnInfo.getCode())){
						handler.sendEmptyMessage(LOGIN_NOT);
					}else{
						handler.sendEmptyMessage(OTHER_MESSAGE);
					}
				}
			}
		}).start();
	}
	
	/**
	 * Runs on the main thread, so the list, the map and the button can be touched here.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_DATA:
				cate_list=returnInfo.getCate_list();
				// Each category name becomes a dialog row and an idmap key. If two categories
				// share a name, the list shows both, but idmap keeps the id of the later one. The
				// button then shows the first category as the default choice.
				if(cate_list!=null&&cate_list.size()>0){
				for(int i=0;i<cate_list.size();i++){
					spinnerTypeArr.add(cate_list.get(i).getCname());
					idmap.put(cate_list.get(i).getCname(),cate_list.get(i).getId());
					typeButton.setText(cate_list.get(0).getCname());
			         }
				}
				break;
		
			case OTHER_MESSAGE:
				showShortToast(""+returnInfo.getMessage());
				break;		
			case LOGIN_NOT:
				// Opens the login screen without finishing this one.
				openActivity(loginActivity.class);
				transitionLeft();
				break;	
			}
		}
	};
	private Map<String, String> idmap;
	private Intent intent;
	private ArrayAdapter<String> adapter;
	@Override
	protected void initView() {
		rightButton.setOnClickListener(this);
		leftButton.setOnClickListener(this);
		typeButton.setOnClickListener(this);
		getPlayMethodInfo();
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.spinner_types:
			showTypeDialog();
			break;
		case R.id.registerbut_navigation:
			createPlace();
			break;
		case R.id.tv_cancel_navigation:
			finish();
			transitionRight();
			break;
		default:
			break;
		}
	}

	/**
	 * Builds a fresh dialog on each click. With no categories loaded, the list gets no adapter and
	 * shows empty.
	 */
	private void showTypeDialog() {
		View dialogView = getLayoutInflater().inflate(R.layout.dialog_listview, null);
		final ListView dialogListView = (ListView) dialogView.findViewById(R.id.listView_dialog);

		if (spinnerTypeArr != null && spinnerTypeArr.size() > 0) {
			adapter = new ArrayAdapter<String>(context,
					android.R.layout.simple_list_item_1, spinnerTypeArr);
			dialogListView.setAdapter(adapter);
		}
		
		listDialog = MyDialog.initDialog(context,getString(R.string.please_choice_type),dialogView);
		listDialog.show();
		dialogListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				try {
					listDialog.dismiss();
					listDialog = null;
					// arg2 is the row position, which indexes spinnerTypeArr because the adapter
					// was built over that same list.
					typeButton.setText(spinnerTypeArr.get(arg2));
				} catch (Exception e) {
					e.printStackTrace();
					}
			}
		});
	}
	
	/** 描述输入剩余字数监听 **/
	private TextWatcher cWatcher=new TextWatcher(){
		// onTextChanged stores the text before afterTextChanged reads it, so temp holds the
		// current text.
		private CharSequence temp;
		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {
			temp=s;
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		}
		@Override
		public void afterTextChanged(Editable s) {
			// Shows how many of the 150 characters are left. For example, 120 characters show 30
			// in the default colour, and 160 characters show -10 in red.
			sizeText=150- temp.length();
			if (sizeText >= 0) {
				textView_can.setText(150-temp.length()+"");
				textView_can.setTextColor(canDefaultColors);
			} else {
				textView_can.setText(150-temp.length()+"");
				textView_can.setTextColor(Color.RED);
			}
		}
	};
	/**输入框输入监听**/
	private TextWatcher watcher=new TextWatcher(){
		// Shared by the title and address fields, so temp holds whichever field changed last.
		private CharSequence temp; 
		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {
			temp=s;
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			
		}
		@Override
		public void afterTextChanged(Editable s) {
			// The toast fires only when the length is exactly 50. Going from 49 to 50 characters
			// shows it; 51 characters do not.
			if(temp.length()==50){
			showShortToast("您最多只能输入50个字");
			}
		}
		
	};
	/** 创建景区 **/
	private void createPlace() {
		try {
			String title=edittext_message_title.getText().toString();
			String groom_reason=editText_desc.getText().toString();
			String pos=edittext_message_area.getText().toString();
			item=typeButton.getText().toString();
			// Title, description and address must be non-empty. The type is not checked here.
			if(!"".equals(title)&&!"".equals(groom_reason)&&!"".equals(pos)){
			preferenceUtil=PreferenceUtil.getInstance(context);
			String oauth_token=preferenceUtil.getString("oauth_token", "");
			String oauth_token_secret=preferenceUtil.getString("oauth_token_secret", "");
			 // The location is read from the "position_my" store, and the tokens from the default
			 // store.
			 preferenceUtil=PreferenceUtil.getInstance(context,"position_my");
			 String pos_num=preferenceUtil.getString("location", "");
			RequestParams param=new RequestParams();
			param.put("oauth_token",oauth_token);
			param.put("oauth_token_secret",oauth_token_secret);
			param.put("pos_num", pos_num);
			param.put("title", title);
			param.put("groom_reason", groom_reason);
			param.put("pos", pos);
			// cid is the id that idmap holds for the button's current text, so it resolves only
			// once a loaded category name is shown.
			param.put("cid",idmap.get(item));
			RequstClient.post(new BaseApplication().getUri("/Search/add_scenic"),param, new LoadCacheResponseLoginouthandler(context,new LoadDatahandler(){
				@Override
				public void onStart() {
					super.onStart();
				}
				@Override
				public void onSuccess(String getResult) {
					super.onSuccess(getResult);
						try {
							// A body without "code" or "message" makes getString throw a
							// JSONException, which is handled below as a network toast.
							JSONObject jsonObject = new JSONObject(getResult);
							String code=jsonObject.getString("code");
							String message=jsonObject.getString("message");
							// "4004" opens the login screen, "1" moves on to SayActivity and
							// closes this form, and any other code shows the server's message.
							if ("4004".equals(code)) {
								openActivity(loginActivity.class);
								transitionLeft();		
							} else {
								if ("1".equals(code)) {
									openActivity(SayActivity.class);
									transitionLeft();
									finish();
								}else{
									showShortToast(""+message);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							showShortToast(R.string.network_not_well);
						}
				}
				@Override
				public void onFailure(String error, String message) {
					super.onFailure(error, message);
					try {
						showShortToast(R.string.network_not_well);
					} catch (Exception e) {
					}
				}
				@Override
				public void onFinish() {
					super.onFinish();
				}
			}));
			
				
			}else{
				showShortToast("请填写完整资料");
			}
		} catch (Exception e) {
		}
	}
	@Override
	public boolean onKeyUp(int keyCode, android.view.KeyEvent event) {
		// The back key finishes the activity with a right transition and consumes the event. Every
		// other key goes to the superclass.
		if(keyCode == KeyEvent.KEYCODE_BACK&&event.getAction()==KeyEvent.ACTION_UP){
			finish();
			transitionRight();	
		}else{
			return super.onKeyUp(keyCode, event);
		}
		return true;
	}
}
