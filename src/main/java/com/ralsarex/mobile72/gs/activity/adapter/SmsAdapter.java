/*
 * Shows Sms messages in smsitem rows and can highlight a search keyword in blue in both the name
 * and the content. getView uses the receiver name when it is present and otherwise the sender
 * name, then hands off to setnameandcontent. That method writes plain text when keywords is empty
 * and otherwise goes through setkeywords. setKeywords does not redraw: the new term appears on
 * rows bound later or after notifyDataSetChanged.
 */
package com.ralsarex.mobile72.gs.activity.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralsarex.mobile72.gs.R;
import com.telnenix.android.school.model.Sms;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmsAdapter extends BaseAdapter {
    
    private Context context;
    
    private List<Sms> data;
    
    /**
     * The search term; null or empty turns highlighting off. It is protected so subclasses can
     * read it.
     */
    protected String keywords;
    
    public SmsAdapter(Context context){
        this.context = context;
        data = new ArrayList<Sms>();
    }
    
    public SmsAdapter(Context context,List<Sms> data){
        this.context = context;
        this.data = data;
    }
    
    
    public void clear(){
        if (data != null) {
            data.clear();
        }
        this.notifyDataSetChanged();
    }
    
    /**
     * Appends, so earlier messages keep their positions.
     */
    public void add(List<Sms> l){
        data.addAll(l);
        this.notifyDataSetChanged();
    }
    
    @Override
    public int getCount() {
        return data.size();
    }
    
    /**
     * Returns the last message, or null when the list is null or empty, so callers must check the
     * result.
     */
    public Sms getlastItem(){
        if (data != null && data.size() > 0) {
            return data.get(data.size() - 1);
        }
        return null;
    }
    
    @Override
    public Object getItem(int position) {
        return data.get(position);
    }
    
    @Override
    public long getItemId(int position) {
        // The message's own id is the row id.
        return data.get(position).getId();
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
        Sms s = (Sms)getItem(position);
        // A non-empty receiver name takes priority, so a message with both names shows only the
        // receiver.
        if (!TextUtils.isEmpty(s.getReceiverName())) {
         setnameandcontent(viewhold.name, viewhold.content, s.getReceiverName(), s.getContent());
        }else {
         setnameandcontent(viewhold.name, viewhold.content, s.getSenderName(), s.getContent());
        }
        
        // The date is shown as the model's string, with no reformatting.
        viewhold.time.setText(s.getDate());
        
        return convertView;
       }
       
       
       protected void setnameandcontent(TextView tv_name,TextView tv_content,String name,String content){
        if (TextUtils.isEmpty(keywords)) {
         tv_name.setText(name);
         tv_content.setText(content);
        }else {
         setkeywords(tv_name, tv_content, name, content);
        }
       };

       /**
        * Stores the term only; it does not refresh the view.
        */
       public void setKeywords(String keywords){
        this.keywords = keywords;
       }


       protected void setkeywords(TextView tv_name,TextView tv_content,String name,String content){
        // Example: the keyword "ab" in "abcab" gives blue spans at 0-2 and 3-5. Matching is
        // case-sensitive.
        SpannableString spanname = new SpannableString(name);
        SpannableString spancontent = new SpannableString(content);
        
        // keywords are matched literally, not as a regular expression
        Pattern p = Pattern.compile(Pattern.quote(keywords));
        Matcher m = p.matcher(spanname);
        // Each non-overlapping occurrence gets its own span; the loop stops when find returns
        // false.
        while (m.find()) {
            int start = m.start();
            int end = m.end();
            spanname.setSpan(new ForegroundColorSpan(Color.BLUE), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
        }
        tv_name.setText(spanname);
        
        // The same pattern is reused for the content with a fresh matcher.
        m = p.matcher(spancontent);
        while (m.find()) {
            int start = m.start();
            int end = m.end();
            spancontent.setSpan(new ForegroundColorSpan(Color.BLUE), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
        }
        tv_content.setText(spancontent);
       }

}
