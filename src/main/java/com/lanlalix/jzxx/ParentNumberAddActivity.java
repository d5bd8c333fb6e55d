/*
 * Lets a logged-in user add a parent's phone number and nickname, typed in or taken from a picked
 * contact, and sends them to the server. Taps go through onClick, which validates the fields in a
 * fixed order before showing the progress dialog and starting runnable on a new thread. runnable
 * posts the fields and reports back to handler by message code, because dialogs and toasts must be
 * handled on the UI thread. handler then shows a toast or the SMS invite dialog. The contact
 * picker returns through onActivityResult, which fills both fields.
 */
package com.lanlalix.jzxx;

import android.app.Activity;
import android.app.AlertDialog;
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
 * 增加家长手机号
 *
 */
public class ParentNumberAddActivity extends SuperActivity implements View.OnClickListener{
	
	private Button  addParentBtn;
	private EditText phonenumberEdit;
	private Button  nvaBackBtn;
	private EditText nicknameEdit;
	private ImageView selectPersonBtn;
	/**
	 * Built once in onCreate and reused for every submission; each handler case dismisses it.
	 */
	private Dialog progressDialog;
	
	/**
	 * Created with the activity on the UI thread, so handleMessage runs there. runnable sends code
	 * 2 on success with the server text in obj, 3 on an exception and 4 when the server result is
	 * false.
	 */
	private Handler handler=new Handler(){

	public void handleMessage(Message msg) {
			switch (msg.what) {
			//添加位置
			case 1:
				progressDialog.dismiss();
				finish();
				break;
				//添加成功，显示服务器返回的消息
			case 2:
				progressDialog.dismiss();
				String message = (String)msg.obj;
				Toast.makeText(ParentNumberAddActivity.this, message, 2000).show();
				// Sets ParentLocationActivity's static isUpdated flag; this screen stays open
				// after a success.
				ParentLocationActivity.isUpdated = true;
				break;
				//网络异常
			case 3:
				progressDialog.dismiss();
				Toast.makeText(ParentNumberAddActivity.this, getString(R.string.internet_error), 2000).show();
				break;
				//邀请短信
			case 4:
				progressDialog.dismiss();
				// A false server result leads to the invite dialog, whose text says the person is
				// not using the app yet.
				showSMSDialog();
			default:
				break;
			}
		}
		
	};
	
	/**
	 * Runs off the UI thread because HttpRequest.sendPostRequest does network I/O; the two fields
	 * and the login user id are read when it runs.
	 */
	private Runnable runnable=new Runnable() {
		
		@Override
		public void run() {
			
			//手机号
			NameValuePair phonenumberPair=new BasicNameValuePair("phone_number", phonenumberEdit.getText().toString());
			//昵称
			NameValuePair nicknamePair=new BasicNameValuePair("nickname", nicknameEdit.getText().toString());
			//用户id
			NameValuePair  userIdPair=new BasicNameValuePair("user_id", getLoginUserId());
			
			List<NameValuePair> paramsList=new ArrayList<NameValuePair>();
			paramsList.add(phonenumberPair);
			paramsList.add(nicknamePair);
			paramsList.add(userIdPair);
			
			try {
				//向服务器端 发送添加 位置 的请求
				String resultJson=HttpRequest.sendPostRequest(Setting.ADDPARENTPHONE_URL, paramsList);
				String message		  = JsonUtil.massageFromJson(resultJson);
				// Both values are parsed before branching, but message is forwarded only on
				// success.
				boolean   result   = JsonUtil.resultFromJson(resultJson);
				
				if(!result){
					handler.sendEmptyMessage(4);
				}else{
					Message msg = new Message();
					msg.what = 2;
					msg.obj  = message;
					handler.sendMessage(msg);
				}
				
			} catch (Exception e) {
				// Any failure in the request or the JSON parsing becomes code 3, the network-error
				// toast.
				e.printStackTrace();
				handler.sendEmptyMessage(3);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.add_parent_dialog_layout);
		
		addParentBtn=(Button) findViewById(R.id.addparentnumber_btn);
		addParentBtn.setOnClickListener(this);
		//返回按钮
		nvaBackBtn = (Button) findViewById(R.id.second_nav_back);
		nvaBackBtn.setOnClickListener(this);
		//选择联系人
		selectPersonBtn = (ImageView) findViewById(R.id.select_person_btn);
		selectPersonBtn.setOnClickListener(this);
		//手机号
		phonenumberEdit=(EditText) findViewById(R.id.phone_number);
		//昵称
		nicknameEdit=(EditText) findViewById(R.id.nickname);	
		// Built here so the submit branch of onClick can find its progress_img view and animate
		// it.
		progressDialog=DialogUtil.createProgressDialog(ParentNumberAddActivity.this, "正在通信，请稍后...");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.second_nav_back:
				 finish();
				break;
			case R.id.select_person_btn:
				 // Request code 0 must match the case handled in onActivityResult.
				 Intent i = new Intent(Intent.ACTION_PICK);
				 //进入系统的联系人
				i.setType("vnd.android.cursor.dir/contact");
				startActivityForResult(i, 0);
				break;
	
			case R.id.addparentnumber_btn:
				// Checks run in this order and stop at the first failure: network, login, exact
				// 11-character length, no spaces, non-empty nickname. For example "123 4567 89" is
				// 11 characters, so it passes the length check and is rejected by the space check.
				if(!hasNetWork()){
					Toast.makeText(ParentNumberAddActivity.this, "您还没有连接网络哦", 1000).show();
				}else{
					if(!isLogin()){
						Toast.makeText(ParentNumberAddActivity.this,"您还没有登录哦", 1000).show();
						moveToActivity(LoginActivity.class, false);
					} else if(!checkPhoneNumber()){
						Toast.makeText(ParentNumberAddActivity.this,"填写的手机号码不正确", 1000).show();
					} else if(!checkSpaceChat()) {
						Toast.makeText(ParentNumberAddActivity.this,"手机号码不能有空格哦", 1000).show();
					} else if(!checkNickName()){
						Toast.makeText(ParentNumberAddActivity.this, "昵称不能有空格哦", 1000).show();	
					} else {
						// The spinner image sits inside the dialog layout, so it is looked up
						// through progressDialog and its animation restarted on each submit.
						ImageView img=(ImageView) progressDialog.findViewById(R.id.progress_img);
						Animation animation = AnimationUtils.loadAnimation(this, R.anim.progress_anim);
						img.startAnimation(animation);
						progressDialog.show();
						// Each valid tap starts a new thread running the same runnable.
						Thread thread=new Thread(runnable);
						thread.start();
					}
				}
			break;
	
		default:
			break;
		}
	}
	
	/**
	 * 检查手机号
	 */
	public boolean checkPhoneNumber(){
		// Only the length is tested and it must be exactly 11, so 10 or 12 characters fail; the
		// characters are not checked to be digits.
		if(phonenumberEdit.getText().toString().length()==11) return true;
		else
		 return false;
	}
	
	/**
	 * 检测昵称
	 */
	public boolean checkNickName(){
	      String nickname = nicknameEdit.getText().toString();
	      // Returns false only when StringUtil.isEmpty reports the nickname empty; spaces are not
	      // looked for here.
	      if(StringUtil.isEmpty(nickname)) return false;
	      else
	      return true;
	}
	
	//检测手机号中间是否有空格
	public boolean checkSpaceChat(){
		String phone = phonenumberEdit.getText().toString();
		for(int i=0; i< phone.length(); i++) {
			// Only the plain space character is rejected; other whitespace passes.
			if(phone.charAt(i) == ' ') {
				return false;//有一个空格跳出
			}
		}
		return true;
	}
	 /**
	  * 添加邀请短信  对话框
	  */
	public void showSMSDialog(){
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("他（她）还没有玩这个软件哦，赶紧邀请给他（她）一起玩吧？\n");
		// The negative button's handler is empty, so choosing it just closes the dialog.
		builder.setNegativeButton("放弃", new DialogInterface.OnClickListener() {	
			@Override
			public void onClick(DialogInterface dialog, int which) {					
			}
		});
		
		builder.setPositiveButton("邀请", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String web_site=Setting.APP_DOWNLOAD_URL;
				// The number is read from the field when the button is tapped, so it is the
				// submitted number unless the field was edited meanwhile.
				Uri smsToUri = Uri.parse("smsto:"+phonenumberEdit.getText().toString());
				Intent mIntent2 = new Intent( Intent.ACTION_SENDTO, smsToUri );
				//邀请好友文字消息
				mIntent2.putExtra("sms_body", getResources().getString(R.string.send_msg_words)+
						                                          "\n"+web_site);				 
				// Opens the SMS app prefilled with the send_msg_words text, a newline and
				// APP_DOWNLOAD_URL; sending is left to the user.
				startActivity(mIntent2);
			}
			
		});
		// Not cancelable, so the back key does not close it; one of the two buttons must be
		// chosen.
		builder.setCancelable(false);
		builder.create().show();		
	}
	
	
	/**
	 * 返回已选择联系人的手机号码
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {

		case (0): {
			// A cancelled pick leaves both fields unchanged.
			if (resultCode == Activity.RESULT_OK) {
				Uri contactData = data.getData();
				// managedQuery ties this cursor to the activity's lifecycle, so it is not closed
				// here, unlike the phones cursor below.
				Cursor c = managedQuery(contactData, null, null, null, null);
				if (c.moveToFirst()) {
					String name = c.getString(c
							.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
					
					String hasPhone = c
							.getString(c
									.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
					int contactId = c.getInt(c
							.getColumnIndex(ContactsContract.Contacts._ID));
					String phoneNumber=null;
					// HAS_PHONE_NUMBER is read as text; "1" is mapped to "true" and anything else
					// to "false" for Boolean.parseBoolean.
					if (hasPhone.equalsIgnoreCase("1")) {
						hasPhone="true";
					}else {
						hasPhone ="false";	
					}
					if (Boolean.parseBoolean(hasPhone)) {
						Cursor phones = getContentResolver().query(
								Phone.CONTENT_URI,
								null,
								Phone.CONTACT_ID + " = "
										+ contactId, null, null);
						// Walks every number of the contact, so the last row returned wins; with
						// no rows phoneNumber stays null.
						while (phones.moveToNext()) {
							phoneNumber = phones
									.getString(phones
											.getColumnIndex(Phone.NUMBER));	
						}
						phones.close();
					}
					if(phoneNumber != null && !"".equals(phoneNumber)) {
						// Removes every space and every "+86" substring, so a formatted number can
						// pass the 11-character and space checks.
						phoneNumber = phoneNumber.replaceAll(" ", "").replace("+86", "");
						phonenumberEdit.setText(phoneNumber);
						// The contact's display name becomes the nickname, but only when a number
						// was found.
						nicknameEdit.setText(name);
					}
				}
			}
			break;
		}
		}
	}
}
