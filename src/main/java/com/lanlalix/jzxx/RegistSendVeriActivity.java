/*
 * Checks that a typed phone number is free and, if so, asks the server to text a registration
 * verification code to it. Tapping the send button checks the number's length, shows an animated
 * progress dialog and runs sendMsgRunnable on a new thread. That thread makes up to two POST
 * requests and reports each outcome as an integer code to resultHandler. The handler runs on the
 * thread that built the activity; it dismisses the dialog and then opens the code-entry screen,
 * shows a toast, or offers to go to login. The phoneNumber field is set in onClick before the
 * thread starts, and the handler and dialog callbacks read it later.
 */
package com.lanlalix.jzxx;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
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
 * 注册-发送验证码
 */
public class RegistSendVeriActivity extends SuperActivity implements
		View.OnClickListener {

	// 电话号码输入框
	private EditText phoneEdit;
	// 下一步
	private Button sendMsgBtn;
	// headbar 返回
	private Button backbtn;

	// 电话号码
	private String phoneNumber = "";
	private Dialog progressDialog;

	private Button resetbtn;

	private Dialog mylocalDialog;

	public Dialog t_dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist_send_message);
		init();

	}

	private void init() {
		backbtn = (Button) findViewById(R.id.back_btn);
		backbtn.setOnClickListener(this);
		phoneEdit = (EditText) findViewById(R.id.phone_edit);
		sendMsgBtn = (Button) findViewById(R.id.find_pwd_step_one_btn);
		sendMsgBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			this.overridePendingTransition(R.anim.slide_left_in,
					R.anim.slide_right_out);
			break;
		case R.id.find_pwd_step_one_btn:
			phoneNumber = phoneEdit.getText().toString();
			// Only the length is checked, so any 11 characters pass, letters or spaces included;
			// "1381234567" (10 characters) is rejected here.
			if ("".equals(phoneNumber) || phoneNumber.length() != 11) {
				Toast.makeText(RegistSendVeriActivity.this, "电话号码不正确", 2 * 1000)
						.show();

			} else {
				// A new progress dialog is built on each accepted tap, and every handler case
				// dismisses it, so it must exist before the thread can post.
				progressDialog = DialogUtil.createProgressDialog(this,
						"发送验证码，请稍后...");
				ImageView img = (ImageView) progressDialog
						.findViewById(R.id.progress_img);
				Animation animation = AnimationUtils.loadAnimation(this,
						R.anim.progress_anim);
				img.startAnimation(animation);
				progressDialog.show();
				new Thread(sendMsgRunnable).start();
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Overrides the SuperActivity dialog; flag decides whether this screen also finishes after
	 * either button is pressed.
	 */
	@Override
	public void showDialog(String msg, Activity activity, final boolean flag) {
		CustomDialog.Builder builder = new CustomDialog.Builder(activity);
		builder.setMessage(msg);
		builder.setTitle("消息提示");
		builder.setPositiveButton("去登录",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Passes the typed number and an empty string to saveLogin before
						// LoginActivity opens.
						saveLogin(phoneNumber, "");

						moveToActivity(LoginActivity.class, false);
						RegistSendVeriActivity.this.overridePendingTransition(
								R.anim.slide_right_in, R.anim.slide_left_out);
						if (flag) {
							finish();
						}
					}
				});
		builder.setNegativeButton("取 消",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (flag)
							RegistSendVeriActivity.this.finish();
					}
				});
		builder.create().show();
	}

	/** 如果号码已经注册，提示是否去登录对话框 */
	public void showCancelDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("号码已注册 是否去登录");
		builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				return;
			}
		});

		builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// 取消登录
				cancelLogin();
			}
		});
		// Not cancelable, so the back key cannot close it and only "否" or "是" dismisses it.
		builder.setCancelable(false);
		builder.create().show();
	}

	private Runnable sendMsgRunnable = new Runnable() {

		@Override
		public void run() {
			// This local shadows the field and rereads the edit box on the worker thread, while
			// resultHandler uses the field captured in onClick.
			String phoneNumber = phoneEdit.getText().toString();
			String resultJson1 = null;
			List<NameValuePair> params1 = new ArrayList<NameValuePair>();
			params1.add(new BasicNameValuePair("mobile",
					phoneNumber));
			// When the request or the JSON parse throws, message 3 or 4 is posted and nothing
			// more is done.
			int stat = 0;
			try {
				resultJson1 = HttpRequest
						.sendPostRequest(
								"https://m.backend.example/jzxx2/index.php?c=User&a=validateMobile",
								params1);
				JSONObject jObj;
				jObj = new JSONObject(resultJson1);
				// A reply with no integer "status" throws JSONException and posts message 4.
				stat = jObj.getInt("status");
			} catch (ClientProtocolException e1) {
				e1.printStackTrace();
				resultHandler.sendEmptyMessage(3);
				return;
			} catch (IOException e1) {
				e1.printStackTrace();
				resultHandler.sendEmptyMessage(3);
				return;
			} catch (JSONException e) {
				e.printStackTrace();
				resultHandler.sendEmptyMessage(4);
				return;
			}

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("mobile",
					phoneNumber));
			params.add(new BasicNameValuePair("type", "user_register"));
			// From the check request, status 0 means the number is already registered and 1 means
			// it is free; any other value matches neither branch and posts no message.
			if (stat == 0) {
				// 号码已注册
				resultHandler.sendEmptyMessage(5);
			} else if (stat == 1) {
				try {

					String resultJson = HttpRequest
							.sendPostRequest(
									"https://m.backend.example/jzxx2/index.php?c=Sms&a=send",
									params);
					System.out.println("msg Json=======" + resultJson);
					try {
						JSONObject jObj = new JSONObject(resultJson);
						// The SMS reply's status is read as a string first: "1" means sent, "0"
						// means the SMS failed, and anything else shows the server's "msg" text,
						// e.g. status "2" leads to a toast of that message.
						String result = jObj.getString("status");
						if (result != null && !"".equals(result)
								&& "1".equalsIgnoreCase(result)) {
							if (jObj.getInt("status") == 1) {
								// Stores a VerifyCode that carries only the phone number.
								VerifyCode vc = new VerifyCode();
								vc.setPhoneNnumber(phoneNumber);
								saveVerifyCode(vc);
								resultHandler.sendEmptyMessage(1);

							}
						} else {
							// status = 0：短信发送失败
							if ("0".equals(result)) {
								resultHandler
										.sendEmptyMessage(6);
							} else {
								Message msg = new Message();
								msg.what = 2;
								// Converts the text to bytes in the platform charset and decodes
								// them as UTF-8; on a UTF-8 default platform the text is
								// unchanged.
								msg.obj = new String(jObj.getString("msg")
										.getBytes(), "UTF-8");
								resultHandler.sendMessage(msg);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						resultHandler.sendEmptyMessage(4);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Message 3 is posted when the SMS request itself throws. Parse errors in
					// its reply are caught by the inner block and post message 4.
					resultHandler.sendEmptyMessage(3);
				}
			}
		}
	};

	/**
	 * Message codes are 1 code sent, 2 server message in obj, 3 request failure, 4 parse failure,
	 * 5 already registered, and 6 SMS failure; codes 3 and 4 show the same toast.
	 */
	private Handler resultHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// 验证码发送成功
				progressDialog.dismiss();
				Map<String, String> phoneParam = new HashMap<String, String>();
				phoneParam.put("phoneNumber", phoneNumber);
				// Passes the number captured in onClick to the verification-entry screen under the
				// key "phoneNumber".
				moveToActivity(RegistGetVeriActivity.class, phoneParam, false);
				RegistSendVeriActivity.this.overridePendingTransition(
						R.anim.slide_right_in, R.anim.slide_left_out);
				break;
			case 2:
				// 提示信息
				progressDialog.dismiss();
				Toast.makeText(RegistSendVeriActivity.this,
						msg.obj.toString(), 2 * 1000).show();
				break;
			case 3:
				progressDialog.dismiss();
				Toast.makeText(RegistSendVeriActivity.this,
						getString(R.string.internet_error), 2 * 1000).show();
				break;
			case 4:
				progressDialog.dismiss();
				Toast.makeText(RegistSendVeriActivity.this,
						getString(R.string.internet_error), 2 * 1000).show();
				break;
			case 5:
				progressDialog.dismiss();
				showDialog("该号码已注册，是否去登录",
						RegistSendVeriActivity.this, true);
				break;
			case 6:
				progressDialog.dismiss();
				Toast.makeText(RegistSendVeriActivity.this, "短信发送失败",
						2 * 1000).show();
				break;
			default:
				break;
			}
		}
	};
}
