/*
 * Feeds an activity's session times into the shared SelectAdapter grid by wrapping each TimeList
 * as a PriceList whose cname holds the time. List order is kept, so grid position i matches
 * time_list.get(i). time_list must be non-null.
 */
package com.example.qebb.secplaymodule.adapter;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.widget.GridView;

import com.example.qebb.secplaymodule.bean.sort.PriceList;
import com.example.qebb.secplaymodule.bean.sort.TimeList;

/**
 * 报名日期（场次）选择：与价格选择同一个网格，每格显示场次的时间
 */
public class SelectDateAdapter extends SelectAdapter {

	public SelectDateAdapter(List<TimeList> time_list, Context context, GridView gv) {
		super(labels(time_list), context, gv);
	}

	private static List<PriceList> labels(List<TimeList> time_list) {
		List<PriceList> labels = new ArrayList<PriceList>();
		for (TimeList timeList : time_list) {
			PriceList label = new PriceList();
			label.setCname(timeList.getTime());
			labels.add(label);
		}
		return labels;
	}
}
