/*
 * Sends an invitation text holding the app download address to a phone number that is typed in or
 * chosen from contacts. The picker is started with request code 0, and onActivityResult writes the
 * chosen contact's last phone number into the edit box after removing spaces and "+86". The app
 * does not send the SMS itself: it opens the system messaging app with the recipient and body
 * filled in.
 */
package com.lanlalix.jzxx;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

public class SendToFriendActivity extends SuperActivity  implements View.OnClickListener{

	private Button addParentBtn;// 发送邀请短信
	private Button nvaBackBtn;
	private EditText phonenumberEdit;
	private ImageView selectPersonBtn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_to_friend_layout);

		addParentBtn = (Button) findViewById(R.id.addparentnumber_btn);
		addParentBtn.setOnClickListener(this);

		nvaBackBtn = (Button) findViewById(R.id.second_nav_back);
		nvaBackBtn.setOnClickListener(this);

		selectPersonBtn = (ImageView) findViewById(R.id.select_person_btn);
		selectPersonBtn.setOnClickListener(this);
		phonenumberEdit = (EditText) findViewById(R.id.phone_number);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.second_nav_back:
			finish();
			break;
		case R.id.select_person_btn:
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setType("vnd.android.cursor.dir/contact");
			startActivityForResult(intent, 0);
			break;
		case R.id.addparentnumber_btn:
			// Checks run in order of network, login, length and spaces, and the first one that
			// fails shows its toast and stops the rest.
			if (!hasNetWork()) {
				Toast.makeText(SendToFriendActivity.this, "您还没有连接网络哦", 1 * 1000)
						.show();
			} else if (!isLogin()) {
				Toast.makeText(SendToFriendActivity.this, "您还没有登录哦", 1 * 1000)
						.show();
				// A user who is not logged in is also sent on to the login screen.
				moveToActivity(LoginActivity.class, false);
			} else if (!checkPhoneNumber()) {
				Toast.makeText(SendToFriendActivity.this, "填写的手机号码不正确",
						1 * 1000).show();
			} else if (!checkSpaceChat()) {
				Toast.makeText(SendToFriendActivity.this, "手机号码不能有空格哦",
						1 * 1000).show();
			} else {
				String web_site = Setting.APP_DOWNLOAD_URL;
				Uri smsToUri = Uri.parse("smsto:" + phonenumberEdit.getText().toString());
				Intent mIntent2 = new Intent(Intent.ACTION_SENDTO, smsToUri);
				mIntent2.putExtra(
						"sms_body",
						getResources().getString(R.string.send_msg_words)
								+ "\n" + web_site);
				startActivity(mIntent2);

			}
			break;

		default:
			break;
		}
	}
	
	
	/**
	 * Only the length is tested: "138 1234 56" has 11 characters and passes here, but
	 * checkSpaceChat then rejects it.
	 */
	public boolean checkPhoneNumber() {
		String phonenumberstr = phonenumberEdit.getText().toString();

		if (phonenumberstr.length() != 11) {

			return false;
		} else {
			return true;
		}

	}
	/**
	 * 检测空格
	 * @return
	 */
	public boolean checkSpaceChat(){
		String psw = phonenumberEdit.getText().toString();
		// Only the plain space character is rejected; tabs and other whitespace pass.
		for (int i=0;i<psw.length();i++) {
			if(psw.charAt(i) == ' '){
				return false;
			}
		}
		return true;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 0:
			//电话号码
			String phoneNo=null;
			// If the picker is cancelled, the edit box is left unchanged.
			if (resultCode==RESULT_OK) {//当返回码为OK执行下一步操作
				Uri contactData = data.getData();//获取选择的数据
				Cursor cursor = managedQuery(contactData, null, null, null, null);
				if(cursor.moveToFirst()){
					String hasPhone = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER));
					int contactId = cursor.getInt(cursor.getColumnIndex("_id"));//获取联系人id
					// The HAS_PHONE_NUMBER column is "1" when the contact has a number, so it is
					// mapped to "true" for parseBoolean.
					hasPhone = hasPhone.equalsIgnoreCase("1")?"true":"false";
					if(Boolean.parseBoolean(hasPhone)){
						Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "="+ contactId, null, null);
						// When the contact has several numbers, each row overwrites phoneNo, so
						// the last row wins.
						while (phones.moveToNext()) {
							phoneNo = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
						}
						phones.close();
					}
					if(phoneNo!=null&&!"".equals(phoneNo)){
						// For example, "+86 138 1234 5678" becomes "13812345678"; "+86" is removed
						// wherever it appears, not just at the start.
						phoneNo = phoneNo.replaceAll(" ", "").replace("+86", "");
						phonenumberEdit.setText(phoneNo);
					}
				}
			}
			break;
		default:
			break;
		}
		
	}
	
}
