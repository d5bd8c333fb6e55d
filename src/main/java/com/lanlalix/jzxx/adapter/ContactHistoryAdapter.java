/*
 * Shows contact-request rows whose rel value decides the right-hand side: a confirmed label, an
 * accept button, or a not-registered label. Pressing accept shows a progress dialog and starts
 * AcceptConfirmRunnable on a new thread, which posts the request and reports back through
 * acceptConfirmHandler with a code. On success the handler decrements the cached user's contact
 * count in ACache and finishes the hosting Activity, so the context passed in must be an Activity.
 * Failures only dismiss the dialog and show a toast.
 */
package com.lanlalix.jzxx.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlalix.jzxx.R;
import com.lanlalix.jzxx.Setting;
import com.lanlalix.jzxx.entity.Contact;
import com.lanlalix.jzxx.entity.UserRecord;
import com.lanlalix.jzxx.util.ACache;
import com.lanlalix.jzxx.util.BitmapManager;
import com.lanlalix.jzxx.util.DialogUtil;
import com.lanlalix.jzxx.util.HttpRequest;
import com.lanlalix.jzxx.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ContactHistoryAdapter extends BaseAdapter {

	private static final String TAG = "ContactAdapter";

	private ListView mListView;

	Context context;

	/**
	 * adapter的数据源.
	 */
	List<Contact> data;

	private LayoutInflater inflater;

	/**
	 * A single dialog field is shared by all rows. A button click creates and shows it, and
	 * acceptConfirmHandler dismisses it when the background request reports back.
	 */
	private Dialog progressDialog;
	Bitmap defaultBitmap;

	/**
	 * Constructor.
	 * 
	 * @param data
	 * 
	 * @param listView
	 */
	public ContactHistoryAdapter(Context context, List<Contact> data,
			ListView listView) {
		this.inflater = LayoutInflater.from(context);
		this.data = data;
		mListView = listView;
		this.context = context;
		defaultBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.mini_avatar_shadow);
		// Sets the same shared placeholder on the BitmapManager singleton as the other adapters
		// do.
		BitmapManager.INSTANCE.setPlaceholder(defaultBitmap);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// An index at or past the end returns null instead of throwing; for example, size 2 and
		// position 2 give null.
		if (position >= getCount()) {
			return null;
		}
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (null == convertView) {
			convertView = inflater.inflate(R.layout.contact_history_item_layout,
					null);
			ImageView avatorImg = (ImageView) convertView
					.findViewById(R.id.contact_avator_iv);
			TextView userName = (TextView) convertView
					.findViewById(R.id.contact_user_name);
			TextView agreeTv = (TextView) convertView
					.findViewById(R.id.contact_hostory_hv_agree_tv);
			Button agreeBtn = (Button) convertView
					.findViewById(R.id.contact_hostory_agree_btn);
			
			viewHolder = new ViewHolder();
			viewHolder.avatorImg = avatorImg;
			viewHolder.userName = userName;
			viewHolder.agreeTv = agreeTv;
			viewHolder.agreeBtn = agreeBtn;
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final Contact contact = data.get(position);
		if (contact != null) {
			viewHolder.userName.setText(contact.getMember().getFullname());
			// "y" shows the confirmed label and "n" shows the accept button; an empty rel shows
			// the not-registered label. Any other non-empty value changes neither view, so a
			// recycled row keeps what it last showed.
			String rel=contact.getRel();
			if(StringUtil.isNotEmpty(rel)){
				if ("y".equals(rel)){
					viewHolder.agreeTv.setText("已经确认");
					viewHolder.agreeTv.setVisibility(View.VISIBLE);
					viewHolder.agreeBtn.setVisibility(View.GONE);
				}else if("n".equals(rel)) {
					viewHolder.agreeBtn.setVisibility(View.VISIBLE);
					viewHolder.agreeTv.setVisibility(View.GONE);
					// The listener is replaced on every bind, so a recycled row's button acts on
					// the contact currently shown. contact is final so this anonymous class can
					// capture it.
					viewHolder.agreeBtn.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// A request starts only when a logged-in user object is present;
							// otherwise just a toast appears and no dialog is shown.
							if(Setting.USER!=null&&Setting.USER.getUser()!=null){
								progressDialog = DialogUtil.createProgressDialog(context, "正在同意请求...");
								progressDialog.show();
								// The network call runs off the UI thread. The user id is turned
								// into a string by appending an empty string.
								new Thread(new AcceptConfirmRunnable("https://api.example/jzxx2/index.php?c=Contact&a=acceptConfirm",Setting.USER.getUser().getMobile(),contact.getUserId()+"")).start();
							}else{
								Toast.makeText(context, "你还未登录,请登录后重试", 1000).show();
							}
						}
					});
				}
			}else{
				viewHolder.agreeTv.setText("对方未注册");
				viewHolder.agreeTv.setVisibility(View.VISIBLE);
				viewHolder.agreeBtn.setVisibility(View.GONE);
			}
		}
		// The avatar view is tagged with the same path passed to loadBitmap, and the request uses
		// a 40 by 40 size.
		viewHolder.avatorImg.setTag(contact.getMember().getAvatarSavePath());
		BitmapManager.INSTANCE.loadBitmap(contact.getMember()
				.getAvatarSavePath(), viewHolder.avatorImg, 40, 40);
		return convertView;
	}

	public class ContViewHolder {
		public ImageView avatorImg;
	}

	private static class ViewHolder {
		public ImageView avatorImg;

		public TextView userName;
		
		public Button agreeBtn;
		
		public TextView agreeTv;
	}
	
	/**
	 * 同意 
	 */
	class AcceptConfirmRunnable implements Runnable {

		private String url;
		private String mobile;
		private String userId;

		public AcceptConfirmRunnable(String url,String mobile,String userId) {
			this.url = url;
			this.mobile=mobile;
			this.userId=userId;
		}
		
		@Override
		public void run() {
			try {
				List<NameValuePair> postParames = new ArrayList<NameValuePair>();
				BasicNameValuePair mobilePair = new BasicNameValuePair("mobile",
						mobile);
				BasicNameValuePair userIdPair = new BasicNameValuePair("user_id", userId);
				postParames.add(mobilePair);
				postParames.add(userIdPair);
				String jsonGroupList = HttpRequest.sendPostRequest(url, postParames);
				final JSONObject jo = new JSONObject(jsonGroupList);
				if(jo.getString("status").equals("1")){
					acceptConfirmHandler.sendEmptyMessage(1);
				}else{
					acceptConfirmHandler.sendEmptyMessage(0);
				}
			} catch (Exception e) {
				acceptConfirmHandler.sendEmptyMessage(-1);
			}
		}
	}
	
	/**
	 * Built with the no-argument constructor while the adapter is constructed, so messages are
	 * handled on that thread's Looper. That is where the dialog, the toasts and finish() are
	 * touched.
	 */
	private Handler acceptConfirmHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				progressDialog.dismiss();
				// The cached "user" record's contact count, held as a string, is decremented when
				// positive; for example, "3" becomes "2", while an empty or "0" count is left
				// unchanged. The record is written back before the Activity is finished.
				ACache cache = ACache.get(context);
				UserRecord user = (UserRecord) cache.getAsObject("user");
				if(StringUtil.isNotEmpty(user.getIsContactCount())&&Integer.valueOf(user.getIsContactCount())>0){
					user.setIsContactCount((Integer.valueOf(user.getIsContactCount())-1)+"");
				}
				cache.put("user", user);
				Toast.makeText(context, "恭喜,成功同意!", Toast.LENGTH_SHORT).show();
				
				((Activity)context).finish();
				break;
			case 0:
				progressDialog.dismiss();
				Toast.makeText(context, "遗憾,同意失败，稍后再试！", Toast.LENGTH_SHORT).show();
				break;
			case -1:
				progressDialog.dismiss();
				Toast.makeText(context, "遗憾,网络异常,稍后再试！", Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};
}
