/*
 * Lists location log entries kept in ACache under the key "myandroid" as one '#'-separated string,
 * one row per entry. Every resume reloads the list. A non-empty value fills dateList and shows the
 * list layout; otherwise the empty-state layout and its message appear. The clear button blanks
 * the stored string and reloads, which always leads to the empty state. The cache is read on the
 * main thread, and the handler only swaps layouts and sets the adapter.
 */
package com.lanlalix.jzxx;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlalix.jzxx.util.ACache;
import com.lanlalix.jzxx.util.DialogUtil;
import com.lanlalix.jzxx.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class LocationLogActivity extends SuperActivity implements
		View.OnClickListener {
	private ListView contacts_list;
	private Button second_nav_back;
	private Button clear_btn;
	/**
	 * The loader fills this list and the adapter reads it. It is cleared before each refill so
	 * repeated resumes don't append duplicate rows.
	 */
	private List<String> dateList = new ArrayList<String>();
	private MyAdapter mAdapter;
	private Dialog progressDialog;
	private LinearLayout bar_layout_havejilu;
	private LinearLayout bar_layout_nojilu;

	private TextView tianqi_title;
	private TextView nojilumsg;

	/**
	 * Message -1 shows the empty state and 1 shows the list. A new adapter is built over dateList
	 * each time.
	 */
	private Handler loadLogResultHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:
				if (null != progressDialog) {
					progressDialog.dismiss();
				}
				bar_layout_nojilu.setVisibility(View.VISIBLE);
				bar_layout_havejilu.setVisibility(View.GONE);
				break;
			case 1:
				if (null != progressDialog) {
					progressDialog.dismiss();
				}
				bar_layout_nojilu.setVisibility(View.GONE);
				bar_layout_havejilu.setVisibility(View.VISIBLE);
				mAdapter = new MyAdapter();
				contacts_list.setAdapter(mAdapter);

				break;
			default:
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mycurrentlocation_layout);
		second_nav_back = (Button) findViewById(R.id.second_nav_back);
		clear_btn = (Button) findViewById(R.id.location_btn);
		second_nav_back.setOnClickListener(this);
		clear_btn.setOnClickListener(this);
		contacts_list = (ListView) findViewById(R.id.contact_list);
		// inti looks up the two layouts the handler toggles. onResume, which loads the log, always
		// runs after onCreate, so they exist by then.
		inti();
	}

	private void inti() {
		clear_btn.setVisibility(View.VISIBLE);
		 bar_layout_havejilu = (LinearLayout) findViewById(R.id.bar_layout_havejilu);
		 bar_layout_nojilu = (LinearLayout) findViewById(R.id.bar_layout_nojilu);
		 tianqi_title = (TextView) findViewById(R.id.tianqi_title);
		 nojilumsg = (TextView) findViewById(R.id.nojilumsg);
		 tianqi_title.setText("我的坐标日志");
		 nojilumsg.setText("您暂时还没有坐标日志哦!");

	}

	@Override
	protected void onResume() {
		lodeLog();
		super.onResume();
	}

	private void lodeLog() {
		// A new dialog is created on every load. The handler dismisses it in both outcomes.
		progressDialog = DialogUtil.createProgressDialog(
				LocationLogActivity.this, "日志加载中，请稍后...");
		ACache cache = ACache.get(LocationLogActivity.this);
		// A missing key and an empty string both lead to the empty-state message.
		if (cache != null && StringUtil.isNotEmpty(cache.getAsString("myandroid"))) {
			dateList.clear();
			String strshow = cache.getAsString("myandroid");
			// "a#b#c" gives three rows and "a#b#" gives two, because trailing empties are dropped.
			String[] strcon = strshow.split("#");
			for (int i = 0; i < strcon.length; i++) {
				dateList.add(strcon[i]);
			}
			loadLogResultHandler.sendEmptyMessage(1);
		} else {
			loadLogResultHandler
					.sendEmptyMessage(-1);
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.second_nav_back:
			finish();
			break;
		case R.id.location_btn:
			// Clearing writes only when the key exists. The reload that follows then takes the
			// empty path either way.
			ACache cache = ACache.get(LocationLogActivity.this);
			if (cache != null && cache.getAsString("myandroid") != null) {
				// The key is overwritten with "" rather than removed; the list then shows the empty state.
				cache.put("myandroid", "");
			}
			lodeLog();
			break;
		}
	}

	class MyAdapter extends BaseAdapter {

		public int getCount() {
			return dateList.size();
		}

		public Object getItem(int position) {
			return dateList.get(position);
		}

		/**
		 * Every row reports id 0, so the list does not rely on item ids.
		 */
		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vHolder;

			// A row view is inflated only when none is recycled, and its TextView is kept in the
			// tag. Recycled rows skip findViewById and only get new text.
			if (convertView == null) {
				vHolder = new ViewHolder();
				convertView = LayoutInflater.from(LocationLogActivity.this)
						.inflate(R.layout.locationlog_item, null);
				vHolder.coent = (TextView) convertView
						.findViewById(R.id.log_conent);
				convertView.setTag(vHolder);

			} else
				vHolder = (ViewHolder) convertView.getTag();

			vHolder.coent.setText(dateList.get(position));

			return convertView;
		}

		class ViewHolder {

			TextView coent;
		}

	}

}
