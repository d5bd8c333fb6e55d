/*
 * Final step of phone-number registration: it takes the phone number, verify code and md5_sign
 * from the launching Intent, checks the password and nickname fields, then posts everything to the
 * register endpoint on a worker thread. The worker reports back to the UI thread through handler
 * with message codes 3, 4 or 5. The handler then opens a dialog that leads to LoginActivity or
 * RegistSendVeriActivity. initView must run before any click, because the checks and the runnable
 * read the EditText fields it assigns.
 */
package com.lanlalix.jzxx;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.lanlalix.jzxx.util.DialogUtil;
import com.lanlalix.jzxx.util.HttpRequest;
import com.lanlalix.jzxx.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class RegistActivity extends SuperActivity implements View.OnClickListener {

	private Button backBtn;
	private Button registBtn;
	private EditText phoneEdit;
	private EditText passwordEdit;
	private EditText nickNameEdit;
	private EditText rePasswordEdit;
	/**
	 * These start empty, but initView replaces them with Intent extras, and getStringExtra returns
	 * null when an extra is absent, so they can become null.
	 */
	private String phoneNumber = "";
	private String validateCode = "";
	/**
	 * Filled on the worker thread; the "" + prefix turns a null device id into the text "null"
	 * instead of throwing.
	 */
	private String tmDevice = "";
	private String md5_sign = "";
	/**
	 * A new dialog is created on each register click that passes every check, and handler
	 * dismisses it.
	 */
	private Dialog progressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist_layout);
		
		initView();
	}
	
	public void initView(){
		Intent intent = getIntent();
		// The keys iphoneNum, validateCode and md5_sign must match the map keys
		// RegistGetVeriActivity builds before it starts this activity.
		phoneNumber = intent.getStringExtra("iphoneNum");
		this.validateCode = intent.getStringExtra("validateCode");
		this.md5_sign = intent.getStringExtra("md5_sign");
		
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		tm.getLine1Number();
		
		backBtn = (Button) findViewById(R.id.back_btn);
		phoneEdit = (EditText)findViewById(R.id.phone_edit);
		// The verified number is shown but the field is disabled, so the mobile that is submitted
		// is the one the code was checked against.
		phoneEdit.setText(phoneNumber);
		phoneEdit.setEnabled(false);
		passwordEdit = (EditText)findViewById(R.id.password_edit);
		rePasswordEdit = (EditText)findViewById(R.id.repassword_edit);
		nickNameEdit = (EditText)findViewById(R.id.nickname_edit);
		registBtn = (Button) findViewById(R.id.regist_btn);
		
		backBtn.setOnClickListener(this);
		registBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The register branch runs the checks in order and toasts the message for the first one
		// that fails; only when all pass does it show the progress dialog and start the worker
		// thread. For example, the password "abc 12" has six characters and passes the size check,
		// but the space makes the next check fail.
		switch(v.getId()){
		  case R.id.back_btn:
			  finish();
			  break;
		   case R.id.regist_btn:
			   if(hasNetWork()){
				   if(checkUserName()){
					   if(checkPasswordSize()){
						   if(checkPasswordChat()){
							   if(checkPasswordChat()){
								   if(checkRePassword()){
									   if(checkNickName()){
										   if(checkNickNameChar()){
				  								// The dialog's progress_img view gets the
				  								// progress_anim animation before show, so it is
				  								// already spinning when the dialog appears.
				  								progressDialog = DialogUtil.createProgressDialog(RegistActivity.this, "正在注册，请稍后...");
				  								ImageView img = (ImageView) progressDialog.findViewById(R.id.progress_img);
				  								Animation animation = AnimationUtils.loadAnimation(this, R.anim.progress_anim);
				  								img.startAnimation(animation);
				  								progressDialog.show();
												Thread thread = new Thread(runnable);
												thread.start();
										   }
										   else{
												Toast.makeText(RegistActivity.this, "昵称不能留空格哦", 1000).show();
										   }
										 	    
									   }
									   else{
											Toast.makeText(RegistActivity.this, "昵称不能为空哦", 1000).show();
									   }
								   }
								   else{
									    Toast.makeText(RegistActivity.this, "两次密码不一致哦", 1000).show(); 
								   }
							   }
							   else{
								   Toast.makeText(RegistActivity.this, "密码不能有空格哦", 1000).show();  
							   }
						   }
						   else{
							   Toast.makeText(RegistActivity.this, "密码不能有空格哦", 1000).show();
						   }
					   }
					   else{
						   Toast.makeText(RegistActivity.this, "密码不能少于6位", 1000).show(); 
					   }
				   }
				   else{
					   Toast.makeText(RegistActivity.this, "填写的手机号码不正确", 1000).show();
				   }
			   }
			   else{
				   Toast.makeText(RegistActivity.this, "您还没有连接网络哦", 1000).show();
			   }
			   break;
				
		}
		
	}
	
	/**
	 * Only the length is checked: an 11-character value passes and a 10-character value fails,
	 * whatever the characters are.
	 */
	public boolean checkUserName(){
		String userName = phoneEdit.getText().toString();
		return userName.length()>=11 ? true :
				 false;
	}
	
	/**
	 * Both fields must have at least six characters, so "12345" in either one fails even if the
	 * other is long enough.
	 */
	public boolean checkPasswordSize(){
		return passwordEdit.getText().toString().length()>=6
				&&rePasswordEdit.getText().toString().length()>=6?true:
					false;
	}
	
	/**
	 * String.equals gives an exact, case-sensitive match: "Abc123" and "abc123" fail.
	 */
	public boolean checkRePassword(){
		return passwordEdit.getText().toString().equals(rePasswordEdit.getText().toString())?true
			   :false;
	}
	
	/**
	 * Returns false at the first ASCII space. An empty password returns true because the loop
	 * never runs, so the size check must come first. Tabs are not checked.
	 */
	public boolean checkPasswordChat(){
		String psw = passwordEdit.getText().toString();
		boolean result = true;
		for(int i=0;i<psw.length();i++){
			if(psw.charAt(i)==' '){
				result = false;
				break;
			}
			else{
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * Only the empty string fails here; a nickname of only spaces passes and is caught by
	 * checkNickNameChar.
	 */
	public boolean checkNickName(){
		String nickName = nickNameEdit.getText().toString();
		return "".equals(nickName)?false:true;
	}
	
	/**
	 * The same space scan as checkPasswordChat, applied to the nickname; empty input returns true.
	 */
	public boolean checkNickNameChar(){
		String nickName = nickNameEdit.getText().toString();
		boolean result = true;
		for(int i=0;i<nickName.length();i++){
			if(nickName.charAt(i)==' '){
				result = false;
				break;
			}
			else{
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * Runs off the UI thread and builds seven form pairs: mobile, password, verify_code,
	 * device_id, md5_sign, fullname and ajpush_id. It posts them, then sends message 4 on status
	 * 1, message 5 on any other status, and message 3 on any exception, including a network
	 * failure, malformed JSON or a missing status key.
	 */
	private Runnable runnable =new Runnable(){
    	@Override
    	public void run() {
    		TelephonyManager tm = (TelephonyManager) getBaseContext()
    				.getSystemService(Context.TELEPHONY_SERVICE);
    		tmDevice = "" + tm.getDeviceId();
    		final String numberString = phoneEdit.getText().toString();
    		final String password = passwordEdit.getText().toString();
    		
    		BasicNameValuePair mobilePair = new BasicNameValuePair("mobile",
    				phoneEdit.getText().toString());
    		BasicNameValuePair passwordPair = new BasicNameValuePair("password",
    				passwordEdit.getText().toString());
    		BasicNameValuePair vcPair = new BasicNameValuePair("verify_code",
    				validateCode);
    		BasicNameValuePair didPair = new BasicNameValuePair("device_id",
    				tmDevice);
    		BasicNameValuePair md5Pair = new BasicNameValuePair("md5_sign",
    				md5_sign);
    		BasicNameValuePair frPair = new BasicNameValuePair("fullname",

    				nickNameEdit.getText().toString());
    		BasicNameValuePair ajpush_idPair = new BasicNameValuePair("ajpush_id",
    				JPushInterface.getRegistrationID(RegistActivity.this));
    		List<NameValuePair> registPairs = new ArrayList<NameValuePair>();
    		registPairs.add(mobilePair);
    		registPairs.add(passwordPair);
    		registPairs.add(vcPair);
    		registPairs.add(didPair);
    		registPairs.add(md5Pair);
    		registPairs.add(frPair);
    		registPairs.add(ajpush_idPair);
    		try {
    			
    			String resultJson = HttpRequest
    					.sendPostRequest("https://api.example/jzxx2/index.php?c=User&a=register",
    							registPairs);
    			JSONObject obj = new JSONObject(resultJson);
    			// getInt throws when status is absent or not numeric, and that lands in the catch
    			// as message 3.
    			Integer status = obj.getInt("status");
    			if (status == 1) {
    				// The entered number and password are handed to saveLogin before the success
    				// message is posted.
    				saveLogin(numberString, password);
    				handler.sendEmptyMessage(4);
    			} else {
    				handler.sendEmptyMessage(5);
    			}
    		} catch (Exception e) {
    			e.printStackTrace();
    			handler.sendEmptyMessage(3);
    		}

    	}
    };
    
    /**
     * The no-argument Handler binds to the Looper of the thread that creates it. This field is
     * initialised on the UI thread, so handleMessage can safely touch dialogs and toasts that the
     * worker thread may not.
     */
    private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
					
				case 1:
					progressDialog.dismiss();
					saveLogin(getLastPhoneNumber(), passwordEdit.getText().toString());
					finish();
					break;
					
				case 2:
					progressDialog.dismiss();
					Toast.makeText(RegistActivity.this, JsonUtil.massageFromJson((String)msg.obj), 2000).show();
					break;
				case 3:
					progressDialog.dismiss();
					Toast.makeText(RegistActivity.this, getString(R.string.internet_error), 2000).show();
					break;
				// flag true means either button of the success dialog finishes this activity after
				// it opens LoginActivity.
				case 4:
					showDialog("注册成功去登录", RegistActivity.this, true);
					break;
				// A failed status goes to showDialog1, whose buttons lead back to
				// RegistSendVeriActivity or to LoginActivity.
				case 5:
					showDialog1("注册失败，重新注册", RegistActivity.this, true);
					break;
			}
		}
    };
    
    /**
     * Overrides the SuperActivity version. Both buttons pass the entered number under phone_number
     * to LoginActivity; only the positive button adds the slide transition.
     */
    @Override
    public void showDialog(String msg, final Activity activity, final boolean flag) {
		CustomDialog.Builder builder = new CustomDialog.Builder(activity);
		builder.setMessage(msg);
		builder.setTitle("消息提示");
		builder.setPositiveButton("去登录",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Map<String,String> params = new HashMap<String,String>();
						params.put("phone_number", phoneEdit.getText().toString());
						moveToActivity(LoginActivity.class,params,true);
						overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
						if (flag) {
							finish();
						}
					}
				});
		builder.setNegativeButton("取 消",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Map<String,String> params = new HashMap<String,String>();
						params.put("phone_number", phoneEdit.getText().toString());
						moveToActivity(LoginActivity.class,params,true);
						if(flag){
							finish();
						}
					}
				});
		builder.create().show();
	}
	
	/**
	 * Unlike showDialog, neither button passes any parameters. The positive button restarts at
	 * RegistSendVeriActivity and the negative one opens LoginActivity, and both finish this
	 * activity when flag is true.
	 */
	public void showDialog1(String msg, final Activity activity, final boolean flag) {
		CustomDialog.Builder builder = new CustomDialog.Builder(activity);
		builder.setMessage(msg);
		builder.setTitle("消息提示");
		builder.setPositiveButton("去登录",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						moveToActivity(RegistSendVeriActivity.class, true);
						overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
						if (flag) {
							finish();
						}
					}
				});
		builder.setNegativeButton("取 消",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						moveToActivity(LoginActivity.class,true);
						if(flag){
							finish();
						}
					}
				});
		builder.create().show();
	}
	
}
