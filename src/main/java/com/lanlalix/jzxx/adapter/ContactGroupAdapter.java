/*
 * List adapter that shows one row per contact group with only the group title.
 */
package com.lanlalix.jzxx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanlalix.jzxx.R;
import com.lanlalix.jzxx.entity.ContactGroup;

import java.util.List;

/**
 * 联系人分组列表，每行显示组名
 */
public class ContactGroupAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<ContactGroup> data;

	public ContactGroupAdapter(Context context, List<ContactGroup> data) {
		this.inflater = LayoutInflater.from(context);
		// The list is kept by reference, so the caller's later changes appear after
		// notifyDataSetChanged().
		this.data = data;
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
		// The row id is just the position, not the group id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is and only its text is replaced; a new row is inflated
		// without a parent.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.contact_group_item_layout, null);
		}
		TextView name = (TextView) convertView.findViewById(R.id.contact_group_name);
		name.setText(data.get(position).getTitle());
		return convertView;
	}
}
