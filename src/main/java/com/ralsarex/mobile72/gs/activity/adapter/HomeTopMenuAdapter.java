/*
 * Builds a fixed set of top-menu buttons once, in the constructor, and renders each one as an
 * image button with a caption. A tap does nothing by itself. It posts message what=1 to the
 * supplied Handler, with the item's position in arg1, so the handler's owner decides what each
 * position means. The list depends on Chmobileutil.hjteacher() and on the user type, so the same
 * position can stand for different buttons for different users.
 */
package com.ralsarex.mobile72.gs.activity.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.ralsarex.mobile72.gs.R;
import com.ralsarex.mobile72.gs.util.Chmobileutil;

import java.util.ArrayList;
import java.util.List;

public class HomeTopMenuAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * A value of 1 gives the last button the homework caption; any other value gives it the SMS
     * caption.
     */
    private int usertype;
    private Handler mhandler;
    List<HomeTopMenuItem> mData;
    private LayoutInflater mInflater;
    
    public HomeTopMenuAdapter (Context context,int type,Handler handler) {
        mContext = context;
        mhandler = handler;
        usertype = type;
        // getdata reads usertype, so usertype must be assigned before this call.
        mData = getdata();
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    public int getCount() {
        return mData.size();
    }
    
    public Object getItem(int position) {
        return mData.get(position);
    }
    
    public long getItemId(int position) {
        return position;
    }
    
    public View getView(final int position, View convertView, ViewGroup parent) {
    	View v = null;
        if (convertView == null) {
            // Inflating against the parent with attachToRoot false keeps the parent's layout
            // params without adding the view to the parent.
            v = mInflater.inflate(R.layout.hometopmenu_item, parent, false);
        }else{
        	v = convertView;
        }
       
        HomeTopMenuItem item = mData.get(position);
        Button itemImage = (Button) v.findViewById(R.id.ItemImageBtn);
        TextView itemText = (TextView) v.findViewById(R.id.ItemText);
        
        itemImage.setBackgroundResource(item.imageres);
        itemText.setText(item.title);
        // A fresh listener is set on each bind, so a recycled button posts the position it now
        // shows, not the one it showed before.
        itemImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Example: when the dial button is present, the "send talk" button posts arg1 = 1;
				// without the dial button it posts 0.
				mhandler.sendMessage(mhandler.obtainMessage(1, position, 0));
			}
		});
        return v;
    }
    
    private List<HomeTopMenuItem> getdata() {
        List<HomeTopMenuItem> list = new ArrayList<HomeTopMenuItem>();
        
        // The dial button is added first only when hjteacher() returns true, which shifts every
        // later button's position by one.
        if (Chmobileutil.hjteacher()) {
        	HomeTopMenuItem item1 = new HomeTopMenuItem();
            item1.imageres = R.drawable.icon_p2p_btn;
            item1.title = "点击拨号";
            list.add(item1);
		}
        
        /*
         * 家校对话
         */
        HomeTopMenuItem item2 = new HomeTopMenuItem();
        item2.imageres = R.drawable.icon_talk_btn;
        item2.title = "发对话";
        list.add(item2);
        /*
         * 家校说说
         */
        
        HomeTopMenuItem item3 = new HomeTopMenuItem();
        item3.imageres = R.drawable.icon_mood_btn;
        item3.title = "发说说";
        list.add(item3);
        
        /*
         * 拍照
         */
        
        HomeTopMenuItem item4 = new HomeTopMenuItem();
        item4.imageres = R.drawable.icon_photo_btn;
        item4.title = "发照片";
        list.add(item4);
        
        HomeTopMenuItem item5 = new HomeTopMenuItem();
        item5.imageres = R.drawable.icon_homework_btn;
        // The icon is the same in both cases; only the caption changes.
        if (usertype == 1) {
            item5.title = "发作业";
		}else {
			item5.title = "发短信";
		}
        list.add(item5);

        return list;
    }
    
    /**
     * The icon resource and caption for one button.
     */
    public class HomeTopMenuItem{
        public int imageres;
        public String title;
    }
}
