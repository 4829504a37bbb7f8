/*
 * Lists classes with a checkbox and keeps the chosen class ids apart from the rows; getView marks
 * a row checked when its id is in that list. Callers change the selection through the add, remove,
 * select-all and clear methods and refresh the list themselves, since none of them calls
 * notifyDataSetChanged.
 */
package com.norvetra.friendcircle.model;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvetra.base.model.ClassItem;
import com.ihimee.chs.R;

import java.util.ArrayList;

/**
 * 选择班级列表
 *
 */
public class SelectClassAdapter extends BaseAdapter {
    private ArrayList<ClassItem> datas;
    /**
     * Selected ids in the order added; addClassId does not check for duplicates and removeClassId
     * drops only the first match, so getSelectCount counts repeats.
     */
    private ArrayList<String> classIds;

    public SelectClassAdapter(ArrayList<ClassItem> datas) {
        this.datas = datas;
        // Only a capacity hint; the selection starts empty.
        classIds = new ArrayList<>(datas.size());
    }

    public ArrayList<String> getClassIds() {
        return classIds;
    }

    public void addClassId(String classId) {
        classIds.add(classId);
    }

    public void removeClassId(String classId) {
        classIds.remove(classId);
    }

    public void selectAll() {
        // Clearing first keeps an id from appearing twice when some were already selected.
        removeAll();
        for (ClassItem item : datas)
            classIds.add(item.getId());
    }

    public void removeAll() {
        classIds.clear();
    }

    public int getSelectCount() {
        return classIds.size();
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder mViewHolder;
        if (convertView == null) {
            mViewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
            convertView = inflater.inflate(R.layout.select_class_item, null);
            mViewHolder.titleView = (TextView) convertView.findViewById(R.id.class_title);
            mViewHolder.selectState = (ImageView) convertView.findViewById(R.id.select_state);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        ClassItem classData = datas.get(position);
        mViewHolder.titleView.setText(classData.getName());
        // contains uses equals, so ids match by content.
        if (classIds.contains(classData.getId())) {
            mViewHolder.selectState.setImageResource(R.drawable.checkbox_select);
        } else {
            mViewHolder.selectState.setImageResource(R.drawable.checkbox_normal);
        }
        return convertView;
    }

    public class ViewHolder {
        TextView titleView;
        ImageView selectState;
    }
}
