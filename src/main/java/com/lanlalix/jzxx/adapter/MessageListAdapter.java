/*
 * Binds contacts to message-list rows that show name, optional group title, unread message count
 * and a 40 by 40 avatar. Rows are recycled through a ViewHolder kept in the view's tag. The
 * constructor installs the mini avatar placeholder on the BitmapManager singleton, which the other
 * adapters share. getView fills the holder's avatar, name, group and count views.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlalix.jzxx.R;
import com.lanlalix.jzxx.entity.Contact;
import com.lanlalix.jzxx.util.BitmapManager;
import com.lanlalix.jzxx.util.StringUtil;

import java.util.List;

public class MessageListAdapter extends BaseAdapter {
	private static final String TAG = "ContactAdapter";
	private LayoutInflater inflater;
	List<Contact> data;
	private ListView mListView;
	Context context;
	Bitmap defaultBitmap;
	public MessageListAdapter(Context context, List<Contact> list,
			ListView listView) {
		inflater = LayoutInflater.from(context);
		this.data = list;
		this.mListView = listView;
		this.context = context;
		defaultBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.mini_avatar_shadow);
		BitmapManager.INSTANCE.setPlaceholder(defaultBitmap);
	}

	public class ContViewHolder {
		public ImageView avatorImg;
	}

	/**
	 * Caches child views so that recycled rows skip findViewById.
	 */
	private static class ViewHolder {
		public ImageView avatorImg;
		public TextView userName;
		public TextView groupName;
		public TextView msgCount;
		public LinearLayout msgCountLayout;
		public ImageView emergency;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// Positions at or past the end give null; negative positions still reach data.get.
		return (position >= getCount()) ? null : data.get(position);

	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup group) {
		ViewHolder holder;
		if (view == null) {
			// Inflated without a parent, so the ListView's layout parameters are not applied to
			// the root.
			view = inflater.inflate(R.layout.contact_msg_item_layout, null);
			ImageView avatorImg = (ImageView) view
					.findViewById(R.id.contact_avator_iv);
			TextView userName = (TextView) view
					.findViewById(R.id.contact_user_name);
			TextView groupName = (TextView) view
					.findViewById(R.id.contact_grounp_name);
			TextView msgCount = (TextView) view
					.findViewById(R.id.contact_msg_counts);
			holder = new ViewHolder();
			holder.avatorImg = avatorImg;
			holder.groupName = groupName;
			holder.userName = userName;
			holder.msgCount = msgCount;
			view.setTag(holder);
		} else {
			// get holder back ...much faster than inflate
			holder = (ViewHolder) view.getTag();
		}

		Contact contact = data.get(position);
		if (contact != null) {
			holder.userName.setText(contact.getMember().getFullname());
			// INVISIBLE rather than GONE keeps the title's space, so rows with and without a group
			// keep the same layout. Both branches set visibility because a recycled row may carry
			// the other state.
			if (StringUtil.isNotEmpty(contact.getGroup_title())) {
				holder.groupName.setText(contact.getGroup_title());
				holder.groupName.setVisibility(View.VISIBLE);
			} else {
				holder.groupName.setVisibility(View.INVISIBLE);
			}

			// 显示未读消息的条数

			int msgCount = contact.getMsgCounts();
			// Three unread messages show "3". A count of 0 or below hides the badge with GONE,
			// which also frees its space.
			if (msgCount > 0) {
				// 如果未读消息条数大于0
				holder.msgCount.setText(msgCount + "");
				holder.msgCount.setVisibility(View.VISIBLE);
			} else {
				holder.msgCount.setVisibility(View.GONE);
			}

		}

		// set img URL into tag
		holder.avatorImg.setTag(contact.getMember().getAvatarSavePath());
		BitmapManager.INSTANCE.loadBitmap(contact.getMember().getAvatarSavePath(),
				holder.avatorImg, 40, 40);

		return view;
	}

}
