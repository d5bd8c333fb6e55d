/*
 * Screen for composing a scheduled health reminder and posting it to a server. The date, time,
 * cycle and receiver fields take no typing. Touching them opens pickers, and the receiver picker
 * first fetches contacts on a worker thread through MessageRunnable. That result reaches
 * otherhandler on the UI thread, which fills data and contacts. Choosing a contact stores its
 * position in indexs and keeps that list in receivers. The send button checks the fields and
 * times, shows a progress dialog and starts AddHealthRunnable, which posts the form and reports
 * back through handler so the dialog is closed.
 */
package com.lanlalix.jzxx;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.lanlalix.jzxx.adapter.HealthInfoAddShowContactsAdapter;
import com.lanlalix.jzxx.util.DialogUtil;
import com.lanlalix.jzxx.util.HttpRequest;
import com.lanlalix.jzxx.util.JsonUtil;
import com.lanlalix.jzxx.util.StringUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class HealthInfoAddActivity extends SuperActivity implements
		View.OnClickListener, View.OnTouchListener {
	Button sendBtn;
	EditText healthContentEt, healthAcceptuserEt, healthDescEt,
			healthNotifytimeEt, healthStartdateEt, healthEnddateEt,
			healthCycleEt;

	/**
	 * Holds whichever progress dialog was shown last; both handlers dismiss this field, so a newer
	 * lookup or send replaces the dialog they will close.
	 */
	private Dialog progressDialog;
	private List<com.lanlalix.jzxx.entity.Message> data = new ArrayList<com.lanlalix.jzxx.entity.Message>();
	// the list the receiver at indexs was picked from: a later lookup replaces data, not this
	private List<com.lanlalix.jzxx.entity.Message> receivers;
	/**
	 * Display strings built from data in the same order, one name(mobile) entry per contact,
	 * rebuilt on each successful lookup.
	 */
	List<String> contacts = new ArrayList<String>();

	/**
	 * Seeds both date pickers with its date; set when the activity is created and reset to the
	 * current moment on each send attempt that passes the field checks.
	 */
	Calendar calendar = Calendar.getInstance();
	/**
	 * Parses the start date joined with the notify time; sdf1 below parses the plain date fields.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
	int index = 0;// 问候周期的选择器的位置
	int indexs = 0;// 发送对象的选择器的位置
	ListView listview;
	View view;
	/**
	 * Cycle labels; AddHealthRunnable sends the chosen label as its position here, 0 to 3.
	 */
	String[] datas = { "每天", "每周", "每月", "每年" };
	String[] datass = {};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.healthinfo_add_layout);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		initview();
	}

	private void initview() {
		Button btn = (Button) findViewById(R.id.back_btn);
		sendBtn = (Button) findViewById(R.id.send_btn);
		healthContentEt = (EditText) findViewById(R.id.health_content);
		healthAcceptuserEt = (EditText) findViewById(R.id.health_acceptuser);
		healthDescEt = (EditText) findViewById(R.id.health_desc);
		healthNotifytimeEt = (EditText) findViewById(R.id.health_notifytime);
		healthStartdateEt = (EditText) findViewById(R.id.health_startdate);
		healthEnddateEt = (EditText) findViewById(R.id.health_enddate);
		healthCycleEt = (EditText) findViewById(R.id.health_cycle);
		// TYPE_NULL keeps the soft keyboard from opening, so these fields are filled by the
		// pickers opened in onTouch.
		healthStartdateEt.setInputType(InputType.TYPE_NULL);
		healthNotifytimeEt.setInputType(InputType.TYPE_NULL);
		healthEnddateEt.setInputType(InputType.TYPE_NULL);
		healthAcceptuserEt.setInputType(InputType.TYPE_NULL);
		healthCycleEt.setInputType(InputType.TYPE_NULL);
		healthEnddateEt.setOnTouchListener(this);
		healthStartdateEt.setOnTouchListener(this);
		healthNotifytimeEt.setOnTouchListener(this);
		healthAcceptuserEt.setOnTouchListener(this);
		healthCycleEt.setOnTouchListener(this);
		sendBtn.setOnClickListener(this);
		btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.send_btn:
			// 验证输入的信息
			if (StringUtil.isEmpty(healthContentEt.getText().toString())
					|| StringUtil.isEmpty(healthAcceptuserEt.getText()
							.toString())
					|| StringUtil.isEmpty(healthNotifytimeEt.getText()
							.toString())
					|| StringUtil.isEmpty(healthStartdateEt.getText()
							.toString())
					|| StringUtil.isEmpty(healthEnddateEt.getText().toString())
					|| StringUtil
							.isEmpty(healthCycleEt.getText().toString())) {
				Toast.makeText(this, "有没有填写的信息哟！请检查!", Toast.LENGTH_SHORT).show();
				break;
			} else {
				if (!hasNetWork()) {
					Toast.makeText(this, "您还没有连接网络哦", Toast.LENGTH_SHORT).show();
					break;
				}
				
				// Now is rounded down to the whole minute, matching the picker's fixed 00 seconds,
				// so a reminder set for the current minute counts as already past.
				calendar = Calendar.getInstance();
				calendar.set(Calendar.SECOND, 0);
				calendar.set(Calendar.MILLISECOND, 0);
				long now = calendar.getTimeInMillis();

				String notitytimeStr = healthStartdateEt.getText().toString()
						+ " " + healthNotifytimeEt.getText().toString();
				long notitytime = 0;
				try {
					// The parse accepts the unpadded month, day and hour the pickers write, e.g. a
					// time of 9:05:00 after the start date.
					notitytime = sdf.parse(notitytimeStr).getTime();
					if (now >= notitytime) {
						Toast.makeText(this, "时间已经过时啦，请重新设置", Toast.LENGTH_SHORT).show();
						break;
					}

					// 判断开始时间不能大于结束时间
					Long startTime = sdf1.parse(healthStartdateEt.getText().toString()).getTime();
					Long endTime = sdf1.parse(healthEnddateEt.getText().toString()).getTime();
					// Both values are midnight of their day, so equal start and end dates pass;
					// only a later start is rejected.
					if (startTime > endTime) {
						Toast.makeText(this, "开始时间不能大于结束时间哟!", Toast.LENGTH_SHORT).show();
						break;
					}

				} catch (ParseException e) {
					e.printStackTrace();
				}

				progressDialog = DialogUtil.createProgressDialog(this,
						"正在提交数据，请稍后...");
				ImageView img = (ImageView) progressDialog
						.findViewById(R.id.progress_img);
				Animation animation = AnimationUtils.loadAnimation(this,
						R.anim.progress_anim);
				img.startAnimation(animation);
				progressDialog.show();
				// The post runs off the UI thread; its outcome comes back through handler, which
				// dismisses this dialog.
				new Thread(new AddHealthRunnable()).start();
				break;
			}

		default:
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.health_acceptuser:
			// Acting only on ACTION_UP opens one dialog per tap rather than one on press and
			// another on release.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				// 提示等待进度条
				progressDialog = DialogUtil.createProgressDialog(this,
						"正在查询联系人，请稍后...");
				ImageView img = (ImageView) progressDialog
						.findViewById(R.id.progress_img);
				Animation animation = AnimationUtils.loadAnimation(this,
						R.anim.progress_anim);
				img.startAnimation(animation);
				progressDialog.show();
				// Each tap queries contacts again; the answer arrives in otherhandler as code 2,
				// 3, 4 or 5.
				new Thread(new MessageRunnable(Setting.MESSAGEACTION,
						"myFriend")).start();
			}
			break;
		case R.id.health_notifytime:
			if (event.getAction() == MotionEvent.ACTION_UP) {
				TimePickerDialog dialog = new TimePickerDialog(this,
						new TimePickerDialog.OnTimeSetListener() {
							@Override
							public void onTimeSet(TimePicker view,
									int hourOfDay, int minute) {
								String s = "";
								// Pads minutes to two digits and fixes seconds at 00, so 9 h 5 min
								// becomes 9:05:00; the hour stays unpadded.
								if (minute < 10) {
									s = "0" + minute;
								} else {
									s = minute + "";
								}
								healthNotifytimeEt.setText(hourOfDay + ":" + s
										+ ":" + "00");
							}
						}, 12, 0, true);
				dialog.show();
			}
			break;
		case R.id.health_cycle:
			if (event.getAction() == MotionEvent.ACTION_UP) {
				new AlertDialog.Builder(this).setTitle("请选择问候周期")
						.setIcon(R.drawable.moreitems_setting_icon)
						.setSingleChoiceItems(datas, index, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								index = which;
								
								healthCycleEt.setText(datas[which]);
								dialog.dismiss();
							}
						}).setNegativeButton("取消", null).show();
			}
			break;
		case R.id.health_startdate:
			if (event.getAction() == MotionEvent.ACTION_UP) {
				new DatePickerDialog(this,new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year,int monthOfYear, int dayOfMonth) {
							// monthOfYear is zero-based, so picker month 2 is written as 3; month
							// and day are not zero-padded.
							healthStartdateEt.setText(year + "-"+ (monthOfYear + 1) + "-"+ dayOfMonth);
						}
				}, calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH)).show();
			}
			break;
		case R.id.health_enddate:
			if (event.getAction() == MotionEvent.ACTION_UP) {
				new DatePickerDialog(this,new DatePickerDialog.OnDateSetListener() {
					public void onDateSet(DatePicker view, int year,int monthOfYear, int dayOfMonth) {
						healthEnddateEt.setText(year + "-"+ (monthOfYear + 1) + "-" + dayOfMonth);
					}
				}, calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH)).show();
			}
			break;

		default:
			break;
		}
		// Returning false leaves the event to the EditText's own handling as well.
		return false;
	}

	/**
	 * Runs on a worker thread: reads the form fields and the chosen receiver, posts them, and
	 * signals handler with 1 on success or 2 on a false result or any exception.
	 */
	private class AddHealthRunnable implements Runnable {
		@Override
		public void run() {
			// send_user is the value of getLastPhoneNumber, the same value MessageRunnable sends
			// as send_mobile.
			NameValuePair pair = new BasicNameValuePair("send_user",
					getLastPhoneNumber());
			// indexs is the position chosen in the contacts dialog. contacts is built from data in
			// the same order, so the same position identifies the receiver here.
			// It is read from receivers, the data that dialog showed.
			NameValuePair pair1 = new BasicNameValuePair("accept_user", receivers
					.get(indexs).getMsgReceiveMobile());
			NameValuePair pair2 = new BasicNameValuePair("health_content",
					healthContentEt.getText().toString());
			NameValuePair pair3 = new BasicNameValuePair("health_desc",
					healthDescEt.getText().toString());
			NameValuePair pair4 = new BasicNameValuePair("health_time",
					healthNotifytimeEt.getText().toString());
			NameValuePair pair5 = new BasicNameValuePair("start_date",
					healthStartdateEt.getText().toString());
			NameValuePair pair6 = new BasicNameValuePair("end_date",
					healthEnddateEt.getText().toString());
		
			NameValuePair pair7 = new BasicNameValuePair("accept_name",
					receivers.get(indexs).getMsgReceiveName());
            NameValuePair pair8=  new BasicNameValuePair("send_name",
            		Setting.USER.getMember().getFullname());
			NameValuePair pair9 = null;

			// The cycle text is one of datas, set by the cycle dialog, and is sent as its position
			// there, so the third label becomes 2.
			if ("每天".equals(healthCycleEt.getText().toString())) {
				 pair9 = new BasicNameValuePair("health_cycle",
						0 + "");
			}

			if ("每周".equals(healthCycleEt.getText().toString())) {
				pair9 = new BasicNameValuePair("health_cycle",
						1 + "");
			}

			if ("每月".equals(healthCycleEt.getText().toString())) {
				pair9 = new BasicNameValuePair("health_cycle",
						2 + "");
			}

			if ("每年".equals(healthCycleEt.getText().toString())) {
				pair9 = new BasicNameValuePair("health_cycle",
						3 + "");
			}
			System.out.println("周期==>" + pair9);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(pair);
			params.add(pair1);
			params.add(pair2);
			params.add(pair3);
			params.add(pair4);
			params.add(pair5);
			params.add(pair6);
			params.add(pair9);
			params.add(pair7);
			params.add(pair8);
			try {
				String url = Setting.HEALTHINFOSAVEACTION;
				// The JSON reply is reduced to a success flag by JsonUtil.healthInfoaddFromJson,
				// which decides between messages 1 and 2.
				String resultJson = HttpRequest.sendPostRequest(url, params);
				boolean result = JsonUtil.healthInfoaddFromJson(resultJson);
				if (result) {
					handler.sendEmptyMessage(1);
				} else {
					handler.sendEmptyMessage(2);
				}
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(2);
			}

		}
	}

	/**
	 * Created during field initialization on the UI thread, so its messages run there and may
	 * touch the dialog and show toasts.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				progressDialog.dismiss();
				Toast.makeText(HealthInfoAddActivity.this, "发送成功!",
						Toast.LENGTH_SHORT).show();
			} else if (msg.what == 2) {
				progressDialog.dismiss();
				Toast.makeText(HealthInfoAddActivity.this, "发送失败，网络连接错误!",
						Toast.LENGTH_SHORT).show();
			}
		};
	};

	/**
	 * Worker that loads the contact list: url is the endpoint and action is sent with send_mobile
	 * as request parameters.
	 */
	class MessageRunnable implements Runnable {
		private String url;
		private String action;

		public MessageRunnable(String url, String action) {
			this.url = url;
			this.action = action;
		}

		@Override
		public void run() {
			Map<String, String> params = new HashMap<String, String>();
			params.put("send_mobile", getLastPhoneNumber());
			params.put("action", action);
			try {
				// Outcomes for otherhandler: a non-empty list is stored in data and posts 2, a
				// blank reply or empty list posts 3, a null parse result posts 5, and any
				// exception posts 4.
				String json = HttpRequest.sendGetRequest(url, params);
				if (!StringUtil.isEmpty(json)) {
					List<com.lanlalix.jzxx.entity.Message> list = JsonUtil.getMessageFromJson(json);
					if (list == null) {
						otherhandler.sendEmptyMessage(5);
					} else if (list.size() == 0) {
						otherhandler.sendEmptyMessage(3);
					} else {
						// data is replaced before 2 is posted, so the handler shows the new list;
						// receivers keeps the old one until the user picks again.
						data = list;
						otherhandler.sendEmptyMessage(2);
					}
				} else {
					otherhandler.sendEmptyMessage(3);
				}

			} catch (Exception e) {
				otherhandler.sendEmptyMessage(4);
				e.printStackTrace();
			}
		}
	}

	private Handler otherhandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				progressDialog.dismiss();
				new HealthInfoAddShowContactsAdapter(data,HealthInfoAddActivity.this);
				// Built in data's order so dialog row i names data.get(i); a receiver named A with
				// mobile 1 shows as A(1).
				contacts = new ArrayList<String>();
				for (com.lanlalix.jzxx.entity.Message msgs : data) {
					contacts.add(msgs.getMsgReceiveName() + "("+ msgs.getMsgReceiveMobile() + ")");
				}
				
				contacts.toArray();
				
				//添加选择器
				String[] array= contacts.toArray(new String[contacts.size()]);
				new AlertDialog.Builder(HealthInfoAddActivity.this)
				.setTitle("请选择发送对象")
				.setIcon(R.drawable.moreitems_setting_icon)
				.setSingleChoiceItems(array, indexs,new DialogInterface.OnClickListener() {
					@Override
							public void onClick(DialogInterface dialog,int which) {
							indexs = which;
							receivers = data;
							healthAcceptuserEt.setText(contacts.get(indexs));
							dialog.dismiss();
						}
				}).setNegativeButton("取消", null).show();
				break;
			case 3:
				progressDialog.dismiss();
				// With no contacts found, showAddFriendDialog is shown instead of a picker.
				showAddFriendDialog();
				break;
			case 4:
				progressDialog.dismiss();
				Toast.makeText(HealthInfoAddActivity.this,
						getString(R.string.internet_error), 1000).show();
				break;
			case 5:
				progressDialog.dismiss();
				Toast.makeText(HealthInfoAddActivity.this, "远程服务器错误！请重新尝试", 1000)
						.show();
				break;
			}

		}
	};

}
