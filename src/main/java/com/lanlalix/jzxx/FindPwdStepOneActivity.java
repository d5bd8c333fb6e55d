/*
 * Runs the first step of password recovery: it checks the entered phone number, confirms it is
 * registered and asks the server to text a verification code to it. A tap on the send button
 * checks the length locally, builds and shows a progress dialog, and starts sendMsgRunnable on a
 * worker thread. That thread makes up to two POST requests in order, a registration check and then
 * the send request, and reports through resultHandler with codes 1 to 5. On success the number is
 * stored through saveVerifyCode, and code 1 moves the user on to FindPwdStepTwoActivity with the
 * number passed as phoneNumber.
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

import com.lanlalix.jzxx.entity.VerifyCode;
import com.lanlalix.jzxx.util.DialogUtil;
import com.lanlalix.jzxx.util.HttpRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回密码第一步
 */
public class FindPwdStepOneActivity extends SuperActivity implements
		View.OnClickListener {
	private EditText phoneEdit;
	private Button sendMsgBtn;
	private Button backBtn;

	private Dialog progressDialog;

	/**
	 * Set on the main thread when the button is tapped, and read later by resultHandler to pass on
	 * to step two.
	 */
	private String phoneNumber = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_pwd_step_one_layout);
		initView();
	}

	/**
	 * 初始化
	 */
	public void initView() {
		phoneEdit = (EditText) findViewById(R.id.phone_edit);
		sendMsgBtn = (Button) findViewById(R.id.find_pwd_step_one_btn);
		backBtn = (Button) findViewById(R.id.back_btn);

		sendMsgBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);
	}

	/**
	 * 点击事件监听
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回点击事件
		case R.id.back_btn:
			finish();
			break;
		case R.id.djs_time_btn:
			finish();
			break;
		// 获取验证码的点击事件
		case R.id.find_pwd_step_one_btn:
			phoneNumber = phoneEdit.getText().toString();
			// Only a text of exactly 11 characters passes; the characters themselves are not
			// checked here.
			if (!"".equals(phoneNumber) && phoneNumber.length() == 11) {
				// 获取验证码,验证安全
				
				progressDialog = DialogUtil.createProgressDialog(this,
						"发送验证码，请稍后...");
				// A new dialog is built on each valid tap and kept in progressDialog, which every
				// resultHandler case dismisses.
				ImageView img = (ImageView) progressDialog
						.findViewById(R.id.progress_img);
				Animation animation = AnimationUtils.loadAnimation(this,
						R.anim.progress_anim);
				img.startAnimation(animation);
				progressDialog.show();
				Thread sendMsgThread = new Thread(sendMsgRunnable);
				sendMsgThread.start();
			} else {
				// 提示电话号码不正确

				Toast.makeText(this, "电话号码不正确", 2000).show();
			}
			break;
		default:
			break;
		}
	}

	private Runnable sendMsgRunnable = new Runnable() {

		public void run() {
			// 验证电话号码是否已注册
			int stat = 0;
			// stat starts at 0 and stays 0 if the check request or its parsing throws, so in that
			// case the send step still runs.
			List<NameValuePair> params1 = new ArrayList<NameValuePair>();
			params1.add(new BasicNameValuePair("mobile", phoneNumber));
			String resultJson1;
			try {
				resultJson1 = HttpRequest.sendPostRequest(
						"https://m.app.example/jzxx2/index.php?c=User&a=validateMobile", params1);
				JSONObject jsonOBject = new JSONObject(resultJson1);
				stat = jsonOBject.getInt("status");
				// Status 1 from the check means the number is not registered. Code 5 is sent, and
				// because stat is now 1 the send step is skipped.
				if(stat == 1){
					// 未注册
					resultHandler.sendEmptyMessage(5);
				}
			} catch (ClientProtocolException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			if(stat == 0){
				
				String phoneNumber = phoneEdit.getText().toString();
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("mobile", phoneNumber));
				// The type value marks the code as one for a lost password.
				params.add(new BasicNameValuePair("type", "user_lostpwd"));
				String resultJson;
				try {
					resultJson = HttpRequest.sendPostRequest(
							"https://m.app.example/jzxx2/index.php?c=Sms&a=send", params);
					System.out.println("msg Json=======" + resultJson);
					try {
						JSONObject jObj = new JSONObject(resultJson);
						String result = jObj.getString("status");
						// Only a status of "1" counts as sent. Any other status leads to code 2,
						// with the server's msg text placed in msg.obj and shown by the handler as
						// a toast.
						if (result != null && !"".equals(result)
								&& "1".equalsIgnoreCase(result)) {
							// 信息请求成功(提交成功)
							int registStatus = jObj.getInt("status");
							if (registStatus == 1) {
								// 验证码发送成功
								VerifyCode vc = new VerifyCode();
								// The VerifyCode holds only the phone number; saveVerifyCode comes
								// from SuperActivity.
								vc.setPhoneNnumber(phoneNumber);
								saveVerifyCode(vc);
								resultHandler.sendEmptyMessage(1);
							}
						} else {
							Message msg = new Message();
							msg.what = 2;
							msg.obj = new String(jObj.getString("msg")
									.getBytes(), "UTF-8");
							resultHandler.sendMessage(msg);
						}

					} catch (Exception e) {
						// An exception while reading the reply gives code 4, while a failed
						// request gives code 3. Both show the same internet error text.
						e.printStackTrace();
						resultHandler.sendEmptyMessage(4);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// 网络连接失败
					resultHandler.sendEmptyMessage(3);
				}
			}
		}
	};

	private Handler resultHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// 验证码发送成功
			case 1:
				progressDialog.dismiss();
				Map<String, String> phoneParam = new HashMap<String, String>();
				phoneParam.put("phoneNumber", phoneNumber);
				// moveToActivity comes from SuperActivity, and the slide animation is applied
				// right after it.
				moveToActivity(FindPwdStepTwoActivity.class, phoneParam, false);
				overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_left_out);
				break;
			// 网络正常发送验证码失败
			case 2:
				progressDialog.dismiss();
				Toast.makeText(FindPwdStepOneActivity.this,
						msg.obj.toString(), 2000).show();
				break;
			// 网络不正常
			case 3:
				progressDialog.dismiss();
				Toast.makeText(FindPwdStepOneActivity.this,
						getString(R.string.internet_error), 2000).show();
				break;
			// 解析JSON失败
			case 4:
				progressDialog.dismiss();
				Toast.makeText(FindPwdStepOneActivity.this,
						getString(R.string.internet_error), 2000).show();
				break;
			// 号码未注册
			case 5:
				progressDialog.dismiss();
				Toast.makeText(FindPwdStepOneActivity.this,
						"号码未注册", 2000).show();
				break;
			default:
				break;
			}
		};
	};
}
