/*
 * Shows one contact's details and lets the user add, delete, regroup, chat with, locate, dial or
 * SMS-invite that contact. The start path depends on the launch extras: keys "1" and "2" first ask
 * the server whether the contact is already added, then either load the full record or show only
 * the passed name and number, while key "3" loads the record straight away. Each server call runs
 * a Runnable on a new Thread that posts a Message to a Handler, and the Handler dismisses the
 * matching progress dialog and updates views on the main thread. Workers write fields such as
 * contactId, rel, register_user_id and contactData before posting, and handlers and click cases
 * then read them.
 */
package com.lanlalix.jzxx;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlalix.jzxx.entity.ContactInfoData;
import com.lanlalix.jzxx.entity.MemberAddress;
import com.lanlalix.jzxx.entity.MemberPhone;
import com.lanlalix.jzxx.hx.activity.ChatActivity;
import com.lanlalix.jzxx.util.ACache;
import com.lanlalix.jzxx.util.AsyncImageLoader;
import com.lanlalix.jzxx.util.DialogUtil;
import com.lanlalix.jzxx.util.HttpRequest;
import com.lanlalix.jzxx.util.JsonUtil;
import com.lanlalix.jzxx.util.StringUtil;
import com.lanlalix.jzxx.widget.NoScrollListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *@ClassName ContactDetailActivity
 *@Description	联系人详情
 * */
public class ContactDetailActivity extends SuperActivity implements View.OnClickListener {

	/**
	 * Log tag used by the add runnables when they print the raw server JSON.
	 */
	private final String TAG = "ContactDetailActivity";

	private ImageView detail_sex;

	private Button nvaBackBtn;

	private Button addContactBtn;

	private Button groupAddBtn;

	private Button delContactbtn;

	private Button editContactBtn;

	private Button lookcation;

	private Button sendmsg_btn;

	private TextView detail_username;

	private TextView detail_title;

	private AsyncImageLoader imageLoader;

	private NoScrollListView listView_phone;

	private NoScrollListView listView_adress;

	private Button sendtousermsg;

	private TextView detail_fullname;

	/**
	 * Shared by the record load, both add requests and the SMS-text fetch; loadsmsceont swaps in a
	 * new dialog, so later dismiss calls act on whichever one is current.
	 */
	private Dialog progressDialog;

	/**
	 * Created only when a group change is actually sent, and dismissed by
	 * updateConactGroupHandler.
	 */
	private Dialog updateGroupProgressDialog;

	private ImageView isUserPhoneCard;

	private ImageView contact_avator_iv;

	/**
	 * Backs phoneAdapter and the dial click; bindData replaces the reference with the parsed list,
	 * which may be null.
	 */
	private List<MemberPhone> phoneList = new ArrayList<MemberPhone>();

	/**
	 * Backs addressAdapter; bindData replaces it the same way as phoneList.
	 */
	private List<MemberAddress> addressesList = new ArrayList<MemberAddress>();

	private String fullname;

	private String contactId;

	private String phonenumber;

	/**
	 * Picks the add request in showDialog: 1 inserts by name and number, 2 adds a registered user
	 * found by search; the "3" launch also stores 2.
	 */
	private int key;

	/**
	 * Set on a worker thread by loadContactRunnable before it posts what=1; bindData and the chat
	 * and location clicks read it afterwards.
	 */
	private ContactInfoData contactData;

	private TextView tishinoresg;

	private boolean added;// 是否已经添加

	/**
	 * Relation flag from the added check; when it is non-empty, the full record is loaded instead
	 * of the bare name and number.
	 */
	private String rel;

	/**
	 * Preferred SMS target, starting as "" so the handler's equals("") test works; it is filled
	 * from the registered number in bindData, or from phonenumber when no relation exists.
	 */
	private String sendmsnumber = "";

	/**
	 * Sent as contact_user_id by the add-from-search request; empty or "0" is treated as not
	 * registered, which shows the invite button.
	 */
	private String register_user_id;

	/**
	 * Title picked in ContactGroupActivity; updateConactGroupHandler shows it only after the
	 * server accepts the change.
	 */
	private String groupTitle;

	/**
	 * Group id picked in ContactGroupActivity and sent as contact_group_id.
	 */
	private String groupId;

	private TextView group_title;

	/**
	 * Built fresh on each confirmed delete, so the handler dismisses the dialog of that attempt.
	 */
	private Dialog delContactProgressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_detail_layout);
		// inti must run first because loadParam can call loadData, which shows progressDialog, and
		// starts threads whose handlers write to the views.
		inti();
		loadParam();

	}

	private void loadParam() {
		Bundle bundle = this.getIntent().getExtras();

		// The "key" extra is a string; any value other than "1", "2" or "3" starts no request and
		// leaves the layout unfilled.
		String key = bundle.getString("key");
		if (StringUtil.isEmpty(key)) {
			DialogUtil.showMsgDialog("信息错误，无法查看", this, true);
		} else if ("1".equals(key)) {
			this.key = 1;
			this.setFullname(bundle.getString("fullname"));
			this.setPhonenumber(bundle.getString("phonenumber"));
			checkContactAdded();

		} else if ("2".equals(key)) {
			// Key "2" also carries a contactId, and its add button uses the search-add request.
			this.key = 2;
			this.setContactId(bundle.getString("contactId"));
			this.setFullname(bundle.getString("fullname"));
			this.setPhonenumber(bundle.getString("phonenumber"));
			checkContactAdded();

		} else if ("3".equals(key)) {
			this.key = 2;
			this.setContactId(bundle.getString("contactId"));
			this.setPhonenumber(bundle.getString("phonenumber"));
			loadData();
		}
	}

	private void inti() {
		imageLoader = new AsyncImageLoader();
		// Created once here; loadData shows and the handlers dismiss this same instance unless
		// loadsmsceont replaces it.
		progressDialog = DialogUtil.createProgressDialog(this,
				"正在努力加载，请稍后...");

		detail_title = (TextView) findViewById(R.id.contact_detail_title);
		group_title = (TextView) findViewById(R.id.contact_detail_group_title);
		detail_sex = (ImageView) findViewById(R.id.contact_detail_sex);
		detail_fullname = (TextView) findViewById(R.id.contact_detail_fullname);
		contact_avator_iv = (ImageView) findViewById(R.id.contact_avator_iv);
		detail_username = (TextView) findViewById(R.id.contact_detail_username);
		isUserPhoneCard = (ImageView) findViewById(R.id.is_user_phone_card);
		listView_phone = (NoScrollListView) findViewById(R.id.contact_detail_phonelist);
		listView_adress = (NoScrollListView) findViewById(R.id.contact_detail_addresslist);
		sendmsg_btn = (Button) findViewById(R.id.contact_detail_sendmsg);
		lookcation = (Button) findViewById(R.id.contact_detail_lookcation);
		tishinoresg = (TextView) findViewById(R.id.contact_detail_tishinoresg);
		sendtousermsg = (Button) findViewById(R.id.contact_detail_sendtousermsg);
		addContactBtn = (Button) findViewById(R.id.contact_detail_add_btn);
		groupAddBtn = (Button) findViewById(R.id.group_add_btn);
		delContactbtn = (Button) findViewById(R.id.del_contact_btn);
		delContactbtn.setOnClickListener(this);
		groupAddBtn.setOnClickListener(this);
		sendtousermsg.setOnClickListener(this);
		addContactBtn.setOnClickListener(this);
		sendmsg_btn.setOnClickListener(this);
		editContactBtn = (Button) findViewById(R.id.edit_contact_btn);
		editContactBtn.setOnClickListener(this);
		nvaBackBtn = (Button) findViewById(R.id.second_nav_back);
		nvaBackBtn.setOnClickListener(this);
		lookcation.setOnClickListener(this);

		// Tapping a phone row opens the dialer with the number prefilled (ACTION_DIAL does not
		// place the call); empty numbers are ignored. The position indexes phoneList, the same
		// list phoneAdapter shows.
		listView_phone
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = new Intent();
						MemberPhone memberPhone = phoneList.get(position);
						String phone = memberPhone.getNumber();
						if (StringUtil.isNotEmpty(phone)) {
							intent.setAction(Intent.ACTION_DIAL);
							intent.setData(Uri.parse("tel:" + phone));
							startActivity(intent);
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.second_nav_back:
			this.finish();
			break;
		// Opens the editor with the current contactId, which the added check, the record load or
		// the insert may have set.
		case R.id.edit_contact_btn:
			Map<String, String> param=new HashMap<String, String>();
			param.put("contactId",getContactId());
			moveToActivity(ContactEditActivity.class, param, false);
			this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			break;
		// Request code 4 is the one that onActivityResult matches for the group picker's result.
		case R.id.group_add_btn:
			Intent intent=new Intent();
			intent.putExtra("contactId", getContactId());
			intent.setClass(this, ContactGroupActivity.class);
			startActivityForResult(intent, 4);
			this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			break;
		// Confirms the name and number, then runs the add request chosen by key; flag false keeps
		// this screen open afterwards.
		case R.id.contact_detail_add_btn:
			showDialog("姓名：" + getFullname() + "\n电话：" + getPhonenumber()
					+ "\n\n是否添加该联系人？", this, key, false);
			break;
		// Chat uses the registered phone number as the user id. When the full name is empty, the
		// number also serves as the display name. Without a registered number, only a toast is
		// shown.
		case R.id.contact_detail_sendmsg:
			String phoneNum = contactData.getRegister_phone_number();
			String fullname = contactData.getFullname();
			if (StringUtil.isNotEmpty(fullname)&&StringUtil.isNotEmpty(phoneNum)) {
				startActivity(new Intent(this, ChatActivity.class).putExtra(
						"userId", phoneNum).putExtra("fullname", fullname));
				this.overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
			}else if (!StringUtil.isNotEmpty(fullname)&&StringUtil.isNotEmpty(phoneNum)) {
				startActivity(new Intent(this, ChatActivity.class).putExtra(
						"userId", phoneNum).putExtra("fullname", phoneNum));
				this.overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
			}else {
				Toast.makeText(this, "对方账号不存在，或被删除", Toast.LENGTH_SHORT).show();
			}
			break;
		// Integer.valueOf throws for a null, empty or non-numeric id, and a null contactData
		// throws too; the catch turns any of these into the same toast instead of opening the map.
		case R.id.contact_detail_lookcation:
			try {
				String contactId = contactData.getContact_id();
				if (StringUtil.isEmpty(contactId)) {
					Toast.makeText(this, "对方信息不完整，无法查看", Toast.LENGTH_SHORT).show();
				}
				int contact_id = Integer.valueOf(contactId);

				Intent locIntent = new Intent();
				locIntent.setClass(this, MyLxrLocusActivity.class);
				locIntent.putExtra("mobile",contactData.getRegister_phone_number());
				locIntent.putExtra("contactId", contact_id);
				startActivity(locIntent);
				this.overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
			}catch(Exception ex) {
				ex.printStackTrace();
				Toast.makeText(this, "对方信息不完整，无法查看", Toast.LENGTH_SHORT).show();
			}
			break;
		// Sends the invite SMS, fetching the message text first if it is not cached.
		case R.id.contact_detail_sendtousermsg:
			loadsmsceont();
			break;
		case R.id.del_contact_btn:
			// Flag false keeps the screen open; on success, delContactHandler navigates away
			// instead.
			showDelContactDialog("确定要删除此联系人吗？", this, false);
			break;
		default:
			break;
		}
	}

	// 加载数据
	public void loadData() {
		// Shown before the thread starts; loadContactHandler dismisses it on outcomes 0, 1 and 3.
		progressDialog.show();
		new Thread(loadContactRunnable).start();
	}

	// 检查是否添加，如果添加，获取一些信息
	public void checkContactAdded() {
		// Runs without a progress dialog; checkContactAdddedHandler either calls loadData or fills
		// the header itself.
		new Thread(checkContactAddedRunnable).start();
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
			// Only request 4 with result 1 is handled; a cancelled picker or any other result
			// changes nothing.
			if(requestCode==4) {
				switch (resultCode) {
				case 1:
					String title=intent.getStringExtra("title");
					String groupId=intent.getStringExtra("groupId");
					// Title and id are stored before the thread starts because the runnable and
					// the handler read them through the getters.
					if(StringUtil.isNotEmpty(title)) {
						setGroupTitle(title);
					}
					if(StringUtil.isNotEmpty(groupId)) {
						setGroupId(groupId);
					}
					
					Log.e("Group Select==>", title+"---"+groupId);
					// The update is sent only when the returned id differs from the loaded
					// record's group id. Example: current "3", picked "5" sends a request; picking
					// "3" again does nothing.
					if(!contactData.getContact_group_id().equals(groupId)) {
						updateGroupProgressDialog = DialogUtil.createProgressDialog(this,"正在修改，请稍后...");
						updateGroupProgressDialog.show();
						Thread thread=new Thread(updateConactGroupRunable);
						thread.start();
					}
					break;
				}
			}
	}

	// 获取短信内容
	public void loadsmsceont() {
			// The text comes from the ACache entry under Setting.SMSCONTENT. On a miss, the fetch
			// thread's what=4 message finishes the send in loadContactHandler.
			ACache aCache = ACache.get(this.getApplicationContext());
			String sms = aCache.getAsString(Setting.SMSCONTENT);
			if (sms == null || "".equals(sms)) {
				progressDialog = DialogUtil.createProgressDialog(this,
						"正在努力加载，请稍后...");
				progressDialog.show();
				new Thread(loadsmscontentRunnable).start();
			} else {
				// Target order: sendmsnumber first, then the passed phonenumber, otherwise a
				// "cannot send" dialog. An smsto: URI with the sms_body extra opens the messaging
				// app with the text prefilled.
				if (StringUtil.isNotEmpty(sendmsnumber)) {
					Uri uri = Uri.parse("smsto:" + sendmsnumber);
					Intent sendIntent = new Intent(Intent.ACTION_VIEW, uri);
					sendIntent.putExtra("sms_body", sms);
					startActivity(sendIntent);
				} else if (StringUtil.isNotEmpty(getPhonenumber())) {
					Uri uri = Uri.parse("smsto:" + getPhonenumber());
					Intent sendIntent = new Intent(Intent.ACTION_VIEW, uri);
					sendIntent.putExtra("sms_body", sms);
					startActivity(sendIntent);
				} else {
					DialogUtil.showMsgDialog("暂不能发送短信", this, false);
				}

			}

	}

	private Runnable checkContactAddedRunnable = new Runnable() {
		@Override
		public void run() {
			// Identifies the contact by phone_number and the current user by the mobile value from
			// getLastPhoneNumber().
			BasicNameValuePair phone_numberbasic = new BasicNameValuePair(
					"phone_number", getPhonenumber());
			BasicNameValuePair mobilebasic = new BasicNameValuePair("mobile",
					getLastPhoneNumber());
			List<NameValuePair> cparams = new ArrayList<NameValuePair>();
			cparams.add(phone_numberbasic);
			cparams.add(mobilebasic);
			try {
				String resultJson = HttpRequest.sendPostRequest(
						"https://m.contacts.example/jzxx2/index.php?&c=Contact&a=isAdded", cparams);
				JSONObject jObj = new JSONObject(resultJson);
				int result = jObj.getInt("status");
				String info = jObj.getString("info");
				// Status 1 means already added. contact_id, rel and register_user_id are stored
				// before the message is posted, so the handler sees them. A missing key throws
				// JSONException and lands in the catch as -1.
				if (result == 1) {
					ContactDetailActivity.this.setAdded(true);
					ContactDetailActivity.this.setContactId(jObj
							.getString("contact_id"));
					ContactDetailActivity.this.setRel(jObj.getString("rel"));
					ContactDetailActivity.this.setRegister_user_id(jObj
							.getString("register_user_id"));
					checkContactAdddedHandler.sendEmptyMessage(1);
				} else {
					ContactDetailActivity.this.setAdded(false);
					checkContactAdddedHandler.sendEmptyMessage(0);
				}
			} catch (Exception e) {
				checkContactAdddedHandler.sendEmptyMessage(-1);
			}
		}
	};

	/**
	 * 修改联系人分组
	 */
	private Runnable updateConactGroupRunable = new Runnable() {
		@Override
		public void run() {
			// Skips the request entirely when either the chosen group id or the record's contact
			// id is empty.
			if (!StringUtil.isEmpty(getGroupId())
					&& !StringUtil.isEmpty(contactData.getContact_id())) {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("mobile",getLastPhoneNumber()));
				params.add(new BasicNameValuePair("contact_id", contactData.getContact_id()));
				params.add(new BasicNameValuePair("contact_group_id",getGroupId()));
				try {
					String result = HttpRequest.sendPostRequest(
							"https://m.contacts.example/jzxx2/index.php?c=Contact&a=updateOne", params);
					JSONObject jsonObject = new JSONObject(result);
					Integer status = jsonObject.getInt("status");
					// Status 1 and status 0 both carry the server's info text as msg.obj for the
					// toast.
					if (status == 1) {
						Message msg = new Message();
						msg.what = 1;
						msg.obj = jsonObject.getString("info");
						updateConactGroupHandler.sendMessage(msg);
					} else if (status == 0) {
						Message msg = new Message();
						msg.what = 0;
						msg.obj = jsonObject.getString("info");
						updateConactGroupHandler.sendMessage(msg);
					}

				} catch (ClientProtocolException e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = -1;
					msg.obj = "网络异常";
					updateConactGroupHandler.sendMessage(msg);
				} catch (IOException e) {
					Message msg = new Message();
					msg.what = -1;
					msg.obj = "网络异常";
					updateConactGroupHandler.sendMessage(msg);
					e.printStackTrace();
				} catch (JSONException e) {
					Message msg = new Message();
					msg.what = -1;
					msg.obj = "网络异常";
					updateConactGroupHandler.sendMessage(msg);
				}
			}
		}
	};
	private Handler updateConactGroupHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:
				updateGroupProgressDialog.dismiss();
				Toast.makeText(ContactDetailActivity.this,getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
				break;
			case 0:
				updateGroupProgressDialog.dismiss();
				Toast.makeText(ContactDetailActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			case 1:
				updateGroupProgressDialog.dismiss();
				Toast.makeText(ContactDetailActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				// Only the label changes here; contactData keeps its old group id.
				group_title.setText(ContactDetailActivity.this.getGroupTitle());
				break;
			}
		}
	};

	private Handler checkContactAdddedHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Both a failed request (-1) and a not-added status (0) show the same network-error
			// dialog.
			case -1:
				DialogUtil.showMsgDialog(getString(R.string.internet_error),
						ContactDetailActivity.this, false);
				break;
			case 0:
				DialogUtil.showMsgDialog(getString(R.string.internet_error),
						ContactDetailActivity.this, false);
				break;
			case 1:
				// A non-empty rel means a relation exists, so the full record is fetched.
				// Otherwise the header shows the passed name and number, the add button appears,
				// and the SMS target becomes phonenumber.
				if (StringUtil.isNotEmpty(getRel())) {
					loadData();
				} else {
					detail_title.setText(ContactDetailActivity.this
							.getFullname());
					detail_fullname.setText(ContactDetailActivity.this
							.getPhonenumber());
					detail_username.setText(ContactDetailActivity.this
							.getFullname());
					addContactBtn.setVisibility(View.VISIBLE);
					sendmsnumber = getPhonenumber();
					Log.e("ContactDetail regist user ID ==>", getRegister_user_id()+"---");
					Log.e("ContactDetail contact  ID ==>", getContactId()+"---");
					// Example: register_user_id "0" or empty shows the invite button and hint;
					// "123" only logs it.
					if (StringUtil.isNotEmpty(getRegister_user_id())
							&& !"0".equals(getRegister_user_id())) {
						Log.e("ContactDetail regist user ID ==>",
								getRegister_user_id() + "---");
					} else {
						sendtousermsg.setVisibility(View.VISIBLE);
						tishinoresg.setVisibility(View.VISIBLE);
					}
				}
				break;
			default:
				break;
			}
		}
	};

	private Runnable loadContactRunnable = new Runnable() {
		@Override
		public void run() {
			BasicNameValuePair contact_idbasic = new BasicNameValuePair(
					"contact_id", getContactId());
			BasicNameValuePair mobilebasic = new BasicNameValuePair("mobile",
					getLastPhoneNumber());
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(contact_idbasic);
			params.add(mobilebasic);
			try {
				String resultJson = HttpRequest.sendPostRequest(
						"https://m.contacts.example/jzxx2/index.php?&c=Contact&a=getOne", params);
				JSONObject jObj = new JSONObject(resultJson);
				int result = jObj.getInt("status");
				String info = jObj.getString("info");
				if (result == 1) {
					Message msg = new Message();
					msg.what = 1;
					msg.obj = info;
					// contactData is assigned before the message is sent, so bindData in case 1
					// reads the new record.
					contactData = JsonUtil
							.getContactDatafromJson(resultJson);
					loadContactHandler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = 0;
					msg.obj = info;
					loadContactHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure, including a malformed body or a missing status or info key, is
				// reported as what=3.
				loadContactHandler.sendEmptyMessage(3);
			}
		}
	};

	private Runnable loadsmscontentRunnable = new Runnable() {
		@Override
		public void run() {
			List<NameValuePair> reqgetsms = new ArrayList<NameValuePair>();
			// Sends a random int as the mid parameter on each call; it can be negative, since
			// nextInt covers the full int range.
			NameValuePair pair = new BasicNameValuePair("mid", new Random()
					.nextInt() + "");
			reqgetsms.add(pair);
			try {
				String resultJson = HttpRequest.sendPostRequest(
						"https://m.contacts.example/jzxx2/api.php?a=getOptions", reqgetsms);
				JSONObject jObj = new JSONObject(resultJson);
				// getString throws when the key is absent, which goes to what=3; an empty value
				// saves "" and posts what=5 with a failure message.
				String sms = jObj.getString("SMS_REG_NEW");
				if (sms != null && !"".equals(sms)) {
					saveServerSms(sms);
					Message msg = new Message();
					msg.what = 4;
					msg.obj = sms;
					loadContactHandler.sendMessage(msg);
				} else {
					saveServerSms("");
					Message msg = new Message();
					msg.what = 5;
					msg.obj = "网络异常,发送短信失败";
					loadContactHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				loadContactHandler.sendEmptyMessage(3);
			}

		}
	};
	private Handler loadContactHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Shared by the record load (0, 1, 3) and the SMS-text fetch (3, 4, 5); outcome 3
			// serves both.
			switch (msg.what) {
			case 0:
				progressDialog.dismiss();
				// A server refusal shows info with the true flag, unlike the network-error case,
				// which passes false.
				DialogUtil.showMsgDialog((String) msg.obj, ContactDetailActivity.this, true);
				break;
			case 1:
				progressDialog.dismiss();
				bindData(contactData);
				break;
			case 3:
				progressDialog.dismiss();
				DialogUtil.showMsgDialog(getString(R.string.internet_error),
						ContactDetailActivity.this, false);
				break;
			// Repeats loadsmsceont's target order using the freshly fetched text in msg.obj.
			case 4:
				if (progressDialog != null)
					progressDialog.dismiss();
				if (!sendmsnumber.equals("")) {
					Uri uri = Uri.parse("smsto:" + sendmsnumber);
					Intent sendIntent = new Intent(Intent.ACTION_VIEW, uri);
					sendIntent.putExtra("sms_body", (String) msg.obj);
					startActivity(sendIntent);
				} else if (StringUtil.isNotEmpty(getPhonenumber())) {
					Uri uri = Uri.parse("smsto:" + getPhonenumber());
					Intent sendIntent = new Intent(Intent.ACTION_VIEW, uri);
					sendIntent.putExtra("sms_body", (String) msg.obj);
					startActivity(sendIntent);
				} else {
					DialogUtil.showMsgDialog("暂不能发送短信",
							ContactDetailActivity.this, false);
				}
				break;
			case 5:
				if (progressDialog != null)
					progressDialog.dismiss();
				DialogUtil.showMsgDialog((String) msg.obj,
						ContactDetailActivity.this, false);
				break;
			default:
				break;
			}

		}
	};

	private Runnable addContactFromSearchRunnable = new Runnable() {
		@Override
		public void run() {
			// Sends register_user_id from the added check as contact_user_id, together with the
			// current user's mobile.
			BasicNameValuePair mobilebasic = new BasicNameValuePair("mobile",
					getLastPhoneNumber());
			BasicNameValuePair contact_user_idbasic = new BasicNameValuePair(
					"contact_user_id", getRegister_user_id());
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(mobilebasic);
			params.add(contact_user_idbasic);
			try {
				String resultJson = HttpRequest.sendPostRequest(
						"https://m.contacts.example/jzxx2/index.php?&c=Contact&a=addFromSearch", params);
				Log.e(TAG, resultJson);
				JSONObject jObj = new JSONObject(resultJson);
				int result = jObj.getInt("status");
				String info = jObj.getString("info");
				// Status 1 posts the server's info text for a toast; any other status posts it for
				// a dialog.
				if (result == 1) {
					Message msg = new Message();
					msg.what = 1;
					msg.obj = info;
					String contactId = jObj.getString("inserted_contact_id");
					searchAddHandler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = 0;
					msg.obj = info;
					searchAddHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				searchAddHandler.sendEmptyMessage(-1);
			}
		}
	};
	/**
	 * Receives addContactRunnable results: 1 is a toast with the server text, 0 is a dialog with
	 * it, and 3 is the generic network error.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				progressDialog.dismiss();
				Toast.makeText(ContactDetailActivity.this, (String) msg.obj, Toast.LENGTH_SHORT)
						.show();
				break;
			case 0:
				progressDialog.dismiss();
				DialogUtil.showMsgDialog((String) msg.obj,
						ContactDetailActivity.this, false);
				break;
			case 3:
				progressDialog.dismiss();
				DialogUtil.showMsgDialog(getString(R.string.internet_error),
						ContactDetailActivity.this, false);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Receives addContactFromSearchRunnable results, using -1 where handler uses 3 for failures.
	 */
	private Handler searchAddHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				progressDialog.dismiss();
				Toast.makeText(ContactDetailActivity.this, (String) msg.obj, Toast.LENGTH_SHORT)
						.show();
				break;
			case 0:
				progressDialog.dismiss();
				DialogUtil.showMsgDialog((String) msg.obj,
						ContactDetailActivity.this, false);
				break;
			case -1:
				progressDialog.dismiss();
				DialogUtil.showMsgDialog(getString(R.string.internet_error),
						ContactDetailActivity.this, false);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 删除联系人
	 */
	Handler delContactHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:
				delContactProgressDialog.dismiss();
				Toast.makeText(ContactDetailActivity.this,"网络异常，请稍后重试！", Toast.LENGTH_SHORT).show();
				break;
			case 0:
				delContactProgressDialog.dismiss();
				Toast.makeText(ContactDetailActivity.this,"删除失败！", Toast.LENGTH_SHORT).show();
				break;
			// On success, moves to ContactActivity with flag true and plays the reverse slide
			// animation.
			case 1:
				delContactProgressDialog.dismiss();
				Toast.makeText(ContactDetailActivity.this,"删除成功！", Toast.LENGTH_SHORT).show();
				moveToActivity(ContactActivity.class,true);
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
				break;
			}
		}
	};

	private Runnable deleteContact = new Runnable() {
		@Override
		public void run() {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("mobile",getLastPhoneNumber()));
			params.add(new BasicNameValuePair("contact_id",getContactId()));
			try {
					String json = HttpRequest.sendPostRequest(
							"https://m.contacts.example/jzxx2/index.php?c=Contact&a=delete", params);
					// Any status other than 1 posts -1, the same as a network failure, so the user
					// sees the retry toast.
					Integer status = new JSONObject(json).getInt("status");
					if (status == 1) {
						delContactHandler.sendEmptyMessage(1);
					} else {
						delContactHandler.sendEmptyMessage(-1);
					}
			} catch (ClientProtocolException e) {
				delContactHandler.sendEmptyMessage(-1);
				e.printStackTrace();
			} catch (IOException e) {
				delContactHandler.sendEmptyMessage(-1);
				e.printStackTrace();
			} catch (JSONException e) {
				delContactHandler.sendEmptyMessage(-1);
				e.printStackTrace();
			}
		}
	};

	// 添加联系人
	private Runnable addContactRunnable = new Runnable() {
		@Override
		public void run() {
			BasicNameValuePair fullnamebasic = new BasicNameValuePair(
					"fullname", getFullname());
			BasicNameValuePair phone_numberbasic = new BasicNameValuePair(
					"phone_number", getPhonenumber());
			BasicNameValuePair mobilebasic = new BasicNameValuePair("mobile",
					getLastPhoneNumber());
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(fullnamebasic);
			params.add(phone_numberbasic);
			params.add(mobilebasic);
			try {
				String resultJson = HttpRequest.sendPostRequest(
						"https://m.contacts.example/jzxx2/index.php?&c=Contact&a=insert", params);
				Log.e(TAG, resultJson);
				JSONObject jObj = new JSONObject(resultJson);
				int result = jObj.getInt("status");
				String info = jObj.getString("info");
				if (result == 1) {
					Message msg = new Message();
					msg.what = 1;
					msg.obj = info;
					// The new id is stored so that the edit, group and delete actions can target
					// the inserted contact.
					String contactId = jObj.getString("inserted_contact_id");
					ContactDetailActivity.this.setContactId(contactId);
					handler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = 0;
					msg.obj = info;
					handler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(3);
			}
		}
	};

	public String getContactId() {
		return contactId;
	}

	/**
	 * key and flag are final so the listeners can capture them; flag true finishes the activity
	 * after either button.
	 */
	public void showDialog(String msg, Activity activity,final int key,final boolean flag) {
		CustomDialog.Builder builder = new CustomDialog.Builder(activity);
		builder.setMessage(msg);
		builder.setTitle("消息提示");
		builder.setPositiveButton("确 定",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Key 2 adds from search, key 1 inserts by name and number, and any other
						// key only closes the dialog.
						if (2 == key) {
							progressDialog.show();
							new Thread(addContactFromSearchRunnable).start();
						} else if (1 == key) {
							progressDialog.show();
							new Thread(addContactRunnable).start();
						}
						if (flag) {
							ContactDetailActivity.this.finish();
						}
					}
				});
		builder.setNegativeButton("取 消",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (flag) {
							ContactDetailActivity.this.finish();
						}
					}
				});
		builder.create().show();

	}

	public void showDelContactDialog(String msg,
			Activity activity,final boolean flag) {
		CustomDialog.Builder builder = new CustomDialog.Builder(activity);
		builder.setMessage(msg);
		builder.setTitle("消息提示");
		builder.setPositiveButton("确 定",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The progress dialog is created before the thread starts, so
						// delContactHandler always has one to dismiss.
						delContactProgressDialog=DialogUtil.createProgressDialog(ContactDetailActivity.this,"正在删除....");
						delContactProgressDialog.show();
						Thread thread=new Thread(deleteContact);
						thread.start();
						
						if (flag) {
							ContactDetailActivity.this.finish();
						}
					}
				});
		builder.setNegativeButton("取 消",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (flag) {
							ContactDetailActivity.this.finish();
						}
					}
				});
		builder.create().show();

	}

	/**
	 * Reads the contactData field rather than the data argument.
	 */
	private void bindData(ContactInfoData data) {

		if (contactData != null) {
			// The registered number becomes the SMS target used by loadsmsceont and
			// loadContactHandler.
			sendmsnumber = contactData.getRegister_phone_number();
			// 加入信息
			if(!contactData.getGroup_title().equals("")){
				group_title.setText(contactData.getGroup_title());
			}
			// "f" and "m" pick the gender icons, another non-empty value hides the view, and an
			// empty value leaves the layout default.
			if (StringUtil.isNotEmpty(contactData.getSex())) {
				if (contactData.getSex().equals("f")) {
					detail_sex.setBackgroundResource(R.drawable.contact_female_24);
				} else if (contactData.getSex().equals("m")) {
					detail_sex.setBackgroundResource(R.drawable.contact_male_24);
				} else {
					detail_sex.setVisibility(View.GONE);
				}
			}
			// 有关系时显示分组按钮
			if(StringUtil.isNotEmpty(contactData.getRel())) {
				Log.e("Contact REL==>", contactData.getRel());
				groupAddBtn.setVisibility(View.VISIBLE);
			}

			
			if (StringUtil.isNotEmpty(contactData.getFullname())) {
				detail_title.setText(contactData.getFullname());
			}
			if (!contactData.getRegister_phone_number().equals("")) {
				detail_fullname.setText(contactData.getRegister_phone_number());
			}
			detail_username.setText(contactData.getFullname());
			// The loader's callback sets the avatar once the image arrives; any exception from the
			// URL or the loader is only logged.
			if (!contactData.getAvatar_url().equals("")) {
				try {
					String imageUrl = contactData.getAvatar_url();
					if (imageUrl != null && !"".equals(imageUrl)) {
						imageLoader.loadDrawable(imageUrl,
								new AsyncImageLoader.ImageCallback() {
									@Override
									public void imageLoaded(
											Drawable imageDrawable,
											String imageUrl) {
										contact_avator_iv
												.setImageDrawable(imageDrawable);
									}
								});
					} else {
						contact_avator_iv
								.setImageResource(R.drawable.user_default_avatar);
					}
				} catch (Exception e) {
					Log.e("ContactDetailA 头像加载异常", e.getMessage());
				}
			}

			// clear empties the lists from the previous bind before the references are swapped to
			// the new record's lists, which the adapters and the dial click then read.
			phoneList.clear();
			addressesList.clear();
			phoneList = contactData.getPhones();
			addressesList = contactData.getAddress();

			// An adapter is attached only for a non-empty list, so an empty list leaves the
			// earlier adapter in place.
			if (phoneList != null && phoneList.size() > 0) {
				listView_phone.setAdapter(new phoneAdapter());
			}
			if (addressesList != null && addressesList.size() > 0) {
				listView_adress.setAdapter(new addressAdapter());
			}
			// "y" marks a registered user: the chat button shows and the invite hides. Any other
			// value reverses this and hides the location button.
			if (contactData.getIs_user().equals("y")) {
				isUserPhoneCard.setVisibility(View.VISIBLE);
				sendmsg_btn.setVisibility(View.VISIBLE);
				tishinoresg.setVisibility(View.GONE);
				sendtousermsg.setVisibility(View.GONE);
				
				// 紧急用户
				String isEmergency = contactData.getEmergency();
				Log.e("isEmergency==>",isEmergency);
				// An emergency contact gets the location button; if tracking is "n" or empty, the
				// button stays visible but greyed out and disabled with an explanatory label.
				if (StringUtil.isNotEmpty(isEmergency)&&"y".equals(isEmergency)) {
					lookcation.setVisibility(View.VISIBLE);
					String isTracked = contactData.getIs_tracked();
					if(StringUtil.isEmpty(isTracked)||"n".equals(isTracked)) {
						lookcation.setText("对方关闭跟踪，无法查看位置");
						lookcation.setTextColor(getResources().getColor(R.color.Gray));
						lookcation.setBackgroundResource(R.drawable.pv_title_bg);
						lookcation.setEnabled(false);
					}
					
				}
				String rel = contactData.getRel();
				// Delete appears only for rel "y" or "n"; other values leave the button as laid
				// out.
				if (StringUtil.isNotEmpty(rel)&&("y".equals(rel)||"n".equals(rel))) {
					delContactbtn.setVisibility(View.VISIBLE);
				}

			} else {
				isUserPhoneCard.setVisibility(View.GONE);
				sendmsg_btn.setVisibility(View.GONE);
				lookcation.setVisibility(View.GONE);
				tishinoresg.setVisibility(View.VISIBLE);
				sendtousermsg.setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * Reads addressesList on every call, so it shows whatever list bindData last assigned.
	 */
	private class addressAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return addressesList.size();
		}

		@Override
		public Object getItem(int position) {
			return addressesList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// Reuses the recycled row when given one and inflates the item layout otherwise.
			MemberAddress info = addressesList.get(position);
			if (view == null) {
				view = LayoutInflater.from(ContactDetailActivity.this).inflate(
						R.layout.contact_detail_item_layout, null);
			}

			TextView titletex = (TextView) view
					.findViewById(R.id.contact_detail_item_titletex);
			TextView titlevalue = (TextView) view
					.findViewById(R.id.contact_detail_item_titlevalue);
			LinearLayout phone_icon_layout = (LinearLayout) view
					.findViewById(R.id.phone_icon_layout);

			titletex.setText(info.getTitle());
			titlevalue.setText(info.getAddress());
			// The phone icon is hidden because address rows share the phone rows' item layout.
			phone_icon_layout.setVisibility(View.GONE);

			return view;
		}
	}

	/**
	 * Reads phoneList on every call; its row positions match the ones the dial click looks up.
	 */
	private class phoneAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return phoneList.size();
		}

		@Override
		public Object getItem(int position) {
			return phoneList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			MemberPhone info = phoneList.get(position);
			if (view == null) {
				view = LayoutInflater.from(ContactDetailActivity.this).inflate(
						R.layout.contact_detail_item_layout, null);
			}

			TextView titletex = (TextView) view
					.findViewById(R.id.contact_detail_item_titletex);
			TextView titlevalue = (TextView) view
					.findViewById(R.id.contact_detail_item_titlevalue);

			titletex.setText(info.getTitle());
			// The phone icon layout is left as inflated, unlike address rows.
			titlevalue.setText(info.getNumber());

			return view;
		}
	}

	public String getFullname() {
		return fullname;
	}

	public void setFullname(String fullname) {
		this.fullname = fullname;
	}

	public String getPhonenumber() {
		return phonenumber;
	}

	public void setPhonenumber(String phonenumber) {
		this.phonenumber = phonenumber;
	}

	/**
	 * Called from loadParam and from the check and insert worker threads.
	 */
	public void setContactId(String contactId) {
		this.contactId = contactId;
	}

	public boolean isAdded() {
		return added;
	}

	public void setAdded(boolean added) {
		this.added = added;
	}

	public String getRel() {
		return rel;
	}

	public void setRel(String rel) {
		this.rel = rel;
	}

	public String getRegister_user_id() {
		return register_user_id;
	}

	public void setRegister_user_id(String register_user_id) {
		this.register_user_id = register_user_id;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupTitle() {
		return groupTitle;
	}

	public void setGroupTitle(String groupTitle) {
		this.groupTitle = groupTitle;
	}

}
