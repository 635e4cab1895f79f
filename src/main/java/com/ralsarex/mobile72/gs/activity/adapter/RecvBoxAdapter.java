/*
 * Binds received-message records (RecvBox) to smsitem rows, in list order. Each row shows the
 * sender name and the body through the inherited setnameandcontent, and the timestamp shortened by
 * TextUtil.subdatestring. Pages are appended with addCommentList and the list is emptied with
 * clear; each call refreshes the list view.
 */
package com.ralsarex.mobile72.gs.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralsarex.mobile72.gs.R;
import com.ralsarex.mobile72.gs.data.model.RecvBox;
import com.ralsarex.mobile72.gs.util.TextUtil;

import java.util.ArrayList;
import java.util.List;

public class RecvBoxAdapter extends BaseSmsAdapter {
    
    private Context context;
    
    /**
     * With the two-argument constructor this is the caller's list itself, not a copy, so direct
     * edits need a notifyDataSetChanged.
     */
    public List<RecvBox> recvList;
    
    public RecvBoxAdapter(Context context){
        this.context = context;
        recvList = new ArrayList<RecvBox>();
    }
    
    public RecvBoxAdapter(Context context,List<RecvBox> data){
        this.context = context;
        recvList = data;
    }
    
    @Override
    public int getCount() {
        return recvList.size();
    }
    
    @Override
    public Object getItem(int position) {
        return  recvList.get(position);
    }
    
    @Override
    public long getItemId(int position) {
        // The row id comes from the record's _id rather than its position.
        return recvList.get(position).get_id();
    }
    
    
    /**
     * Appends, so rows already loaded keep their positions, then redraws.
     */
    public void addCommentList(List list){
        recvList.addAll(list); 
        notifyDataSetChanged();
    }
    
    public void clear(){
        // Covers a null list passed to the two-argument constructor; the view is notified in both
        // cases.
        if (recvList != null) {
            recvList.clear();
        }
        this.notifyDataSetChanged();
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MessageViewHold viewhold = null;
        // Views are looked up only when a row is first inflated; a reused row gets them back from
        // its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.smsitem, null);

            viewhold = new MessageViewHold();
            viewhold.name = (TextView) convertView.findViewById(R.id.maillist_name);
            viewhold.content = (TextView) convertView.findViewById(R.id.maillist_content);
            viewhold.time = (TextView) convertView.findViewById(R.id.maillist_time);
            convertView.setTag(viewhold);
        }else {
            viewhold = (MessageViewHold) convertView.getTag();
        }
        RecvBox rb = recvList.get(position);
        
        // Received messages are labelled by their sender.
        setnameandcontent(viewhold.name,viewhold.content,rb.sendername,rb.content);
        
        viewhold.time.setText(TextUtil.subdatestring(rb.timestamp));
        
        return convertView;
    }
    

}
