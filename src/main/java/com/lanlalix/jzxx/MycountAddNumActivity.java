/*
 * Lets the user add a phone number to the account. The user types a number and picks a label from
 * the spinner. The confirm button shows an animated progress dialog and starts runable on a new
 * thread. runable posts the number, the label and the value of getLastPhoneNumber, and puts the
 * server's text in the shared info field. On success it also appends a MemberPhone to Setting.USER
 * and caches that record under user. The worker thread never touches the dialog; it sends a code
 * to handler, which runs on the main thread, dismisses the dialog, shows info and, on success,
 * returns to MycountDetailActivity.
 */
package com.lanlalix.jzxx;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlalix.jzxx.entity.MemberPhone;
import com.lanlalix.jzxx.entity.UserRecord;
import com.lanlalix.jzxx.util.ACache;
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

public class MycountAddNumActivity extends SuperActivity implements
		View.OnClickListener {

	private Button srueBtn;
	private Button backbtn;
	private TextView view;
	private TextView title;
	private Button canceBtn;
	private EditText newNumEdit;
	private TextView numType;
	private ArrayAdapter<String> adapter;
	private Dialog progressDialog;
	private TextView numText;
	// 下拉菜单
	private Spinner spinner;
	/**
	 * Labels offered in the spinner. The selected label is sent as title and also saved on the new
	 * MemberPhone, so editing this text changes what both the server and the cache receive.
	 */
	private static final String[] items = { "私人手机", "工作手机", "家庭电话", "办公电话",
			"其他" };

	private String name = "";
	/**
	 * Text for the next toast. The save thread writes it before each sendEmptyMessage, and handler
	 * reads it on the main thread, so it must be set before the code is sent.
	 */
	private String info = "";
	/**
	 * Replaced by the user record's phone list once a response with a status arrives.
	 */
	List<MemberPhone> listphone = new ArrayList<MemberPhone>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_account_add_new_number);

		title = (TextView) findViewById(R.id.title);
		title.setText("添加电话号码");

		init();
	}

	private void init() {
		backbtn = (Button) findViewById(R.id.back_btn);
		backbtn.setOnClickListener(this);

		srueBtn = (Button) findViewById(R.id.add_new_number_sure);
		canceBtn = (Button) findViewById(R.id.add_new_number_cancel);

		srueBtn.setOnClickListener(this);
		canceBtn.setOnClickListener(this);

		Intent intent = getIntent();
		String phone = intent.getStringExtra("phone");
		newNumEdit = (EditText) findViewById(R.id.new_number_edit);
		// Prefills the field only from a non-empty phone extra. A missing extra gives null, which
		// the second test rejects, so the field stays empty.
		if (!"".equals(phone) && phone != null) {
			newNumEdit.setText(phone);
		}
		
		numType = (TextView) findViewById(R.id.new_number_type_edit);
		numType.setOnClickListener(this);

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

	/**
	 * Both callbacks do nothing; the chosen label is read through spinner.getSelectedItem() at
	 * save time.
	 */
	class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {

		public void onItemSelected(AdapterView<?> parent, View view, int arg2,
				long arg3) {
		}

		public void onNothingSelected(AdapterView<?> arg0) {

		}
	}

	/**
	 * Back and cancel both return to MycountDetailActivity with the same slide animation and
	 * finish this screen; only the confirm button contacts the server.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			this.moveToActivity(MycountDetailActivity.class, false);
			this.overridePendingTransition(R.anim.slide_left_in,
					R.anim.slide_right_out);
			finish();
			break;
		case R.id.new_number_type_edit:
			LayoutInflater inflater = LayoutInflater
					.from(getApplicationContext());
			View convertView = inflater.inflate(R.layout.number_type_spinner,
					null);
			break;
		case R.id.add_new_number_sure:

			// Kept in a field because handler dismisses it later, whichever result code the save
			// thread sends.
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

			// The request runs off the main thread because the network call blocks; results come
			// back only through handler.
			Thread thread = new Thread(runable);
			thread.start();
			break;

		case R.id.add_new_number_cancel:
			this.moveToActivity(MycountDetailActivity.class, false);
			this.overridePendingTransition(R.anim.slide_left_in,
					R.anim.slide_right_out);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Created as a field while the activity is built on the main thread, so handleMessage runs
	 * there and may touch views. Codes: 1 saved, 2 server returned status 0, 3 empty response, no
	 * network or an exception, 4 empty number.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				progressDialog.dismiss();
				Toast.makeText(MycountAddNumActivity.this, info, 2000).show();
				// 成功跳转到指定页
				moveToActivity(MycountDetailActivity.class, true);
				overridePendingTransition(R.anim.slide_left_in,
						R.anim.slide_right_out);
				finish();
				break;

			case 2:
				progressDialog.dismiss();
				Toast.makeText(MycountAddNumActivity.this, info, 2000).show();
				break;
			case 3:
				progressDialog.dismiss();
				Toast.makeText(MycountAddNumActivity.this, info, 2000).show();
				break;

			case 4:
				progressDialog.dismiss();

				Toast.makeText(MycountAddNumActivity.this, info, 3000).show();

				break;
			default:
				break;
			}
		};
	};

	// 提交数据线程
	private Runnable runable = new Runnable() {
		public void run() {
			// All three parameters are built before the empty-number check, so the widgets are
			// read on this worker thread even when nothing is sent.
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("mobile", getLastPhoneNumber()));
			params.add(new BasicNameValuePair("title", spinner
					.getSelectedItem().toString()));
			params.add(new BasicNameValuePair("phone_number", newNumEdit
					.getText().toString() + ""));

			// With no connection, the no-network text goes out as code 3 and no request is made.
			if (hasNetWork()) {
				try {
					//判断电话号码是否为空
					if (!"".equals(newNumEdit.getText().toString())) {
						String result = HttpRequest.sendPostRequest(
								"https://m.service.example/jzxx2/index.php?c=User&a=addPhone",
								params);

						// An empty or null response skips parsing and sends the system-error text
						// as code 3.
						if (!"".equals(result) && result != null) {
							JSONObject jsonObject = new JSONObject(result);
							// getInt and getString throw JSONException when status or info is
							// missing, which the catch below turns into code 3.
							Integer status = jsonObject.getInt("status");
							info = jsonObject.getString("info");

							UserRecord userRecord = Setting.USER;
							listphone = userRecord.getListphone();
							MemberPhone memberPhone = new MemberPhone();
							//添加成功
							if (status == 1) {
								memberPhone.setNumber(newNumEdit.getText()
										.toString()
										+ "");
								memberPhone.setPhoneId(jsonObject.getInt("inserted_id"));
								memberPhone.setTitle(spinner
										.getSelectedItem().toString());
								listphone.add(memberPhone);
								userRecord.setListphone(listphone);
								ACache mCache = ACache
										.get(MycountAddNumActivity.this);
								mCache.put("user", userRecord);

								handler.sendEmptyMessage(1);
							} else if (status == 0) {
								handler.sendEmptyMessage(2);
							}

						} else {
							info = "系统异常";
							handler.sendEmptyMessage(3);
						}
					}else{
						info = "你没有输入电话号码哦！";
						handler.sendEmptyMessage(4);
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

	/**
	 * Asks for confirmation before cancelLogin. The no button only closes the dialog, and
	 * setCancelable(false) means one of the two buttons must be pressed.
	 */
	public void showCancelDialog() {
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("确定要注销登录吗？");
		builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				cancelLogin();
			}
		});
		builder.setCancelable(false);// 点击AlertDialog以外的时候不会取消对话框
		builder.create().show();
	}

	@Override
	public void showDialog(String cueMessage, Activity activity, boolean isFinsh) {
		// Copied to a final local because the anonymous listener below can capture only final
		// locals.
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
									MycountAddNumActivity.this.moveToActivity(MycountDetailActivity.class, false);
									MycountAddNumActivity.this.overridePendingTransition(R.anim.slide_left_in,
											R.anim.slide_right_out);
									finish();
								}
							}
						});

		builder.create().show();
	}

	/**
	 * 监听Back键按下事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event (repeat count 0) navigates; held-key repeats and other keys go
		// to the superclass.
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
