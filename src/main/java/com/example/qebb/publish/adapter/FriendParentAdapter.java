/*
 * Binds a list of relatives to rows that show an avatar, a nickname and a checkbox. Checked state
 * lives in hashMap, keyed by list position, and every position is set to false when the adapter is
 * built. getView only reads that map, so callers toggle or replace it through getHashMap and
 * setHashMap. Rows are recycled through a ViewHolder stored in each view's tag.
 */
package com.example.qebb.publish.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.example.qebb.R;
import com.example.qebb.base.BaseApplication;
import com.example.qebb.bean.RelativeList;
import com.example.qebb.tools.ImageDownLoader;
import com.example.qebb.views.CircleImageView;

import java.util.HashMap;
import java.util.List;

@SuppressLint("UseSparseArrays")
public class FriendParentAdapter extends BaseAdapter {
    private List<RelativeList> relativeList;
    private Context context;
    private LayoutInflater inflater;

    /**
     * Maps each position to its checked state. It is sized to the list only at construction, so
     * positions added to the list later have no entry.
     */
    private HashMap<Integer, Boolean> hashMap;

    public HashMap<Integer, Boolean> getHashMap() {
        return hashMap;
    }

    public void setHashMap(HashMap<Integer, Boolean> hashMap) {
        this.hashMap = hashMap;
    }

    public FriendParentAdapter(List<RelativeList> relativeList, Context context) {
        this.relativeList = relativeList;
        this.context = context;
        inflater = LayoutInflater.from(context);
        hashMap = new HashMap<Integer, Boolean>();
        addHashMap();
    }

    /**
     * 初始化checkBox的值
     */
    private void addHashMap() {
        for (int i = 0; i < relativeList.size(); i++) {
            hashMap.put(i, false);
        }
    }

    @Override
    public int getCount() {
        return relativeList.size();
    }

    @Override
    public Object getItem(int position) {
        return relativeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder holder;
        // Inflates and looks up child views only for a fresh row; a recycled row reuses the holder
        // kept in its tag.
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.item_friendparent_layout,
                    null);
            holder.circleImageView = (CircleImageView) convertView
                    .findViewById(R.id.circleImageView_friendimage);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox_choices);
            holder.beizhu = (TextView) convertView.findViewById(R.id.textView_beizhu);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Checkbox state is reapplied on every bind because a recycled row still shows the
        // previous row's state. The Boolean is unboxed here, so a position missing from the map
        // fails at this line.
        holder.checkBox.setChecked(hashMap.get(position));
        RelativeList objectList = relativeList.get(position);
        holder.beizhu.setText(objectList.getTo_nickname());
        String photoUrl = new BaseApplication().getImageUri(objectList
                .getSphotourl());
        // The tag is reset on every bind, so a recycled avatar view carries the current row's URL.
        holder.circleImageView.setTag(photoUrl);
        ImageDownLoader.displayImageView(photoUrl,
                holder.circleImageView, null, null, R.drawable.default_user, R.drawable.default_user, R.drawable.default_user);

        return convertView;
    }

    public class ViewHolder {
        public CircleImageView circleImageView;
        public TextView beizhu;
        public CheckBox checkBox;
    }
}
