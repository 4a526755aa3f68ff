/*
 * Binds scenic guide entries to rows of item_choice_layout showing a title, description, distance,
 * address and up to three pictures from the entry's piclist. getView caches child views in a
 * ViewHolder tag and resets all three pictures before loading the ones the entry has. It then sets
 * fresh click listeners that capture the current entry. Tapping the 约 area opens PlayPlaceActivity
 * with the entry's id as "pid", and tapping picture k opens DetailsActivity with that picture's
 * note_id as "since_id". Both paths call the activity's transitionLeft after starting.
 */
package com.example.qebb.placemodule.adapter;

import android.app.Activity;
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
import com.example.qebb.base.BaseActivity;
import com.example.qebb.base.BaseApplication;
import com.example.qebb.choiceness.activity.DetailsActivity;
import com.example.qebb.placemodule.activity.PlayPlaceActivity;
import com.example.qebb.placemodule.bean.ChoiceScenic;
import com.example.qebb.tools.ImageDownLoader;

import java.util.List;

/***
 * 景点攻略 适配器
 */
public class ChoicesAdapter extends BaseAdapter{

	private List<ChoiceScenic> choice_scenic;
	private LayoutInflater inflater;
	/**
	 * Used to build and start the DetailsActivity intents; the 约 path goes through activity
	 * instead.
	 */
	private Context context;
	private BaseActivity activity;

	public List<ChoiceScenic> getChoice_scenic() {
		return choice_scenic;
	}

	public void setChoice_scenic(List<ChoiceScenic> choice_scenic) {
		this.choice_scenic = choice_scenic;
	}

	/**
	 * The passed Activity must be a BaseActivity, or the cast throws ClassCastException.
	 */
	public ChoicesAdapter(List<ChoiceScenic> choice_scenic, Context context,Activity activity) {
		super();
		this.choice_scenic = choice_scenic;
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.activity = (BaseActivity)activity;
	}

	@Override
	public int getCount() {
		return choice_scenic.size();
	}

	@Override
	public Object getItem(int position) {
		return choice_scenic.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView( final int position, View convertView,
			ViewGroup parent) {
		View rootView = convertView;
		ViewHolder holder = null;
		if(rootView == null) {
			rootView = inflater.inflate(R.layout.item_choice_layout, null);
			holder = new ViewHolder();
			holder.titleTextView = (TextView) rootView.findViewById(R.id.textView_title);// 标题 -> 内容 -> 距离  /  出发地
			holder.descTextView = (TextView) rootView.findViewById(R.id.textView_content);
			holder.distanceTextView = (TextView) rootView.findViewById(R.id.textView_distance);
			holder.placeTextView = (TextView) rootView.findViewById(R.id.textView_splace);
			holder.oneImageView = (ImageView) rootView.findViewById(R.id.imageView_one);
			holder.twoImageView = (ImageView) rootView.findViewById(R.id.imageView_two);
			holder.threeImageView = (ImageView) rootView.findViewById(R.id.imageView_three);
			holder.linear_ok = (LinearLayout) rootView.findViewById(R.id.linear_ok); // 约
			rootView.setTag(holder);
		}else {
			holder = (ViewHolder) rootView.getTag();
		}
		final ChoiceScenic scenic = choice_scenic.get(position);
		// A null entry leaves the text and pictures as they were; its listeners are still set
		// below and return at once on tap.
		if(scenic!=null){
			holder.titleTextView.setText(scenic.getTitle());
			holder.descTextView.setText(scenic.getDesn());
			holder.distanceTextView.setText(scenic.getDistance());
			holder.placeTextView.setText(scenic.getAddress());
			
			//设置图片
			// An empty address shows the default picture and cancels a load still running for the
			// row this view showed before, so a slot this row has no picture for keeps the default.
			ImageDownLoader.displayImageView(null, holder.oneImageView, null, null, R.drawable.pic_default, R.drawable.pic_default, R.drawable.pic_default);
			ImageDownLoader.displayImageView(null, holder.twoImageView, null, null, R.drawable.pic_default, R.drawable.pic_default, R.drawable.pic_default);
			ImageDownLoader.displayImageView(null, holder.threeImageView, null, null, R.drawable.pic_default, R.drawable.pic_default, R.drawable.pic_default);
			// The three loads run in order, and any exception stops the rest. With two pictures,
			// get(2) throws IndexOutOfBoundsException after slots one and two have started, so
			// slot three stays as reset above. A null piclist throws at the first get, and all
			// three slots stay reset.
			try {
				String userImgStr1 = new BaseApplication().getImageUri(scenic.getPiclist().get(0).getPicpath()); 
				ImageDownLoader.displayImageView(userImgStr1, holder.oneImageView, null, null, R.drawable.pic_default, R.drawable.pic_default, R.drawable.pic_default);
				
				String userImgStr2 = new BaseApplication().getImageUri(scenic.getPiclist().get(1).getPicpath()); 
				ImageDownLoader.displayImageView(userImgStr2, holder.twoImageView, null, null, R.drawable.pic_default, R.drawable.pic_default, R.drawable.pic_default);
				
				String userImgStr3 = new BaseApplication().getImageUri(scenic.getPiclist().get(2).getPicpath()); 
				ImageDownLoader.displayImageView(userImgStr3, holder.threeImageView, null, null, R.drawable.pic_default, R.drawable.pic_default, R.drawable.pic_default);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		//约我
		holder.linear_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (scenic == null) {
					return;
				}
				String choiceId = scenic.getId();
				Bundle bun1 = new Bundle();
				bun1.putString("pid", choiceId);
				activity.openActivity(PlayPlaceActivity.class, bun1);
				activity.transitionLeft();
			}
		});
		//某一张图片的点击
		holder.oneImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The size check matches the slot index. For example, with a piclist of size 1, a
				// tap on the second or third image returns without opening anything.
				if (scenic == null || scenic.getPiclist().size() < 1) {
					return;
				}
				String note_id0 = scenic.getPiclist().get(0).getNote_id();
				Intent intent =new Intent();
				intent.setClass(context, DetailsActivity.class);
				Bundle bun = new Bundle();
				bun.putString("since_id", note_id0);
				intent.putExtras(bun);
				// The activity is started through context, and the BaseActivity then supplies the
				// slide transition.
				context.startActivity(intent);
				activity.transitionLeft();
			}
		});
		
		holder.twoImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (scenic == null || scenic.getPiclist().size() < 2) {
					return;
				}
				String note_id1 = scenic.getPiclist().get(1).getNote_id();
				Intent intent =new Intent();
				intent.setClass(context, DetailsActivity.class);
				Bundle bun = new Bundle();
				bun.putString("since_id", note_id1);
				intent.putExtras(bun);
				context.startActivity(intent);
				activity.transitionLeft();
			}
		});
		holder.threeImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (scenic == null || scenic.getPiclist().size() < 3) {
					return;
				}
				String note_id2 = scenic.getPiclist().get(2).getNote_id();
				Intent intent =new Intent();
				intent.setClass(context, DetailsActivity.class);
				Bundle bun = new Bundle();
				bun.putString("since_id", note_id2);
				intent.putExtras(bun);
				context.startActivity(intent);
				activity.transitionLeft();
			}
		});
		
		return rootView;
	}

	static class ViewHolder {
		private TextView titleTextView,descTextView, distanceTextView,placeTextView; 
		private ImageView oneImageView, twoImageView, threeImageView;
		private LinearLayout linear_ok; //约
	}

}
