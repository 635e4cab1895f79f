/*
 * Lists contact groups, with one grouplayout row per group showing the group name and its member
 * count in brackets. add replaces the whole list rather than appending to it, and clean empties
 * it; both notify the view. Each row keeps its looked-up views in a GroupHolder stored in the
 * view's tag.
 */
package com.ralsarex.mobile72.gs.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsarex.mobile72.gs.R;
import com.ralsarex.mobile72.gs.data.model.Group;

import java.util.ArrayList;
import java.util.List;

public class GroupAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    /**
     * Owned by the adapter: add copies the elements in, so later changes to the caller's list do
     * not show here.
     */
    private List<Group> listdata ;
    
    public GroupAdapter(Context context) {
        this.mInflater = LayoutInflater.from(context);
        listdata = new ArrayList<Group>();
    }
    
    public void clean(){
        listdata.clear();
        this.notifyDataSetChanged();
    }
    
    /**
     * Replaces rather than appends. Calling it with [A, B] and then with [C] leaves only [C].
     */
    public void add(List<Group> list){
        listdata.clear();
        listdata.addAll(list);
        this.notifyDataSetChanged(); 
    }
    
    @Override
    public int getCount() {
        return listdata.size();
    }

    @Override
    public Object getItem(int position) {
        return listdata.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the group's own _id.
        return listdata.get(position).get_id();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GroupHolder groupHolder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.grouplayout, null);
            groupHolder = new GroupHolder();
            groupHolder.title = (TextView) convertView
                    .findViewById(R.id.groupName);
            groupHolder.group_num = (TextView)convertView.findViewById(R.id.groupCount);
            groupHolder.selectallgroup = (ImageView)convertView.findViewById(R.id.selectallgroup);
            
            convertView.setTag(groupHolder);
            
        } else {
            groupHolder = (GroupHolder)convertView.getTag();
        }
        // The select-all icon is hidden on each bind, so a recycled row never shows it either.
        groupHolder.selectallgroup.setVisibility(View.GONE);
        
        groupHolder.title.setText(listdata.get(position).groupName);
        // Example: a group of 12 members shows as "[12]".
        groupHolder.group_num.setText("[" + listdata.get(position).groupMembersCount + "]");
        
        return convertView;
    }

    
    
    /**
     * The cached views of one row, stored in that row's tag.
     */
    class GroupHolder{
        TextView title;
        TextView group_num;
        ImageView selectallgroup;
    }
}
