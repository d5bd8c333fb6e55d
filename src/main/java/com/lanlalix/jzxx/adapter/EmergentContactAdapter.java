/*
 * Binds a list of Contact entries to rows that show name, group title, avatar and an emergency
 * toggle button, and keeps the shared Setting.list of emergency contact ids in step with each
 * toggle. getView reuses a recycled row through the ViewHolder kept in its tag, fills the texts
 * from the Contact, requests the avatar from the BitmapManager singleton and installs a click
 * listener that flips the contact's emergency flag. The constructor decodes the placeholder avatar
 * and installs it on that singleton, so whichever adapter was built last decides the placeholder
 * for all of them.
 */
package com.lanlalix.jzxx.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlalix.jzxx.R;
import com.lanlalix.jzxx.Setting;
import com.lanlalix.jzxx.entity.Contact;
import com.lanlalix.jzxx.util.BitmapManager;

import java.util.List;

public class EmergentContactAdapter extends BaseAdapter {
	private static final String TAG = "ContactAdapter";
	private LayoutInflater inflater ;
	private List<Contact> data;
	private ListView mListView;
    private Context context;
    Bitmap defaultBitmap;
	public EmergentContactAdapter(Context context ,List<Contact> data,ListView listView) {
		inflater = LayoutInflater.from( context );
		this.data = data;
		this.mListView = listView;
		this.context = context;
		defaultBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.mini_avatar_shadow);
  		BitmapManager.INSTANCE.setPlaceholder(defaultBitmap);
	}
	
	
	public class ContViewHolder {
		public ImageView avatorImg;
	}
	
	/**
	 * Caches the row's child views so that a recycled row skips the findViewById lookups.
	 */
	private static class ViewHolder {
		public ImageView avatorImg ;
		public TextView userName ; 
		public TextView groupName ;
		public Contact contact;
		public Button emergency;
	}


	@Override
	public int getCount() {
		 return data.size() ;
	}

	@Override
	public Object getItem(int position) {
		// Positions at or past the end give null instead of throwing; negative positions still
		// reach data.get.
		return ( position >= getCount() ) ? null : data.get(position) ;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup group) {
		final Contact contact = data.get(position);
		ViewHolder holder;
		if (view == null) {
			// Inflated without a parent, so the ListView's layout parameters are not applied to
			// the row's root view.
			view = inflater.inflate(R.layout.my_set_emergent_item, null);
			ImageView avatorImg = (ImageView)view.findViewById(R.id.contact_avator_iv);
			TextView userName = (TextView)view.findViewById(R.id.contact_user_name);
			TextView groupName = (TextView)view.findViewById(R.id.contact_grounp_name);
			Button emergency = (Button)view.findViewById(R.id.conact_item_emergency);
			holder = new ViewHolder();
			holder.avatorImg = avatorImg;
			holder.groupName = groupName;
			holder.userName = userName;
			holder.emergency = emergency;
			view.setTag(holder);
		}else {
			// get holder back ...much faster than inflate
			holder = (ViewHolder) view.getTag();
		}
			
		if(contact!=null)
		{
			
			holder.userName.setText(contact.getMember().getFullname());
			// Cleared first because a recycled row may still show the previous contact's group; an
			// empty title leaves the field blank.
			holder.groupName.setText("");
			if(!contact.getGroup_title().equals("")){
				holder.groupName.setText(contact.getGroup_title());
			}
			
			// The button image is set from the flag on every bind, so a recycled row never keeps
			// the previous contact's state.
			if(contact.isEmergency()){
				holder.emergency.setBackgroundResource(R.drawable.emergent_on);
			}else {
				holder.emergency.setBackgroundResource(R.drawable.emergent_off);
			}
			
			
		}
		 
		// set img URL into tag 
		holder.avatorImg.setTag(contact.getMember().getAvatarSavePath());
  		BitmapManager.INSTANCE.loadBitmap(contact.getMember().getAvatarSavePath(), holder.avatorImg, 32, 32);
  		
  		final ViewHolder holder2 = holder;
  		// setOnClickListener replaces the listener left by the row's previous contact, so a
  		// recycled button acts on the contact now bound to this position.
  		holder2.emergency.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Ids are stored as decimal strings, so contact id 42 is kept as "42". Turning the
				// flag off removes that string, and turning it on appends it. Each branch changes
				// the button image and the contact's flag together.
				if(contact.isEmergency()==true){
					if(Setting.list.contains(""+contact.getContactId())){
						Setting.list.remove(""+contact.getContactId());
					}
					holder2.emergency.setBackgroundResource(R.drawable.emergent_off);
					contact.setEmergency(false);
				}else {
					Setting.list.add(contact.getContactId().toString());
					contact.setEmergency(true);
					holder2.emergency.setBackgroundResource(R.drawable.emergent_on);
				}
			}
		});
   		return view;
	} 

	 
	
}
