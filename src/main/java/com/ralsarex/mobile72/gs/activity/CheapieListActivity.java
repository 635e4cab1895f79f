/*
 * Loads offer categories into listdata with GetorderTypeTask and shows them through
 * CheapieAdapter, each with a selection tick and an ordered marker. Tapping a row or its tick
 * flips the item's select flag in place and redraws. Confirm passes the selected categories' names
 * and ids to CheapieActivity as comma-joined strings plus a count. When CheapieActivity returns
 * RESULT_OK, onActivityResult copies every select flag into isorder. listdata is the one shared
 * state: the task fills it, and the adapter, the click handlers and the result handler all change
 * its items.
 */
package com.ralsarex.mobile72.gs.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsarex.mobile72.gs.R;
import com.ralsarex.mobile72.gs.activity.base.BasetaskActivity;
import com.ralsarex.mobile72.gs.app.Constants;
import com.ralsarex.mobile72.gs.data.model.CheapieOrder;
import com.telnenix.api.school.android.ClientException;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists offer categories. The user toggles a selection on each and confirms to open
 * CheapieActivity in multi mode with request code REQUEST_MULTIPLEORDER.
 */
public class CheapieListActivity extends BasetaskActivity implements View.OnClickListener, AdapterView.OnItemClickListener{

	private Button titlebtn_cancel;
	private CheapieAdapter adapter;
	private ListView list;
	/**
	 * Its items are the same objects the adapter draws, so a flag changed here shows on the next
	 * notifyDataSetChanged.
	 */
	private List<CheapieOrder> listdata;
	private LinearLayout loadingBar;
	private Button cheapie_btn_ok,cheapie_btn_cancel;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cheapielist);
		listdata=new ArrayList<CheapieOrder>();
		loadingBar=(LinearLayout)findViewById(R.id.loadingBar);
		cheapie_btn_cancel=(Button)findViewById(R.id.cheapie_btn_cancel);
		titlebtn_cancel=(Button)findViewById(R.id.titlebtn_cancel);
		list=(ListView)findViewById(R.id.list);
		cheapie_btn_ok=(Button)findViewById(R.id.cheapie_btn_ok);
		cheapie_btn_ok.setOnClickListener(this);
		cheapie_btn_cancel.setOnClickListener(this);
		titlebtn_cancel.setOnClickListener(this);
		adapter=new CheapieAdapter();
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		task=new GetorderTypeTask().execute();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.titlebtn_cancel:
			finish();
			break;
		case R.id.cheapie_btn_cancel:
			finish();
			break;
		case R.id.cheapie_btn_ok:
			StartMultipleOrder();
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		CheapieOrder order=listdata.get(position);
		// Flips the selection of the tapped category in place; the redraw then swaps its tick
		// image.
		order.select=!order.select;
		adapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// REQUEST_MULTIPLEORDER comes from StartMultipleOrder. On success each category's ordered state
		// is set to its current selection, so deselected categories show as not ordered.
		if(requestCode==Constants.REQUEST_MULTIPLEORDER&&resultCode==RESULT_OK){
			for(CheapieOrder co:listdata){
				co.isorder=co.select;
			}
			adapter.notifyDataSetChanged();
			return;
		}
	}
	
	private void StartMultipleOrder(){
		Intent intent=new Intent(CheapieListActivity.this,CheapieActivity.class);
		intent.putExtra("ordertype", 1);
		// Example: with categories A (typeid 3) and B (typeid 7) selected, the loop builds "A,"
		// and "3," then "A,B," and "3,7,". The trailing commas are then cut, giving "A,B", "3,7"
		// and count 2.
		StringBuffer name=new StringBuffer();
		StringBuffer id=new StringBuffer();
		int count=0;
		for(CheapieOrder co:listdata){
			if(co.select){
				count++;
				name.append(co.typename).append(",");
				id.append(co.typeid).append(",");
			}
		}
		String n=name.toString();
		// The length check lets an empty selection pass as empty strings with count 0, which
		// CheapieActivity treats as cancel-all.
		if(n.length()>0){
			n=n.substring(0,n.length()-1);
		}
		String i=id.toString();
		if(i.length()>0){
			i=i.substring(0, i.length()-1);
		}
		intent.putExtra("ordertypename", n);
		intent.putExtra("ordertypeid",i);
		intent.putExtra("count", count);
		startActivityForResult(intent, Constants.REQUEST_MULTIPLEORDER);
	}

	private List<CheapieOrder> getdata() {
		List<CheapieOrder> list=new ArrayList<CheapieOrder>();
		CheapieOrder c=new CheapieOrder();
		c.isorder=false;
		c.typename="美食餐饮";
		list.add(c);
		CheapieOrder c1=new CheapieOrder();
		c1.isorder=false;
		c1.typename="娱乐休闲";
		list.add(c1);
		CheapieOrder c2=new CheapieOrder();
		c2.isorder=true;
		c2.typename="丽人化妆";
		c2.timestamp="2012-06-05 12:00";
		list.add(c2);
		return list;
	}

	private class CheapieAdapter extends BaseAdapter{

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
			return 0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHold viewhold;
			if(convertView==null){
				convertView=LayoutInflater.from(CheapieListActivity.this).inflate(R.layout.cheapie_item, null);
				viewhold=new ViewHold();
				viewhold.bg=(ImageView)convertView.findViewById(R.id.iv_bg);
				viewhold.select=(ImageView)convertView.findViewById(R.id.iv_select);
				viewhold.name=(TextView)convertView.findViewById(R.id.tv_name);
				viewhold.isorder=(TextView)convertView.findViewById(R.id.tv_isorder);
				viewhold.icon=(ImageView)convertView.findViewById(R.id.iv_icon);
				convertView.setTag(viewhold);
			}else{
				viewhold=(ViewHold) convertView.getTag();
			}
			// Unlike CheapieActivity, the first row always gets the top background, even when it
			// is the only row. Rows between the first and the last get the middle one.
			if(position==0){
				viewhold.bg.setBackgroundResource(R.drawable.list_above_background);
			}else if (position > 0 && position == getCount() - 1) {
				viewhold.bg.setBackgroundResource(R.drawable.list_below_background);
			}else{
				viewhold.bg.setBackgroundResource(R.drawable.list_middle_backgroud);
			}
			// final so the click listener below can capture the item for this row.
			final CheapieOrder order=(CheapieOrder)getItem(position);
			if(order.select){
				viewhold.select.setBackgroundResource(R.drawable.contact_yes);
			}else{
				viewhold.select.setBackgroundResource(R.drawable.contact_no);
			}
			viewhold.name.setText(order.typename);
			if(!order.isorder){
				viewhold.isorder.setVisibility(View.GONE);
			}else{
				viewhold.isorder.setVisibility(View.VISIBLE);
			}
			// A new listener is set on every bind so that a recycled row toggles the item it now
			// shows, not the one it was first made for.
			viewhold.select.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					order.select=!order.select;
					notifyDataSetChanged();
				}
			});
			return convertView;
		}
		
		/**
		 * Stored in the row's tag so recycled rows can skip repeated findViewById calls.
		 */
		private class ViewHold{
			public ImageView bg;
			public ImageView select;
			public TextView name;
			public TextView isorder;
			public ImageView icon;
		}
		
	}
	
	private class GetorderTypeTask extends AsyncTask<Void, Void, List<CheapieOrder>>{

		@Override
		protected List<CheapieOrder> doInBackground(Void... params) {
			List<CheapieOrder> list=null;
			try {
				list=getApi().GetOrderType(CheapieListActivity.this);
			} catch (ClientException e) {
				// The null result then only hides the loading bar and leaves the list as it was.
				doError(e);
			}
			return list;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingBar.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected void onPostExecute(List<CheapieOrder> result) {
			super.onPostExecute(result);
			loadingBar.setVisibility(View.GONE);
			// Results are appended, so categories already in listdata are kept.
			if(result!=null){
				listdata.addAll(result);
				adapter.notifyDataSetChanged();
			}
		}
		
	}
}
