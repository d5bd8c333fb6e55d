/*
 * Lets the user add an address to an existing contact, either typed or filled from a location
 * lookup, with its kind chosen in a spinner over addressTypes. The location button shows a
 * progress dialog and creates a LocationTask with the shared map. saveLocation later reads
 * address, longitude and latitude from that map and posts code 4 or 5. The confirm button starts
 * runable on a new thread, which posts the form and reports back through handler codes plus the
 * info field. On success the activity returns result code 1 with extra code=ok and finishes.
 */
package com.lanlalix.jzxx;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlalix.jzxx.entity.MemberAddress;
import com.lanlalix.jzxx.task.LocationTask;
import com.lanlalix.jzxx.util.DialogUtil;
import com.lanlalix.jzxx.util.HttpRequest;
import com.lanlalix.jzxx.util.StringUtil;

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

public class ContactAddressActivity extends SuperActivity implements
		View.OnClickListener {

	private TextView title;
	private Button backbtn;
	private Button canceBtn;
	private Button srueBtn;
	private EditText newAddrEdit;
	private TextView addrType;
	private LinearLayout locationBtn;
	private Spinner spinner;
	private ArrayAdapter<String> adapter;
	private String contactId;
	/**
	 * Same instance handed to LocationTask and read by saveLocation; an empty map counts as a
	 * failed lookup.
	 */
	private Map<String, Object> map = new HashMap<String, Object>();
	private TextView addrText;
	private TextView view;
	private String name = "";
	private String info = "";
	List<MemberAddress> listaddress = new ArrayList<MemberAddress>();
	/**
	 * Location status text; only the failure toast (code 5) shows it.
	 */
	private String loactionStatus = "";
	private String address = "";
	/**
	 * Set by saveLocation from the map; runable's params never include longitude or latitude.
	 */
	private Double longitude = 0.0;
	private Double latitude = 0.0;
	/**
	 * Shared by the location and save flows. Each click replaces it, and handler dismisses
	 * whichever dialog is current.
	 */
	private Dialog progressDialog;

	// 下列可根据需求定义
	private static final String addressTypes[] = { "家庭地址", "办公地址", "其他地址" };

	/**
	 * Codes: 1 saved, 2 server status 0, 3 network, empty-reply or parse failure, 4 location
	 * found, 5 location failed, 6 empty address.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				progressDialog.dismiss();
				Toast.makeText(ContactAddressActivity.this, info,
						Toast.LENGTH_SHORT).show();
				Intent it = new Intent();
				it.putExtra("code", "ok");
				setResult(1, it);
				finish();
				break;
			case 2:
				progressDialog.dismiss();
				Toast.makeText(ContactAddressActivity.this, info,
						Toast.LENGTH_SHORT).show();
				break;
			case 3:
				progressDialog.dismiss();
				Toast.makeText(ContactAddressActivity.this, info,
						Toast.LENGTH_SHORT).show();
				break;
			case 4:
				progressDialog.dismiss();
				// Both branches end with the located address replacing whatever was typed.
				if("".equals(newAddrEdit.getText().toString())){
					newAddrEdit.setText(address);
				}else{
					newAddrEdit.setText("");
					newAddrEdit.setText(address);
				}
						break;
			case 5:
				progressDialog.dismiss();
				Toast.makeText(ContactAddressActivity.this, loactionStatus,
						Toast.LENGTH_SHORT).show();
				break;
			case 6:
				progressDialog.dismiss();
				Toast.makeText(ContactAddressActivity.this, info,
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * Sends mobile, contact_id, address_title (the spinner's label text) and address. A reply with
	 * status 1 stores info, posts 1 and finishes; status 0 posts 2 and stays open.
	 */
	private Runnable runable = new Runnable() {
		public void run() {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("mobile", getLastPhoneNumber()));
			params.add(new BasicNameValuePair("contact_id", getContactId()));
			params.add(new BasicNameValuePair("address_title", spinner
					.getSelectedItem().toString()));
			params.add(new BasicNameValuePair("address", new StringBuilder(
					newAddrEdit.getText().toString()).toString()));
			if (hasNetWork()) {
				try {
					// onClick has no empty check for saving, so an empty field is caught only here
					// and posts 6 without a request.
					if (StringUtil.isNotEmpty(newAddrEdit.getText().toString())) {
						String result = HttpRequest.sendPostRequest(
								"https://api.example/jzxx2/index.php?c=ContactAddress&a=addOne", params);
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
						info = "你没有输入地址哦";
						handler.sendEmptyMessage(6);
					}
				} catch (ClientProtocolException e) {
					// The exception message becomes the toast text; every failure kind shares code
					// 3.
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
				// Network is checked before any request; without it code 3 is posted and nothing
				// is sent.
				info = "没有连接网络";
				handler.sendEmptyMessage(3);
			}
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_add_new_address);
		init();
		getContactIdFrom();
	}

	/**
	 * Expects the intent to carry extras. A missing or empty contactId leaves contactId null and
	 * calls showDialog.
	 */
	public void getContactIdFrom() {
		Intent intent = getIntent();
		String contactIdTemp = intent.getExtras().getString("contactId");
		if (StringUtil.isNotEmpty(contactIdTemp))
			this.setContactId(contactIdTemp);
		else {
			showDialog("联系人不存在", this, true);
		}
	}

	private void init() {
		// bar
		title = (TextView) findViewById(R.id.title);
		title.setText(this.getResources().getString(
				R.string.contact_edit_add_address_title));
		// back
		backbtn = (Button) findViewById(R.id.back_btn);
		backbtn.setOnClickListener(this);
		// sure && cance
		srueBtn = (Button) findViewById(R.id.add_new_address_sure);
		canceBtn = (Button) findViewById(R.id.add_new_address_cancel);
		locationBtn = (LinearLayout) findViewById(R.id.my_location);
		srueBtn.setOnClickListener(this);
		canceBtn.setOnClickListener(this);
		locationBtn.setOnClickListener(this);
		
		newAddrEdit = (EditText) findViewById(R.id.new_address_edit);
		
		addrType = (TextView) findViewById(R.id.new_address_type_edit);
		addrType.setOnClickListener(this);
		spinner = (Spinner) findViewById(R.id.Spinner01);
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, addressTypes);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(new SpinnerSelectedListener());
		spinner.setVisibility(View.VISIBLE);
	}

	class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			this.finish();
			break;
		case R.id.my_location:
			// The dialog stays open until saveLocation posts 4 or 5.
			progressDialog = DialogUtil.createProgressDialog(ContactAddressActivity.this, "正在定位，请稍后...");
			progressDialog.show();
			// The task is not kept; its result arrives only through the shared map and
			// saveLocation.
			new LocationTask(this, map);
			break;
		case R.id.add_new_address_sure:
			progressDialog = DialogUtil.createProgressDialog(ContactAddressActivity.this, "正在保存，请稍后...");
			
			
		    // Needs the dialog built by DialogUtil to contain progress_img; the animation is
		    // started before the dialog is shown.
		    ImageView img = (ImageView) progressDialog.findViewById(R.id.progress_img);
			//加载动画  
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.progress_anim);  
			//使用ImageView显示动画  
			img.startAnimation(animation);
			progressDialog.show();
			// 保存工作由线程完成
			Thread thread = new Thread(runable);
			thread.start();
			break;
		case R.id.add_new_address_cancel:
			this.finish();
			break;
		case R.id.new_address_type_edit:
			LayoutInflater.from(
					ContactAddressActivity.this.getApplicationContext())
					.inflate(R.layout.number_type_spinner, null);
			break;
		}
	}

	/**
	 * Reads the lookup result from map. For example, a map holding an address string, longitude
	 * 1.5 and latitude 2.5 stores those three values and posts 4, which puts the address in the
	 * field. An empty map posts 5 with a failure status. The casts require address to be a String
	 * and the coordinates Doubles.
	 */
	@Override
	public void saveLocation() {
		if (map.size() > 0) {
			map.keySet();
			System.out.print(map);
			address = (String) map.get("address");
			longitude = (Double) map.get("longitude");
			latitude = (Double) map.get("latitude");
			loactionStatus = "定位成功";
			handler.sendEmptyMessage(4);
		} else {
			loactionStatus = "定位失败！";
			handler.sendEmptyMessage(5);
		}
	}

	public String getContactId() {
		return contactId;
	}

	public void setContactId(String contactId) {
		this.contactId = contactId;
	}

}
