/*
 * Lets a logged-in user invite a relative by phone number. onClick validates the form on the UI
 * thread, then a background thread posts the receiver's and sender's numbers and names to the
 * server, and the handler turns the reply into a toast or an SMS invitation dialog. The runnable
 * and the handler share the exsits field: the runnable sets it from the reply before posting code
 * 2, so the handler reads the value from that same request. The contact picker fills both edit
 * boxes through onActivityResult, matched by request code 0.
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
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.lanlalix.jzxx.util.DialogUtil;
import com.lanlalix.jzxx.util.HttpRequest;
import com.lanlalix.jzxx.util.JsonUtil;
import com.lanlalix.jzxx.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 在程序中邀请亲属对应的类
 */
public class FriendAddActivity extends SuperActivity implements View.OnClickListener {
	/** 邀请亲属按钮 */
	private Button addParentBtn;

	/** 导航的后退按钮 */
	private Button nvaBackBtn;

	/** 选择联系人的按钮 */
	private ImageView selectPersonBtn;

	/** 电话号码输入编辑框 */
	private EditText phonenumberEdit;

	/** 亲属昵称输入编辑框 */
	private EditText nicknameEdit;

	/** 等待信息的显示对话框 */
	private Dialog progressDialog;

	/** 用来记录系统中是否已经有这个用户了 */
	private String exsits;

	/**
	 * Runs on the thread that created the activity and receives the runnable's result codes. Code
	 * 1 carries the server's message text in obj, 2 means the request succeeded, and 3 means an
	 * exception during the request or parsing. Every case dismisses the progress dialog that
	 * onClick showed before starting the thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:    //服务端返回失败
				progressDialog.dismiss();
				Toast.makeText(FriendAddActivity.this, (String) msg.obj, 2000).show();
				break;

			case 2:               //信息发送成功
				progressDialog.dismiss();
				//根据对方是否已在系统中选择邀请对话框
				if (!"true".equalsIgnoreCase(exsits)) {
					showSMSDialog();
				}
				else {
					showReSMSDialog();
				}
				break;
			case 3:            //网络出现错误  
				progressDialog.dismiss();
				Toast.makeText(FriendAddActivity.this, getString(R.string.internet_error), 2000).show();
				break;
			}
		}
	};

	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Builds five form fields. The receiver's number and name come from the edit boxes,
			// the sender's number and name from getLastPhoneNumber and getLastNickname, and the
			// action is fixed to sendMessage.
			NameValuePair receive_mobile = new BasicNameValuePair(
					"receive_mobile", phonenumberEdit.getText()
							.toString());

			NameValuePair receive_name = new BasicNameValuePair(
					"receive_name", nicknameEdit.getText().toString());
			NameValuePair send_mobile = new BasicNameValuePair(
					"send_mobile", getLastPhoneNumber());
			NameValuePair send_name = new BasicNameValuePair("send_name",
					getLastNickname());
			NameValuePair send_type = new BasicNameValuePair("action",
					"sendMessage");

			List<NameValuePair> post = new ArrayList<NameValuePair>();
			post.add(receive_mobile);
			post.add(receive_name);
			post.add(send_mobile);
			post.add(send_name);
			post.add(send_type);

			try {
				String resultJson = HttpRequest.sendPostRequest(
						Setting.FRIEDNBASE, post);

				System.out.println("resulJson=======" + resultJson);

				String massage = JsonUtil.massageFromJson(resultJson);

				// Stored before any message is sent, so the handler's case 2 sees the value from
				// this request.
				exsits = JsonUtil.exsitsFromJson(resultJson);

				boolean result = JsonUtil.resultFromJson(resultJson);

				// A false result sends code 1 with the server message to be toasted; otherwise
				// code 2 opens an invitation dialog.
				if (result == false) {
					Message msg = new Message();
					msg.what = 1;
					msg.obj = massage;
					handler.sendMessage(msg);
				}
				else {
					Message msg = new Message();
					msg.what = 2;
					msg.obj = massage;
					handler.sendMessage(msg);
				}
			}
			catch (Exception e) {
				// Any failure, whether in the HTTP call or in parsing the JSON, is reported as the
				// generic network error (code 3).
				e.printStackTrace();
				handler.sendEmptyMessage(3);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friend_add_layout);
		addParentBtn = (Button) findViewById(R.id.addparentnumber_btn);
		addParentBtn.setOnClickListener(this);

		nvaBackBtn = (Button) findViewById(R.id.second_nav_back);
		nvaBackBtn.setOnClickListener(this);

		selectPersonBtn = (ImageView) findViewById(R.id.select_person_btn);
		selectPersonBtn.setOnClickListener(this);

		phonenumberEdit = (EditText) findViewById(R.id.phone_number);
		nicknameEdit = (EditText) findViewById(R.id.nickname);

		// Created once and reused for every send; onClick restarts its animation before each show.
		progressDialog = DialogUtil.createProgressDialog(this, "正在通信，请稍后...");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.second_nav_back:
			finish();
			break;

		case R.id.select_person_btn:
			Intent it = new Intent(Intent.ACTION_PICK);
			it.setType(ContactsContract.Contacts.CONTENT_TYPE);
			// Request code 0 is what onActivityResult matches to read the picked contact.
			startActivityForResult(it, 0);

			break;

		case R.id.addparentnumber_btn:
			// 判断网络连接
			if (!hasNetWork()) {
				Toast.makeText(FriendAddActivity.this, "您还没有连接网络哦", 1000)
						.show();
			}
			else {

				// The checks run in order: network, login, number length, spaces in the number,
				// then nickname. Only the first one that fails is toasted, and a missing login
				// also opens LoginActivity.
				if (!isLogin()) {
					Toast.makeText(FriendAddActivity.this, "您还没有登录哦", 1000)
							.show();
					moveToActivity(LoginActivity.class, false);
					return;
				}

				if (!checkPhoneNumber()) {
					Toast.makeText(FriendAddActivity.this, "填写的手机号码不正确", 1000)
							.show();
				}

				else if (!checkSpaceChat()) {
					Toast.makeText(FriendAddActivity.this, "手机号码不能有空格哦", 1000)
							.show();
				}

				else if (!checkNickName()) {
					Toast.makeText(FriendAddActivity.this, "昵称不能有空格哦", 1000)
							.show();
				}

				else {
					// Restarts the animation on the dialog's progress image, then runs the HTTP
					// request on a new thread so the UI thread does not wait on the network.
					ImageView img = (ImageView) progressDialog
							.findViewById(R.id.progress_img);
					Animation animation = AnimationUtils.loadAnimation(this,
							R.anim.progress_anim);
					img.startAnimation(animation);
					progressDialog.show();

					Thread t = new Thread(runnable);
					t.start();
				}
			}
			break;
		}
	}

	/**
	 * 功能：判断输入的号码是否正确 参数：无 返回值: true 格式合法 false 格式非法
	 */
	public boolean checkPhoneNumber() {
		// Only the length is checked, so any 11 characters pass, for example "1380013800a". Spaces
		// are caught separately by checkSpaceChat.
		String phoneNumber = phonenumberEdit.getText().toString();

		if (phoneNumber.length() != 11) {
			return false;
		}
		return true;
	}

	/**
	 * 功能: 判断昵称的填写是否合法 参数：无 返回值: true 代表合法 false 代表不合法
	 */
	public boolean checkNickName() {
		String nickName = nicknameEdit.getText().toString();
		// 判断昵称是否为空
		return !StringUtil.isEmpty(nickName);
	}

	/**
	 * 功能：判断号码中是否有空格 参数：无 返回值: true 无空格 false 有空格
	 */
	public boolean checkSpaceChat() {
		String psw = phonenumberEdit.getText().toString();

		boolean flag = true;
		// Returns false at the first plain space. Other whitespace such as tabs is not checked,
		// and an empty number returns true.
		for (int i = 0; i < psw.length(); i++) {
			if (psw.charAt(i) == ' ') {
				return false;
			}
		}
		return flag;
	}

	public void showSMSDialog() {
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
				this);
		builder.setTitle("提示");
		builder.setMessage("他（她）还没有玩这个软件哦，赶紧邀请给他（她）一起玩吧？\n");
		builder.setNegativeButton("放弃", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		// Opens the SMS composer addressed to the current number box. The body is the
		// send_msg_words text and the download URL, on separate lines.
		builder.setPositiveButton("邀请", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String web_site = Setting.APP_DOWNLOAD_URL;
				Uri smsToUri = Uri.parse("smsto:"
						+ phonenumberEdit.getText().toString());
				Intent mIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
				mIntent.putExtra(
						"sms_body",
						getResources().getString(R.string.send_msg_words)
								+ "\n" + web_site);
				FriendAddActivity.this.startActivity(mIntent);
			}
		});
		// Not cancelable, so the dialog closes only through one of its two buttons.
		builder.setCancelable(false);
		builder.create().show();
	}

	/**
	 * Same invitation as showSMSDialog, except that the message says the number already belongs to
	 * a user of the system.
	 */
	public void showReSMSDialog() {
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
				this);
		builder.setTitle("提示");
		builder.setMessage("此用户已经存在系统中，是否再次邀请？\n");
		builder.setNegativeButton("放弃", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
			}
		});

		builder.setPositiveButton("邀请", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String web_site = Setting.APP_DOWNLOAD_URL;
				Uri smsToUri = Uri.parse("smsto:"
						+ phonenumberEdit.getText().toString());
				Intent mIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
				mIntent.putExtra(
						"sms_body",
						getResources().getString(R.string.send_msg_words)
								+ "\n" + web_site);
				FriendAddActivity.this.startActivity(mIntent);
			}
		});
		builder.setCancelable(false);
		builder.create().show();
	}

	@Override
	public void onActivityResult(int reqCode, int resultCode, Intent data) {

		switch (reqCode) {
		case (0):
			// Only a successful pick for request code 0 is handled; a cancelled pick leaves the
			// boxes untouched.
			if (resultCode == Activity.RESULT_OK) {
				Uri contactData = data.getData();
				@SuppressWarnings("deprecation")
				Cursor c = managedQuery(contactData, null, null, null, null);
				// Reads the first row of the picked contact for its display name, phone flag and
				// _ID.
				if (c.moveToFirst()) {

					String name = c.getString(c
							.getColumnIndex(Contacts.DISPLAY_NAME));

					// 判断联系人是否有电话号码，并取得其ID
					String hasPhone = c.getString(c
							.getColumnIndex(Contacts.HAS_PHONE_NUMBER));
					int id = c.getInt(c.getColumnIndex(Contacts._ID));

					String phoneNo = null;
					// HAS_PHONE_NUMBER is "1" when the contact has a number. It is mapped to
					// "true" or "false" so that Boolean.parseBoolean can test it.
					if (hasPhone.equalsIgnoreCase("1")) {
						hasPhone = "true";
					}
					else {
						hasPhone = "false";
					}

					if (Boolean.parseBoolean(hasPhone)) {
						Cursor phones = getContentResolver().query(
								Phone.CONTENT_URI, null,
								Phone.CONTACT_ID + " = " + id, null, null);
						// Walks all phone rows of the contact, and each one overwrites phoneNo, so
						// the last number returned is the one used.
						while (phones.moveToNext()) {
							phoneNo = phones.getString(phones.getColumnIndex(
									Phone.NUMBER));
						}
						phones.close();
					}

					// A contact with no number or an empty one leaves both boxes unchanged.
					// Otherwise spaces and every "+86" are removed, so "+86 138 0013 8000" becomes
					// "13800138000", which passes the 11-character check.
					if (phoneNo != null && !"".equals(phoneNo)) {
						phoneNo = phoneNo.replaceAll(" ", "");
						// 过滤号码中的+86字样
						phoneNo = phoneNo.replace("+86", "");
						phonenumberEdit.setText(phoneNo);
						nicknameEdit.setText(name);
					}

				}
			}
			break;
		}
	}
}
