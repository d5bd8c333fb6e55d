/*
 * Second registration step: it shows the number passed in the phoneNumber extra, starts a
 * 120-second countdown on the resend button and lets the user submit the SMS code.
 * checkCodeRunnable sends the code to the check endpoint on a worker thread and reports through
 * resultHandler; on success the number, code and returned md5_sign are forwarded to
 * RegistActivity. The timer's onFinish sets isExpired and re-enables resend, and resendMsgRunnable
 * clears isExpired after a successful send. isExpired is therefore shared by the timer, both
 * runnables and the UI thread.
 */
package com.lanlalix.jzxx;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.lanlalix.jzxx.entity.VerifyCode;
import com.lanlalix.jzxx.util.DialogUtil;
import com.lanlalix.jzxx.util.HttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class RegistGetVeriActivity extends SuperActivity implements View.OnClickListener  {

	private Button backBtn;
	private Button nextBtn;
	private Button timeBtn;
	private String validateCode = "";
	private EditText validateCodeEdit;
	private String phoneNumber = "";
	private EditText phonenum;
	private EditText phone_edit;
	/**
	 * Countdown for the resend button; each resend click replaces it with a new one.
	 */
	private MyCount mc;
	private String md5_sign = "";
	/**
	 * Set to true by MyCount.onFinish and back to false after a successful resend; while it is
	 * true, checkCodeRunnable reports expiry without contacting the server.
	 */
	private boolean isExpired = false;
	private Dialog progressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist_send_verify);
		initView();
		// 120000 ms in 1000 ms steps gives one label update per second for two minutes.
		mc = new MyCount(120000, 1000);
		mc.start();
	}
	
	public void initView(){
		phoneNumber = getIntent().getStringExtra("phoneNumber");
		phonenum = (EditText)findViewById(R.id.phone_edit);
		phonenum.setText(phoneNumber);
		phonenum.setEnabled(false);
		validateCodeEdit = (EditText)findViewById(R.id.phone_validate_code);

		nextBtn = (Button) findViewById(R.id.regist_btn);
		timeBtn = (Button) findViewById(R.id.message_time);
		backBtn = (Button) findViewById(R.id.back_btn);
		// Resend stays disabled until the first countdown finishes.
		timeBtn.setEnabled(false);
		
		nextBtn.setOnClickListener(this);
		timeBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back_btn:
			finish();
			break;
		
		case R.id.regist_btn:
			// An empty code is rejected locally with a toast, and no request or dialog is created.
			validateCode = validateCodeEdit.getText().toString();
			if("".equals(validateCode)){
				Toast.makeText(this, "请输入验证码", 2000).show();
				
			}
			else{
				progressDialog = DialogUtil.createProgressDialog(RegistGetVeriActivity.this, "正在验证，请稍后...");
				ImageView img = (ImageView) progressDialog.findViewById(R.id.progress_img);
				Animation animation = AnimationUtils.loadAnimation(this, R.anim.progress_anim);
				img.startAnimation(animation);
				progressDialog.show();
				new Thread(checkCodeRunnable).start();
			}
			break;
			
		case R.id.message_time:
			// Sends a new code on a worker thread and restarts the two-minute countdown.
			new Thread(resendMsgRunnable).start();
			mc = new MyCount(120000, 1000);
			mc.start();
			break;
		}
	}
	
	private Runnable checkCodeRunnable = new Runnable() {
		
		@Override
		public void run() {
			try{
				try {
				getVerifyCode();
				// An expired code gets message 3, the expired toast, without any network call.
				if(isExpired){
					resultHandler.sendEmptyMessage(3);
				}
				else{
					List<NameValuePair> registTimesPairs = new ArrayList<NameValuePair>();
					BasicNameValuePair pair1 = new BasicNameValuePair("verify_code",
							validateCode);
					BasicNameValuePair pair2 = new BasicNameValuePair("mobile",
							phoneNumber);
					BasicNameValuePair pair4 = new BasicNameValuePair("type",
							"user_register");
					registTimesPairs.add(pair1);
					registTimesPairs.add(pair2);
					registTimesPairs.add(pair4);
					String result = HttpRequest.sendPostRequest(
							"https://api.example/jzxx2/index.php?c=Sms&a=chk", registTimesPairs);
					JSONObject object = new JSONObject(result);
					
					Integer status = object.getInt("status");
					if(status == 1) {
						// md5_sign is assigned before message 1 is sent, so resultHandler reads
						// the new value when it builds the extras.
						md5_sign = object.getString("md5_sign");
						resultHandler.sendEmptyMessage(1);
					}
					else if(status == 0) {
						resultHandler.sendEmptyMessage(2);
					}
				}
				} catch (Exception e) {
				e.printStackTrace();
				resultHandler.sendEmptyMessage(3);
			}
			}
			catch(Exception e){
				e.printStackTrace();
				resultHandler.sendEmptyMessage(3);
			}
		}
	};
	
	/**
	 * Codes: 1 means the code was accepted, 2 means the server rejected it, 3 means it expired or
	 * an exception occurred, and 4 means the resend failed. Case 4 checks for null because a
	 * resend can fail before any verify click has created progressDialog.
	 */
	private Handler resultHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
				case 1:
					progressDialog.dismiss();
					// These keys must match the getStringExtra keys in RegistActivity.initView.
					Map<String,String> iphoneNum = new HashMap<String,String>();
					iphoneNum.put("iphoneNum", phoneNumber);
					iphoneNum.put("validateCode", validateCode);
					iphoneNum.put("md5_sign", md5_sign);
					moveToActivity(RegistActivity.class,iphoneNum,false);
					overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
					
					break;
				case 2:
					progressDialog.dismiss();
					Toast.makeText(RegistGetVeriActivity.this, "验证码不正确", 2000).show();
					break;
				case 3:
					progressDialog.dismiss();
					Toast.makeText(RegistGetVeriActivity.this, "验证码过期,重新发送", 2000).show();
					break;
				case 4:
					if (progressDialog != null) progressDialog.dismiss();
					Toast.makeText(RegistGetVeriActivity.this, "验证码发送失败", 2000).show();
					break;
				default:
					progressDialog.dismiss();
					Toast.makeText(RegistGetVeriActivity.this, getString(R.string.internet_error), 2000).show();
					break;
			}
		}
	};
	
	/**
	 * Posts mobile, the type user_register and the current validateCode to the send endpoint. A
	 * network failure sends message 4, while JSON errors are only printed, so the UI then shows no
	 * message.
	 */
	private Runnable resendMsgRunnable = new Runnable() {
		
		@Override
		public void run() {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("mobile", phoneNumber));
			params.add(new BasicNameValuePair("type", "user_register"));
			params.add(new BasicNameValuePair("verify_code", validateCode));
			try {
				String resultJson = HttpRequest.sendPostRequest("https://api.example/jzxx2/index.php?c=Sms&a=send",
						params);
				System.out.println("msg Json=======" + resultJson);
				try {
					JSONObject jObj = new JSONObject(resultJson);
					String result = jObj.getString("status");
					// status is first read as a string and compared with "1", then read as an int.
					// On success it saves a VerifyCode holding the phone number and clears
					// isExpired, so a later submit reaches the server again.
					if (result != null && !"".equals(result) && "1".equalsIgnoreCase(result)) {
						int status = jObj.getInt("status");
						if (status == 1) {
							VerifyCode vc = new VerifyCode();
							vc.setPhoneNnumber(phoneNumber);
							isExpired = false;
							saveVerifyCode(vc);
						}
					} else {
						if (!"0".equals(result)) {
							Message msg = new Message();
							msg.what = 2;
							msg.obj = new String(jObj.getString("msg").getBytes(), "UTF-8");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
				resultHandler.sendEmptyMessage(4);
			}
			
		}
	};

	/**
	 * Drives the resend button: it shows the seconds left on each tick and, when it finishes,
	 * marks the code expired and re-enables the button.
	 */
	class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		@Override
		public void onFinish() {
			timeBtn.setEnabled(true);
			isExpired = true;
			timeBtn.setText("重新发送");
			timeBtn.setTextColor(Color.BLACK);
		}
		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division truncates: 119500 ms left shows 119.
			timeBtn.setText((millisUntilFinished / 1000)+ "秒后重发");
		}
	}

}
