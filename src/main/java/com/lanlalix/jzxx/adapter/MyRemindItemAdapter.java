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
import com.lanlalix.jzxx.entity.Remindentity;
import com.lanlalix.jzxx.util.BitmapManager;

import java.util.List;

/**
 * Binds Remindentity rows to my_remind_send_item and builds the schedule line from loop_type and
 * datetime_str.
 */
public class MyRemindItemAdapter extends BaseAdapter {
	private static final String TAG = "ContactAdapter";
	Context context;
	List<Remindentity> data;
	private LayoutInflater inflater;
	Bitmap defaultBitmap;
	private static class ViewHolder{
		public ImageView myremind_item_img;
		public TextView myremind_item_datetime;
		public TextView myremind_item_content;
		public ImageView myremind_item_sms;
		
	}
	public MyRemindItemAdapter(Context context,
			List<Remindentity> data) {
		super();
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.data = data;
		// Decoded once per adapter and set as the placeholder on the shared BitmapManager
		// singleton, replacing any placeholder set earlier.
		defaultBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.mini_avatar_shadow);
		BitmapManager.INSTANCE.setPlaceholder(defaultBitmap);
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		// Returns null past the end instead of throwing; getView reads data directly and does not
		// use this guard.
		return position >= getCount() ? null : data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
 
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Child views are looked up only when a row is first inflated; recycled rows reuse the
		// holder kept in the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.my_remind_send_item, null);
			ImageView  myremind_item_img = (ImageView)convertView.findViewById(R.id.myremind_item_img);
			TextView myremind_item_datetime = (TextView)convertView.findViewById(R.id.myremind_item_datetime);
			TextView myremind_item_content = (TextView)convertView.findViewById(R.id.myremind_item_content);
			ImageView myremind_item_sms = (ImageView)convertView.findViewById(R.id.myremind_item_sms);
			
			viewHolder = new ViewHolder();
			viewHolder.myremind_item_content = myremind_item_content;
			viewHolder.myremind_item_datetime = myremind_item_datetime;
			viewHolder.myremind_item_img = myremind_item_img;
			viewHolder.myremind_item_sms = myremind_item_sms;
			
			convertView.setTag(viewHolder);
		}
		else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		Remindentity remind = data.get(position);
		
		if(remind != null){
			
			String loopType = remind.getLoop_type();
			// A loop_type other than once, day, week, month or year leaves the date text as it
			// was, so a recycled row keeps the previous row's text.
			if(loopType.equals("once")){
				viewHolder.myremind_item_datetime.setText(remind.getDatetime_str()+"，提醒："+remind.getTo_fullname());
			}else if(loopType.equals("day")){
				viewHolder.myremind_item_datetime.setText("每天"+remind.getDatetime_str()+"，提醒："+remind.getTo_fullname());
			}else if(loopType.equals("week")){
				String str = "每周";
				// datetime_str must hold a day part and a time separated by a space, as in "w1,w3
				// 08:30"; with no space, index [1] throws.
				String week = remind.getDatetime_str().split(" ")[0];
				String time = remind.getDatetime_str().split(" ")[1];
				// Each token from w1 to w7 becomes its weekday character plus a comma, and other
				// tokens are skipped, so "w1,w3 08:30" gives "每周一,三 08:30".
				String[]sz = week.split(",");
				for (int i = 0; i < sz.length; i++) {
					String weekDay = sz[i];
					if(weekDay.equals("w1")){
						str+="一,";
					}else if(weekDay.equals("w2")){
						str+="二,";
					}else if(weekDay.equals("w3")){
						str+="三,";
					}else if(weekDay.equals("w4")){
						str+="四,";
					}else if(weekDay.equals("w5")){
						str+="五,";
					}else if(weekDay.equals("w6")){
						str+="六,";
					}else if(weekDay.equals("w7")){
						str+="日,";
					}
				}
				// Drops the trailing comma the loop leaves after the last day.
				str = str.substring(0, str.length()-1);
				str+=" "+time;
				viewHolder.myremind_item_datetime.setText(str+"，提醒："+remind.getTo_fullname());
			}else if(loopType.equals("month")){
				String str = "每月";
				String day = remind.getDatetime_str().split(" ")[0];
				String time = remind.getDatetime_str().split(" ")[1];
				// For example, "15 08:30" gives "每月15日 08:30".
				str = str+day+"日 "+time;
				
				viewHolder.myremind_item_datetime.setText(str+"，提醒："+remind.getTo_fullname());
				
			}else if(loopType.equals("year")){
				viewHolder.myremind_item_datetime.setText("每年"+remind.getDatetime_str()+"，提醒："+remind.getTo_fullname());
			}
			
			viewHolder.myremind_item_content.setText(remind.getContent());
			
			// Only the exact value "y" shows the SMS icon, and any other value hides it, so a
			// recycled row never keeps the icon from an earlier row.
			if(remind.getSms().equals("y")){
				viewHolder.myremind_item_sms.setVisibility(View.VISIBLE);
			}else{
				viewHolder.myremind_item_sms.setVisibility(View.GONE);
			}
		 
			// The tag is set before loadBitmap so it always names this row's current avatar URL.
			viewHolder.myremind_item_img.setTag("https://img.example/jzxx2/"+remind.getFrom_avatar());
			BitmapManager.INSTANCE.loadBitmap("https://img.example/jzxx2/"+remind.getFrom_avatar(), viewHolder.myremind_item_img, 50, 50);
		}
		return convertView;
	}
	
	public class ContViewHolder {
		public ImageView avatorImg;
	}
}
