/*
 * Lets the user add an address to the account, either typed or filled in from the device location.
 * The location button shows a progress dialog and hands the shared map to LocationTask.
 * saveLocation then reads address, longitude and latitude from that map into fields and signals
 * handler with code 4 or 5. The confirm button starts runable on a new thread, which posts the
 * label, the address text and the stored coordinates. On success it appends a MemberAddress to
 * Setting.USER and caches that record under user. All feedback reaches the screen through handler
 * on the main thread, which shows the shared info or loactionStatus text.
 */
package com.lanlalix.jzxx;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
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
import com.lanlalix.jzxx.entity.UserRecord;
import com.lanlalix.jzxx.task.LocationTask;
import com.lanlalix.jzxx.util.ACache;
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

public class MycountAddressActivity extends SuperActivity implements
		View.OnClickListener {

	private Button srueBtn;
	private Button backbtn;
	private TextView view;
	private TextView title;
	private Button canceBtn;
	private LinearLayout locationBtn;
	private EditText newAddrEdit;
	private TextView addrType;
	/**
	 * Shared with LocationTask. saveLocation treats an empty map as a failed fix and otherwise
	 * expects the keys address, longitude and latitude.
	 */
	private Map<String, Object> map = new HashMap<String, Object>();
	private ArrayAdapter<String> adapter;
	private Dialog progressDialog;
	private TextView addrText;
	// 下拉菜单
	private Spinner spinner;
	/**
	 * Labels offered in the spinner; the selected one is sent as title and stored on the new
	 * MemberAddress.
	 */
	private static final String[] items = { "家庭地址", "办公地址", "其他地址" };

	private String name = "";
	/**
	 * Toast text for save results; set by the worker thread before it sends codes 1, 2, 3 or 6.
	 */
	private String info = "";
	List<MemberAddress> listaddress = new ArrayList<MemberAddress>();
	/**
	 * Toast text for location results; set by saveLocation before it sends code 4 or 5.
	 */
	private String loactionStatus = "";
	private String address = "";
	/**
	 * These stay 0.0 until saveLocation succeeds, so an address typed without locating is posted
	 * with lon and lat both sent as the text 0.0.
	 */
	private Double longitude = 0.0;
	private Double latitude = 0.0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_account_add_new_address);

		title = (TextView) findViewById(R.id.title);
		title.setText("添加地址");

		init();
	}

	private void init() {
		backbtn = (Button) findViewById(R.id.back_btn);
		backbtn.setOnClickListener(this);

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
		// 将可选内容与ArrayAdapter连接起来
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, items);

		// 设置下拉列表的风格
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// 将adapter 添加到spinner中
		spinner.setAdapter(adapter);

		// 添加事件Spinner事件监听
		spinner.setOnItemSelectedListener(new SpinnerSelectedListener());

		spinner.setVisibility(View.VISIBLE);
	}

	class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {

		public void onItemSelected(AdapterView<?> parent, View view, int arg2,
				long arg3) {
		}

		public void onNothingSelected(AdapterView<?> arg0) {

		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			this.moveToActivity(MycountDetailActivity.class, false);
			this.overridePendingTransition(R.anim.slide_left_in,
					R.anim.slide_right_out);
			finish();
			break;

		// Shows the dialog before starting the lookup; it is dismissed only when saveLocation
		// sends code 4 or 5.
		case R.id.my_location:
			progressDialog = DialogUtil.createProgressDialog(this,
					"正在定位，请稍后...");
			progressDialog.show();
			new LocationTask(this, map);
			break;
		case R.id.add_new_address_sure:

			// Overwrites the dialog field set by a location click, so handler dismisses the most
			// recently created dialog.
			progressDialog = DialogUtil.createProgressDialog(this,
					"正在保存，请稍后...");

			ImageView img = (ImageView) progressDialog
					.findViewById(R.id.progress_img);
			// 加载动画
			Animation animation = AnimationUtils.loadAnimation(this,
					R.anim.progress_anim);

			// 使用ImageView显示动画
			img.startAnimation(animation);

			progressDialog.show();

			Thread thread = new Thread(runable);
			thread.start();
			break;

		case R.id.add_new_address_cancel:
			this.moveToActivity(MycountDetailActivity.class, false);
			this.overridePendingTransition(R.anim.slide_left_in,
					R.anim.slide_right_out);
			finish();
			break;
		case R.id.new_address_type_edit:
			LayoutInflater inflater = LayoutInflater
					.from(getApplicationContext());
			View convertView = inflater.inflate(R.layout.number_type_spinner,
					null);
			break;
		default:
			break;
		}
	}

	/**
	 * Created with the activity on the main thread, so saveLocation and the save thread may send
	 * to it from any thread. Codes: 1 saved, 2 status 0, 3 empty response, no network or an
	 * exception, 4 location found, 5 location failed, 6 empty address.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				progressDialog.dismiss();
				Toast.makeText(MycountAddressActivity.this, info, 2000).show();
				// 成功跳转到指定页
				moveToActivity(MycountDetailActivity.class, false);
				overridePendingTransition(R.anim.slide_left_in,
						R.anim.slide_right_out);
				finish();
				break;

			case 2:
				progressDialog.dismiss();
				Toast.makeText(MycountAddressActivity.this, info, 2000).show();
				break;
			case 3:
				progressDialog.dismiss();
				Toast.makeText(MycountAddressActivity.this, info, 2000).show();
				break;

			case 4:
				progressDialog.dismiss();
				// Both branches leave the field holding the located address, so a location fix
				// always replaces typed text.
				if ("".equals(newAddrEdit.getText().toString())) {
					newAddrEdit.setText(address);
				} else {
					newAddrEdit.setText("");
					newAddrEdit.setText(address);
				}

				Toast.makeText(MycountAddressActivity.this, loactionStatus,
						2000).show();

				break;

			case 5:
				progressDialog.dismiss();
				Toast.makeText(MycountAddressActivity.this, loactionStatus,
						2000).show();

				break;
			case 6:
				progressDialog.dismiss();
				Toast.makeText(MycountAddressActivity.this, info, 3000).show();
				break;
			default:
				break;
			}
		};
	};

	// 提交数据线程
	private Runnable runable = new Runnable() {
		public void run() {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("mobile", getLastPhoneNumber()));
			params.add(new BasicNameValuePair("title", spinner
					.getSelectedItem().toString()));
			params.add(new BasicNameValuePair("address", newAddrEdit.getText()
					.toString()
					+ ""));
			// String concatenation turns each Double into text; a longitude of 12.5 becomes the
			// parameter value 12.5.
			params.add(new BasicNameValuePair("lon", longitude + ""));
			params.add(new BasicNameValuePair("lat", latitude + ""));
			

			if (hasNetWork()) {
				try {

					// The request is made only when the address field is non-empty; otherwise code
					// 6 shows the prompt text and nothing is sent.
					if (!"".equals(newAddrEdit.getText().toString())) {
						String result = HttpRequest.sendPostRequest(
								"https://m.service.example/jzxx2/index.php?c=User&a=addAddress",
								params);

						// An empty or null response skips parsing and sends the system-error text
						// as code 3.
						if (!"".equals(result) && result != null) {
							JSONObject jsonObject = new JSONObject(result);
							Integer status = jsonObject.getInt("status");
							info = jsonObject.getString("info");

							UserRecord userRecord = Setting.USER;
							listaddress = userRecord.getListaddr();
							MemberAddress memberAddress = new MemberAddress();
							// Only statuses 1 and 0 send a message. On 1 the new entry takes its
							// id from inserted_id and the whole user record is rewritten to ACache
							// under user, so later screens see the added address.
							if (status == 1) {
								memberAddress.setAddress(newAddrEdit.getText()
										.toString()
										+ "");
								memberAddress.setTitle(spinner
										.getSelectedItem().toString());
								memberAddress.setAddressId(jsonObject.getInt("inserted_id"));
								listaddress.add(memberAddress);
								userRecord.setListaddr(listaddress);
								ACache mCache = ACache
										.get(MycountAddressActivity.this);
								mCache.put("user", userRecord);

								handler.sendEmptyMessage(1);
							} else if (status == 0) {
								handler.sendEmptyMessage(2);
							}
						} else {
							info = "系统异常";
							handler.sendEmptyMessage(3);
						}
					} else {
						info = "你没有输入地址哦";
						handler.sendEmptyMessage(6);
					}
				} catch (ClientProtocolException e) {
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
				info = "没有连接网络";
				handler.sendEmptyMessage(3);
			}
		}
	};

	@Override
	public void showDialog(String cueMessage, Activity activity, boolean isFinsh) {
		// Copied to a final local so the anonymous listener below can capture it.
		final boolean isFinsh1 = isFinsh;
		CustomDialog.Builder builder = new CustomDialog.Builder(
				activity);
		builder.setMessage(cueMessage);
		builder.setTitle("消息提示");

		builder.setPositiveButton("是", new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								// 执行保存操作
								Thread thread = new Thread(runable);
								thread.start();
							}
						});

		builder.setNegativeButton("否", new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								if (isFinsh1) {
									moveToActivity(MycountDetailActivity.class, false);
									overridePendingTransition(R.anim.slide_left_in,
											R.anim.slide_right_out);
									finish();
								}
							}
						});

		builder.create().show();
	}

	/**
	 * Reports the location result through handler, so it may run on any thread. A non-empty map
	 * must hold a String under address and Doubles under longitude and latitude, or the casts
	 * throw ClassCastException. An empty map sends the failure text as code 5 and leaves the
	 * earlier coordinates in place.
	 */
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

	/**
	 * 监听Back键按下事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event (repeat count 0) navigates; repeats and other keys go to the
		// superclass.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			moveToActivity(MycountDetailActivity.class, false);
			overridePendingTransition(R.anim.slide_left_in,
					R.anim.slide_right_out);
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	};
}
