/*
 * Shows the logged-in user's contacts and lets them choose which ones are emergency contacts
 * (guardians), then saves that choice to the server. onCreate wires the views and calls initData,
 * which either binds contacts already held in data or shows a progress dialog and starts
 * MessageRunnable on a worker thread. That thread's result reaches getcontactAllResultHandler on
 * the main thread, which builds Contact objects, records emergency ids in Setting.list and binds
 * the list. Tapping the save button joins Setting.list into contact_id and starts runnable, whose
 * outcome comes back to handler as a message code. progressDialog is shared by all these paths:
 * each path creates and shows it before the work, and the handlers dismiss it.
 */
package com.lanlalix.jzxx;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlalix.jzxx.adapter.EmergentContactAdapter;
import com.lanlalix.jzxx.adapter.HealthInfoAddShowContactsAdapter;
import com.lanlalix.jzxx.entity.Contact;
import com.lanlalix.jzxx.entity.Member;
import com.lanlalix.jzxx.entity.Parent;
import com.lanlalix.jzxx.util.DialogUtil;
import com.lanlalix.jzxx.util.HttpRequest;
import com.lanlalix.jzxx.util.JsonUtil;
import com.lanlalix.jzxx.util.StringUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SetEmergentContactActivity extends SuperActivity implements View.OnClickListener {
	/**
	 * Static, so its value is shared by every instance of this activity.
	 */
	public static boolean isUpdated = false;
	private LinearLayout bottom_bar_layout;

	private EmergentContactAdapter adapter;
	private ListView contactListView;	
	private Button emergByn;
	private Button nvaBackBtn;
	private Button bottomBarLocationBtn;
	private Button bottomBarSetting;
	private Button bottomBarIndexBtn;
	private LinearLayout parentListLayout;
	private LinearLayout noDataLayout;
	private LinearLayout shuoming;
	private Dialog progressDialog;
	/**
	 * Contacts parsed from the server response; initData binds this list directly when it is
	 * non-empty, which skips the network request.
	 */
	private List<Contact> data = new ArrayList<Contact>();
	private Button addConnactBtn;
	List<String> contacts = new ArrayList<String>();//获得联系人列表的姓名和电话列表
	private List<com.lanlalix.jzxx.entity.Message> msgData = new ArrayList<com.lanlalix.jzxx.entity.Message>();
	
	/**
	 * Position of the row last picked in the friend chooser; it is passed back as the checked
	 * item, so reopening the chooser shows the previous pick.
	 */
	private int indexs = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_layout);
		TextView headerTitle = (TextView) findViewById(R.id.tianqi_title);
		headerTitle.setText("设置监护人");
		noDataLayout = (LinearLayout)findViewById(R.id.no_data_layout);
		emergByn = (Button)findViewById(R.id.add_emergent);
		emergByn.setOnClickListener(this);
		addConnactBtn = (Button) findViewById(R.id.addconnact_btn);
		addConnactBtn.setVisibility(View.INVISIBLE);
		nvaBackBtn = (Button)findViewById(R.id.second_nav_back);
		nvaBackBtn.setOnClickListener(this);
		contactListView = (ListView)findViewById(R.id.contact_list);
		bottom_bar_layout = (LinearLayout)findViewById(R.id.bottom_bar_layout);
		bottom_bar_layout.setVisibility(View.VISIBLE);
		shuoming = (LinearLayout)findViewById(R.id.shuoming);
		shuoming.setVisibility(View.VISIBLE);
		initData();
	}

	/**
	 * Requires a logged-in user; otherwise the user is sent to LoginActivity with a slide
	 * transition and nothing is loaded.
	 */
	public void initData() {
		if (isLogin()) {
			if (data.size() > 0) {
				adapter = new EmergentContactAdapter(SetEmergentContactActivity.this, data,contactListView);
				contactListView.setAdapter(adapter);
			} else {
				showLoctionDialog();
				// The request carries the last phone number as its mobile parameter, and the
				// thread reports back through getcontactAllResultHandler.
				MessageRunnable r = new MessageRunnable("https://m.api.example/jzxx2/index.php?c=Contact&a=getAll",getLastPhoneNumber());
				new Thread(r).start();
			}
		} else {
			moveToActivity(LoginActivity.class, false);
			overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
		}
	}

	
	/**
	 * Runs on the main thread. MessageRunnable sends code 4 here when its request or parsing
	 * throws. Case 2 turns each msgData entry into a "name(mobile)" label and shows a
	 * single-choice dialog; picking a row only stores its position in indexs and closes the
	 * dialog.
	 */
	private Handler addFriendHandler = new Handler(){
		@Override
        public void handleMessage(Message msg){
            switch(msg.what){
            case 2:
            	progressDialog.dismiss();
            	HealthInfoAddShowContactsAdapter lsAdp = new HealthInfoAddShowContactsAdapter(msgData, SetEmergentContactActivity.this);
            
            	contacts=new ArrayList<String>();
            	for(com.lanlalix.jzxx.entity.Message obj: msgData){
            		contacts.add(obj.getMsgReceiveName() + "(" + obj.getMsgReceiveMobile() + ")");
            	}
            	contacts.toArray();
            	// The sized array keeps the labels in msgData order, so a chosen position maps
            	// back to the same msgData entry.
            	String[] contactsName = contacts.toArray(new String[contacts.size()]);
    			new android.app.AlertDialog.Builder(SetEmergentContactActivity.this)
    			.setTitle("请选择好友")
    			.setIcon(R.drawable.moreitems_setting_icon)
    			.setSingleChoiceItems(contactsName, indexs,new android.content.DialogInterface.OnClickListener() {
    				
    				@Override
    				public void onClick(DialogInterface dialog,int which) {
    					indexs = which;
    					dialog.dismiss();
    					
    				}
    			})
    			.setNegativeButton("取消", null)
    			.show();	
            	break;
            case 3:
            	progressDialog.dismiss();
            	showAddFriendDialog();
            	break;
            case 4:
    			progressDialog.dismiss();
    			Toast.makeText(SetEmergentContactActivity.this, getString(R.string.internet_error), 1000).show();
    			break;
            
            case 5:
    			progressDialog.dismiss();
    			Toast.makeText(SetEmergentContactActivity.this,"远程服务器错误！请重新尝试", 1000).show();
    			break;
            }
        }
    };
	
	/**
	 * Builds a new progress dialog with a spinning image and stores it in progressDialog, the
	 * dialog that the handlers later dismiss.
	 */
	public void fresh() {
		progressDialog = DialogUtil.createProgressDialog(SetEmergentContactActivity.this, "正在加载数据，请稍后...");
		ImageView img = (ImageView)progressDialog.findViewById(R.id.progress_img);
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.progress_anim);
		img.startAnimation(animation);
		progressDialog.show();

	}
	
	private Runnable freshRunnable = new Runnable() {  
        public void run() {  
        	Map<String, String> params = new HashMap<String, String>();
			params.put("user_id", getLoginUserId());
			try {
				String json = HttpRequest.sendGetRequest(Setting.GETPARENTPHONE_URL,params);
				if (!StringUtil.isEmpty(json)) {
					System.out.println("parent list json===============" + json);
					List<Parent> pList = JsonUtil.parentFromJson(json);
					if (pList != null) {	
						handler.sendEmptyMessage(2);
					} else {
						handler.sendEmptyMessage(3);
					}
				} else {
					handler.sendEmptyMessage(4);
				}
			} catch (Exception e) {
				handler.sendEmptyMessage(4);
				e.printStackTrace();
			}
		}  
    };
    
    /**
     * Receives results from runnable on the main thread. Every case dismisses progressDialog
     * first, so a dialog must have been created before any message is sent here.
     */
    private Handler handler = new Handler(){  
        @Override  
        public void handleMessage(Message msg) {  
            switch (msg.what) {
            case 1:
            	progressDialog.dismiss();
            	adapter.notifyDataSetChanged();
	            break;
            case 2:
            	progressDialog.dismiss();
	            break;
            case 3://没有数据
            	progressDialog.dismiss();
                noDataLayout.setVisibility(View.VISIBLE);
                parentListLayout.setVisibility(View.GONE);
	            break;
            case 4://操作失败
            	progressDialog.dismiss();
    			Toast.makeText(SetEmergentContactActivity.this, getString(R.string.internet_error), 1000).show();
	    		break;
            case 5:
            	progressDialog.dismiss();
            	Toast.makeText(SetEmergentContactActivity.this, "删除成功！", Toast.LENGTH_SHORT).show();
            	adapter.notifyDataSetChanged();
	    		break;
            case 6:
            	progressDialog.dismiss();
            	Toast.makeText(SetEmergentContactActivity.this, "删除失败", 1000).show();
	    		break;
            case 7:
            	progressDialog.dismiss();
            	Toast.makeText(SetEmergentContactActivity.this, "通信失败", 1000).show();
	    		break;
            case 8:
            	progressDialog.dismiss();
            	// Save succeeded: opens MycountActivity and shows the server's info text.
            	moveToActivity(MycountActivity.class,true);
            	Toast.makeText(SetEmergentContactActivity.this, info, 1000).show();
	    		break;
            case 9:
            	progressDialog.dismiss();
            	// The server returned status 0 or an unexpected status: the screen closes and info
            	// is shown.
            	finish();
            	Toast.makeText(SetEmergentContactActivity.this, info, 1000).show();
	    		break;
            }  
        }  
    };  
    
    private String contact_id = "";
    
    @Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.second_nav_back:
				finish();
				break;
			case R.id.add_emergent:
				// Setting.list holds the ids of contacts marked as emergency. For example, a set
				// holding "3" and "7" builds "3,7," and the substring then drops the trailing
				// comma to give "3,7". The order of the ids follows the set's iteration order.
				if (Setting.list.size() > 0) {
					progressDialog = DialogUtil.createProgressDialog(SetEmergentContactActivity.this, "保存设置...");
					ImageView img = (ImageView)progressDialog.findViewById(R.id.progress_img);
					Animation animation = AnimationUtils.loadAnimation(this, R.anim.progress_anim);
					img.startAnimation(animation);
					progressDialog.show();
					Set<String> set = new HashSet<String>();
					set = Setting.list;
					String joined = "";
					for(Object obj: set){
						joined += (obj + ",");
					}
					// This cannot index out of range, because the non-empty set guarantees that
					// joined ends with at least one comma.
					contact_id = joined.substring(0, joined.length()-1);
					Thread thread = new Thread(runnable);
					thread.start();
				} else {
					// With no ids selected, the same save request is started and contact_id is set
					// to an empty string.
					progressDialog = DialogUtil.createProgressDialog(SetEmergentContactActivity.this, "保存设置...");
					ImageView img = (ImageView)progressDialog.findViewById(R.id.progress_img);
					Animation animation = AnimationUtils.loadAnimation(this, R.anim.progress_anim);
					img.startAnimation(animation);
					progressDialog.show();
					Thread thread = new Thread(runnable);
					thread.start();
					contact_id = "";
				}
			break;
		}
	}
	/**
	 * Written by the worker thread before it sends code 8 or 9, and read by handler when it shows
	 * the toast for those codes.
	 */
	private String info = "";
	/**
	 * Posts the mobile number and contact_id. Status 1 gives code 8, status 0 gives code 9 with
	 * the server's info text, and any other status gives code 9 with a fixed error text. Network
	 * and protocol errors send code 4, and unparsable JSON or missing keys send code 7.
	 */
	private Runnable runnable = new Runnable() {
		public void run() {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("mobile", getLastPhoneNumber()));
			params.add(new BasicNameValuePair("contact_id", contact_id));
			try {
				String json = HttpRequest.sendPostRequest("https://m.api.example/jzxx2/index.php?c=Contact&a=saveEmergency", params);
				JSONObject j = new JSONObject(json);
				Integer status = j.getInt("status");
				if (status ==1 ) {
					info = j.getString("info");
					// The emergency-contact list cached on Setting.USER is emptied only after the
					// server confirms the save.
					Setting.USER.getListEmergentContants().clear();
					handler.sendEmptyMessage(8);
				} else if (status == 0) {
					info = j.getString("info");
					handler.sendEmptyMessage(9);
				} else {
					info = "服务器异常";
					handler.sendEmptyMessage(9);
				}
			} catch (ClientProtocolException e) {
				handler.sendEmptyMessage(4);
				e.printStackTrace();
			} catch (IOException e) {
				handler.sendEmptyMessage(4);
				e.printStackTrace();
			} catch (JSONException e) {
				handler.sendEmptyMessage(7);
				e.printStackTrace();
			}
		}
	};
	/**
	 * Loads the contact list on a worker thread. It posts the mobile number together with rel=y.
	 * When the status is "1", the raw data string travels as msg.obj with code 1; any other status
	 * sends code 3. Any exception goes to addFriendHandler as code 4, not to
	 * getcontactAllResultHandler.
	 */
	class MessageRunnable implements Runnable{
		
		private String url;
		private String mobile;
		
		public MessageRunnable(String url,String mobile){
			this.url = url;
			this.mobile = mobile;
		}
		
		public void run() {
			try {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				BasicNameValuePair mobilePair = new BasicNameValuePair("mobile", mobile);
				BasicNameValuePair flag = new BasicNameValuePair("rel", "y");
				BasicNameValuePair erg = new BasicNameValuePair("emergency", "n");
				params.add(mobilePair);
				params.add(flag);
				String json = HttpRequest.sendPostRequest(url,params);
				System.out.println("json----->" + json);
				JSONObject j = new JSONObject(json);
				// The status is compared as a string, so this branch is taken only when the status
				// reads exactly "1".
				if(j.getString("status").equals("1")) {
					Message msg = new Message();
					msg.what = 1;
					msg.obj = j.getString("data");
					getcontactAllResultHandler.sendMessage(msg);
				}else {
					getcontactAllResultHandler.sendEmptyMessage(3);
				}	
			} catch (Exception e) {
				addFriendHandler.sendEmptyMessage(4);
				e.printStackTrace();
			}			
		}
	}
	/**
	 * Case 1 parses the JSON array. Each element becomes an active Contact with a zero message
	 * count and a Member built from contact_id, fullname and avatar_fullpath. Elements whose
	 * emergency field is "y" also add their id to Setting.list, which as a set keeps a repeated id
	 * only once.
	 */
	private Handler getcontactAllResultHandler = new Handler() {
		public void handleMessage(Message msg) {
				
				switch(msg.what){
					case 1:
						progressDialog.dismiss();						
						String tempdata = (String)msg.obj;
						try {
							JSONArray jArray = new JSONArray(tempdata);
							if(jArray.length()>0){
								for(int i=0;i<jArray.length();i++){
									JSONObject ct = jArray.getJSONObject(i);
									Contact ct1=new Contact();
									ct1.setActived(true);
									// A non-numeric contact_id throws here. The empty catch below
									// then ends the loop silently, and contacts appended before
									// the failure stay in data.
									ct1.setContactId(Integer.valueOf(ct.getString("contact_id")));
									if(ct.getString("emergency").equals("y")){
										ct1.setEmergency(true);										
										Setting.list.add(ct.getString("contact_id"));
									}else{
										ct1.setEmergency(false);
									}
									ct1.setGroup_title(ct.getString("group_title"));
									ct1.setMsgCounts(0);
									ct1.setUserId(Integer.valueOf(ct.getString("contact_user_id")));											
									ct1.setMember(new Member(Integer.valueOf(ct.getString("contact_id")), ct.getString("fullname"), 'm', ct.getString("avatar_fullpath"),"",""));
									data.add(ct1);
									// The adapter is rebuilt and reattached after every appended
									// element, so the list shows the rows parsed so far, and after
									// the last element it shows all of them.
									adapter = new EmergentContactAdapter(SetEmergentContactActivity.this,data,contactListView);
									contactListView.setAdapter(adapter);
								}
							}
						} catch (Exception e) {
								
						}
						break;
					case 2:
						progressDialog.dismiss();
						Toast.makeText(SetEmergentContactActivity.this, "网络异常,加载数据失败!", 2000).show();
						break;
					case 3:
						progressDialog.dismiss();
						Toast.makeText(SetEmergentContactActivity.this, "暂无数据!", 2000).show();
						break;
				}
				
			}
	};

	/**
	 * Same dialog setup as fresh with a different message; initData calls it before it starts
	 * MessageRunnable.
	 */
	public void showLoctionDialog(){
		progressDialog = DialogUtil.createProgressDialog(SetEmergentContactActivity.this, "数据加载中，请稍后...");
		ImageView img = (ImageView)progressDialog.findViewById(R.id.progress_img);
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.progress_anim);
		img.startAnimation(animation);
		progressDialog.show();

	}
}
