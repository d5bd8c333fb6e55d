/*
 * Lists member addresses as rows of title and address text. getView builds the row and a
 * ViewHolder, fills both text fields from the MemberAddress at that position, and keeps the
 * address on the holder.
 */
package com.lanlalix.jzxx.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanlalix.jzxx.R;
import com.lanlalix.jzxx.entity.MemberAddress;

import java.util.HashMap;
import java.util.List;

public class MemberAddrAdapter extends BaseAdapter {
	private Context mContext;
	
	private List<MemberAddress> listAddr;
	public MemberAddrAdapter(Context context, List<MemberAddress> listAddr)
	{
		mContext=context;
		this.listAddr=listAddr;	
	}
	@Override
	public int getCount() {
		return listAddr.size();
	}
	@Override
	public Object getItem(int position) {
		return listAddr.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The map is created on every call, so the lookup below finds nothing and each call
		// inflates a new row; the convertView passed in by the ListView is not reused.
		HashMap<Integer,View> lmap=new HashMap<Integer,View>();
		MemberAddress info=listAddr.get(position);
		// Logs the list size at error level on every row bind.
		Log.e("address size==>", listAddr.size()+"");
		ViewHolder holder;
		if(lmap.get(position)==null){
			holder = new ViewHolder();
			convertView=LayoutInflater.from(mContext).inflate(R.layout.my_address_item,null);
			// number_01 receives the address title and number_02 the address itself.
			holder.tv_type=(TextView) convertView.findViewById(R.id.number_01);
			holder.tv_address=(TextView)convertView.findViewById(R.id.number_02);
			lmap.put(position, convertView);
			convertView.setTag(holder);
		}else{
			convertView=lmap.get(position); 
			holder = (ViewHolder)convertView.getTag();
		}
		holder.tv_type.setText(info.getTitle());
		holder.tv_address.setText(info.getAddress());

		// Stored so that the row's tag gives access to the address it displays.
		holder.info=info;
		return convertView;
	}
	public class ViewHolder{
		public TextView  tv_type;
		public TextView  tv_address;
		public MemberAddress info;
	}
	
}
