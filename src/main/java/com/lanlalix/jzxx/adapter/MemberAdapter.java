/*
 * Adapter listing MemberPhone entries. getView inflates a row only when none is recycled and keeps
 * the row's two text views in a ViewHolder stored as the row's tag, so reused rows skip the view
 * lookups.
 */
package com.lanlalix.jzxx.adapter;

import java.util.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanlalix.jzxx.R;
import com.lanlalix.jzxx.entity.MemberPhone;

/**
 * One row per MemberPhone, showing its title and its number.
 */
public class MemberAdapter extends BaseAdapter {
	private Context mContext;

	private List<MemberPhone> listPhone;

	/**
	 * The list is stored by reference; the adapter never copies or changes it.
	 */
	public MemberAdapter(Context context, List<MemberPhone> listPhone) {
		mContext = context;
		this.listPhone = listPhone;
	}

	@Override
	public int getCount() {
		return listPhone.size();
	}

	@Override
	public Object getItem(int position) {
		return listPhone.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row gets a holder with its two text views looked up once and stored as the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.my_number_item, null);
			holder.tv_type = (TextView) convertView.findViewById(R.id.number_01);
			holder.tv_number = (TextView) convertView.findViewById(R.id.number_02);
			convertView.setTag(holder);
		} else {
			// A recycled row always carries the holder set when it was created, so the cast cannot
			// fail for rows made here.
			holder = (ViewHolder) convertView.getTag();
		}
		MemberPhone info = listPhone.get(position);
		holder.tv_type.setText(info.getTitle());
		holder.tv_number.setText(info.getNumber());
		return convertView;
	}

	/**
	 * Static nested class, so a holder keeps no reference to the adapter.
	 */
	static class ViewHolder {
		TextView tv_type;
		TextView tv_number;
	}
}
