/*
 * Binds sent-message records (SendBox) to smsitem rows, labelled by the receiver rather than the
 * sender. Before the inherited name-and-content display runs, a receiver field that lists several
 * people is shortened to the first name plus a head count. The timestamp is shown through
 * TextUtil.subdatestring. Pages are appended with addCommentList and the list is emptied with
 * clear.
 */
package com.ralsarex.mobile72.gs.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralsarex.mobile72.gs.R;
import com.ralsarex.mobile72.gs.data.model.SendBox;
import com.ralsarex.mobile72.gs.util.TextUtil;

import java.util.ArrayList;
import java.util.List;

public class SendBoxAdapter extends BaseSmsAdapter {
    
    private Context context;
    
    /**
     * With the two-argument constructor this is the caller's own list, so outside edits show only
     * after notifyDataSetChanged.
     */
    public List<SendBox> sendList;
    
    public SendBoxAdapter(Context context){
        this.context = context;
        sendList = new ArrayList<SendBox>();
    }
    
    public SendBoxAdapter(Context context,List<SendBox> data){
        this.context = context;
        sendList = data;
    }
    
    @Override
    public int getCount() {
        return sendList.size();
    }
    
    @Override
    public Object getItem(int position) {
        return  sendList.get(position);
        
    }
    
    @Override
    public long getItemId(int position) {
        // The row id is the record's _id.
        return sendList.get(position).get_id();
    }
    
    
    public void addCommentList(List list){
        sendList.addAll(list); 
        notifyDataSetChanged();
    }
    
    public void clear(){
        if (sendList != null) {
            // Covers a null list passed to the two-argument constructor.
            sendList.clear();
        }
        this.notifyDataSetChanged();
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MessageViewHold viewhold = null;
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
        SendBox sb = sendList.get(position);
        
        // A sent message shows its receiver field, which may hold several names.
        setnameandcontent(viewhold.name,viewhold.content,sb.receiver,sb.content);
        
        viewhold.time.setText(TextUtil.subdatestring(sb.timestamp));
        
        return convertView;
    }
    @Override
    protected void setnameandcontent(TextView tv_name,TextView tv_content,String name,String content){
        String namenew = name;
        String[] namearr = name.split(",");
        if (namearr.length > 1) {
            namenew = namearr[0] + "等" + String.valueOf(namearr.length) + "人";
        }else {
            namearr = name.split(";");
            if (namearr.length > 1) {
                namenew = namearr[0] + "等" + String.valueOf(namearr.length) + "人";
            }
        }
        
        super.setnameandcontent(tv_name, tv_content, namenew, content);
        
    };
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

}
