/*
 * Binds a list of Contact entries to rows showing the member's full name, an optional group title,
 * an emergency icon in colour or grey, and an avatar requested from BitmapManager. Each row view
 * is inflated once, and its child views are cached in a ViewHolder stored as the view's tag, so
 * recycled rows skip findViewById. The list is kept by reference, so the caller owns it, and its
 * changes reach the rows once the adapter is told the data changed.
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
import android.widget.ListView;
import android.widget.TextView;

import com.lanlalix.jzxx.R;
import com.lanlalix.jzxx.entity.Contact;
import com.lanlalix.jzxx.util.BitmapManager;
import com.lanlalix.jzxx.util.StringUtil;

import java.util.List;

public class ContactAdapter extends BaseAdapter {

	private static final String TAG = "ContactAdapter";

	private ListView mListView;

	Context context;
	
	/**
	 * adapter的数据源.
	 */
	List<Contact> data;

	private LayoutInflater inflater;

	Bitmap defaultBitmap;
	/**
	 * Constructor.
	 * 
	 * @param data
	 * 
	 * @param listView
	 */
	public ContactAdapter(Context context,List<Contact> data, ListView listView) {
		this.inflater = LayoutInflater.from(context);
		this.data = data;
		mListView = listView;
		this.context = context;
		// Decodes the avatar placeholder and hands it to the BitmapManager singleton. Every
		// adapter in this package does the same with the same resource, so the placeholder is
		// shared by all of them.
		defaultBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.mini_avatar_shadow);
		BitmapManager.INSTANCE.setPlaceholder(defaultBitmap);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// Positions at or past the end return null; for example, with 3 contacts position 3 gives
		// null. Negative positions still go to data.get.
		if (position >= getCount()) {
			return null;
		}
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so an item's id changes when earlier items are inserted or
		// removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (null == convertView) {
			convertView = inflater.inflate(R.layout.contact_item_layout, null);
			ImageView avatorImg = (ImageView) convertView
					.findViewById(R.id.contact_avator_iv);
			TextView userName = (TextView) convertView
					.findViewById(R.id.contact_user_name);
			TextView groupName = (TextView) convertView
					.findViewById(R.id.contact_grounp_name);
			ImageView emergency=(ImageView) convertView
					.findViewById(R.id.conact_item_emergency);
			viewHolder = new ViewHolder();
			viewHolder.avatorImg = avatorImg;
			viewHolder.groupName = groupName;
			viewHolder.userName = userName;
			viewHolder.emergency=emergency;
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Contact contact = data.get(position);
		if (contact != null) {
			viewHolder.userName.setText(contact.getMember()
					.getFullname());
			// Both branches set visibility because a recycled row may still carry the previous
			// contact's state. INVISIBLE rather than GONE keeps the title's space in the layout.
			if(StringUtil.isNotEmpty(contact.getGroup_title())){
				viewHolder.groupName.setText(contact.getGroup_title());
				viewHolder.groupName.setVisibility(View.VISIBLE);
			}else{
				viewHolder.groupName.setVisibility(View.INVISIBLE);
			}
			// The background is set in both cases so a recycled row never keeps the previous
			// contact's icon.
			if(contact.isEmergency()){
				viewHolder.emergency.setBackgroundResource(R.drawable.emergency_contact);
			}else{
				viewHolder.emergency.setBackgroundResource(R.drawable.emergency_contact_gray);
			}
		}
		// The image view is tagged with the same path that is passed to loadBitmap, so the row
		// records which avatar it last asked for. The request uses a 40 by 40 size.
		viewHolder.avatorImg.setTag(contact.getMember().getAvatarSavePath());
		BitmapManager.INSTANCE.loadBitmap(contact.getMember().getAvatarSavePath(),
				viewHolder.avatorImg, 40, 40);
		return convertView;
	}

	public class ContViewHolder {
		public ImageView avatorImg;
	}

	private static class ViewHolder {
		public ImageView avatorImg;
		public TextView userName;
		public ImageView emergency;
		public TextView groupName;
	}
}
