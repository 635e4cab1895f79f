/*
 * Builds the home screen's main menu once, at construction, from the user type, the xxt flag and
 * the signed-in user's province. Each entry is rendered as an icon and a title plus either a blue
 * arrow or an unread-count badge. The choice follows the entry's msgnum, which every entry starts
 * at 0, and nothing in this class changes it. To change a count, edit the item in mData and call
 * notifyDataSetChanged. Positions shift with the flags, so code that maps a clicked position to an
 * action must apply the same conditions.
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
import com.ralsarex.mobile72.gs.app.ChmobileApplication;

import java.util.ArrayList;
import java.util.List;

public class HomemenuAdapter extends BaseAdapter {
    
    /**
     * A value of 1 adds the home-school interaction entry and, for user type 1, the office SMS
     * entry.
     */
    private int i_xxt;
    private Context mContext;
    private int usertype;
    List<HomeMenuItem> mData;
    private LayoutInflater mInflater;
    
    public HomemenuAdapter (Context context,int type,int xxt) {
        mContext = context;
        usertype = type;
        i_xxt = xxt;
        // getdata reads usertype and i_xxt, so both must be set before this call.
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
    
    public View getView(int position, View convertView, ViewGroup parent) {
    	View v = null;
        if (convertView == null) {
            v = mInflater.inflate(R.layout.homemnu_item, parent, false);
        }else{
        	v = convertView;
        }
       
        HomeMenuItem item = mData.get(position);
        ImageView itemImage = (ImageView) v.findViewById(R.id.ItemImage);
        TextView itemText = (TextView) v.findViewById(R.id.ItemText);
        ImageView bluearrow = (ImageView) v.findViewById(R.id.bluearrow);
        TextView status = (TextView) v.findViewById(R.id.status);
        
        // A positive count shows the badge and hides the arrow; zero or a negative count shows the
        // arrow. Both branches set both views, because a recycled row may still be in the other
        // state.
        if (item.msgnum>0) {
            status.setText(String.valueOf(item.msgnum));
            status.setVisibility(View.VISIBLE);
            bluearrow.setVisibility(View.GONE);
        }else {
            status.setVisibility(View.GONE);
            bluearrow.setVisibility(View.VISIBLE);
        }
        
        
        itemImage.setImageResource(item.imageres);
        itemText.setText(item.title);
        return v;
    }
    
    private List<HomeMenuItem> getdata() {
        List<HomeMenuItem> list = new ArrayList<HomeMenuItem>();
        /*
         * 班级新鲜事
         */
        HomeMenuItem item1 = new HomeMenuItem();
        item1.imageres = R.drawable.icon_shequ;
        item1.title = "班级新鲜事";
        item1.msgnum = 0;
        list.add(item1);
        
        // Example: with xxt 1 and type 1 the menu is news, interaction, office SMS, contacts,
        // settings; with xxt 0 it is news, contacts, settings. The HJ entry, when present, is
        // added after these.
        if (i_xxt == 1) {
            /*
             * 家校互动
             */
            HomeMenuItem item2 = new HomeMenuItem();
            item2.imageres = R.drawable.icon_homework2;
            item2.title = "家校互动";
            item2.msgnum = 0;
            list.add(item2);
            
            if (usertype == 1) {
                /*
                 * 办公短信
                 */
                HomeMenuItem item3 = new HomeMenuItem();
                item3.imageres = R.drawable.icon_bgdx;
                item3.title = "办公短信";
                item3.msgnum = 0;
                list.add(item3);
            }
        }
        
        /*
         * 联系人
         */
        HomeMenuItem item4 = new HomeMenuItem();
        item4.imageres = R.drawable.icon_space;
        item4.title = "联系人";
        item4.msgnum = 0;
        list.add(item4);

        /**
         * 设置
         */
        HomeMenuItem item5 = new HomeMenuItem();
        item5.imageres = R.drawable.icon_set;
        item5.title = "设置";
        item5.msgnum = 0;
        list.add(item5);
        
        // The constant comes first, so a null province_add compares as false.
        // ChmobileApplication.mUser itself must already be set, or reading it throws.
        if ("HJ".equals(ChmobileApplication.mUser.province_add)) {
            //便宜货
            HomeMenuItem item6 = new HomeMenuItem();
            item6.imageres = R.drawable.icon_cheapie;
            item6.title = "便宜货";
            item6.msgnum = 0;
            list.add(item6);
        }
        
        
        return list;
    }
    
    /**
     * One menu entry; an msgnum above zero replaces the arrow with the count.
     */
    public class HomeMenuItem{
        public int imageres;
        public String title;
        public int msgnum;
    }
}
