/*
 * Shows play-method categories as text chips whose look depends on the category type and on
 * whether the category is selected. Selection is held in hashMap, keyed by category id, and every
 * category is set to false at construction. getView reads that map, and callers change it through
 * getHashMap or setHashMap. Type "1" rows have no icon and switch between a bordered background
 * and a gray one. Type "2" rows carry a right-side icon and the same background in both states, so
 * only the text color marks selection.
 */
package com.example.qebb.publish.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.qebb.R;
import com.example.qebb.bean.CateList;

import java.util.HashMap;
import java.util.List;

@SuppressLint("UseSparseArrays")
public class PlayMethodAdapter extends BaseAdapter {
    private List<CateList> cateList;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Keyed by category id, so two categories that share an id also share one selected flag.
     */
    private HashMap<String, Boolean> hashMap;

    public HashMap<String, Boolean> getHashMap() {
        return hashMap;
    }

    public void setHashMap(HashMap<String, Boolean> hashMap) {
        this.hashMap = hashMap;
    }

    public PlayMethodAdapter(List<CateList> cateList, Context context) {
        this.cateList = cateList;
        inflater = LayoutInflater.from(context);
        this.context = context;
        hashMap = new HashMap<String, Boolean>();
        initHashMap();
    }

    private void initHashMap() {
        for (int i = 0; i < cateList.size(); i++) {
            hashMap.put(cateList.get(i).getId(), false);
        }
    }

    @Override
    public int getCount() {
        return cateList.size();
    }

    @Override
    public Object getItem(int position) {
        return cateList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.item_playmethod_layout,
                    null);
            holder.textPaly = (TextView) convertView
                    .findViewById(R.id.textView_palymethod);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CateList cate = cateList.get(position);
        holder.textPaly.setText(cate.getCname());
        // Rows whose type is neither "1" nor "2" only get their text; they keep whatever
        // background, color and icon the recycled view already had.
        if ("1".equals(cate.getType())) {
            // Clears any icon left behind by a recycled type "2" row.
            holder.textPaly.setCompoundDrawables(null, null, null, null);
            // Unboxing the flag throws if this id was not in the list when the adapter was built.
            if (hashMap.get(cate.getId())) {
                holder.textPaly
                        .setBackgroundResource(R.drawable.text_border);
                holder.textPaly.setTextColor(context.getResources().getColor(
                        R.color.title_layout_bg));
            } else {
                holder.textPaly.setBackgroundColor(context.getResources()
                        .getColor(R.color.small_gray));
                holder.textPaly.setTextColor(context.getResources().getColor(
                        R.color.black));
            }

        } else if ("2".equals(cate.getType())) {
            setDrawableRight(R.drawable.baby07, holder.textPaly);
            if (hashMap.get(cate.getId())) {
                holder.textPaly.setBackgroundResource(R.drawable.baby08);
                holder.textPaly.setTextColor(context.getResources().getColor(
                        R.color.title_layout_bg));
            } else {
                holder.textPaly.setBackgroundResource(R.drawable.baby08);
                holder.textPaly.setTextColor(context.getResources().getColor(
                        R.color.black));
            }
        }

        return convertView;
    }

    public class ViewHolder {
        public TextView textPaly;
    }

    /**
     * setCompoundDrawables draws with the drawable's own bounds, so the bounds are first set to
     * the drawable's minimum size. For example, a 24x24 minimum gives bounds of 0,0,24,24.
     */
    private void setDrawableRight(int drawable_icon, TextView textView) {
        Drawable drawable = context.getResources().getDrawable(drawable_icon);
        // 这一步必须要做,否则不会显示.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                drawable.getMinimumHeight());
        textView.setCompoundDrawables(null, null, drawable, null);
    }
}
