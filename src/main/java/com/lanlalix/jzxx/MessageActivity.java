package com.lanlalix.jzxx;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.lanlalix.jzxx.adapter.MessageListAdapter;
import com.lanlalix.jzxx.entity.Contact;
import com.lanlalix.jzxx.entity.Member;
import com.lanlalix.jzxx.hx.activity.ChatActivity;
import com.lanlalix.jzxx.util.DialogUtil;
import com.lanlalix.jzxx.util.HttpRequest;
import com.lanlalix.jzxx.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class MessageActivity extends SuperActivity implements View.OnClickListener {

	protected static final String TAG = "MessageActivity";
	private Button back;
	private Button send_message;
	private Button my_message;
	protected NotificationManager notificationManager;
	
	private List<Contact> data = new ArrayList<Contact>();
	private MessageListAdapter messageListAdapter;
	private Dialog progressDialog;
	private LinearLayout noDataLayout;
	private ListView contactListView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_layout);
		
		init();
	}
	private void init() {
		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(this);
		send_message = (Button) findViewById(R.id.send_message);
		my_message = (Button) findViewById(R.id.my_message);
		send_message.setOnClickListener(this);
		my_message.setOnClickListener(this);
		
		noDataLayout = (LinearLayout) findViewById(R.id.no_data_msg_layout);
		contactListView = (ListView) findViewById(R.id.message_list);
		messageListAdapter = new MessageListAdapter(this, data, contactListView);
		contactListView.setAdapter(messageListAdapter);
		contactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {				
				Contact contact = data.get(position);		
				if (StringUtil.isNotEmpty(contact.getMember().getFullname())) {
					String fullname = contact.getMember().getFullname();
					startActivity(new Intent(MessageActivity.this, ChatActivity.class).putExtra(
							"userId", contact.getMobile()).putExtra("fullname", fullname));
				}else {
					startActivity(new Intent(MessageActivity.this, ChatActivity.class).putExtra(
							"userId", contact.getMobile()).putExtra("fullname", contact.getMobile()));
				}				
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();		
		fresh();
	}
	
	public void fresh(){
		progressDialog = DialogUtil.createProgressDialog(this,"数据加载中，请稍后...");
		progressDialog.show();
		new Thread(new LoadContactRunnable("https://server.example/jzxx2/index.php?c=Contact&a=getAll", this.getLastPhoneNumber())).start();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.send_message:
			moveToActivity(ContactActivity.class, false);
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			break;
		case R.id.back:
			finish();
			break;
		case R.id.my_message:
			moveToActivity(MyRemindActivity.class, false);
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			break;
		default:
			break;
		}
	}
	
	private Handler getcontactAllResultHandler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				progressDialog.dismiss();
				noDataLayout.setVisibility(View.VISIBLE);
				Toast.makeText(MessageActivity.this, "没有联系人!", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				progressDialog.dismiss();
				noDataLayout.setVisibility(View.GONE);
				data.clear();
				data.addAll((List<Contact>) msg.obj);
				messageListAdapter.notifyDataSetChanged();
				break;
			case -1:
				progressDialog.dismiss();
				noDataLayout.setVisibility(View.VISIBLE);
				Toast.makeText(MessageActivity.this, "网络异常,稍后再试!", Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		};
	};
	
	class LoadContactRunnable implements Runnable {
		private String url;
		private String mobile;
		
		public LoadContactRunnable(String url, String mobile) {
			this.url = url;
			this.mobile = mobile;
		}
		public void run() {
			try {
				List<NameValuePair> pairs = new ArrayList<NameValuePair>();
				pairs.add(new BasicNameValuePair("mobile", mobile));
				String json = HttpRequest.sendPostRequest(url, pairs);
				JSONObject jsonObject = new JSONObject(json);
				if (jsonObject.getString("status").equals("1")) {
					List<Contact> list = new ArrayList<Contact>();
					String dataObj = jsonObject.getString("data");
					JSONArray jArray = new JSONArray(dataObj);
					for (int i = 0; i < jArray.length(); i++) {
						JSONObject contactObj = jArray.getJSONObject(i);
						String contact_mobile = contactObj
								.getString("contact_mobile");
						
						String rel = contactObj.getString("rel");
						if (StringUtil.isNotEmpty(contact_mobile) && !"0".equals(contact_mobile)							
								&& StringUtil.isNotEmpty(rel) && "y".equals(rel)							
								) {
							Contact contact = new Contact();
							contact.setMsgCounts(EMChatManager.getInstance().getConversation(contact_mobile).getUnreadMsgCount());
							contact.setActived(true);
							contact.setContactId(Integer
									.valueOf(contactObj
											.getString("contact_id")));
							if (contactObj.getString("emergency").equals("y")) {
								contact.setEmergency(true);
							} else {
								contact.setEmergency(false);
							}
							contact.setMobile(contact_mobile);
							contact.setGroup_title(contactObj
									.getString("group_title"));							
							contact.setUserId(Integer
									.valueOf(contactObj
											.getString("contact_user_id")));							
							
							contact.setMember(new Member(Integer
									.valueOf(contactObj
											.getString("contact_id")),
									contactObj.getString("fullname"), 'm',
									contactObj.getString("avatar_fullpath"),
									"", ""));
							
							
							list.add(contact);
						}
					}					
					getcontactAllResultHandler.sendMessage(getcontactAllResultHandler.obtainMessage(1, list));
				} else {
					getcontactAllResultHandler.sendEmptyMessage(0);
				}
			} catch (Exception e) {
				Log.e("ContactActivity-->data==>", e.getMessage() + "");
				getcontactAllResultHandler.sendEmptyMessage(-1);
			}

		}
	};
}
