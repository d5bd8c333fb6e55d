package com.lanlalix.jzxx.adapter;

import java.util.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lanlalix.jzxx.R;
import com.lanlalix.jzxx.entity.Message;

/**
 * 好友列表（带复选框）：每行显示好友的名字和手机号。
 */
public class HealthInfoAddShowContactsAdapter extends BaseAdapter {
	private List<Message> data;
	private LayoutInflater inflater;

	public HealthInfoAddShowContactsAdapter(List<Message> data, Context context) {
		this.data = data;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.healthinfo_add_adapter, null);
			holder = new ViewHolder();
			holder.tvname = (TextView) convertView.findViewById(R.id.tvname);
			holder.checkbox = (CheckBox) convertView.findViewById(R.id.checkbox);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Message msg = data.get(position);
		holder.tvname.setText(msg.getMsgReceiveName() + "(" + msg.getMsgReceiveMobile() + ")");
		return convertView;
	}

	static class ViewHolder {
		TextView tvname;
		CheckBox checkbox;
	}
}
