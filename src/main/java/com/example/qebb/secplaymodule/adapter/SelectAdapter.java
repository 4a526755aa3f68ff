/*
 * Shows PriceList names as selectable text cells in a GridView, with one position highlighted;
 * setMySelection stores the position and redraws the grid. Each holder registers a global layout
 * listener once, on first inflation. On each layout pass, an odd-positioned cell compares its
 * height with the cell just before it, and the shorter of the two is stretched to match. The
 * listener reads the position from the text view's tag and the row view from the linear layout's
 * tag, both refreshed on every getView.
 */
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
import com.example.qebb.secplaymodule.bean.sort.PriceList;

import java.util.List;

public class SelectAdapter extends BaseAdapter{

	private LayoutInflater inflater;
	private List<PriceList> activity_sorts;
	private Context context ;
	/**
	 * This is the highlighted position and defaults to 0, so the first cell is highlighted until
	 * setMySelection is called; a value outside the list, such as -1, highlights nothing.
	 */
	private int index;
	private GridView gv ;
	public SelectAdapter(List<PriceList> activity_sorts ,Context context,GridView gv) {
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
	
	public void setMySelection(int index) {
		this.index = index;
		SelectAdapter.this.notifyDataSetChanged();
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final PriceList priceList = activity_sorts.get(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_active_sort_layout , null);
			viewHolder.text_item = (TextView)convertView.findViewById(R.id.text_item);
			viewHolder.linear_item = (LinearLayout)convertView.findViewById(R.id.linear_item);
			convertView.setTag(viewHolder);
			// The listener is registered only here, so each inflated row carries exactly one. The
			// tags it reads are set further down in this same call and again on every rebind,
			// before the next layout pass.
			viewHolder.update();
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.text_item.setText(priceList.getCname()+"");
		if(index == position){
			viewHolder.text_item.setBackgroundResource(R.drawable.text_bg);
			viewHolder.text_item.setTextColor(context.getResources().getColor(R.color.white));
		}else{
			viewHolder.text_item.setBackgroundResource(R.drawable.text_border);
			viewHolder.text_item.setTextColor(context.getResources().getColor(R.color.title_layout_bg));
		}
		// These tags feed the layout listener: the current position and the row view whose height
		// it compares.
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
		            // Only odd positions act, each paired with the even position before it; for
		            // example, position 5 compares itself with position 4.
		            if(position > 0 &&  position % 2 == 1){
			           View v = (View) ViewHolder.this.linear_item.getTag();
			           int height = v.getHeight();
			           // getChildAt takes an index among the visible children, so the neighbour's
			           // adapter position is shifted by getFirstVisiblePosition; for example,
			           // position 5 with first visible 2 gives child index 2. A null child means
			           // the neighbour is not laid out, and nothing changes.
			           View view = gv.getChildAt(position - 1 - gv.getFirstVisiblePosition());
			           if (view == null) {
			        	  return;
			           }
			           int lastheight = view.getHeight();
			           // The shorter cell is given the taller one's height as a fixed layout
			           // height. Once both are equal, neither branch runs on later layout passes.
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
