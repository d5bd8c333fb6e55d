/*
 * Shows the logged-in user's contact list and reloads it from the server every time the screen
 * resumes. fresh() shows a progress dialog and starts a LoadContactRunnable. That runnable posts
 * either the parsed list or a status code to getcontactAllResultHandler. On the main thread, the
 * handler replaces the contents of the shared data list and refreshes the adapter. A cached user
 * record decides whether the banner about new contacts is visible. Tapping a row, the banner or
 * the add button opens the related screens.
 */
package com.lanlalix.jzxx;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lanlalix.jzxx.adapter.ContactAdapter;
import com.lanlalix.jzxx.entity.Contact;
import com.lanlalix.jzxx.entity.Member;
import com.lanlalix.jzxx.entity.UserRecord;
import com.lanlalix.jzxx.util.ACache;
import com.lanlalix.jzxx.util.DialogUtil;
import com.lanlalix.jzxx.util.HttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用户通讯录
 */
public class ContactActivity extends SuperActivity implements View.OnClickListener{

	private Button addConnactBtn;
	private Button nvaBackBtn;
	private LinearLayout noDataLayout;// 没有数据显示的图层
	private ListView contactListView;
	private ContactAdapter adapter;// 通讯录适配器
	/**
	 * This is the adapter's backing list. It is only cleared and refilled on the main thread
	 * inside the handler, so the list view never sees a half-built list.
	 */
	private List<Contact> data = new ArrayList<Contact>();
	List<String> contacts = new ArrayList<String>();
	private Dialog progressDialog = null;//进度窗口	
	public static boolean isUpdated = false;
	private RelativeLayout topTipLayout;// 顶部布局
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created once and reused by every fresh() call; each handler outcome dismisses it.
		progressDialog = DialogUtil.createProgressDialog(this, "数据加载中，请稍后...");
		setContentView(R.layout.contact_layout);
		this.noDataLayout = (LinearLayout)findViewById(R.id.no_data_msg_layout);
		topTipLayout = (RelativeLayout)findViewById(R.id.top_tips_layout);
		topTipLayout.setOnClickListener(this);
		this.addConnactBtn = (Button)findViewById(R.id.addconnact_btn);
		this.addConnactBtn.setOnClickListener(this);
		this.nvaBackBtn = (Button)findViewById(R.id.second_nav_back);
		this.nvaBackBtn.setOnClickListener(this);
		this.contactListView = (ListView)findViewById(R.id.contact_list);
		adapter = new ContactAdapter(this, data, contactListView);
		contactListView.setAdapter(adapter);
		contactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes the same data list the adapter shows, so the tapped row and the
				// Contact match.
				Contact cp = data.get(position);
				if(cp != null) {
					Map<String, String> param = new HashMap<String, String>();
					// The detail screen receives key "3" together with the contact id and mobile
					// number, all passed as strings.
					param.put("key", "3");
					param.put("contactId", cp.getContactId()+"");
					param.put("phonenumber", cp.getMobile());
					moveToActivity(ContactDetailActivity.class, param,false);
					overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
				}
			}
		});
	}
	//重新赋值data
	public  void  fresh() {
		progressDialog.show();
		// The request's only parameter is the mobile number from getLastPhoneNumber().
		new Thread(new LoadContactRunnable("https://m.app-server.example/jzxx2/index.php?c=Contact&a=getAll", getLastPhoneNumber())).start();
		// 如果有没查看的新联系人，顶部显示布局
		UserRecord user = (UserRecord)ACache.get(getApplicationContext()).getAsObject("user");
		// The banner shows for any count other than the string "0", including a null count; it is
		// hidden when no user is cached.
		if (user != null && !"0".equals(user.getIsContactCount())) {
			topTipLayout.setVisibility(View.VISIBLE);
		} else {
			topTipLayout.setVisibility(View.GONE);
		}
	}	
	
	@Override
	protected void onResume() { // 每次返回该界面，重新把data集合赋值
		super.onResume();
		fresh();  
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.second_nav_back: 
				this.finish();
				break;
			case R.id.addconnact_btn:
				 Intent  intent = new Intent();
				 intent.setClass(this, ContactAddActivity.class);
				 startActivity(intent);
				break;
			case R.id.top_tips_layout: 
				moveToActivity(ContactHistoryActivity.class, false);
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
				break;
			default:
				break;
		}
	}
	
	private Handler getcontactAllResultHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			// 1 carries the parsed list in obj; 0 means the server status was not "1"; -1 means
			// the request or the JSON parsing threw. Every case dismisses the dialog.
			switch (msg.what) {
			case 1:
				progressDialog.dismiss();
				noDataLayout.setVisibility(View.GONE);
				data.clear();
				// The list is cleared before adding, so a new result replaces the old one instead
				// of appending. A status of "1" with an empty array still lands here: it hides the
				// no-data layout and shows zero rows.
				data.addAll((List<Contact>) msg.obj);
				adapter.notifyDataSetChanged();
			break;  
			case 0:
				progressDialog.dismiss();
				noDataLayout.setVisibility(View.VISIBLE);
				data.clear();
				adapter.notifyDataSetChanged();
				break;
			// Same as case 0 plus a toast, so a failed reload also drops the contacts shown
			// before.
			case -1:
				progressDialog.dismiss();
				noDataLayout.setVisibility(View.VISIBLE);
				data.clear();
				adapter.notifyDataSetChanged();
				Toast.makeText(ContactActivity.this, "网络异常,稍后再试!", Toast.LENGTH_SHORT).show();
				break;
			
			}
		};
	};
	class LoadContactRunnable implements Runnable {
		private String url;
		private String mobile;
		
		public LoadContactRunnable(String url, String mobile){
			this.url = url;
			this.mobile = mobile;
		}
		
		public void run() {
			try {
				
				// Built locally and handed over whole in the message, so the main thread only ever
				// receives a finished list.
				List<Contact> list = new ArrayList<Contact>();
				List<NameValuePair> param = new ArrayList<NameValuePair>();
				param.add(new BasicNameValuePair("mobile", mobile));
				String json = HttpRequest.sendPostRequest(url, param);
				JSONObject jsonObject = new JSONObject(json);
				// status is read as a string and compared with "1"; a missing status key throws
				// and leads to code -1.
				if (jsonObject.getString("status").equals("1")) {
					String dataObj = jsonObject.getString("data");
					JSONArray jArray = new JSONArray(dataObj);
					for (int i = 0; i < jArray.length(); i++) {
			    		JSONObject ct = jArray.getJSONObject(i);
			    		Contact ct1 = new Contact();
			    		// Every loaded contact is marked active and starts with zero messages.
			    		ct1.setActived(true);
			    		ct1.setContactId(Integer.valueOf(ct.getString("contact_id")));
			    		// Only the exact string "y" marks an emergency contact; "n", "Y" or an
			    		// empty value all give false.
			    		if(ct.getString("emergency").equals("y")){
			    			ct1.setEmergency(true);
			    		}else{
			    			ct1.setEmergency(false);
			    		}
			    		ct1.setGroup_title(ct.getString("group_title"));
			    		ct1.setMsgCounts(0);
			    		ct1.setUserId(Integer.valueOf(ct.getString("contact_user_id")));
			    		// contact_id fills both the contact id and the Member id. A non-numeric id
			    		// throws NumberFormatException, which sends code -1 and throws away the
			    		// whole list.
			    		ct1.setMember(new Member(Integer.valueOf(ct.getString("contact_id")), ct.getString("fullname"), 'm', ct.getString("avatar_fullpath"), "", ""));
			    		list.add(ct1);
			    	}
					getcontactAllResultHandler.sendMessage(getcontactAllResultHandler.obtainMessage(1, list));
				} else {
					getcontactAllResultHandler.sendEmptyMessage(0);
				}
			} catch (Exception e) {
				// Any failure, including a missing JSON key, posts -1 without printing a stack
				// trace.
				getcontactAllResultHandler.sendEmptyMessage(-1);
			}
		}
	};
	
	
}
