/*
 * Second step of password recovery: the user enters the SMS code sent to the phone number from the
 * launching intent, and the server checks it. A 120-second MyCount timer updates the countdown
 * button each second and, on finish, sets isExpired and enables that button. The next button
 * starts checkCodeRunnable on a new thread. That thread skips the request once isExpired is set
 * and otherwise posts code, phone and type. resultHandler then acts on what: 1 forwards phone,
 * code and md5_sign to step three, 2 means a wrong code, 3 an expired one, and anything else a
 * network error.
 */
package com.lanlalix.jzxx;

import android.app.Dialog;
import android.content.Intent;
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

import com.lanlalix.jzxx.util.DialogUtil;
import com.lanlalix.jzxx.util.HttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class FindPwdStepTwoActivity extends SuperActivity implements
		View.OnClickListener {

	private EditText validateCodeEdit;
	private Button nextBtn;
	private Button timeBtn;
	private Button backBtn;

	/**
	 * Started in onCreate with 120000 ms total and 1000 ms ticks, about 120 ticks.
	 */
	private MyCount mc;
	private String validateCode = "";
	private String phoneNumber = "";
	/**
	 * Set to true only by MyCount.onFinish and never reset, so after the countdown every check
	 * goes straight to the expired message.
	 */
	private boolean isExpired = false;
	/**
	 * Filled by the worker thread from a status-1 response and read in handler case 1.
	 */
	private String md5_sign = "";

	private Dialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_pwd_step_two_layout);
		initView();
		mc = new MyCount(120000, 1000);
		mc.start();
	}

	public void initView() {
		Intent intent = getIntent();
		this.phoneNumber = intent.getStringExtra("phoneNumber");

		validateCodeEdit = (EditText) findViewById(R.id.phone_validate_code);
		nextBtn = (Button) findViewById(R.id.find_pwd_step_two_btn);
		timeBtn = (Button) findViewById(R.id.djs_time_btn);
		backBtn = (Button) findViewById(R.id.back_btn);

		// Stays disabled until the countdown ends, so this button can only be pressed after
		// expiry.
		timeBtn.setEnabled(false);

		nextBtn.setOnClickListener(this);
		timeBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.find_pwd_step_two_btn:
			// Captured on the UI thread before the worker starts; the worker reads this field, not
			// the EditText.
			validateCode = validateCodeEdit.getText().toString();

			if ("".equals(validateCode)) {
				Toast.makeText(this, "请输入验证码", 2000).show();
			} else {

				progressDialog = DialogUtil.createProgressDialog(this,
						"正在验证，请稍后...");
				ImageView img = (ImageView) progressDialog
						.findViewById(R.id.progress_img);

				Animation animation = AnimationUtils.loadAnimation(this,
						R.anim.progress_anim);
				img.startAnimation(animation);
				progressDialog.show();
				new Thread(checkCodeRunnable).start();

			}
			break;
		// Reachable only after expiry; closes this screen and returns to whatever launched it.
		case R.id.djs_time_btn:
			finish();
			break;
		case R.id.back_btn:
			finish();
			break;
		}
	}

	private Runnable checkCodeRunnable = new Runnable() {

		@Override
		public void run() {

			try {
				// Checked first so an expired code never reaches the server.
				if (isExpired) {
					resultHandler.sendEmptyMessage(3);
				} else {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("verify_code",
							validateCode));
					params.add(new BasicNameValuePair("mobile", phoneNumber));
					params.add(new BasicNameValuePair("type", "user_lostpwd"));
					String result = HttpRequest
							.sendPostRequest(
									"https://m.service-host.example/jzxx2/index.php?c=Sms&a=chk",
									params);
					// A non-JSON body or missing status throws into the catch below and becomes
					// what 4, handled by the default branch.
					JSONObject object = new JSONObject(result);
					Integer status = object.getInt("status");

					if (status == 1) {
						// Only a successful check yields md5_sign; step three sends it back with
						// the reset request.
						md5_sign = object.getString("md5_sign");
						resultHandler.sendEmptyMessage(1);
					} else {
						resultHandler.sendEmptyMessage(2);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				resultHandler.sendEmptyMessage(4);
			}

		}
	};

	private Handler resultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				progressDialog.dismiss();
				// validateCode and md5_sign are the keys step three reads from its intent; step
				// three takes the phone number from getVerifyCode() instead.
				Map<String, String> iphoneNum = new HashMap<String, String>();
				iphoneNum.put("iphoneNum", phoneNumber);
				iphoneNum.put("validateCode", validateCode);
				iphoneNum.put("md5_sign", md5_sign);
				moveToActivity(FindPwdStepThreeActivity.class, iphoneNum, false);
				overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_left_out);
				break;
			case 2:
				progressDialog.dismiss();
				Toast.makeText(FindPwdStepTwoActivity.this, "验证码不正确", 2000)
						.show();
				break;
			case 3:
				progressDialog.dismiss();
				Toast.makeText(FindPwdStepTwoActivity.this, "验证码过期,重新发送", 2000)
						.show();
				break;
			default:
				progressDialog.dismiss();
				Toast.makeText(FindPwdStepTwoActivity.this,
						getString(R.string.internet_error), 2000).show();
				break;
			}
		}
	};

	/* 定义一个倒计时的内部类 */
	class MyCount extends CountDownTimer {
		/**
		 * Countdown that drives the resend button and marks the code as expired when it ends.
		 */
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Runs on the thread that started the timer, here the UI thread, so views may be
			// updated.
			timeBtn.setEnabled(true);
			isExpired = true;
			timeBtn.setText("重新发送");
			timeBtn.setTextColor(Color.RED);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division truncates: 119500 ms left shows 119.
			timeBtn.setText("(" + millisUntilFinished / 1000 + ")秒");
		}
	}

}
