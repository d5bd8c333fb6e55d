/*
 * Feedback screen: the user enters feedback text and a phone number, which is prefilled from the
 * phone saved at login. On send, the input is checked and a worker thread posts it. The worker
 * parses the JSON reply and passes the result to the handler on the UI thread. The handler closes
 * the progress dialog, shows a toast and, on success, closes the screen. progressDialog is created
 * just before the thread starts, so it exists whenever the handler runs.
 */
package com.lanlalix.jzxx;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.lanlalix.jzxx.util.DialogUtil;
import com.lanlalix.jzxx.util.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class SuggestionActivity extends SuperActivity implements View.OnClickListener {

	private Button suggestionBtn, backBtn;

	private EditText contentEdit, phoneEdit;

	private Dialog progressDialog;

	/**
	 * Built on the thread that constructs the activity, so messages from the worker are handled on
	 * the UI thread. what carries the server's status: 1 shows the info text and finishes, 0 shows
	 * it and stays. 3 is also sent locally when the request or JSON parsing throws.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				progressDialog.dismiss();
				Toast.makeText(SuggestionActivity.this, (String) msg.obj, 2000).show();
				finish();
			}
				break;

			case 3: {
				progressDialog.dismiss();
				Toast.makeText(SuggestionActivity.this, SuggestionActivity.this.getString(R.string.internet_error), 2000).show();
			}
				break;
			case 0: {
				progressDialog.dismiss();
				Toast.makeText(SuggestionActivity.this, (String) msg.obj, 2000).show();
			}
				break;
			}
		}
	};

	/**
	 * Runs off the UI thread because the POST blocks. A reply of {"status":1,"info":"ok"} becomes
	 * a message with what 1 and obj "ok". A missing key or a non-JSON reply throws and falls
	 * through to message 3.
	 */
	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			NameValuePair cont = new BasicNameValuePair("contents", contentEdit
					.getText().toString());
			NameValuePair moblie = new BasicNameValuePair("mobile", phoneEdit.getText().toString());
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(cont);
			params.add(moblie);
			String resulJson = "";
			try {
				resulJson = HttpRequest.sendPostRequest("https://m.app.example/jzxx2/index.php?c=Feedback&a=add", params);
				System.out.println("resulJson=======" + resulJson);
				JSONObject jObj = new JSONObject(resulJson);
				Message msg = new Message();
				msg.what = jObj.getInt("status");
				msg.obj = jObj.getString("info");
				handler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(3);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.suggestion_layout);
		initView();
	}

	public void initView() {
		backBtn = (Button) this.findViewById(R.id.back_btn);
		contentEdit = (EditText) this.findViewById(R.id.suggestion_content_edit);
		phoneEdit = (EditText) this.findViewById(R.id.suggestion_phone_edit);
		suggestionBtn = (Button) this.findViewById(R.id.suggestion_send_btn);
		
		backBtn.setOnClickListener(this);
		suggestionBtn.setOnClickListener(this);
		
		// Prefills the phone with the number saved at login, or leaves it empty when none is
		// saved.
		phoneEdit.setText(getLastPhoneNumber());

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.regist_btn:
			moveToActivity(RegistActivity.class, false);
			break;
		case R.id.suggestion_send_btn:
			// Checks run in this order and only the first failure is shown, so with no network the
			// content and phone are not checked.
			if (!hasNetWork()) {
				Toast.makeText(this, "您还没有连接网络哦", 1000).show();
			}else if(!checkContent()){
				Toast.makeText(this, "还没有填写反馈内容哦？", 1000).show();
			}else if(!checkPhone()){
				Toast.makeText(this, "填写的手机号码不正确", 1000).show();
            }else{
            	progressDialog = DialogUtil.createProgressDialog(
        				SuggestionActivity.this, "正在登录，请稍后...");
        		ImageView img = (ImageView) progressDialog
        				.findViewById(R.id.progress_img);
        		Animation animation = AnimationUtils.loadAnimation(
        				SuggestionActivity.this, R.anim.progress_anim);
        		img.startAnimation(animation);
        		progressDialog.show();
        		Thread thread = new Thread(runnable);
        		thread.start();
            }
			break;

		default:
			break;
		}
	}
	
	/**
	 * Only the length is tested: an empty field fails, "1380013800" (10 characters) fails, and any
	 * 11 or more characters pass, digits or not.
	 */
	public boolean checkPhone(){
		if (!"".equals(phoneEdit.getText().toString())) {
			if(phoneEdit.getText().toString().length() >= 11){
			  return true;
			}else{
			  return false;
			}
		}else{
			return false;
		}
	}
	
	public boolean checkContent(){
		if (!"".equals(contentEdit.getText().toString())) {
		    return true;
		}else{
		   return false;
		}
	}

}
