package com.example.qebb.secplaymodule.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.qebb.R;
import com.example.qebb.secplaymodule.bean.sort.TimeList;

import java.util.List;

/**
 * 报名日期（场次）选择：选中的场次高亮显示，其余带边框
 */
public class SelectDateAdapter extends BaseAdapter{

	private LayoutInflater inflater;
	private List<TimeList> activity_sorts;
	private Context context ;
	/** 选中的位置 */
	private int index;
	private GridView gv ;
	public SelectDateAdapter(List<TimeList> activity_sorts ,Context context,GridView gv) {
		this.activity_sorts = activity_sorts;
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.gv = gv;
	}
	@Override
	public int getCount() {
		return activity_sorts.size();
	}

	@Override
	public Object getItem(int position) {
		return activity_sorts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/** 设置选中的场次并刷新 */
	public void setMySelection(int index) {
		this.index = index;
		SelectDateAdapter.this.notifyDataSetChanged();
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final TimeList timeList = activity_sorts.get(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_active_sort_layout , null);
			viewHolder.text_item = (TextView)convertView.findViewById(R.id.text_item);
			viewHolder.linear_item = (LinearLayout)convertView.findViewById(R.id.linear_item);
			convertView.setTag(viewHolder);
			viewHolder.update();
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.text_item.setText(timeList.getTime()+"");
		if(index == position){
			viewHolder.text_item.setBackgroundResource(R.drawable.text_bg);
			viewHolder.text_item.setTextColor(context.getResources().getColor(R.color.white));
		}else{
			viewHolder.text_item.setBackgroundResource(R.drawable.text_border);
			viewHolder.text_item.setTextColor(context.getResources().getColor(R.color.title_layout_bg));
		}
		viewHolder.text_item.setTag(position);
		viewHolder.linear_item.setTag(convertView);
		return convertView;
	}
	
	public class ViewHolder {
		private TextView text_item;
		private LinearLayout linear_item;
		// 两列网格中，使同一行的两个条目高度一致
		public void update() {
			text_item.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
		          @Override
	              public void onGlobalLayout() {
		            int position = (Integer) text_item.getTag();
		            if(position > 0 &&  position % 2 == 1){
			           View v = (View) ViewHolder.this.linear_item.getTag();
			           int height = v.getHeight();
			           View view = gv.getChildAt(position-1);
			           int lastheight = view.getHeight();
			           if(height > lastheight){
			        	  view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
				       }else if(height < lastheight){
					      v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, lastheight));
			    	   }
		              }
	                }
			    });
		}
	}
}
