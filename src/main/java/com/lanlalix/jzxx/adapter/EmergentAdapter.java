/*
 * Binds EmergentContant items to rows with a full name and an avatar loaded by URL through
 * BitmapManager. A ViewHolder stored as the view's tag caches the child views and also keeps the
 * bound item, so code holding a row view can get back to its data. The list is held by reference
 * from the caller.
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
import com.lanlalix.jzxx.entity.EmergentContant;
import com.lanlalix.jzxx.util.BitmapManager;

import java.util.List;

/**
 *
 * 紧急联系人列表适配器
 */
public class EmergentAdapter extends BaseAdapter {

	private List<EmergentContant> emergentContants;
	private Context mContext;
	Bitmap defaultBitmap;
	
	public EmergentAdapter(Context context, List<EmergentContant> emergentContants) {
		this.mContext = context;
		this.emergentContants = emergentContants;
		defaultBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.mini_avatar_shadow);
		// Overwrites the shared BitmapManager placeholder with the same resource the contact
		// adapters use.
		BitmapManager.INSTANCE.setPlaceholder(defaultBitmap);
	}

	@Override
	public int getCount() {
		return emergentContants.size();
	}

	@Override
	public Object getItem(int position) {
		// There is no bounds check here, so an out-of-range position goes straight to list.get.
		return emergentContants.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EmergentContant info = emergentContants.get(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.my_emergent_item, null);
			holder.contact_user_name=(TextView) convertView.findViewById(R.id.contact_user_name);
			holder.contact_avator_iv=(ImageView) convertView.findViewById(R.id.contact_avator_iv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.contact_user_name.setText(info.getFullname());
		holder.contact_avator_iv.setTag(info.getAvatar_url());
		// Avatars are requested at 32 by 32 here, smaller than the 40 by 40 used by the contact
		// adapters.
		BitmapManager.INSTANCE.loadBitmap(info.getAvatar_url(), holder.contact_avator_iv,32, 32);
		// The bound item is set on every bind, so a recycled row's holder always points at the
		// item it currently shows.
		holder.info = info;
		return convertView;
	}

	public class ViewHolder {
		public TextView contact_user_name;
		public ImageView contact_avator_iv;
		public EmergentContant info;
	}

}
