/*
 * Lets the user add a phone number to an existing contact. The contact id comes from the launching
 * intent's extras, an optional prefilled number comes from the "phone" extra, and the number type
 * is picked in a spinner over phoneTypes. Confirming shows a progress dialog and starts a
 * background thread running runable, which posts the form to the server. The thread reports back
 * only through handler message codes plus the shared info field. On success the activity returns
 * result code 1 with extra code=ok and finishes.
 */
package com.lanlalix.jzxx;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlalix.jzxx.entity.MemberPhone;
import com.lanlalix.jzxx.util.DialogUtil;
import com.lanlalix.jzxx.util.HttpRequest;
import com.lanlalix.jzxx.util.StringUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactAddNumActivity extends SuperActivity implements
		View.OnClickListener {

	private TextView title;
	private Button backbtn;
	private Button canceBtn;
	private Button srueBtn;
	private EditText newNumEdit;
	private TextView numType;
	private Spinner spinner;
	private ArrayAdapter<String> adapter;
	private String contactId;
	/**
	 * Message text shared between the worker thread and handler; every path sets it before posting
	 * its code, so the toast always shows the text of that outcome.
	 */
	private String info = "";
	List<MemberPhone> listphone = new ArrayList<MemberPhone>();
	/**
	 * Created on each confirm click before the thread starts, because every handler case dismisses
	 * it.
	 */
	private Dialog progressDialog;
	// 下列可根据需求定义
	private static final String phoneTypes[] = { "私人手机", "工作手机", "家庭电话",
			"办公电话", "其他" };

	/**
	 * Bound to the thread that builds the activity, so the toasts and finish run there. Codes from
	 * runable: 1 saved, 2 server status 0, 3 network, empty-reply or parse failure, 4 empty
	 * number.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				progressDialog.dismiss();
				Toast.makeText(ContactAddNumActivity.this, info,
						Toast.LENGTH_SHORT).show();
				// Result code 1 with code=ok tells the caller the number was stored.
				Intent it = new Intent();
				it.putExtra("code", "ok");
				setResult(1, it);
				finish();
				break;
			case 2:
				progressDialog.dismiss();
				Toast.makeText(ContactAddNumActivity.this, info,
						Toast.LENGTH_SHORT).show();
				break;
			case 3:
				progressDialog.dismiss();
				Toast.makeText(ContactAddNumActivity.this, info,
						Toast.LENGTH_SHORT).show();
				break;
			case 4:
				progressDialog.dismiss();
				Toast.makeText(ContactAddNumActivity.this, info,
						Toast.LENGTH_SHORT).show();
				break;

			}
		}
	};

	/**
	 * Sends mobile, contact_id, phone_title (the spinner's label text, not its index) and
	 * phone_number. A reply of {"status":1,"info":"..."} stores info and posts 1; status 0 posts
	 * 2.
	 */
	private Runnable runable = new Runnable() {
		public void run() {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("mobile", getLastPhoneNumber()));
			params.add(new BasicNameValuePair("contact_id", getContactId()));
			params.add(new BasicNameValuePair("phone_title", spinner
					.getSelectedItem().toString()));
			params.add(new BasicNameValuePair("phone_number", new StringBuilder(
					newNumEdit.getText().toString()).toString()));
			if (hasNetWork()) {
				try {
					// Repeats the empty check from onClick; an empty field posts 4 and sends no
					// request.
					if (StringUtil.isNotEmpty(newNumEdit.getText().toString())) {
						String result = HttpRequest.sendPostRequest(
								"https://api.example/jzxx2/index.php?c=ContactPhone&a=addOne", params);
						// 根据返回的json确定是否更新通讯录成功
						if (StringUtil.isNotEmpty(result)) {
							JSONObject obj = new JSONObject(result);
							Integer status = obj.getInt("status");
							info = obj.getString("info");
							if (status == 1) {
								handler.sendEmptyMessage(1);
							} else if (status == 0) {
								handler.sendEmptyMessage(2);
							}

						} else {
							// An empty reply is reported with fixed text under code 3.
							info = "系统异常";
							handler.sendEmptyMessage(3);
						}
					} else {
						info = "你没有输入电话号码哦！";
						handler.sendEmptyMessage(4);
					}
				} catch (ClientProtocolException e) {
					// The exception message becomes the toast text; all three failure kinds share
					// code 3.
					info = e.getMessage();
					handler.sendEmptyMessage(3);
					e.printStackTrace();
				} catch (IOException e) {
					info = e.getMessage();
					handler.sendEmptyMessage(3);
					e.printStackTrace();
				} catch (JSONException e) {
					info = e.getMessage();
					handler.sendEmptyMessage(3);
					e.printStackTrace();
				}
			} else {
				// Network is checked before the request, so without it no call is made and code 3
				// is posted.
				info = "没有连接网络";
				handler.sendEmptyMessage(3);
			}
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_add_new_number);
		// init must run before any click, since it wires the buttons and fills the spinner that
		// runable reads.
		init();
		getContactIdFrom();

	}

	/**
	 * Expects the intent to carry extras. A missing or empty contactId leaves contactId null and
	 * calls showDialog instead.
	 */
	public void getContactIdFrom() {
		Intent intent = getIntent();
		String contactIdTemp=intent.getExtras().getString("contactId");
		if(StringUtil.isNotEmpty(contactIdTemp))
			this.setContactId(contactIdTemp);
		else{
			showDialog("联系人不存在", this, true);
		}
	}

	private void init() {
		// bar
		title = (TextView) findViewById(R.id.title);
		title.setText(this.getResources().getString(
				R.string.contact_edit_add_number_title));
		// back
		backbtn = (Button) findViewById(R.id.back_btn);
		backbtn.setOnClickListener(this);
		// sure && cance
		srueBtn = (Button) findViewById(R.id.add_new_number_sure);
		canceBtn = (Button) findViewById(R.id.add_new_number_cancel);
		srueBtn.setOnClickListener(this);
		canceBtn.setOnClickListener(this);

		// 读取传入的电话号码
		Intent intent = getIntent();
		String phone = intent.getStringExtra("phone");
		newNumEdit = (EditText) findViewById(R.id.new_number_edit);
		// 判断是否为空
		if (!"".equals(phone) && phone != null) {
			newNumEdit.setText(phone);
		}

		numType = (TextView) findViewById(R.id.new_number_type_edit);
		numType.setOnClickListener(this);
		spinner = (Spinner) findViewById(R.id.Spinner01);
		// The selected string of this adapter is what runable sends as phone_title.
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, phoneTypes);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(new SpinnerSelectedListener());
		spinner.setVisibility(View.VISIBLE);
	}

	class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		}
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			this.finish();
			// Slide animation applied after finish for the leaving transition.
			this.overridePendingTransition(R.anim.slide_left_in,
					R.anim.slide_right_out);
			break;
		case R.id.new_number_type_edit:
			LayoutInflater.from(
					ContactAddNumActivity.this.getApplicationContext())
					.inflate(R.layout.number_type_spinner, null);
			break;
		case R.id.add_new_number_sure:
			// Empty input shows a dialog and starts no thread or progress dialog.
			if(StringUtil.isEmpty(newNumEdit.getText().toString())){
				this.showDialog("请输入电话号码", ContactAddNumActivity.this,false);
			}else{
				progressDialog = DialogUtil.createProgressDialog(ContactAddNumActivity.this, "正在保存，请稍后...");
				progressDialog.show();
				//保存工作由线程完成
				Thread thread=new Thread(runable);
				thread.start();
			}
			break;
		case R.id.add_new_number_cancel:
			this.finish();
			this.overridePendingTransition(R.anim.slide_left_in,
					R.anim.slide_right_out);
			break;
		}
	}

	public String getContactId() {
		return contactId;
	}

	public void setContactId(String contactId) {
		this.contactId = contactId;
	}

}
