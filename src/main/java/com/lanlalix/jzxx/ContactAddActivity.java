/*
 * Screen for finding people to add as contacts, either by picking an entry from the phone's
 * address book or by a keyword search sent to the server. A button click validates the keyword and
 * runs a worker thread that posts the search, parses the JSON reply into Contact objects and hands
 * them to searcheContactHandler on the UI thread, which fills the list. A picked address-book
 * contact or a tapped search result is stored in the fullname, phone_number and contactUserId
 * fields and passed on to ContactDetailActivity. The add runnables, started from showDialog, read
 * those same fields, store the server's inserted_contact_id, and report back through their own
 * handlers, which open the next screen.
 */
package com.lanlalix.jzxx;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlalix.jzxx.adapter.ContactSearchAdapter;
import com.lanlalix.jzxx.entity.Contact;
import com.lanlalix.jzxx.entity.Member;
import com.lanlalix.jzxx.util.DialogUtil;
import com.lanlalix.jzxx.util.HttpRequest;
import com.lanlalix.jzxx.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ContactAddActivity extends SuperActivity implements
		View.OnClickListener {
	/**
	 * Log tag used by the add runnables; the search code logs under its own literal tags.
	 */
	private final String TAG = ContactAddActivity.class.getSimpleName();
	private RelativeLayout txlRelayout;
	private RelativeLayout sgRelayout;
	private Button nvaBackBtn;
	private Button searchBtn;
	private EditText eSearch;
	private ImageView ivDeleteText;
	private ContactSearchAdapter adapter;
	/**
	 * Shared with ContactSearchAdapter and refilled in place by searcheContactHandler, so the
	 * adapter and onItemClick always index the same list instance.
	 */
	private List<Contact> contactData = new ArrayList<Contact>();
	private ListView contactListView;
	private RelativeLayout contactLvLayout;
	private TextView searchNum;
	private Button contactMoreBtn;
	private Dialog progressDialog;
	/**
	 * Written on a worker thread just before the success message is sent, then read by the
	 * handlers when they build the next screen's parameters.
	 */
	private String inserted_contact_id;
	private String fullname = "";
	private String phone_number = "";
	private String contactUserId;
	public String getInserted_contact_id() {
		return inserted_contact_id;
	}

	public void setInserted_contact_id(String inserted_contact_id) {
		this.inserted_contact_id = inserted_contact_id;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_add_layout);
		init();
		set_ivDeleteText_OnClick();
		setSearchOnTextChange();
		// Created after init() so contactListView is already bound; the adapter is only attached
		// to the list when the first search result arrives.
		adapter = new ContactSearchAdapter(this, contactData, contactListView);
	}

	public void init() {
		this.txlRelayout = (RelativeLayout) findViewById(R.id.contact_add_txl);
		this.sgRelayout = (RelativeLayout) findViewById(R.id.contact_add_sg);
		this.nvaBackBtn = (Button) findViewById(R.id.second_nav_back);
		this.searchBtn = (Button) findViewById(R.id.search_btn);
		this.eSearch = (EditText) findViewById(R.id.etSearch);
		this.ivDeleteText = (ImageView) findViewById(R.id.ivDeleteText);
		this.contactListView = (ListView) findViewById(R.id.contact_list);
		this.contactLvLayout = (RelativeLayout) findViewById(R.id.contact_listview_layout);
		this.searchNum = (TextView) findViewById(R.id.top_tips);
		this.contactMoreBtn = (Button) findViewById(R.id.contact_more_btn);
		this.contactMoreBtn.setOnClickListener(this);
		this.progressDialog = DialogUtil.createProgressDialog(this, "正在通信，请稍后...");
		this.txlRelayout.setOnClickListener(this);
		this.sgRelayout.setOnClickListener(this);
		this.nvaBackBtn.setOnClickListener(this);
		this.searchBtn.setOnClickListener(this);
		contactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes contactData directly, which matches the adapter's rows because
				// both share that list.
				Contact contact = contactData.get(position);
				setPhone_number(contact.getMobile());
				// The int user id is turned into a String here and kept in contactUserId, where
				// addContactFromSearchRunnable reads it later.
				setContactUserId(contact.getUserId() + "");
				Map<String, String> param = new HashMap<String, String>();
				// key "2" marks a contact that came from the search list; the address-book path
				// sends "1" and no contactId.
				param.put("key", "2");
				param.put("fullname", contact.getMember().getFullname());
				param.put("phonenumber", getPhone_number());
				param.put("contactId", getContactUserId() + "");
				moveToActivity(ContactDetailActivity.class, param, false);
				overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_left_out);
			}
		});
	}
	
	// 删除搜索按钮事件
		private void set_ivDeleteText_OnClick() {
			ivDeleteText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Clearing the text also fires the TextWatcher, which switches back to the
					// address-book entry layout.
					eSearch.setText("");
				}
			});
		}
		
		/**
		 * 根据搜索框内容切换通讯录入口和搜索结果列表的显示
		 */
		private void setSearchOnTextChange() {
			 eSearch.addTextChangedListener(new TextWatcher() {

	                @Override
	                public void onTextChanged(CharSequence s, int start, int before,
	                        int count) {
	                    // Reads the EditText rather than s, but both hold the same new text; an
	                    // empty box shows the address-book entry and hides the result list, any
	                    // text does the reverse.
	                    if (StringUtil.isEmpty(eSearch
								.getText().toString())) {
	                          txlRelayout.setVisibility(View.VISIBLE);
	                          contactLvLayout.setVisibility(View.GONE);
                          } else {
                        	  txlRelayout.setVisibility(View.GONE);
                              contactLvLayout.setVisibility(View.VISIBLE);
						}

	                }

	                @Override
	                public void beforeTextChanged(CharSequence s, int start, int count,
	                        int after) {

	                }

	                @Override
	                public void afterTextChanged(Editable s) {

	                }
	            });
		}
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.second_nav_back:
				this.finish();
				break;
			case R.id.contact_more_btn:
				moveToActivity(ContactHistoryActivity.class, false);
				overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_left_out);
				break;
			case R.id.search_btn:
				// Checks run in order: empty text is rejected first, then all-digit input shorter
				// than three characters. For example "12" is refused, while "123" and "ab" both
				// start a search.
				String searchVal = this.eSearch.getText().toString();
				if (StringUtil.isEmpty(searchVal)) {
					Toast.makeText(this, "搜索内容不能为空", Toast.LENGTH_SHORT).show();
				} else if (isDigit(searchVal) && searchVal.length() < 3) {
					Toast.makeText(this, "如果数字搜索至少>=3位", Toast.LENGTH_SHORT).show();
				} else {
					// A new progress dialog is made for each search and stored in a field, because
					// searcheContactHandler dismisses whichever one is current.
					searchProgressDialog = DialogUtil.createProgressDialog(
							this, "正在搜索，请稍后...");
					searchProgressDialog.show();
					new Thread(searchContactRunnable).start();
				}
				break;
			case R.id.contact_add_txl:
				// Request code 0 here is the one onActivityResult matches; any other code is
				// ignored there.
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setType("vnd.android.cursor.dir/contact");
				startActivityForResult(intent, 0);
				break;
			case R.id.contact_add_sg:
				Toast.makeText(this, "手动添加添加", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
		
		@Override
		public void onActivityResult(int reqCode, int resultCode, Intent data) {
			switch (reqCode) {
			case 0:
				if (resultCode == RESULT_OK) {
					Uri contactData = data.getData();
					// Queries the picked contact's URI for all columns; only the first row is
					// used, for its display name, phone flag and _ID.
					Cursor cursor = managedQuery(contactData, null, null, null,
							null);
					if (cursor.moveToFirst()) {
					String contactNumber = null;// 声明一个变量用来接收号码
					String display_name = cursor.getString(cursor.getColumnIndex(
							ContactsContract.Contacts.DISPLAY_NAME));
					String hasPhone = cursor.getString(cursor
							.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
					int id = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts._ID));
					// HAS_PHONE_NUMBER comes back as "1" or "0"; it is mapped to "true" or "false"
					// so Boolean.parseBoolean gives the branch below.
					if (hasPhone.equalsIgnoreCase("1")) {
						hasPhone = "true";
					} else {
						hasPhone = "false";
					}

				if (Boolean.parseBoolean(hasPhone)) {
					// Selects the phone rows whose CONTACT_ID equals the picked _ID; if there are
					// several, the loop keeps only the last number it sees.
					Cursor phones = getContentResolver().query(
										ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
										ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id, null,
										null);
							while (phones.moveToNext()) {
								contactNumber = phones
										.getString(
												phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
							}
							phones.close();
						}
						//返回数据后处理下数据 去掉+86，去掉空格
						if (StringUtil.isNotEmpty(contactNumber)) {
							contactNumber = contactNumber.replaceAll(" ", "").replace("+86", "");
							setFullname(display_name);
							setPhone_number(contactNumber);
							//传递的参数key 1:通讯录选择手机号添加, 2:在搜索验证列表中直接添加好友发送好友请求
							Map<String, String> param = new HashMap<String, String>();
							param.put("key", "1");
							param.put("fullname", getFullname());
							param.put("phonenumber", getPhone_number());
							moveToActivity(ContactDetailActivity.class, param, false);
						    overridePendingTransition(R.anim.slide_right_in,
									R.anim.slide_left_out);
						}
					}
					}
				break;
			default:
				break;
			}
		}
		
	    /**
		 * 搜索联系人的线程
		 */
		public Runnable searchContactRunnable = new Runnable() {
			@Override
			public void run() {
				try {
					// Sends the user's own number from getLastPhoneNumber() as "mobile" and the
					// typed text as "keyword"; the reply must carry "status", and "data" as a JSON
					// array when status is "1".
					String searchWord = eSearch.getText().toString();
					List<NameValuePair> pairs = new ArrayList<NameValuePair>();
					NameValuePair pair = new BasicNameValuePair("mobile",
							getLastPhoneNumber());
					NameValuePair pair1 = new BasicNameValuePair("keyword",
							searchWord);
					pairs.add(pair);
					pairs.add(pair1);
					String json = HttpRequest.sendPostRequest(
							"https://m.contacts.example/jzxx2/index.php?c=Contact&a=search",
							pairs);
					Log.e("ContactActivity Search ===>", json + "");
					// 解析json
					JSONObject jsonObject = new JSONObject(json);
					//执行成功
					if (jsonObject.getString("status").equals("1")) {
						// 原始的数据集
						List<Contact> list = new ArrayList<Contact>();
						String dataObj = jsonObject.getString("data");
						JSONArray jArray = new JSONArray(dataObj);
						// Each array entry becomes one Contact; non-numeric user_id or member_id
						// makes Integer.valueOf throw, which ends in the -1 message below.
						for (int i = 0; i < jArray.length(); i++) {
							JSONObject ct = jArray.getJSONObject(i);
							Contact ct1 = new Contact();
							ct1.setUserId(Integer.valueOf(ct.getString("user_id")));
							ct1.setMobile(ct.getString("mobile"));
							// An empty "sex" string is stored as 'n'; otherwise only the first
							// character is kept, so "m" gives 'm'.
							char sex = "".equals(ct.getString("sex")) ? 'n' : ct
									.getString("sex").charAt(0);
							// The member is built from member_id, fullname, the sex char and
							// avatar_url, with its last two fields given empty strings.
							ct1.setMember(new Member(Integer.valueOf(ct
									.getString("member_id")), ct
									.getString("fullname"), sex, ct
									.getString("avatar_url"), "", ""));
							list.add(ct1);
						}

						// 将数据告知UI线程
						searcheContactHandler.sendMessage(searcheContactHandler.obtainMessage(1, list));
					} else {
						// 告知UI线程
						searcheContactHandler.sendEmptyMessage(0);
					}
				} catch (Exception e) {
					// Any failure, from network to a missing JSON key, is reported as code -1.
					Log.e("Search Contact Exception ==>", e.toString() + "");
					searcheContactHandler.sendEmptyMessage(-1);
				}
			}
		};
		
		// 搜索对话框
		private Dialog searchProgressDialog;

		private Handler searchHandler = new Handler();

		// 搜索结果处理
		private Handler searcheContactHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Codes: -1 is any exception in the search thread, 0 a status other than "1", and
				// 1 carries the parsed list in msg.obj. Every branch first dismisses the dialog
				// created in onClick.
				switch (msg.what) {
				case -1: // 错误提示
					searchProgressDialog.dismiss();
					Toast.makeText(ContactAddActivity.this,
							"网络异常,稍后再试!", Toast.LENGTH_SHORT).show();
					break;
				case 0: // 无数据
					searchProgressDialog.dismiss();
					Toast.makeText(ContactAddActivity.this,
							"没有查询到用户!", Toast.LENGTH_SHORT).show();
					break;

				case 1: // 显示搜索结果
					searchProgressDialog.dismiss();
					// Clear then addAll keeps the list object the adapter holds, so
					// notifyDataSetChanged sees the new rows.
					contactData.clear();
					contactData.addAll((List<Contact>) msg.obj);
					txlRelayout.setVisibility(View.GONE);
					contactLvLayout.setVisibility(View.VISIBLE);
					// Shows how many users were found, e.g. three results give a count of 3 in the
					// header text.
					searchNum.setText("你好，为你搜到" + contactData.size() + "条用户信息");
					contactListView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					break;
				}
			}
		};
		
		
		/**
		 * 弹出提示框
		 * 
		 * @param msg
		 * @param activity
		 * @param key 1:添加联系人, 2:从搜索结果中添加
		 * @param flag 关闭对话框后是否结束当前页面
		 */
		public void showDialog(String msg, Activity activity, final int key,
				final boolean flag) {
			// Confirming with key 2 adds the user picked from search (contactUserId); key 1 adds
			// the address-book number (fullname and phone_number); any other key only closes the
			// dialog.
			CustomDialog.Builder builder = new CustomDialog.Builder(activity);
			builder.setMessage(msg);
			builder.setTitle("消息提示");
			builder.setPositiveButton("确 定",
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Both add paths show progressDialog before the thread starts; it is
							// dismissed by the matching handler when the thread reports back.
							dialog.dismiss();
							if (2 == key) {
								progressDialog.show();
								new Thread(addContactFromSearchRunnable).start();
							} else if (1 == key) {
								progressDialog.show();
								new Thread(addContactRunnable).start();
							}
							// With flag true the activity finishes right after the add thread
							// starts, so the thread's handler can still run after finish() has
							// been called.
							if (flag) {
								finish();
							}
						}
					});
			builder.setNegativeButton("取 消",
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							if (flag) {
								finish();
							}
						}
					});
			builder.create().show();
		}
		
		public String getFullname() {
			return fullname;
		}

		public void setFullname(String fullname) {
			this.fullname = fullname;
		}

		public String getPhone_number() {
			return phone_number;
		}

		public void setPhone_number(String phone_number) {
			this.phone_number = phone_number;
		}

		public String getContactUserId() {
			return contactUserId;
		}

		public void setContactUserId(String contactUserId) {
			this.contactUserId = contactUserId;
		}

		/**
		 * 添加联系人结果处理
		 */
		private Handler handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				// Results of addContactRunnable: 0 shows the server's info text, 1 means the
				// contact was inserted, 3 is any exception.
				switch (msg.what) {
				case 0:
					progressDialog.dismiss();
					DialogUtil.showMsgDialog((String) msg.obj,
							ContactAddActivity.this, false);
					break;
				case 1:
					progressDialog.dismiss();
					// 添加成功
					Toast.makeText(ContactAddActivity.this, (String) msg.obj,
							Toast.LENGTH_SHORT).show();
					//调转到联系人页面进行备注
					Map<String, String> param = new HashMap<String, String>();
					// getInserted_contact_id() already holds the server's new id, because the
					// worker sets it before sending this message.
					param.put("contactId", getInserted_contact_id());
					moveToActivity(ContactEditActivity.class, param, false);
					overridePendingTransition(R.anim.slide_right_in,
							R.anim.slide_left_out);
					break;
				case 3:
					progressDialog.dismiss();
					DialogUtil.showMsgDialog(getString(R.string.internet_error),
							ContactAddActivity.this, false);
					break;
				}
			}
		};


		/**
		 * Results of addContactFromSearchRunnable, with the same 0 and 1 meanings as handler but
		 * -1 for an exception; success opens ContactDetailActivity with the new id instead of
		 * ContactEditActivity.
		 */
		private Handler searchAddHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					progressDialog.dismiss();
					DialogUtil.showMsgDialog((String) msg.obj,
							ContactAddActivity.this, false);
					break;
				case 1:
					progressDialog.dismiss();
					// 添加成功
					Toast.makeText(ContactAddActivity.this, (String) msg.obj,
							Toast.LENGTH_SHORT).show();
					Map<String, String> param = new HashMap<String, String>();
					param.put("contactId", getInserted_contact_id());
					moveToActivity(ContactDetailActivity.class,param, false);
					overridePendingTransition(R.anim.slide_right_in,
							R.anim.slide_left_out);
					break;
				case -1:
					progressDialog.dismiss();
					// 网络异常
					DialogUtil.showMsgDialog(getString(R.string.internet_error),
							ContactAddActivity.this, false);
				break;
				}
			}
		};
		
		
		private Runnable addContactRunnable = new Runnable() {
			@Override
			public void run() {
				// The name and number come from the last address-book pick in onActivityResult,
				// and "mobile" is the user's own number from getLastPhoneNumber().
				NameValuePair pair = new BasicNameValuePair("fullname", getFullname());
				NameValuePair pair1 = new BasicNameValuePair("phone_number", getPhone_number());
				NameValuePair pair2 = new BasicNameValuePair("mobile", getLastPhoneNumber());
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(pair);
				params.add(pair1);
				params.add(pair2);
				try {
					String resultJson = HttpRequest
							.sendPostRequest(
									"https://m.contacts.example/jzxx2/index.php?&c=Contact&a=insert",
									params);
					Log.e(TAG, resultJson);
					JSONObject jObj = new JSONObject(resultJson);
					// A missing "status" or "info" key, or a non-integer status, throws and ends
					// in message 3.
					int result = jObj.getInt("status");
					String info = jObj.getString("info");
					if (result == 1) {
						Message msg = new Message();
						msg.what = 1;
						msg.obj = info;
						// Only a reply with status 1 must carry "inserted_contact_id"; it is
						// stored before the message goes out so the UI thread reads the new value.
						String contactId = jObj.getString("inserted_contact_id");
						setInserted_contact_id(contactId);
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
		
		/**
		 * 从搜索好友中添加
		 */
		private Runnable addContactFromSearchRunnable = new Runnable() {
			@Override
			public void run() {
				// contact_user_id is the id saved by the last tap in the search list; the reply is
				// parsed the same way as in addContactRunnable.
				NameValuePair pair = new BasicNameValuePair("mobile", getLastPhoneNumber());
				NameValuePair pair1 = new BasicNameValuePair("contact_user_id", getContactUserId());
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(pair);
				params.add(pair1);
				try {
					String resultJson = HttpRequest
							.sendPostRequest(
									"https://m.contacts.example/jzxx2/index.php?&c=Contact&a=addFromSearch",
									params);
					Log.e(TAG, resultJson);
					JSONObject jObj = new JSONObject(resultJson);
					int result = jObj.getInt("status");
					String info = jObj.getString("info");
					if (result == 1) {
						Message msg = new Message();
						msg.what = 1;
						msg.obj = info;
						String contactId = jObj.getString("inserted_contact_id");
						// Stored before sending so that searchAddHandler's success branch passes
						// this id on to ContactDetailActivity.
						setInserted_contact_id(contactId);
						searchAddHandler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = 0;
						msg.obj = info;
						searchAddHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Exceptions use code -1 here, unlike code 3 in addContactRunnable, to match
					// the cases in searchAddHandler.
					searchAddHandler.sendEmptyMessage(-1);
				}
			}
		};
}
