/*
 * Runs the change-password screen. Pressing the save button shows a progress dialog and checks, in
 * order, that the new password has at least 6 characters, contains no spaces and matches the
 * repeat field. After that, a worker thread posts the phone number and the old and new passwords.
 * The server's info text, or an error string, is put in the shared info field before a message
 * code is sent, and handler shows it on the UI thread. Success also calls cancelLogin.
 */
package com.lanlalix.jzxx;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lanlalix.jzxx.util.DialogUtil;
import com.lanlalix.jzxx.util.HttpRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class resetPwdlActivity extends SuperActivity implements
		View.OnClickListener {

	private Button backbtn;
	private Button resetbtn;
	private EditText oldPwd; // 旧密码输入框
	private EditText newPwd; // 新密码输入框
	private EditText rePwd; // 重复新密码输入框

	private String newStr; // 获取新密码
	private String reStr; // 重复新密码
	private String info = "";
	private Dialog progressDialog; // 进度提示

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.my_account_resetpassword);

		init();
	}

	private void init() {
		backbtn = (Button) findViewById(R.id.back_btn);
		backbtn.setOnClickListener(this);

		resetbtn = (Button) findViewById(R.id.find_pwd_step_one_btn);
		oldPwd = (EditText) findViewById(R.id.password_edit);
		newPwd = (EditText) findViewById(R.id.repassword_edit);
		rePwd = (EditText) findViewById(R.id.sure_new_pwd);

		// 获得新密码及重复密码
		newStr = newPwd.getText().toString();
		reStr = rePwd.getText().toString();

		resetbtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			// overridePendingTransition is called right after finish() so the slide animation
			// applies to this exit.
			overridePendingTransition(R.anim.slide_left_in,
					R.anim.slide_right_out);
			break;
		case R.id.find_pwd_step_one_btn:
			// The dialog is shown before validation and dismissed on each failed check, so at most
			// one message appears. For example, "12 3" fails on length before the space check is
			// reached.
			progressDialog = DialogUtil.createProgressDialog(this,
					"正在保存，请稍后...");
			progressDialog.show();
			if (!checkPasswordSize()) {
				Toast.makeText(this, "新密码不能少于6位", 1000).show();
				progressDialog.dismiss();
				return;
			}
			if (!checkPasswordChat()) {
				Toast.makeText(this, "密码不能有空格哦", 1000).show();
				progressDialog.dismiss();
				return;
			}
			if (!checkRePassword()) {
				Toast.makeText(this, "两次密码不一致哦", 1000).show();
				progressDialog.dismiss();
				return;
			}
			// http
			Thread thread = new Thread(runnable);
			thread.start();
			break;
		default:
			break;
		}
	}

	/**
	 * 更改密码
	 */
	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			try {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// The phone number comes from the inherited getLastPhoneNumber. Both passwords are
				// read from the fields at send time.
				params.add(new BasicNameValuePair("mobile",
						getLastPhoneNumber()));
				params.add(new BasicNameValuePair("old_password", oldPwd
						.getText().toString()));
				params.add(new BasicNameValuePair("new_password", newPwd
						.getText().toString()));

				String url = "https://api.example/jzxx2/index.php?c=User&a=changePassword";
				String result = HttpRequest.sendPostRequest(url, params);

				JSONObject object = new JSONObject(result);
				// Status 1 routes to message 1 and status 0 to message 2. Any other status sends
				// no message, which leaves the progress dialog showing.
				Integer status = object.getInt("status");
				if (status == 1) {
					info = object.getString("info");
					handler.sendEmptyMessage(1);
				} else if (status == 0) {
					info = object.getString("info");
					handler.sendEmptyMessage(2);
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				info = getString(R.string.internet_error);
				handler.sendEmptyMessage(2);
			} catch (IOException e) {
				e.printStackTrace();
				info = getString(R.string.internet_error);
				handler.sendEmptyMessage(2);
			} catch (JSONException e) {
				e.printStackTrace();
				info = getString(R.string.internet_error);
				handler.sendEmptyMessage(2);
			}
		}
	};

	/**
	 * 得到修改密码后返回的信息
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				progressDialog.dismiss();
				Toast.makeText(resetPwdlActivity.this, info, 2000).show();
				// 注销登录
				cancelLogin();
				resetPwdlActivity.this.overridePendingTransition(
						R.anim.slide_left_in, R.anim.slide_right_out);
				break;
			case 2:
				Toast.makeText(resetPwdlActivity.this, info, 2000).show();
				progressDialog.dismiss();
				break;
			}

		};
	};

	/**
	 * 判断密码是否小于6位
	 * 
	 */
	public boolean checkPasswordSize() {
		// Returns true when the new password has at least 6 characters; for example, "abc12" (5
		// characters) gives false. Only the new-password field is measured.
		return !(newPwd.getText().toString().length() < 6
				|| newPwd.getText().toString().length() < 6);
	}

	/**
	 * 判断输入密码的是否带有空格
	 * 
	 */
	public boolean checkPasswordChat() {
		String psw = newPwd.getText().toString();
		boolean check = true;
		// Only the plain space character is rejected; tabs and other whitespace pass this check.
		for (int i = 0; i < psw.length(); i++) {
			if (psw.charAt(i) == ' ') {
				check = false;
				break;
			}
		}
		return check;
	}

	/**
	 * 判断两次密码是否一致
	 */
	public boolean checkRePassword() {
		// Exact, case-sensitive comparison of the new password with the repeated one.
		return newPwd.getText().toString().equals(rePwd.getText().toString());
	}
}
