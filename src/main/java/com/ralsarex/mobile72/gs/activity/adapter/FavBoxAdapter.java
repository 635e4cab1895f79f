/*
 * Binds a list of FavBox records to smsitem rows, one row per record in list order. Each row shows
 * the sender name and the content through the inherited setnameandcontent, and the timestamp after
 * TextUtil.subdatestring. Callers append pages with addCommentList or empty the list with clear,
 * and both refresh the attached list view.
 */
package com.ralsarex.mobile72.gs.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralsarex.mobile72.gs.R;
import com.ralsarex.mobile72.gs.data.model.FavBox;
import com.ralsarex.mobile72.gs.util.TextUtil;

import java.util.ArrayList;
import java.util.List;

public class FavBoxAdapter extends BaseSmsAdapter {
    
    private Context context;
    
    /**
     * With the two-argument constructor this is the caller's own list object, so outside edits
     * appear only after notifyDataSetChanged.
     */
    public List<FavBox> favList;
    
    public FavBoxAdapter(Context context){
        this.context = context;
        favList = new ArrayList<FavBox>();
    }
    
    public FavBoxAdapter(Context context,List<FavBox> data){
        this.context = context;
        favList = data;
    }
    
    @Override
    public int getCount() {
        return favList.size();
    }
    
    @Override
    public Object getItem(int position) {
        return  favList.get(position);
        
    }
    
    @Override
    public long getItemId(int position) {
        // The row id is the record's own _id, not its position.
        return favList.get(position).get_id();
    }
    
    
    /**
     * Appends after the rows already present, so earlier pages stay in place, then redraws.
     */
    public void addCommentList(List list){
        favList.addAll(list); 
        notifyDataSetChanged();
    }
    
    public void clear(){
        // This guards against a null list passed to the two-argument constructor; the view is
        // notified either way.
        if (favList != null) {
            favList.clear();
        }
        this.notifyDataSetChanged();
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MessageViewHold viewhold = null;
        // Only a new row is inflated and searched with findViewById. A recycled row already
        // carries its MessageViewHold in the tag.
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
        FavBox fb = favList.get(position);
        
        // The favourite's sender and body go through the inherited name-and-content logic.
        setnameandcontent(viewhold.name,viewhold.content,fb.sendername,fb.content);
        
        viewhold.time.setText(TextUtil.subdatestring(fb.timestamp));
        
        return convertView;
    }

}
