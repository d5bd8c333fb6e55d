/*
 * Renders HealthInfo records as rows showing content, a name with its user in parentheses, and a
 * formatted send time. The flag passed at construction picks the view. With 0 the row shows the
 * sender and a read-state icon; any other value shows the recipient and leaves the icon as the
 * layout defines it. Each getView inflates a fresh row and ignores convertView.
 */
package com.lanlalix.jzxx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlalix.jzxx.R;
import com.lanlalix.jzxx.entity.HealthInfo;

import java.text.SimpleDateFormat;
import java.util.List;

public class HealthInfoListViewAdapter extends BaseAdapter {
	private List<HealthInfo> data;
	private Context context;
	/**
	 * 0 selects the sender view with read icons; any other value selects the recipient view.
	 */
	private int flag = 0;
	/**
	 * One formatter, with a 24-hour clock, is reused for every row's send time.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public HealthInfoListViewAdapter(List<HealthInfo> data, Context context,
			int flag) {
		this.data = data;
		this.context = context;
		this.flag = flag;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int arg0) {
		return data.get(arg0);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final HealthInfo healthInfo = data.get(position);
		View view = LayoutInflater.from(context).inflate(
				R.layout.healthinfo_listview_layout, null);
		TextView healthContent = (TextView) view
				.findViewById(R.id.healthContent);
		TextView healthsendor = (TextView) view.findViewById(R.id.sendor);
		TextView health_sendor_and_time = (TextView) view
				.findViewById(R.id.sendor_and_sendtime);
		ImageView iv = (ImageView) view.findViewById(R.id.isRead);
		// A read message gets the cancel image and an unread one the ok image.
		if (flag == 0) {
			if (healthInfo.getIsRead()) {
				iv.setImageResource(R.drawable.filter_btn_cancel_nor);
			} else {
				iv.setImageResource(R.drawable.filter_btn_ok_nor);
			}
		}

		healthContent.setText(healthInfo.getHealthContent());
		if (flag == 0) {
			// Builds name(user): a send_name of "X" with a sendUser of "7" gives "X(7)".
			healthsendor.setText(healthInfo.getSend_name()+ "("
					+ healthInfo.getSendUser() + ")");
		} else {
			healthsendor.setText(healthInfo.getAccept_name()
					+ "(" + healthInfo.getAcceptUser() + ")");
		}
		health_sendor_and_time.setText(sdf.format(healthInfo.getSendTime()));

		return view;
	}
}
