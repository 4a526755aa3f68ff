/*
 * Edits an existing note whose data arrives in the launching intent under "cover_data".
 * findViewById reads that data into the shared static Bimp collections (image paths, server photo
 * ids, captions), and initView then fills the form and the photo grid. The user can change title,
 * description, date, place, accompanying friends, category and visibility. Choices gather in
 * pinfo, and getDatas later merges them with the current Bimp image list. sendBaseMessage posts
 * everything to "/Publish/add_notes"; on success the handler writes JSON to the SD card, records
 * the note id in SQLite and starts a polling upload service. The friend, category and save replies
 * all go through the single returnInfo field, and only one popup is kept in mydialog at a time.
 */
package com.example.qebb.usercenter.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.qebb.R;
import com.example.qebb.base.BaseActivity;
import com.example.qebb.base.BaseApplication;
import com.example.qebb.bean.CateList;
import com.example.qebb.bean.RelativeList;
import com.example.qebb.bean.ReturnInfo;
import com.example.qebb.choiceness.bean.Data;
import com.example.qebb.choiceness.bean.PhotoList;
import com.example.qebb.login.loginActivity;
import com.example.qebb.net.LoadCacheResponseLoginouthandler;
import com.example.qebb.net.LoadDatahandler;
import com.example.qebb.net.ParseByGson;
import com.example.qebb.net.RequstClient;
import com.example.qebb.publish.ShowImageActivity;
import com.example.qebb.publish.activity.LocationPlaceActivity;
import com.example.qebb.publish.activity.PhotoActivity;
import com.example.qebb.publish.adapter.FriendParentAdapter;
import com.example.qebb.publish.adapter.PlayMethodAdapter;
import com.example.qebb.publish.been.PublishInfo;
import com.example.qebb.publish.been.UpPhotoInfo;
import com.example.qebb.publish.been.UpdatePhoto;
import com.example.qebb.publish.service.UpLoadingIntentService;
import com.example.qebb.publish.tools.PollingUtils;
import com.example.qebb.tools.Bimp;
import com.example.qebb.tools.FileUtils;
import com.example.qebb.tools.ImageDownLoader;
import com.example.qebb.tools.MyDialog;
import com.example.qebb.tools.MySQLiteOpenHelper;
import com.example.qebb.tools.NetWorks;
import com.example.qebb.tools.PreferenceUtil;
import com.example.qebb.tools.SDcardRW;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * The activity is its own click listener: onClick dispatches on view id for the publish, date,
 * friend, category, visibility and place controls registered in initView. Network replies come
 * back either directly on the response handler or through the Handler field, which runs each
 * message on the main thread.
 */
@SuppressLint("HandlerLeak")
public class UpdateNotesActivity extends BaseActivity implements
        View.OnClickListener {
    /**
     * Friend ids as strings. Seeded from listData.getFollow_ids() in findViewById, toggled in the
     * friend dialog, and sent as "accompany_ids" when pinfo has no list of its own.
     */
    private List<String> accompany_ids;
    private MySQLiteOpenHelper mySQLiteOpenHelper;
    /**
     * Filled from the save reply's notes_id. Message 11 uses it to build the file names of the
     * JSON dumps and as the "uid" column of the inserted database row.
     */
    private String notes_id = "";
    private String oauth_token;
    private String oauth_token_secret;
    private PreferenceUtil preferenceUtil;
    private GridView noScrollgridview;
    private GridAdapter mAdapter;
    private Context context;
    /**
     * Categories from the last "/Publish/get_cate_list" reply. Message 10011 replaces it only when
     * the reply carries a non-null list, so an older list stays if the new one is null.
     */
    private List<CateList> cate_list;
    private LinearLayout linear_friendparent, linear_playmethod, linear_publicor;
    private TextView textView_friendparent, textView_playmethod,
            textView_publicor, textView_public, textView_friend, textView_lock,
            textView_can;
    /**
     * Friends from the last "/Publish/get_relative_list" reply. Grid positions in positionList
     * index into this list, so it must not be replaced while those positions are still in use.
     */
    private List<RelativeList> listFriend;
    /**
     * Working copy of the edit. The dialogs write permit type, category id, area, date and
     * accompany ids into it directly, and getDatas adds the id, title, description and photo lists
     * before each save.
     */
    private PublishInfo pinfo;
    private EditText edittext_message_title, editText_desc;
    private Button button_fb, add_place, button_calendars;
    /**
     * Holds at most one category id, at index 0. Seeded with the note's current cid and
     * overwritten by each tap in the category dialog; sendBaseMessage falls back to its first
     * entry for "cid".
     */
    private List<String> playPositionList;
    /**
     * The one popup currently on screen. The visibility, category and friend dialogs and the
     * back-key confirmation all assign it, and every option handler nulls it after dismissing so
     * the next showDialog call builds a fresh dialog.
     */
    private com.example.qebb.views.dialog.Dialog mydialog;
    /**
     * The publish button is disabled before sending so repeated taps don't submit twice. It is
     * re-enabled only by the login, error, failure and unreadable-response paths of the send handler.
     */
    @Override
    public void onClick(View v) {
        // Within the publish branch, the button becomes clickable again only through the send
        // handler; the no-picture dialog and the no-network path both leave it disabled.
        int id = v.getId();
        Intent intent;
        switch (id) {
            case R.id.button_fb:
                // The save is attempted only with a connection. Without one, the user gets a toast
                // and is sent to the system settings screen instead.
                if (NetWorks.isNetworkConnected(context)) {
                    button_fb.setClickable(false);
                    // A note must keep at least one image. With an empty Bimp.drr the save is
                    // refused, and the user can only add pictures or leave the editor.
                    if (Bimp.drr.size() > 0) {
                        sendBaseMessage();
                    } else {
                        MyDialog.createConfirmDialog(
                                context,
                                getString(R.string.ts_ts),
                                "该玩记已经没有图片，是否添加，否则不能修改",
                                "添加图片", "放弃修改",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // Opens the image picker and closes this editor, so
                                        // editing does not resume here afterwards.
                                        openActivity(ShowImageActivity.class);
                                        finish();
                                    }
                                }, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        finish();
                                        transitionRight();
                                    }
                                }, 0);
                    }
                } else {
                    showShortToast(R.string.network_no);
                    // SDK versions above 10 open the Wi-Fi settings screen; versions 10 and below
                    // open the general wireless settings screen instead.
                    if (Build.VERSION.SDK_INT > 10) {
                        startActivity(new Intent(
                                android.provider.Settings.ACTION_WIFI_SETTINGS));
                    } else {
                        startActivity(new Intent(
                                android.provider.Settings.ACTION_WIRELESS_SETTINGS));
                    }
                }
                break;
            case R.id.button_calendars:
                showDateDialog();
                break;
            case R.id.linear_friendparent:
                getFriendParentInfos();
                break;
            case R.id.linear_playmethod:
                getPlayMethodInfo();
                break;
            case R.id.linear_publicor:
                // Highlights the visibility row and resets the other two rows, the same highlight
                // pattern the friend and category messages apply to their own rows.
                linear_friendparent.setBackgroundColor(Color.TRANSPARENT);
                linear_publicor.setBackgroundColor(getResources().getColor(
                        R.color.small_gray));
                linear_playmethod.setBackgroundColor(Color.TRANSPARENT);
                setDrawableLeft(R.drawable.icon_wfa_3_h, textView_publicor);
                final Resources res = getResources();
                textView_publicor.setTextColor(getResources().getColor(
                        R.color.title_layout_bg));
                View publicView = getLayoutInflater().inflate(
                        R.layout.dialog_public_layout, null);
                textView_public = (TextView) publicView
                        .findViewById(R.id.textView_public);
                textView_friend = (TextView) publicView
                        .findViewById(R.id.textView_friend);
                textView_lock = (TextView) publicView
                        .findViewById(R.id.textView_lock);
                // Permit type "1" maps to the public option, "3" to friends and "4" to lock. Any
                // other value, including null, leaves all three options with the layout's default
                // look.
                if ("1".equals(pinfo.getPermit_type())) {
                    textView_public.setBackgroundResource(R.drawable.text_border);
                    textView_public.setTextColor(getResources().getColor(
                            R.color.title_layout_bg));
                    textView_friend.setBackgroundColor(res
                            .getColor(R.color.small_gray));
                    textView_lock.setBackgroundColor(res
                            .getColor(R.color.small_gray));
                } else if ("3".equals(pinfo.getPermit_type())) {
                    textView_public.setBackgroundColor(res
                            .getColor(R.color.small_gray));
                    textView_friend.setBackgroundResource(R.drawable.text_border);
                    textView_friend.setTextColor(getResources().getColor(
                            R.color.title_layout_bg));
                    textView_lock.setBackgroundColor(res
                            .getColor(R.color.small_gray));
                } else if ("4".equals(pinfo.getPermit_type())) {
                    textView_public.setBackgroundColor(res
                            .getColor(R.color.small_gray));
                    textView_friend.setBackgroundColor(res
                            .getColor(R.color.small_gray));
                    textView_lock.setBackgroundResource(R.drawable.text_border);
                    textView_lock.setTextColor(getResources().getColor(
                            R.color.title_layout_bg));
                }
                // Each option listener restyles the three choices, stores its permit code in pinfo
                // and updates the row label. It then clears the row highlights and drops mydialog,
                // so the choice takes effect with a single tap.
                textView_public.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        textView_public
                                .setBackgroundResource(R.drawable.text_border);
                        textView_public.setTextColor(getResources().getColor(
                                R.color.title_layout_bg));
                        textView_friend.setBackgroundColor(res
                                .getColor(R.color.small_gray));
                        textView_lock.setBackgroundColor(res
                                .getColor(R.color.small_gray));
                        pinfo.setPermit_type("1");
                        textView_publicor.setText(R.string.public_string);
                        if (mydialog != null) {
                            linear_friendparent.setBackgroundColor(Color.TRANSPARENT);
                            linear_publicor.setBackgroundColor(Color.TRANSPARENT);
                            linear_playmethod.setBackgroundColor(Color.TRANSPARENT);
                            mydialog.dismiss();
                            mydialog = null;
                        }
                    }
                });
                textView_friend.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        textView_public.setBackgroundColor(res
                                .getColor(R.color.small_gray));
                        textView_friend
                                .setBackgroundResource(R.drawable.text_border);
                        textView_friend.setTextColor(getResources().getColor(
                                R.color.title_layout_bg));
                        textView_lock.setBackgroundColor(res
                                .getColor(R.color.small_gray));
                        pinfo.setPermit_type("3");
                        textView_publicor.setText(R.string.friend_string);
                        if (mydialog != null) {
                            linear_friendparent.setBackgroundColor(Color.TRANSPARENT);
                            linear_publicor.setBackgroundColor(Color.TRANSPARENT);
                            linear_playmethod.setBackgroundColor(Color.TRANSPARENT);
                            mydialog.dismiss();
                            mydialog = null;
                        }
                    }
                });
                textView_lock.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        textView_public.setBackgroundColor(res
                                .getColor(R.color.small_gray));
                        textView_friend.setBackgroundColor(res
                                .getColor(R.color.small_gray));
                        textView_lock
                                .setBackgroundResource(R.drawable.text_border);
                        textView_lock.setTextColor(getResources().getColor(
                                R.color.title_layout_bg));
                        pinfo.setPermit_type("4");
                        textView_publicor.setText(R.string.lock_string);
                        if (mydialog != null) {
                            linear_friendparent.setBackgroundColor(Color.TRANSPARENT);
                            linear_publicor.setBackgroundColor(Color.TRANSPARENT);
                            linear_playmethod.setBackgroundColor(Color.TRANSPARENT);
                            mydialog.dismiss();
                            mydialog = null;
                        }
                    }
                });
                // The dialog is handed the row layout, its label and the plain icon id, alongside
                // the inflated option view.
                mydialog = new com.example.qebb.views.dialog.Dialog(context, "可见范围",
                        publicView, true, true, linear_publicor,
                        textView_publicor, R.drawable.icon_wfa_3);
                mydialog.show();
                break;
            case R.id.button_positions:
                intent = new Intent(UpdateNotesActivity.this,
                        LocationPlaceActivity.class);
                Bundle bundle = new Bundle();
                String PinfoAreaId = "";
                // LocationPlaceActivity receives an empty string rather than null when no area has
                // been chosen yet.
                if (pinfo.getArea() != null) {
                    PinfoAreaId = pinfo.getArea();
                }
                bundle.putString("areaid", PinfoAreaId);
                intent.putExtras(bundle);
                // Request code 1000 is the one onActivityResult checks before reading the chosen
                // place.
                startActivityForResult(intent, 1000);
                break;
            default:
                break;
        }
    }

    @SuppressLint("SimpleDateFormat")
    private void showDateDialog() {
        try {
            // The picker starts on the date already shown on the button; when the button shows
            // nothing or the placeholder text, it starts on today's date.
            final DatePicker view = (DatePicker) getLayoutInflater().inflate(
                    R.layout.date, null);
            Calendar cal = Calendar.getInstance();
            Date setDate = null;
            String textDate = button_calendars.getText().toString();
            // 只有已填写日期时才解析
            if (textDate != null && !"".equals(textDate)
                    && !getString(R.string.please_write).equals(textDate)) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                setDate = sdf.parse(textDate);
            }
            if (setDate != null) {
                cal.setTime(setDate);
            } else {
                cal.setTime(new Date());
            }
            // 初始化DatePicker
            view.init(cal.get(Calendar.YEAR),
                    cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH),
                    new DatePicker.OnDateChangedListener() {
                        @Override
                        public void onDateChanged(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                        }
                    });
            // MyDialog.initDialog builds the dialog; its button copies the picker's date to the
            // button label and to pinfo.
            Dialog dialog = MyDialog.initDialog(context, "设置发布时间", view, "设定",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // DatePicker months are zero-based, so one is added. No zero padding
                            // is applied, so month index 2 with day 5 gives month 3 and day 5 as
                            // single digits, separated by hyphens.
                            String date = view.getYear() + "-"
                                    + (view.getMonth() + 1) + "-"
                                    + view.getDayOfMonth();
                            button_calendars.setText(date + "");
                            // sendBaseMessage sends this value as "ctime"; while it stays empty,
                            // the note's original ctime is used instead.
                            pinfo.setCtime(date + "");
                        }
                    });
            if (!dialog.isShowing()) {
                dialog.show();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    private void getPlayMethodInfo() {
        // Both tokens are reread from preferences on every request, so a login that happens in
        // between is picked up.
        preferenceUtil = PreferenceUtil.getInstance(context);
        oauth_token = preferenceUtil.getString(context, "oauth_token", "");
        oauth_token_secret = preferenceUtil.getString(context,
                "oauth_token_secret", "");
        RequestParams param = new RequestParams();
        param.put("oauth_token", oauth_token);
        param.put("oauth_token_secret", oauth_token_secret);
        LoadCacheResponseLoginouthandler handler = new LoadCacheResponseLoginouthandler(
                context, new LoadDatahandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(String getResult) {
                super.onSuccess(getResult);
                // Parsing and routing happen in parsePalyMethodData on a worker thread. The
                // category dialog appears only when that thread posts message 10011.
                parsePalyMethodData(getResult);
            }

            @Override
            public void onFailure(String error, String message) {
                super.onFailure(error, message);
                try {
                    // The toast sits inside a try so an exception from it cannot escape the
                    // failure callback.
                    showShortToast(R.string.network_not_well);
                } catch (Exception e) {
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
        RequstClient.get(new BaseApplication().getUri("/Publish/get_cate_list"),
                param, handler);
    }

    // 发送基本信息
    private void sendBaseMessage() {
        // The progress dialog is kept in the dialog field so the success and failure callbacks can
        // dismiss it and set it to null.
        dialog = MyDialog.showProgressBarDialog(context);
        dialog.show();
        // 找出Bimp.delList中被删除图片在Bimp.photodel里对应的id
        List<String> idList = new ArrayList<String>();
        // Converts each removed image path into its server photo id through Bimp.photodel. A path
        // with no entry there adds null to the list, which prints as "null" in delete_array.
        for (int i = 0; i < Bimp.delList.size(); i++) {
            String id = Bimp.photodel.get(Bimp.delList.get(i));
            idList.add(id);
        }
        // getDatas returns pinfo itself, so publishInfo and pinfo refer to the same object from
        // here on.
        publishInfo = getDatas();
        Log.e("TAG", "notes_id  :" + publishInfo.getId());
        preferenceUtil = PreferenceUtil.getInstance(context);
        String oauth_token = preferenceUtil.getString("oauth_token", "");
        String oauth_token_secret = preferenceUtil.getString(
                "oauth_token_secret", "");
        String title = edittext_message_title.getText().toString().trim();
        String desn = editText_desc.getText().toString().trim();
        button_calendars.getText().toString().trim();
        RequestParams param = new RequestParams();
        param.put("oauth_token", oauth_token);
        param.put("oauth_token_secret", oauth_token_secret);
        param.put("id", publishInfo.getId());
        param.put("title", title);
        param.put("desn", desn);
        // Each optional field prefers the value edited in this session and falls back to the
        // note's original value in listData. The same pattern is used for ctime, scenic_id and
        // permit_type.
        if (publishInfo.getCtime() != null
                && !"".equals(publishInfo.getCtime().trim())) {
            param.put("ctime", publishInfo.getCtime().trim() + "");
        } else {
            param.put("ctime", listData.getCtime());
        }
        // If neither an area was picked nor the note has a scenic, no scenic_id parameter is sent
        // at all.
        if (publishInfo.getArea() != null && !"".equals(publishInfo.getArea())) {
            param.put("scenic_id", publishInfo.getArea());
        } else if (listData.getScenic() != null) {
            param.put("scenic_id", listData.getScenic().getId());
        }
        // Sent in List.toString form, so ids 12 and 15 become "[12, 15]", and an empty list
        // becomes "[]".
        param.put("delete_array", idList.toString() + "");
        Log.e("TAG",
                "edit  :"
                        + new Gson().toJson(publishInfo
                        .getPhotosEdit()));
        // A JSON array of UpdatePhoto objects, one per image that was already on the server,
        // carrying its id and current caption.
        param.put("edit_array", new Gson().toJson(publishInfo
                .getPhotosEdit()) + "");
        if (publishInfo.getPermit_type() != null
                && !"".equals(publishInfo.getPermit_type())) {
            param.put("permit_type", publishInfo.getPermit_type());
        } else {
            param.put("permit_type", listData.getPermit_type());
        }
        // pinfo receives a list only when the friend dialog's close button runs with at least one
        // selected position. Otherwise the accompany_ids field is sent, which holds the ids from
        // the intent plus any toggles, and only when listData is non-null.
        if (publishInfo.getAccompany_ids() != null
                && !"".equals(publishInfo.getAccompany_ids())) {
            param.put("accompany_ids", publishInfo.getAccompany_ids().toString());
        } else {
            if (listData != null) {
                param.put("accompany_ids", accompany_ids.toString() + "");
            }
        }
        // Without a cid chosen in this session, the id at index 0 of playPositionList is sent.
        // That index was seeded with the note's original category in findViewById.
        if (publishInfo.getCid() != null && !"".equals(publishInfo.getCid())) {
            if (listData != null) {
                param.put("cid", publishInfo.getCid());
            }
        } else {
            if (listData != null) {
                if (playPositionList != null && playPositionList.size() > 0) {
                    param.put("cid", playPositionList.get(0));
                }
            }
        }
        // "1" when getDatas found at least one new local image, "2" when every image is already on
        // the server or the list is missing.
        if (publishInfo.getPhotoInfos() != null) {
            if (publishInfo.getPhotoInfos().size() > 0) {
                param.put("is_last", "1");
            } else {
                param.put("is_last", "2");
            }
        } else {
            param.put("is_last", "2");
        }
        LoadCacheResponseLoginouthandler handler = new LoadCacheResponseLoginouthandler(
                context, new LoadDatahandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(String getResult) {
                super.onSuccess(getResult);
                // The progress dialog is dismissed before parsing, so it closes even when the
                // reply turns out to be unreadable.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    dialog = null;
                }
                Log.e("TAG", getResult.toString());
                // Parses on the main thread into the shared returnInfo field; a parse failure
                // leaves it null.
                getInfoByGson(getResult.toString());
                // An unreadable reply is the only success path that leaves the activity open with
                // the button usable again.
                if (returnInfo == null) {
                    button_fb.setClickable(true);
                }
                if (returnInfo != null) {
                    if ("1".equals(returnInfo.getCode())) {
                        // The reply's notes_id drives the next steps. The edited note is dumped
                        // asynchronously as JSON to "<notes_id>fb_json.txt" in the publish
                        // directory.
                        notes_id = returnInfo.getNotes_id();
                        String json = getJson(getDatas());
                        writeSdcard(json, "/" + notes_id + "fb_json.txt",
                                FileUtils.PHOTO_DIR_FB);
                        // getDatas puts every image, old or new, into the photo list. Because a
                        // save needs at least one image, this branch usually posts message 11 and
                        // leaves the upload setup to the handler.
                        if (publishInfo.getPhotoList() != null
                                && publishInfo.getPhotoList().size() > 0) {
                            UpdateNotesActivity.this.handler.sendEmptyMessage(11);
                        } else {
                            // With no photos to record, the shared Bimp state is reset here so the
                            // next editor starts empty, and the activity closes.
                            if (Bimp.bmp != null) {
                                Bimp.bmp.clear();
                            }
                            if (Bimp.drr != null) {
                                Bimp.drr.clear();
                                Bimp.max = 0;
                            }
                            if (Bimp.desn != null) {
                                Bimp.desn.clear();
                            }
                            if (Bimp.photodel != null) {
                                Bimp.photodel.clear();
                            }
                            if (Bimp.delList != null) {
                                Bimp.delList.clear();
                            }
                            finish();
                            transitionRight();
                        }
                    } else if ("4004".equals(returnInfo.getCode())) {
                        // On code "4004" the login screen opens and this activity stays behind it
                        // with the button re-enabled.
                        openActivity(loginActivity.class);
                        transitionLeft();
                        button_fb.setClickable(true);
                    } else {
                        // Any other code shows the server's message, then clears the shared Bimp
                        // state and closes the editor, the same as a successful save without
                        // photos.
                        showShortToast(returnInfo.getMessage());
                        button_fb.setClickable(true);
                        if (Bimp.bmp != null) {
                            Bimp.bmp.clear();
                        }
                        if (Bimp.drr != null) {
                            Bimp.drr.clear();
                            Bimp.max = 0;
                        }
                        if (Bimp.desn != null) {
                            Bimp.desn.clear();
                        }
                        if (Bimp.photodel != null) {
                            Bimp.photodel.clear();
                        }
                        if (Bimp.delList != null) {
                            Bimp.delList.clear();
                        }
                        finish();
                        transitionRight();
                    }
                }
            }

            @Override
            public void onFailure(String error, String message) {
                super.onFailure(error, message);
                try {
                    // The button is re-enabled only when the progress dialog was still showing; if
                    // the dialog was already gone, it stays unclickable.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                        dialog = null;
                        button_fb.setClickable(true);
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
        RequstClient.post(new BaseApplication().getUri("/Publish/add_notes"),
                param, handler);
    }

    /**
     * Main-thread handler for the worker parsers and the save callback. Codes: 1001 for the friend
     * list, 10011 for categories, 9999 for server errors, 4004 for login, and 11 for post-save
     * upload setup. Any ReturnInfo carried in msg.obj replaces returnInfo first, but message 11
     * carries none and leaves it unchanged.
     */
    private Handler handler = new Handler() {

        @SuppressLint("NewApi")
        @SuppressWarnings("deprecation")
        @Override
        public void handleMessage(Message msg) {
            if (msg.obj instanceof ReturnInfo) {
                returnInfo = (ReturnInfo) msg.obj;
            }
            switch (msg.what) {
                case 1001:
                    // Highlights the friend row, then builds a grid dialog over the returned
                    // friend list.
                    if (returnInfo != null) {
                        linear_friendparent.setBackgroundColor(getResources()
                                .getColor(R.color.small_gray));
                        linear_publicor.setBackgroundColor(Color.TRANSPARENT);
                        linear_playmethod.setBackgroundColor(Color.TRANSPARENT);
                        setDrawableLeft(R.drawable.icon_wfa_1_h,
                                textView_friendparent);
                        textView_friendparent.setTextColor(getResources()
                                .getColor(R.color.title_layout_bg));
                        listFriend = returnInfo.getRelative_list();
                        View friendView = getLayoutInflater().inflate(
                                R.layout.dialog_playmethod_layout, null);
                        GridView gridView = (GridView) friendView
                                .findViewById(R.id.gridView_playmethodParent);
                        final FriendParentAdapter friendAdapter = new FriendParentAdapter(
                                listFriend, UpdateNotesActivity.this.context);
                        gridView.setAdapter(friendAdapter);
                        // Marks the friends whose ids are selected.
                        for (int i = 0; listFriend != null && i < listFriend.size(); i++) {
                            // Ids are compared as strings, which is why each numeric id gets + ""
                            // before contains, add and remove.
                            if (accompany_ids.contains(listFriend.get(i).getId() + "")) {
                                friendAdapter.getHashMap().put(i, true);
                                if (!positionList.contains(i)) {
                                    positionList.add(i);
                                }
                            }
                        }
                        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent,
                                                    View view, int position, long id) {
                                // The row's ViewHolder tag gives direct access to its checkbox.
                                // Each tap flips the checkbox and keeps positionList and
                                // accompany_ids in step with it.
                                FriendParentAdapter.ViewHolder tag = (FriendParentAdapter.ViewHolder) view.getTag();
                                boolean check = tag.checkBox.isChecked();
                                if (check) {
                                    tag.checkBox.setChecked(false);
                                    // The Integer cast calls remove(Object), which deletes the
                                    // value position. remove(int) would delete by index instead:
                                    // with positionList [5], tapping row 0 would remove the 5.
                                    positionList.remove((Integer) position);
                                    accompany_ids.remove(listFriend
                                            .get(position).getId() + "");
                                } else {
                                    positionList.add(position);
                                    tag.checkBox.setChecked(true);
                                    accompany_ids.add(listFriend.get(position)
                                            .getId() + "");
                                }
                                check = tag.checkBox.isChecked();
                                // The adapter's map records the checked state per position,
                                // presumably so recycled rows redraw correctly.
                                friendAdapter.getHashMap().put(position, check);
                            }
                        });
                        // This four-argument showDialog version adds a close listener that copies
                        // the selected friends into pinfo.
                        showDialog(friendView, textView_playmethod, "陪同亲友",
                                positionList);
                    }
                    break;
                case 9999:
                    if (returnInfo != null) {
                        // Only the server's message is shown; the dialog is not opened, and the
                        // row highlight is left as it was.
                        showShortToast(returnInfo.getMessage());
                    } else {
                        Log.e("SendMessageActivity", "reutnrInfo is null");
                    }
                    break;
                // Posted only after a non-null parse with code "1", and returnInfo was just set
                // from this message, so it holds the category reply.
                case 10011:
                    if (returnInfo.getCate_list() != null) {
                        cate_list = returnInfo.getCate_list();
                    }
                    linear_friendparent.setBackgroundColor(Color.TRANSPARENT);
                    linear_publicor.setBackgroundColor(Color.TRANSPARENT);
                    linear_playmethod.setBackgroundColor(getResources()
                            .getColor(R.color.small_gray));
                    setDrawableLeft(R.drawable.icon_wfa_2_h, textView_playmethod);
                    textView_playmethod.setTextColor(getResources().getColor(
                            R.color.title_layout_bg));
                    View playView = getLayoutInflater().inflate(
                            R.layout.dialog_playmethod_layout, null);
                    GridView gridView = (GridView) playView
                            .findViewById(R.id.gridView_playmethodParent);
                    final PlayMethodAdapter playAdapter = new PlayMethodAdapter(
                            cate_list, UpdateNotesActivity.this.context);
                    gridView.setAdapter(playAdapter);
                    // Pre-selects the stored category. The map's keys are category ids, so every
                    // key is cleared first and then the stored id is set to true.
                    if (playPositionList != null && playPositionList.size() > 0) {
                        Set<String> set = playAdapter.getHashMap().keySet();
                        for (String in : set) {
                            playAdapter.getHashMap().put(in, false);
                        }
                        playAdapter.getHashMap().put(playPositionList.get(0),
                                true);
                    }
                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent,
                                                View view, int position, long id) {
                            PlayMethodAdapter.ViewHolder tag = (PlayMethodAdapter.ViewHolder) view.getTag();
                            // Single selection: every entry is reset to false and only the tapped
                            // category's id is marked true.
                            Set<String> set = playAdapter.getHashMap().keySet();
                            for (String in : set) {
                                playAdapter.getHashMap().put(in, false);
                            }
                            playAdapter.getHashMap().put(
                                    cate_list.get(position).getId(), true);
                            // playPositionList is created in findViewById, so this check always
                            // passes there. Index 0 is overwritten when present and appended
                            // otherwise, which keeps the list at one entry.
                            if (playPositionList != null) {
                                if (playPositionList.size() > 0) {
                                    playPositionList.set(0, cate_list.get(position)
                                            .getId());
                                } else {
                                    playPositionList.add(cate_list.get(position).getId());
                                }
                            }
                            // The chosen id goes into pinfo, so sendBaseMessage sends it ahead of
                            // the fallback in playPositionList.
                            pinfo.setCid("" + playPositionList.get(0));
                            playAdapter.notifyDataSetChanged();
                            if (mydialog != null) {
                                linear_friendparent.setBackgroundColor(Color.TRANSPARENT);
                                linear_publicor.setBackgroundColor(Color.TRANSPARENT);
                                linear_playmethod.setBackgroundColor(Color.TRANSPARENT);
                                mydialog.dismiss();
                                mydialog = null;

                            }
                            textView_playmethod.setText(cate_list.get(position)
                                    .getCname());
                        }
                    });
                    // The eight-argument showDialog version passes the row, its label and plain
                    // icon to the dialog; the first view and title are the only other values it
                    // uses.
                    showDialog(playView, textView_playmethod, "玩法",
                            playPositionList, 1, linear_playmethod,
                            textView_playmethod, R.drawable.icon_wfa_2);
                    break;
                // Post-save step. It dumps the photo list as JSON to "<notes_id>img_json.txt",
                // inserts a row whose uid is the note id, then starts UpLoadingIntentService
                // through PollingUtils.
                case 11:
                    if (publishInfo != null) {
                        preferenceUtil = PreferenceUtil
                                .getInstance(UpdateNotesActivity.this.context);
                        List<PhotoList> info = publishInfo.getPhotoList();
                        String listJson = getJson(info);
                        writeSdcard(listJson, "/" + notes_id + "img_json.txt",
                                FileUtils.PHOTO_DIR_FB_IMGINFO);
                        final ContentValues cv = new ContentValues();
                        cv.put("uid", UpdateNotesActivity.this.notes_id);
                        mySQLiteOpenHelper = new MySQLiteOpenHelper(context);
                        oauth_token = preferenceUtil.getString("oauth_token",
                                "");
                        oauth_token_secret = preferenceUtil.getString(
                                "oauth_token_secret", "");
                        // The upload service is started only when this insert succeeds and
                        // notes_id is non-empty. Otherwise the activity simply stays open.
                        boolean boop = mySQLiteOpenHelper.insertData(cv,
                                "bbqn_user");
                        // The "check" preference decides whether a non-Wi-Fi user is asked before
                        // uploading starts.
                        isUp = preferenceUtil.getBoolean("check", false);
                        if (boop && notes_id != null && !"".equals(notes_id)) {
                            // 此处要判断是否是wifi网络
                            if (NetWorks.isWifiConnected(context)) {
                                PollingUtils.startPollingService(context, 40,
                                        UpLoadingIntentService.class,
                                        "com.bbqn.intentservice", true,
                                        oauth_token, oauth_token_secret);
                                finish();
                                transitionBottom();
                            } else {
                                if (isUp) {
                                    MyDialog.createConfirmDialog(
                                            UpdateNotesActivity.this.context,
                                            "提示", "您现在是非wifi状态，是否等wifi状态自动上传？",
                                            "好的", "等不及现在上传",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {
                                                    // The first button stores 5 under "isfabu" and
                                                    // starts polling with the flag set to false; the
                                                    // second button starts it with true. Both close the
                                                    // editor.
                                                    preferenceUtil
                                                            .saveInt("isfabu", 5);
                                                    PollingUtils
                                                            .startPollingService(
                                                                    context,
                                                                    40,
                                                                    UpLoadingIntentService.class,
                                                                    "com.bbqn.intentservice",
                                                                    false,
                                                                    oauth_token,
                                                                    oauth_token_secret);
                                                    finish();
                                                    transitionBottom();
                                                }
                                            },
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {
                                                    PollingUtils
                                                            .startPollingService(
                                                                    context,
                                                                    40,
                                                                    UpLoadingIntentService.class,
                                                                    "com.bbqn.intentservice",
                                                                    true,
                                                                    oauth_token,
                                                                    oauth_token_secret);
                                                    finish();
                                                    transitionBottom();
                                                }
                                            }, 0);
                                } else {
                                    // 默认
                                    PollingUtils.startPollingService(context, 40,
                                            UpLoadingIntentService.class,
                                            "com.bbqn.intentservice", true,
                                            oauth_token, oauth_token_secret);
                                    finish();
                                    transitionBottom();
                                }
                            }
                        }
                    }
                    break;
                case 4004:
                    // Sent by both worker parsers when the server returns code "4004".
                    openActivity(loginActivity.class);
                    transitionLeft();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Two overloads serialize with a fresh Gson instance: this one takes the photo list for
     * img_json, and the next takes the whole PublishInfo for fb_json.
     */
    private String getJson(List<PhotoList> info) {
        Gson gson = new Gson();
        return gson.toJson(info);
    }

    private String getJson(PublishInfo publish) {
        Gson gson = new Gson();
        return gson.toJson(publish);
    }

    /**
     * Writes on a new thread so file I/O stays off the main thread. The caller does not wait and
     * is not told if the write fails, since exceptions are only printed.
     */
    private void writeSdcard(final String json, final String path,
                             final File dir) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    SDcardRW.initSDcardRW().writeFile(json, dir, path);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }).start();
    }

    /**
     * On a parse failure returnInfo is set to null rather than keeping the previous request's
     * result. The friend, category and save requests all share this field.
     */
    private void getInfoByGson(String jsonStr) {
        Gson gson = new Gson();
        try {
            // Any Gson exception, including malformed JSON, lands in the catch below.
            returnInfo = gson.fromJson(jsonStr, ReturnInfo.class);
        } catch (Exception e) {
            returnInfo = null;
            showShortToast(R.string.network_not_well);
        }
    }

    /**
     * Copied from the "check" preference in message 11 and read only there.
     */
    private boolean isUp;
    /**
     * The progress dialog for the save request, separate from mydialog so a popup and the spinner
     * can coexist.
     */
    private Dialog dialog;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping pending messages stops a queued 11 or 10011 from touching views or starting the
        // upload after the activity is destroyed.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        // Clearing the static Bimp collections here means image state never carries over into the
        // next editor instance, whichever way this one ends.
        if (Bimp.bmp != null) {
            Bimp.bmp.clear();
        }
        if (Bimp.drr != null) {
            Bimp.drr.clear();
            Bimp.max = 0;
        }
        if (Bimp.desn != null) {
            Bimp.desn.clear();
        }
        if (Bimp.photodel != null) {
            Bimp.photodel.clear();
        }
        if (Bimp.delList != null) {
            Bimp.delList.clear();
        }
        finish();
        transitionRight();
    }

    /**
     * The note from the intent. onResume, findViewById, getDatas and the fallbacks in
     * sendBaseMessage all dereference it, so the activity expects "cover_data" to be present.
     */
    private Data listData;
    private PhotoList photo;
    private List<PhotoList> photoLists;
    private PublishInfo publishInfo;
    /**
     * Shared by all three network flows. Whichever reply arrived last decides what the save
     * handler and messages 1001 and 10011 read.
     */
    private ReturnInfo returnInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selectimg);
        context = this;
        // findViewById must run first: it reads the intent, fills Bimp and creates pinfo and the
        // lists that initView and setDatas use.
        findViewById();
        initView();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // A fresh adapter picks up changes that ShowImageActivity or PhotoActivity made to
        // Bimp.drr while this activity was stopped.
        mAdapter = new GridAdapter(context);
        noScrollgridview.setAdapter(mAdapter);
    }

    @Override
    public void onResume() {
        Log.e("TAG", "id ：" + listData.getId());
        super.onResume();
    }

    @Override
    protected void findViewById() {
        // The three lists are created before the intent is read, so later code can add to them
        // even when no extras arrive.
        accompany_ids = new ArrayList<>();
        positionList = new ArrayList<>();
        playPositionList = new ArrayList<>();
        intent = getIntent();
        Bundle bun = intent.getExtras();
        if (bun != null) {
            listData = (Data) bun.getSerializable("cover_data");
            if (listData.getFollow_ids() != null) {
                accompany_ids.addAll(listData.getFollow_ids());
            }
            // Seeds the category selection with the note's current cid, the fallback for "cid" in
            // sendBaseMessage.
            playPositionList.add(listData.getVonote().getCid());
            photoLists = listData.getPhotoList();
            if (photoLists != null && photoLists.size() > 0) {
                // 增加photodel & desn
                for (int i = 0; i < photoLists.size(); i++) {
                    // Each server photo is stored under the full URL of its lpicpath. That URL is
                    // the key into photodel (server id) and desn (caption), and it is also the
                    // entry added to drr.
                    String imgPath = new BaseApplication().getImageUri(photoLists
                            .get(i).getLpicpath());
                    Bimp.photodel.put(imgPath, photoLists.get(i).getId());
                    Bimp.drr.add(imgPath);
                    Bimp.desn.put(imgPath, photoLists.get(i).getDesn());
                }
            }

        }
        // pinfo starts with only the note's permit type; every other field stays unset until a
        // dialog or getDatas fills it.
        pinfo = new PublishInfo();
        pinfo.setPermit_type(listData.getPermit_type());
        edittext_message_title = (EditText) findViewById(R.id.edittext_message_title);
        editText_desc = (EditText) findViewById(R.id.editText_desc);
        button_fb = (Button) findViewById(R.id.button_fb);
        button_calendars = (Button) findViewById(R.id.button_calendars);
        add_place = (Button) findViewById(R.id.button_positions);
        noScrollgridview = (GridView) findViewById(R.id.noScrollgridview);
        linear_friendparent = (LinearLayout) findViewById(R.id.linear_friendparent);
        linear_playmethod = (LinearLayout) findViewById(R.id.linear_playmethod);
        linear_publicor = (LinearLayout) findViewById(R.id.linear_publicor);
        textView_friendparent = (TextView) findViewById(R.id.textView_friendparent);
        textView_playmethod = (TextView) findViewById(R.id.textView_playmethod);
        textView_publicor = (TextView) findViewById(R.id.textView_publicor);
        textView_can = (TextView) findViewById(R.id.textView_can);
        // Keeps the counter's original colors so cWatcher can restore them after showing red.
        canColors = textView_can.getTextColors();

        editText_desc.addTextChangedListener(cWatcher);
        edittext_message_title.addTextChangedListener(watcher);
    }

    private void setDatas() {
        edittext_message_title.setText(listData.getTitle());
        editText_desc.setText(listData.getDesn());
        // The date text comes from listData, in whatever format the server returned it.
        button_calendars.setText(listData.getCtime().toString());
        String imageUri = "";
        for (int i = 0; i < photoLists.size(); i++) {
            // These captions are keyed by the picpath URL, whereas findViewById keyed them by the
            // lpicpath URL. When the two URLs differ, both keys exist in Bimp.desn and only the
            // lpicpath one matches an entry in drr.
            imageUri = new BaseApplication().getImageUri(photoLists.get(i)
                    .getPicpath());
            Bimp.desn.put(imageUri, photoLists.get(i).getDesn());
        }
        if (listData.getScenic() != null) {
            add_place.setText(listData.getScenic().getTitle());
        }
    }

    /**
     * Description counter: shows 1000 minus the length, so 940 characters shows "60" and 1003
     * shows "-3". The red color is set when the count goes below zero and is reset when it is
     * zero or above again.
     */
    TextWatcher cWatcher = new TextWatcher() {
        // Holds the latest text from onTextChanged, which afterTextChanged then measures.
        private CharSequence temp;

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            temp = s;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            sizeText = 1000 - temp.length();
            if (sizeText >= 0) {
                textView_can.setText(1000 - temp.length() + "");
                textView_can.setTextColor(canColors);
            } else {
                textView_can.setText(1000 - temp.length() + "");
                textView_can.setTextColor(Color.RED);
            }
        }
    };
    /**
     * Remaining description characters as computed by cWatcher; its only reader is the sign check
     * right after it is assigned.
     */
    private int sizeText;
    private ColorStateList canColors;
    /**
     * Title watcher. The toast fires only when the length equals exactly 30, so going from 29 to
     * 30 shows it, but a paste that jumps from 28 to 31 shows nothing.
     */
    TextWatcher watcher = new TextWatcher() {
        private CharSequence temp;

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            temp = s;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (temp.length() == 30) {
                showShortToast("您最多只能输入30个字");
            }
        }
    };

    @Override
    protected void initView() {
        linear_friendparent.setOnClickListener(this);
        linear_playmethod.setOnClickListener(this);
        linear_publicor.setOnClickListener(this);
        button_fb.setOnClickListener(this);
        add_place.setOnClickListener(this);
        button_calendars.setOnClickListener(this);
        noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position,
                                    long id) {
                // Only the first 20 cells react. The cell at index Bimp.drr.size() is the trailing
                // add cell, which opens the picker with flag 10; any other cell opens
                // PhotoActivity for that image index with request code 2000.
                if (position < 20) {
                    if (position == Bimp.drr.size()) {
                        Bundle nbun = new Bundle();
                        nbun.putInt("flag", 10);
                        openActivity(ShowImageActivity.class, nbun);
                        transitionTop();
                    } else {
                        Intent intent = new Intent(UpdateNotesActivity.this,
                                PhotoActivity.class);
                        intent.putExtra("ID", position);
                        startActivityForResult(intent, 2000);
                        transitionLeft();
                    }
                }
            }
        });
        // The shared layout's publish button is relabeled for editing.
        button_fb.setText("修改");
        // setDatas dereferences listData and photoLists, so it runs only when the intent supplied
        // a note.
        if (listData != null) {
            setDatas();
        }
        // The grid is hidden when there are no images. onRestart still sets a new adapter later
        // but never makes the grid visible again.
        if (Bimp.drr != null && Bimp.drr.size() > 0) {
            mAdapter = new GridAdapter(context);
            noScrollgridview.setAdapter(mAdapter);
        } else {
            noScrollgridview.setVisibility(View.GONE);
        }
    }

    /**
     * 设置TextView左侧图标
     */
    private void setDrawableLeft(int drawable_icon, TextView textView) {
        // setCompoundDrawables draws nothing unless bounds are set. Bounds use the drawable's
        // minimum size, unlike setCompoundDrawablesWithIntrinsicBounds, which sets them itself.
        Drawable drawable = getResources().getDrawable(drawable_icon);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                drawable.getMinimumHeight());
        textView.setCompoundDrawables(drawable, null, null, null);
    }

    /**
     * Indices into listFriend of the checked friends. Filled from accompany_ids when the friend
     * dialog opens, and read by the close listener.
     */
    private List<Integer> positionList;

    private void showDialog(View view, TextView textView, String title,
                            List<String> playPositionList, int count, LinearLayout layout,
                            TextView tv, int drawable_icon) {
        // A new dialog is built only when none is showing, so a second tap while a popup is open
        // does nothing.
        if (mydialog == null || (!mydialog.isShowing())) {
            mydialog = new com.example.qebb.views.dialog.Dialog(context, title,
                    view, true, true, layout, tv, drawable_icon);

            mydialog.show();
        }
    }

    private Intent intent;

    private void showDialog(View view, TextView textView, String title,
                            final List<Integer> positionList) {
        // Same guard as the other overload: an open popup blocks a second friend dialog.
        if (mydialog == null || (!mydialog.isShowing())) {
            mydialog = new com.example.qebb.views.dialog.Dialog(context, title,
                    view, true, false);
            mydialog.setOnCloseButtonClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    linear_friendparent.setBackgroundColor(Color.TRANSPARENT);
                    linear_publicor.setBackgroundColor(Color.TRANSPARENT);
                    linear_playmethod.setBackgroundColor(Color.TRANSPARENT);
                    // On close, every checked friend's id is added to accompany_ids if missing,
                    // and pinfo then receives that same list. With no friends or no checked
                    // positions, pinfo keeps whatever list it had.
                    if (listFriend != null && listFriend.size() > 0) {
                        if (positionList != null && positionList.size() > 0) {
                            for (int i = 0; i < positionList.size(); i++) {
                                if (!accompany_ids.contains(listFriend
                                        .get(positionList.get(i)).getId()
                                        + "")) {
                                    accompany_ids.add(listFriend
                                            .get(positionList.get(i)).getId()
                                            + "");
                                }
                                pinfo.setAccompany_ids(accompany_ids);
                            }
                        }
                    }
                }
            });

            mydialog.show();
        }
    }

    private void getFriendParentInfos() {
        preferenceUtil = PreferenceUtil.getInstance(context);
        // Uses the same token lookup and GET pattern as getPlayMethodInfo, but against
        // "/Publish/get_relative_list", with parsefriendData handling the reply.
        oauth_token = preferenceUtil.getString(context, "oauth_token", "");
        oauth_token_secret = preferenceUtil.getString(context,
                "oauth_token_secret", "");
        RequestParams param = new RequestParams();
        param.put("oauth_token", oauth_token);
        param.put("oauth_token_secret", oauth_token_secret);
        LoadCacheResponseLoginouthandler handler = new LoadCacheResponseLoginouthandler(
                context, new LoadDatahandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(String getResult) {
                super.onSuccess(getResult);
                parsefriendData(getResult);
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
        });
        RequstClient.get(new BaseApplication().getUri("/Publish/get_relative_list"),
                param, handler);
    }

    /**
     * Parses on a worker thread and passes the result to the handler, which stores it in the
     * shared returnInfo field on the main thread. A null parse posts nothing, so the user sees no
     * response.
     */
    private void parsePalyMethodData(final String result) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ReturnInfo info = ParseByGson.initParseByGson().getInfoByGson(
                        result, UpdateNotesActivity.this.context);
                if (info != null) {
                    // Code "1" posts 10011 with the categories, "4004" posts the login message,
                    // and any other code posts 9999 so the server message is toasted.
                    if ("1".equals(info.getCode())) {
                        handler.obtainMessage(10011, info).sendToTarget();
                    } else if ("4004".equals(info.getCode())) {
                        handler.obtainMessage(4004, info).sendToTarget();
                    } else {
                        handler.obtainMessage(9999, info).sendToTarget();
                    }
                }
            }
        }).start();
    }

    private List<PhotoList> upList;

    /**
     * Mirror of parsePalyMethodData for the friend list, posting 1001 on code "1" instead of
     * 10011.
     */
    private void parsefriendData(final String jsonStr) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ReturnInfo info = ParseByGson.initParseByGson().getInfoByGson(
                        jsonStr, UpdateNotesActivity.this.context);
                if (info != null) {
                    if ("1".equals(info.getCode())) {
                        handler.obtainMessage(1001, info).sendToTarget();
                    } else if ("4004".equals(info.getCode())) {
                        handler.obtainMessage(4004, info).sendToTarget();
                    } else {
                        handler.obtainMessage(9999, info).sendToTarget();
                    }
                }
            }
        }).start();
    }

    /**
     * Rebuilds pinfo from the current UI and Bimp.drr. Paths containing the server image prefix
     * count as existing photos (their server ids come from Bimp.photodel), and all others are new
     * local files. An exception is swallowed, returning pinfo only partly updated.
     */
    private PublishInfo getDatas() {
        try {
            List<UpPhotoInfo> photoList = new ArrayList<UpPhotoInfo>();
            List<PhotoList> photoList1 = new ArrayList<PhotoList>();
            List<UpdatePhoto> ups = new ArrayList<UpdatePhoto>();
            for (int i = 0; i < Bimp.drr.size(); i++) {
                // 网络地址为已有图片，否则为新增的本地图片
                if (Bimp.drr.get(i).indexOf(BaseApplication.getApiUrl()) != -1) {
                    String desn = Bimp.desn.get(Bimp.drr.get(i));
                    if (desn == null) {
                        desn = "";
                    }
                    String photoId = Bimp.photodel.get(Bimp.drr.get(i));
                    // The id is concatenated with "", so a path missing from photodel yields the
                    // string "null" rather than a null value.
                    UpdatePhoto uphoto = new UpdatePhoto(photoId + "", desn);
                    // The same path fills all four path fields of the PhotoList, and the id fills
                    // both id slots; new images get empty ids.
                    PhotoList pInfo1 = new PhotoList(photoId,
                            Bimp.drr.get(i), Bimp.drr.get(i), Bimp.drr.get(i),
                            Bimp.drr.get(i), desn, photoId);
                    photoList1.add(pInfo1);
                    ups.add(uphoto);
                } else {
                    String desn = Bimp.desn.get(Bimp.drr.get(i));
                    if (desn == null) {
                        desn = "";
                    }
                    PhotoList pInfo1 = new PhotoList("", Bimp.drr.get(i),
                            Bimp.drr.get(i), Bimp.drr.get(i), Bimp.drr.get(i),
                            desn, "");
                    photoList1.add(pInfo1);
                    // Only new local images go into photoInfos, which is why sendBaseMessage uses
                    // its size to choose "is_last".
                    UpPhotoInfo pInfo2 = new UpPhotoInfo(Bimp.drr.get(i));
                    photoList.add(pInfo2);
                }
            }
            String title = edittext_message_title.getText().toString().trim();
            String desn = editText_desc.getText().toString().trim();
            String dateStr = button_calendars.getText().toString().trim();
            // The id is taken from listData, so the save always targets the note that opened this
            // screen.
            String notes_id = listData.getId();
            pinfo.setId(notes_id);
            pinfo.setPhotoList(photoList1);
            pinfo.setTitle(title);
            pinfo.setDesn(desn);
            pinfo.setPhotoInfos(photoList);
            pinfo.setDateStr(dateStr);
            pinfo.setPhotosEdit(ups);
        } catch (Exception e) {
        }
        return pinfo;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is consumed even for repeated key events. Only the first event, with repeat count
        // 0, opens the confirmation, whose accept button clears the shared Bimp state and closes
        // the editor.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getRepeatCount() == 0) {
                try {
                    mydialog = new com.example.qebb.views.dialog.Dialog(context,
                            "提示", "确定退出当前编辑？", false, true);
                    mydialog.setOnAcceptButtonClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (Bimp.bmp != null) {
                                Bimp.bmp.clear();
                            }
                            if (Bimp.drr != null) {
                                Bimp.drr.clear();
                                Bimp.max = 0;
                            }
                            if (Bimp.desn != null) {
                                Bimp.desn.clear();
                            }
                            if (Bimp.photodel != null) {
                                Bimp.photodel.clear();
                            }
                            if (Bimp.delList != null) {
                                Bimp.delList.clear();
                            }
                            finish();
                            transitionBottom();
                        }
                    });
                    mydialog.setOnCancelButtonClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Cancel only closes the confirmation and releases mydialog; nothing
                            // is cleared.
                            mydialog.dismiss();
                            mydialog = null;
                        }
                    });
                    mydialog.show();
                } catch (Exception e) {
                }
            }
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the place picker result is handled. Its "id" becomes pinfo's area, which is sent as
        // scenic_id, and "result" becomes the button label.
        if (resultCode == RESULT_OK && requestCode == 1000) {
            String result_value = data.getStringExtra("result");
            String areaid = data.getStringExtra("id");
            pinfo.setArea(areaid);
            add_place.setText(result_value);
        }
    }

    /**
     * Adapter for the photo grid. Cell i shows Bimp.drr.get(i), and one extra trailing cell is the
     * add button, so getCount is always one more than the image count.
     */
    public class GridAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private int selectedPosition = -1;
        private String is_cover;
        private boolean shape;

        public String getIs_cover() {
            return is_cover;
        }

        public void setIs_cover(String is_cover) {
            this.is_cover = is_cover;
        }

        public boolean isShape() {
            return shape;
        }

        public void setShape(boolean shape) {
            this.shape = shape;
        }

        public GridAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // The extra count is the add cell; with 3 images, positions 0 to 2 are photos and
            // position 3 is the add button.
            return (Bimp.drr.size() + 1);
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        public void setSelectedPosition(int position) {
            selectedPosition = position;
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final int index = position;
            final ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_published_grida, parent, false);
                holder = new ViewHolder();
                holder.image = (ImageView) convertView
                        .findViewById(R.id.item_grida_image);
                holder.textView_fm = (TextView) convertView
                        .findViewById(R.id.textView_fm);
                holder.imageview_write = (ImageView) convertView
                        .findViewById(R.id.imageview_write);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The add cell hides its image once 20 images exist (position 20), matching the click
            // guard in initView that ignores positions 20 and above.
            if (position == Bimp.drr.size()) {
                holder.textView_fm.setVisibility(View.GONE);
                holder.image.setImageBitmap(BitmapFactory.decodeResource(
                        getResources(), R.drawable.tianjia));
                holder.imageview_write.setVisibility(View.GONE);
                if (position >= 20) {
                    holder.image.setVisibility(View.GONE);
                }
            } else {
                String imgPath = Bimp.drr.get(index);
                if (imgPath != null) {
                    // Server images load through ImageDownLoader. Local files load through the
                    // Universal Image Loader with RGB_565, power-of-two downsampling and
                    // memory-only caching to keep memory use low.
                    if (imgPath.indexOf(BaseApplication.getApiUrl()) != -1) {
                        // 网络图片
                        ImageDownLoader.displayImageView(imgPath, holder.image, null,
                                null, 0, 0, 0);
                    } else {
                        // 本地图片
                        DisplayImageOptions options = new DisplayImageOptions.Builder()
                                .showImageOnLoading(R.drawable.default_1)
                                .showImageOnFail(R.drawable.default_1)
                                .cacheInMemory(true).cacheOnDisk(false)
                                .resetViewBeforeLoading(true)
                                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                                .bitmapConfig(Bitmap.Config.RGB_565).build();
                        String imageUrl = ImageDownloader.Scheme.FILE.wrap(Bimp.drr.get(index));
                        ImageLoader.getInstance().displayImage(imageUrl,
                                holder.image, options);
                    }
                    // The write icon is shown on every photo cell, and recycled add cells get it
                    // back here after being hidden.
                    holder.imageview_write.setVisibility(View.VISIBLE);
                }
            }
            return convertView;
        }

        /**
         * Caches the three child views per cell so getView avoids repeated findViewById lookups on
         * recycled views.
         */
        class ViewHolder {
            public ImageView image, imageview_write;
            private TextView textView_fm;
        }
    }

}
