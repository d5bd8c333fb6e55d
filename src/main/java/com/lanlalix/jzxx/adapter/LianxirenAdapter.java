/*
 * Shows a list of contacts as rows of full name and avatar, reusing recycled rows through a
 * ViewHolder stored in the row's tag. Avatars are requested from the BitmapManager singleton at 32
 * by 32. The constructor replaces that singleton's placeholder with the decoded mini avatar image,
 * which affects every adapter sharing it.
 */
package com.lanlalix.jzxx.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlalix.jzxx.R;
import com.lanlalix.jzxx.entity.Contact;
import com.lanlalix.jzxx.util.BitmapManager;

import java.util.List;

public class LianxirenAdapter extends BaseAdapter {
	private Context mContext;
	private List<Contact> emergentContants;
	Bitmap defaultBitmap;
	public LianxirenAdapter(Context context,List<Contact> emergentContants)
	{
		mContext=context;
		this.emergentContants=emergentContants;
		defaultBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.mini_avatar_shadow);
	    BitmapManager.INSTANCE.setPlaceholder(defaultBitmap);
	}
	@Override
	public int getCount() {
		return emergentContants.size();
	}
	@Override
	public Object getItem(int position) {
		return emergentContants.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Contact info=emergentContants.get(position);
		ViewHolder holder;
		// Only a new row pays for inflation and view lookups; a recycled convertView already
		// carries its holder.
		if(convertView==null){
			holder = new ViewHolder();
			convertView=LayoutInflater.from(mContext).inflate(R.layout.my_emergent_item,null);
			holder.contact_user_name=(TextView) convertView.findViewById(R.id.contact_user_name);
			holder.contact_avator_iv=(ImageView)convertView.findViewById(R.id.contact_avator_iv);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		holder.contact_user_name.setText(info.getMember().getFullname());
		info.getMember().getAvatarSavePath();
		// The tag is set before the load request, so the view carries the path of the contact it
		// now shows.
		holder.contact_avator_iv.setTag(info.getMember().getAvatarSavePath());
		BitmapManager.INSTANCE.loadBitmap(info.getMember().getAvatarSavePath(), holder.contact_avator_iv, 32, 32);
 
		// Keeps the bound contact on the holder, so code that holds the row view can reach it
		// through getTag.
		holder.info=info;
		return convertView;
	}
	public class ViewHolder{
		public ImageView contact_avator_iv;
		public TextView  contact_user_name;
		public Contact info;
	}
}
