/*
 * Lets the user edit the phone number and nickname of an existing parent entry and save them to
 * the server. initView fills the fields from the launching intent's phone and nickname extras and
 * keeps its location_id in a static field. onClick validates the fields, shows a newly built
 * progress dialog and starts runnable on a new thread. runnable posts the update and reports to
 * handler, which dismisses the dialog and shows the outcome; a success also sets
 * ParentLocationActivity.isUpdated and closes the screen.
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

import com.lanlalix.jzxx.util.DialogUtil;
import com.lanlalix.jzxx.util.HttpRequest;
import com.lanlalix.jzxx.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 修改家长手机号
 * 
 */
public class ParentUpdateActivity extends SuperActivity implements
		View.OnClickListener {

	private Button backBtn, updateBtn;
	private EditText phoneEdit, nickNameEdit;
	/**
	 * Static, so one value is shared by all instances and overwritten each time initView reads an
	 * intent; runnable sends whatever it holds.
	 */
	private static String locationId = "";
	/**
	 * Reassigned on each valid update tap; handler dismisses whichever dialog was assigned last.
	 */
	private Dialog progressDialog;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_parent_dialog_layout);
		initView();
	}

	public void initView() {
		backBtn = (Button) findViewById(R.id.second_nav_back);
		phoneEdit = (EditText) findViewById(R.id.phone_number);
		nickNameEdit = (EditText) findViewById(R.id.nickname);
		updateBtn = (Button) findViewById(R.id.update_btn);

		Intent intent = getIntent();
		// A missing extra yields null for any of these three values.
		locationId = intent.getStringExtra("location_id");
		String phone = intent.getStringExtra("phone");
		String nickname = intent.getStringExtra("nickname");
		phoneEdit.setText(phone);
		nickNameEdit.setText(nickname);

		backBtn.setOnClickListener(this);
		updateBtn.setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.second_nav_back:
			finish();
			break;
		case R.id.update_btn:
			// Checks stop at the first failure: network, then phone, then nickname.
			if (!hasNetWork()) {
				Toast.makeText(ParentUpdateActivity.this, "您还没有连接网络哦", 1000).show();
			} else {
				if (!checkPhone()) {
					Toast.makeText(ParentUpdateActivity.this, "填写的手机号码不正确", 1000)
							.show();
				} else if (!checkNickNameSize()) {
					Toast.makeText(ParentUpdateActivity.this, "昵称不能为空哦", 1000)
							.show();
				} else {
					// A new dialog per submission, with its progress_img spinner started before it
					// is shown.
					progressDialog = DialogUtil.createProgressDialog(
							ParentUpdateActivity.this, "正在修改，请稍后...");
					ImageView img = (ImageView) progressDialog
							.findViewById(R.id.progress_img);
					Animation animation = AnimationUtils.loadAnimation(this,
							R.anim.progress_anim);
					img.startAnimation(animation);
					progressDialog.show();
					Thread thread = new Thread(runnable);
					thread.start();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 检测手机号
	 */
	public boolean checkPhone() {
		// Accepts any text of 11 or more characters, looser than the exact-11 rule of the add
		// screen, so 12 characters pass here; spaces are not checked.
		if ("".equals(phoneEdit.getText().toString()))
			return false;
		if (phoneEdit.getText().toString().length() >= 11)
			return true;
		else
			return false;
	}

	/**
	 * 检测昵称
	 */
	public boolean checkNickNameSize() {

		// Only an entirely empty nickname is rejected; one made only of spaces passes.
		if ("".equals(nickNameEdit.getText().toString()))
			return false;
		else
			return true;
	}

	/**
	 * Created on the UI thread, so dialogs and toasts are handled there; runnable sends 1 on
	 * success, 2 when the server result is false and 3 on an exception.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 更新位置成功
			case 1:
				progressDialog.dismiss();
				Toast.makeText(ParentUpdateActivity.this, "  修改成功  ",
						Toast.LENGTH_SHORT).show();
				ParentLocationActivity.isUpdated = true;
				// Unlike the add screen, a success closes this screen.
				finish();
				break;
			// 更新位置失败
			case 2:
				progressDialog.dismiss();
				Toast.makeText(ParentUpdateActivity.this, "  修改失败  ",
						Toast.LENGTH_SHORT).show();
				break;
			// 网络异常
			case 3:
				progressDialog.dismiss();
				Toast.makeText(ParentUpdateActivity.this,
						getString(R.string.internet_error), Toast.LENGTH_SHORT)
						.show();
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Posts location_id, nickname and the phone validated in onClick.
	 */
	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// locationId
			NameValuePair locationPair = new BasicNameValuePair("location_id",
					locationId);
			// 昵称
			NameValuePair nicknamePair = new BasicNameValuePair("nickname",
					nickNameEdit.getText().toString());

			List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
			paramsList.add(locationPair);
			paramsList.add(nicknamePair);
			paramsList.add(new BasicNameValuePair("phone_number", phoneEdit.getText().toString()));
			String resultJson;
			try {
				resultJson = HttpRequest.sendPostRequest(
						Setting.UPDATEPARENTPHONE_ITEM_URL, paramsList);
				System.out.println("update parentLocation resultJson===>"
						+ resultJson);
				// Only the result flag is used; the server's message is not shown.
				boolean result = JsonUtil.resultFromJson(resultJson);
				if (result)
					handler.sendEmptyMessage(1);
				else
					handler.sendEmptyMessage(2);
			} catch (Exception e) {
				// Request and parse failures both map to code 3.
				e.printStackTrace();
				handler.sendEmptyMessage(3);
			}
		}
	};
}
