/*
 * Final step of password recovery. It takes the verification code and signature from the launching
 * intent and asks for the new password twice. It then posts all of it, with the phone number, to
 * the reset endpoint. A click on the change button validates on the UI thread, shows an animated
 * progress dialog, then runs resetPwdRunnable on a new thread. That runnable reports back only
 * through resultHandler: what 1 means success and goes to login, 2 shows the server's refusal
 * text, and 3 means a network or parse failure.
 */
package com.lanlalix.jzxx;

import android.app.Dialog;
import android.content.Intent;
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

import com.lanlalix.jzxx.entity.VerifyCode;
import com.lanlalix.jzxx.util.DialogUtil;
import com.lanlalix.jzxx.util.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class FindPwdStepThreeActivity extends SuperActivity implements View.OnClickListener {

	private EditText resetPwdEdit;
	private EditText resetPwdSureEdit;
	private Button changePwdBtn;
	private Button backBtn;

	/**
	 * Set only by checkPassword once both entries match; the worker thread reads it, so it must be
	 * assigned before the thread starts.
	 */
	private String password = "";
	/**
	 * Filled from the intent extras in initView; null if the launching intent lacks that extra.
	 */
	private String verify_code = "";
	private String md5_sign = "";

	/**
	 * Created anew on each accepted click; resultHandler dismisses whichever instance was stored
	 * last.
	 */
	private Dialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_pwd_step_three_layout);
		initView();
	}

	public void initView() {
		Intent intent = getIntent();
		// Step two puts these values under the same keys in the map it passes to moveToActivity.
		verify_code = intent.getStringExtra("validateCode");
		md5_sign = intent.getStringExtra("md5_sign");

		resetPwdEdit = (EditText) findViewById(R.id.reset_pwd_edit);
		resetPwdSureEdit = (EditText) findViewById(R.id.reset_pwd_sure_edit);

		changePwdBtn = (Button) findViewById(R.id.change_pwd_btn);
		backBtn = (Button) findViewById(R.id.back_btn);

		changePwdBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.change_pwd_btn:
			// The request only starts when checkPassword accepts, so password is already set
			// before the worker reads it.
			if (checkPassword()) {
				progressDialog = DialogUtil.createProgressDialog(this, "发送验证码，请稍后...");
				ImageView img = (ImageView) progressDialog.findViewById(R.id.progress_img);

				Animation animation = AnimationUtils.loadAnimation(this,
						R.anim.progress_anim);
				img.startAnimation(animation);
				progressDialog.show();
				// Network I/O stays off the UI thread; the outcome returns through resultHandler.
				new Thread(resetPwdRunnable).start();
			}
			
			break;
		case R.id.djs_time_btn:
			finish();
			break;
		case R.id.back_btn:
			finish();
			break;
		}
	}

	/**
	 * 校验
	 */
	public boolean checkPassword() {
		boolean valid = false;
		String pwd = resetPwdEdit.getText().toString();
		String pwd2 = resetPwdSureEdit.getText().toString();

		// Emptiness is checked before equality, so pwd "abc" with pwd2 "" gives the missing-input
		// toast, not the mismatch one.
		if ("".equals(pwd) || "".equals(pwd2)) {
			Toast.makeText(this, "请输入密码", 2000).show();
		} else {
			if (!pwd.equals(pwd2)) {
				Toast.makeText(this, "两次输入的密码不一致", 2000).show();
			} else {
				// Only a non-empty, matching pair is stored; a failed check leaves the previous
				// value untouched.
				this.password = pwd;
				valid = true;
			}
		}
		return valid;
	}

	private Runnable resetPwdRunnable = new Runnable() {

		@Override
		public void run() {
			// The phone number comes from the object returned by getVerifyCode(), not from this
			// activity's intent.
			VerifyCode vc = getVerifyCode();
			String phoneNumber = vc.getPhoneNnumber();
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("mobile", phoneNumber));
			params.add(new BasicNameValuePair("verify_code", verify_code));
			params.add(new BasicNameValuePair("new_password", password));
			params.add(new BasicNameValuePair("md5_sign", md5_sign));

			try {
				// Any exception from the request itself lands in the outer catch and becomes what
				// 3.
				String resultJson = HttpRequest
						.sendPostRequest(
								"https://m.service-host.example/jzxx2/index.php?c=User&a=resetPassword",
								params);
				System.out.println("chg pwd Json=======>" + resultJson);
				try {
					// Status 1 means the reset succeeded; any other integer is a refusal whose
					// info text is shown. A non-JSON body or a missing status or info key throws
					// into the inner catch, also what 3.
					JSONObject jObj = new JSONObject(resultJson);
					int status = jObj.getInt("status");
					if (status == 1) {
						Message msg = new Message();
						msg.what = 1;
						msg.obj = new String(jObj.getString("info").getBytes(),
								"UTF-8");
						resultHandler.sendMessage(msg);
					} else{
						Message msg = new Message();
						msg.what = 2;
						msg.obj = new String(jObj.getString("info").getBytes(),
								"UTF-8");
						resultHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					resultHandler.sendEmptyMessage(3);
				}
			} catch (Exception e) {
				e.printStackTrace();
				resultHandler.sendEmptyMessage(3);
			}
		}
	};

	/**
	 * Built on the thread that creates the activity, so handleMessage runs on the UI thread where
	 * the dialog and toasts may be touched.
	 */
	private Handler resultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				progressDialog.dismiss();
				Toast.makeText(FindPwdStepThreeActivity.this, msg.obj.toString(), 2000)
				.show();
				Intent intent = new Intent();
				// If the login activity is already in the task, the recovery screens stacked above
				// it are closed.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setClass(FindPwdStepThreeActivity.this, LoginActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
				break;
			case 2:
				progressDialog.dismiss();
				Toast.makeText(FindPwdStepThreeActivity.this, msg.obj.toString(), 2000)
				.show();
				break;
			case 3:
				progressDialog.dismiss();
				Toast.makeText(FindPwdStepThreeActivity.this, getString(R.string.internet_error), 2000)
						.show();
				break;
			case 4:
				progressDialog.dismiss();
				Toast.makeText(FindPwdStepThreeActivity.this, getString(R.string.internet_error), 2000)
						.show();
				break;
			case 5:
				progressDialog.dismiss();
				Toast.makeText(FindPwdStepThreeActivity.this, "验证码过期,重新发送", 2000)
						.show();
				
				break;
			}
		}
	};

}
