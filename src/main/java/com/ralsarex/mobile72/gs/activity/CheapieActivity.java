/*
 * Lets the user order or cancel offer subscriptions, either for one category sent as a serialized
 * CheapieOrder (ordertype 0) or for a comma-joined set of categories from CheapieListActivity (any
 * other ordertype). onCreate fills the header from the intent and starts GetRecTypeTask, which
 * loads the frequency options into listdata for RectypeAdapter to show as a single-choice list.
 * Tapping a row stores its typeid in recTypeid. The order or cancel button sets flag and calls
 * doSyncBuss, which starts SyncBussTask. On result code 0 it sets RESULT_OK and finishes.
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
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsarex.mobile72.gs.R;
import com.ralsarex.mobile72.gs.activity.base.BasetaskActivity;
import com.ralsarex.mobile72.gs.app.ChmobileApplication;
import com.ralsarex.mobile72.gs.data.model.CheapieOrder;
import com.ralsarex.mobile72.gs.data.model.RecType;
import com.ralsarex.mobile72.gs.data.model.Result;
import com.ralsarex.mobile72.gs.util.AlertUtil;
import com.telnenix.api.school.android.ClientException;

import java.util.ArrayList;
import java.util.List;

public class CheapieActivity extends BasetaskActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private CheapieOrder cheapieorder;
	private TextView ordersummary;
	private Button btn_unorder, btn_order,titlebtn_cancel;
	private RectypeAdapter adapter;
	private List<RecType> listdata;
	private LinearLayout loadingBar;
	private ListView list;
	/**
	 * -1 means no frequency row has been tapped yet, and doSyncBuss refuses to order while it
	 * holds that value.
	 */
	private long recTypeid = -1;
	/**
	 * ordertype is 0 for a single category; count is how many categories were selected in multi
	 * mode.
	 */
	private int ordertype, count;
	/** 1 when the cancel button was tapped, 0 when the order button was. */
	private int flag;
	private TextView typename, orderlabel, tv_ordernamelabel, tv_ordername;
	private LinearLayout orderinfo_multiple, orderinfo_single;
	/**
	 * Holds one typeid as text in single mode, or the ids joined by commas in multi mode, e.g.
	 * "3,7".
	 */
	private String ordertypeid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_manifest);
		ordersummary = (TextView) findViewById(R.id.ordersummary);
		typename = (TextView) findViewById(R.id.typename);
		btn_unorder = (Button) findViewById(R.id.btn_unorder);
		btn_order = (Button) findViewById(R.id.btn_order);
		orderlabel = (TextView) findViewById(R.id.orderlabel);
		list = (ListView) findViewById(R.id.list);
		titlebtn_cancel=(Button)findViewById(R.id.titlebtn_cancel);
		list = (ListView) findViewById(R.id.list);
		tv_ordernamelabel = (TextView) findViewById(R.id.tv_ordernamelabel);
		tv_ordername = (TextView) findViewById(R.id.tv_ordername);
		loadingBar = (LinearLayout) findViewById(R.id.loadingBar);
		orderinfo_multiple = (LinearLayout) findViewById(R.id.orderinfo_multiple);
		orderinfo_single = (LinearLayout) findViewById(R.id.orderinfo_single);
		btn_unorder.setOnClickListener(this);
		btn_order.setOnClickListener(this);
		titlebtn_cancel.setOnClickListener(this);
		listdata = new ArrayList<RecType>();
		adapter = new RectypeAdapter();
		list.setAdapter(adapter);
		list.setItemsCanFocus(false);
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		list.setOnItemClickListener(this);
		Intent intent = getIntent();
		// A missing extra gives 0 and so single mode, which then requires the "cheapieorder" extra
		// for the reads below.
		ordertype = intent.getIntExtra("ordertype", 0);
		if (ordertype == 0) {
			cheapieorder = (CheapieOrder) intent
					.getSerializableExtra("cheapieorder");
			orderinfo_multiple.setVisibility(View.GONE);
			orderinfo_single.setVisibility(View.VISIBLE);
			typename.setText(cheapieorder.typename);
			ordertypeid = String.valueOf(cheapieorder.typeid);
			// An ordered category shows its order time; otherwise the label is hidden and a
			// not-ordered text is shown.
			if (cheapieorder.isorder) {
				ordersummary.setText("订购时间: " + cheapieorder.timestamp);
			} else {
				orderlabel.setVisibility(View.GONE);
				ordersummary.setText("尚未订购");
			}
		} else {
			orderinfo_multiple.setVisibility(View.VISIBLE);
			orderinfo_single.setVisibility(View.GONE);
			count = intent.getIntExtra("count", 0);
			tv_ordernamelabel.setText(String.format("您已选中以下%d类信息", count));
			tv_ordername.setText(intent.getStringExtra("ordertypename"));
			ordertypeid=intent.getStringExtra("ordertypeid");
			// Zero selected categories leaves only the cancel-all button visible; any other count,
			// e.g. 2, leaves only the order-all button and puts 2 into the "%d" header.
			if(count==0){
				btn_order.setVisibility(View.INVISIBLE);
				btn_unorder.setText("全部退订");
			}else{
				btn_unorder.setVisibility(View.INVISIBLE);
				btn_order.setText("全部订购");
			}
		}
		// The running task is kept in the inherited task field.
		task = new GetRecTypeTask().execute();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes listdata directly, because RectypeAdapter draws listdata in the same
		// order.
		recTypeid = listdata.get(position).typeid;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebtn_cancel:
			finish();
			break;
		case R.id.btn_unorder:
			flag = 1;
			doSyncBuss();
			break;
		case R.id.btn_order:
			flag = 0;
			doSyncBuss();
			break;
		default:
			break;
		}
	}

	private List<RecType> getdata() {
		List<RecType> list = new ArrayList<RecType>();
		RecType t = new RecType();
		t.typename = "3条/天";
		list.add(t);
		RecType t1 = new RecType();
		t1.typename = "10条/周";
		list.add(t1);
		return list;
	}

	private void doSyncBuss() {
		// A frequency is required only to order. A cancel goes out with recTypeid still -1.
		if (flag == 0 && recTypeid == -1) {
			AlertUtil.showText(CheapieActivity.this, "请选择频度");
		} else {
			task = new SyncBussTask().execute();
		}
	}

	/**
	 * Sends flag, the logged-in user's phone number, recTypeid and ordertypeid in one request.
	 */
	private class SyncBussTask extends submitTask {

		@Override
		protected Result doInBackground(Void... params) {
			Result r = null;
			try {
				// The second argument is 1 to cancel all and 0 to order.
				r = getApi().SyncBuss(CheapieActivity.this,
						flag,
						ChmobileApplication.mUser.tel, recTypeid, ordertypeid);
			} catch (ClientException e) {
				// On ClientException doError is called and r stays null, so onPostExecute reports
				// failure.
				doError(e);
			}
			return r;
		}

		@Override
		protected void onPostExecute(Result result) {
			mProgressDialog.dismiss();
			// Only result code 0 counts as success; null or any other code shows the failure text
			// and keeps the screen open. RESULT_OK tells CheapieListActivity to update its ordered
			// flags.
			if (result != null && result.result == 0) {
				AlertUtil.showText(CheapieActivity.this, "提交成功!");
				CheapieActivity.this.setResult(RESULT_OK);
				finish();
			} else {
				AlertUtil.showText(CheapieActivity.this, "提交失败");
			}
		}

	}

	/**
	 * Loads the frequency options while the loading bar is shown.
	 */
	private class GetRecTypeTask extends
			AsyncTask<Void, Void, List<RecType>> {

		@Override
		protected List<RecType> doInBackground(Void... params) {
			List<RecType> list = null;
			try {
				list = getApi().GetRecType(CheapieActivity.this);
			} catch (ClientException e) {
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
		protected void onPostExecute(List<RecType> result) {
			super.onPostExecute(result);
			loadingBar.setVisibility(View.GONE);
			// A failed request returns null and leaves the list empty; results are appended to
			// listdata, not swapped in.
			if (result != null) {
				listdata.addAll(result);
				adapter.notifyDataSetChanged();
			}
		}

	}

	private class RectypeAdapter extends BaseAdapter {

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
			if (convertView == null) {
				convertView = LayoutInflater.from(CheapieActivity.this).inflate(
						R.layout.cheapierec_item, null);
			}
			// The first row gets the top background only when there are at least two rows. The
			// last row gets the bottom one, and the rows between them the middle one. A lone row
			// keeps the layout's own background.
			if (position == 0 && getCount() > 1) {
				convertView.setBackgroundResource(R.drawable.list_above_background);
			} else if (position > 0 && position == getCount() - 1) {
				convertView.setBackgroundResource(R.drawable.list_below_background);
			} else if (position > 0) {
				convertView.setBackgroundResource(R.drawable.list_middle_backgroud);
			}
			// Padding is set after the background because setBackgroundResource can take the
			// padding from the drawable, which would replace the row's own padding.
			convertView.setPadding(10, 0, 10, 0);
			CheckedTextView ctv = (CheckedTextView) convertView
					.findViewById(R.id.checkedtv);
			RecType rt = (RecType) getItem(position);
			ctv.setText(rt.typename);
			return convertView;
		}
	}
}
