/*
 * Edits one medical record: it loads the record, lets the user change the fields and posts them
 * back to the server. onCreate reads bingli_id from the Intent and calls fresh, which fills the
 * form through the same load-then-setData path as the detail screen. The add button calls update,
 * which shows the progress dialog and starts updateRunnable on a worker thread. That thread posts
 * to BINGLIUPDATE and reports through handler. On success, handler sets the static isUpdated flags
 * of DianZiBingLiActivity and DianZiBingLiDetailActivity so those screens reload when resumed; the
 * time field opens a date picker instead of the keyboard.
 */
package com.lanlalix.jzxx;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlalix.jzxx.entity.DianZiBingLi;
import com.lanlalix.jzxx.util.DialogUtil;
import com.lanlalix.jzxx.util.HttpRequest;
import com.lanlalix.jzxx.util.JsonUtil;
import com.lanlalix.jzxx.util.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DianZiBingLiUpdateActivity extends SuperActivity implements
		View.OnClickListener, View.OnTouchListener {
	private Button nvaBackBtn;
	private Button addBtn;

	private Dialog progressDialog;

	private TextView nameEdit;
	private TextView ageEdit;
	private TextView mobileEdit;
	private TextView hospitalEdit;
	private TextView timeEdit;
	private TextView departmentsEdit;
	private TextView doctorEdit;
	private TextView descriptionEdit;
	private TextView userIdTextView;

	private String bingli_id;

	/**
	 * Holds the record from the last load and is used only to fill the form; the update sends the
	 * TextView contents, not this object.
	 */
	private DianZiBingLi bl;

	/**
	 * Created with the activity, so the date picker always opens at the date the screen was
	 * opened, not at the field's current value or the last date picked.
	 */
	Calendar calendar = Calendar.getInstance();

	/**
	 * Codes 2 to 4 come from freshRunnable and codes 3 to 6 from updateRunnable, with code 3
	 * meaning an empty response from either. Every case dismisses progressDialog first, so the
	 * dialog must be shown before either thread starts.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				progressDialog.dismiss();
				break;
			case 2:// 加载成功
				progressDialog.dismiss();
				setData();
				break;
			case 3:// JSON解析失败
				progressDialog.dismiss();
				Toast.makeText(DianZiBingLiUpdateActivity.this, "通信失败",
						1000).show();
				break;
			case 4:// 网络错误
				progressDialog.dismiss();
				Toast.makeText(DianZiBingLiUpdateActivity.this,
						getString(R.string.internet_error),
						1000).show();
				break;
			// The flags set here are read by the other screens' onResume. This screen stays open
			// after success because finish is not called.
			case 5:// 更新成功
				progressDialog.dismiss();
				DianZiBingLiActivity.isUpdated = true;
				DianZiBingLiDetailActivity.isUpdated = true;
				Toast.makeText(DianZiBingLiUpdateActivity.this, "更新成功！",
						2000).show();
				break;
			case 6:// 更新失败
				progressDialog.dismiss();
				Toast.makeText(DianZiBingLiUpdateActivity.this, "更新失败！",
						2000).show();
				break;
			default:
				break;

			}
		}
	};

	/**
	 * Same load as the detail screen: it sends 2 when a record parses, 3 when the body is empty or
	 * parses to null, and 4 when anything throws.
	 */
	private Runnable freshRunnable = new Runnable() {

		public void run() {
			Map<String, String> params = new HashMap<String, String>();
			params.put("bingli_id", bingli_id);
			try {
				String json = HttpRequest.sendGetRequest(Setting.BINGLIVIEW,
						params);
				if (!StringUtil.isEmpty(json)) {
					bl = JsonUtil.DianZiBingLiDetailFromJson(json);
					if (bl != null) {
						handler.sendEmptyMessage(2);
					} else {
						handler.sendEmptyMessage(3);
					}
				} else {
					handler.sendEmptyMessage(3);
				}
			} catch (Exception e) {
				handler.sendEmptyMessage(4);
				e.printStackTrace();
			}
		}
	};

	public void fresh() {
		ImageView img = (ImageView) progressDialog
				.findViewById(R.id.progress_img);
		Animation animation = AnimationUtils.loadAnimation(this,
				R.anim.progress_anim);
		img.startAnimation(animation);
		progressDialog.show();
		Thread freshThread = new Thread(freshRunnable);
		freshThread.start();
	}

	/**
	 * Builds nine form pairs from the current TextView text, with bingli_id added last. These keys
	 * are the field names the BINGLIUPDATE request carries.
	 */
	private Runnable updateRunnable = new Runnable() {
		public void run() {
			BasicNameValuePair bingli_id_param = new BasicNameValuePair(
					"bingli_id", bingli_id);
			BasicNameValuePair nameParam = new BasicNameValuePair(
					"bingli_name", nameEdit.getText().toString());
			BasicNameValuePair ageParam = new BasicNameValuePair("bingli_age",
					ageEdit.getText().toString());
			BasicNameValuePair mobileParam = new BasicNameValuePair(
					"bingli_mobile", mobileEdit.getText().toString());
			BasicNameValuePair hospitalParam = new BasicNameValuePair(
					"bingli_hospital", hospitalEdit.getText().toString());
			BasicNameValuePair timeParam = new BasicNameValuePair(
					"bingli_time", timeEdit.getText().toString());
			BasicNameValuePair departmentsParam = new BasicNameValuePair(
					"bingli_departments", departmentsEdit.getText().toString());
			BasicNameValuePair doctorParam = new BasicNameValuePair(
					"bingli_doctor", doctorEdit.getText().toString());
			BasicNameValuePair descriptionParam = new BasicNameValuePair(
					"bingli_description", descriptionEdit.getText().toString());
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(nameParam);
			params.add(ageParam);
			params.add(mobileParam);
			params.add(hospitalParam);
			params.add(timeParam);
			params.add(departmentsParam);
			params.add(doctorParam);
			params.add(descriptionParam);
			params.add(bingli_id_param);
			try {
				String json = HttpRequest.sendPostRequest(Setting.BINGLIUPDATE,
						params);
				if (!StringUtil.isEmpty(json)) {
					// resultFromJson turns the reply into yes or no, with true leading to code 5
					// and false to code 6. This local isUpdated only shares its name with the
					// static flags and does not set them.
					boolean isUpdated = JsonUtil.resultFromJson(json);
					if (isUpdated) {
						// 更新成功

						handler.sendEmptyMessage(5);
					} else {
						// 更新失败
						handler.sendEmptyMessage(6);
					}
				} else {
					// JSON解析失败
					handler.sendEmptyMessage(3);
				}
			} catch (Exception e) {
				// 网络错误
				handler.sendEmptyMessage(4);
				e.printStackTrace();

			}
		}
	};

	/**
	 * Called from the add button. Like fresh, it shows the dialog before the thread starts so the
	 * result message always has a dialog to dismiss. If it is pressed before the load finishes,
	 * the form's current text is what gets sent.
	 */
	public void update() {
		ImageView img = (ImageView) progressDialog
				.findViewById(R.id.progress_img);
		Animation animation = AnimationUtils.loadAnimation(this,
				R.anim.progress_anim);
		img.startAnimation(animation);
		progressDialog.show();
		Thread updateThread = new Thread(updateRunnable);
		updateThread.start();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dianzibingli_update_layout);
		initView();

		bingli_id = getIntent().getStringExtra("bingli_id");
		progressDialog = DialogUtil.createProgressDialog(this, "正在通信，请稍后...");

		nvaBackBtn = (Button) findViewById(R.id.second_nav_back);
		addBtn = (Button) findViewById(R.id.add_btn);
		nvaBackBtn.setOnClickListener(this);
		addBtn.setOnClickListener(this);

		// With no input type the soft keyboard does not open for the time field, so dates come
		// only from the picker opened in onTouch.
		timeEdit.setInputType(InputType.TYPE_NULL);
		timeEdit.setOnTouchListener(this);

		fresh();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.second_nav_back:
			finish();
			break;

		// 更新
		case R.id.add_btn:
			update();
			break;

		default:
			break;
		}
	}

	public void initView() {
		nameEdit = (TextView) findViewById(R.id.name_edit);
		ageEdit = (TextView) findViewById(R.id.age_edit);
		mobileEdit = (TextView) findViewById(R.id.mobile_edit);
		hospitalEdit = (TextView) findViewById(R.id.hospital_edit);
		timeEdit = (TextView) findViewById(R.id.time_edit);
		departmentsEdit = (TextView) findViewById(R.id.departments_edit);
		doctorEdit = (TextView) findViewById(R.id.doctor_edit);
		descriptionEdit = (TextView) findViewById(R.id.description_edit);
		userIdTextView = (TextView) findViewById(R.id.user_id_textview);
	}

	private void setData() {
		nameEdit.setText(bl.getName());
		ageEdit.setText(bl.getAge());
		mobileEdit.setText(bl.getMobile());
		hospitalEdit.setText(bl.getHospital());
		timeEdit.setText(bl.getTime());
		departmentsEdit.setText(bl.getDepartments());
		doctorEdit.setText(bl.getDoctor());
		descriptionEdit.setText(bl.getDescription());
		userIdTextView.setText(bl.getUserId());
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.time_edit:
			// Reacting only to ACTION_UP opens one dialog per tap rather than one for each event
			// of the gesture.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				DatePickerDialog datePicker = new DatePickerDialog(
						DianZiBingLiUpdateActivity.this,
						new DatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
								// DatePicker months count from 0, hence the +1. For example, month
								// index 2 and day 5 give the year followed by "-3-5", with no zero
								// padding.
								timeEdit.setText(year + "-" + (monthOfYear + 1)
										+ "-" + dayOfMonth);
							}
						}, calendar.get(Calendar.YEAR), calendar
								.get(Calendar.MONTH), calendar
								.get(Calendar.DAY_OF_MONTH));

				datePicker.show();
			}
			break;
		default:
			break;
		}
		// Returning false leaves the touch unconsumed, so the view still handles it in its normal
		// way.
		return false;
	}
}
