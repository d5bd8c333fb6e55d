/*
 * Shows one electronic medical record (bingli) read-only and controls access to its edit screen.
 * onCreate takes bingli_id from the launching Intent and calls fresh, which shows the progress
 * dialog and starts a worker thread running freshRunnable. That thread fetches and parses the
 * record into bl and posts a code to handler. On the main thread, handler dismisses the dialog
 * and, for code 2, copies bl into the TextViews through setData. The static isUpdated flag is
 * shared with DianZiBingLiUpdateActivity, which sets it after a successful save so that onResume
 * reloads the record.
 */
package com.lanlalix.jzxx;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlalix.jzxx.entity.DianZiBingLi;
import com.lanlalix.jzxx.util.DialogUtil;
import com.lanlalix.jzxx.util.HttpRequest;
import com.lanlalix.jzxx.util.JsonUtil;
import com.lanlalix.jzxx.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class DianZiBingLiDetailActivity extends SuperActivity implements View.OnClickListener {
	private Button nvaBackBtn;
	private Button navUpdateBtn;
	private Button bottomUpdateBtn;

	private String bingli_id;

	private Dialog progressDialog;

	/**
	 * Static so the update screen can set it without a reference to this instance; onResume reads
	 * it and then clears it.
	 */
	public static boolean isUpdated = false;

	private TextView nameEdit;
	private TextView ageEdit;
	private TextView mobileEdit;
	private TextView hospitalEdit;
	private TextView timeEdit;
	private TextView departmentsEdit;
	private TextView doctorEdit;
	private TextView descriptionEdit;
	private TextView userIdTextView;

	/**
	 * Written by the worker thread in freshRunnable and read by setData on the main thread only
	 * after message 2 arrives, so bl is non-null whenever setData runs.
	 */
	private DianZiBingLi bl;

	/**
	 * Runs on the main thread, so after a load it is the only place that touches the views and the
	 * dialog. Every case dismisses progressDialog, and case 3 does so without a message to the
	 * user.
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
				break;
			case 4:// 网络错误
				progressDialog.dismiss();
				Toast.makeText(DianZiBingLiDetailActivity.this,
						getString(R.string.internet_error), 1000).show();
				break;
			case 5:// 删除失败
				progressDialog.dismiss();
				Toast.makeText(DianZiBingLiDetailActivity.this, "删除失败", 1000)
						.show();
				break;
			case 6:// 通信失败
				progressDialog.dismiss();
				Toast.makeText(DianZiBingLiDetailActivity.this, "通信失败", 1000)
						.show();
				break;
			default:
				break;

			}
		}
	};

	private Runnable freshRunnable = new Runnable() {

		public void run() {
			Map<String, String> params = new HashMap<String, String>();
			params.put("bingli_id", bingli_id);
			try {
				String json = HttpRequest.sendGetRequest(Setting.BINGLIVIEW,
						params);
				// The thread sends 2 when the response parses to a record, 3 when the response is
				// empty or parses to null, and 4 when the request or the parsing throws.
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

	/**
	 * The dialog is shown before the thread starts, so every message the thread posts finds a
	 * showing dialog to dismiss.
	 */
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

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dianzibingli_detail_layout);
		initView();

		// Must be set before fresh runs, since freshRunnable sends it as the only GET parameter.
		bingli_id = getIntent().getStringExtra("bingli_id");
		Log.i("电子病历bingli_id==>", bingli_id);
		progressDialog = DialogUtil.createProgressDialog(this, "正在通信，请稍后...");

		nvaBackBtn = (Button) findViewById(R.id.second_nav_back);
		navUpdateBtn = (Button) findViewById(R.id.nav_update_btn);
		bottomUpdateBtn = (Button) findViewById(R.id.update_btn);
		nvaBackBtn.setOnClickListener(this);
		navUpdateBtn.setOnClickListener(this);
		bottomUpdateBtn.setOnClickListener(this);
		fresh();
	}

	@Override
	protected void onResume() {
		// 更新后刷新
		if (isUpdated) {
			// On first creation onCreate has already started a load and the flag is normally
			// false, so no second load starts here. The flag is cleared either way, so one save
			// causes one reload.
			fresh();
		}
		isUpdated = false;
		super.onResume();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.second_nav_back:
			finish();
			break;
		case R.id.nav_update_btn:
			moveToUpdate();
			break;
		case R.id.update_btn:
			moveToUpdate();
			break;
		default:
			break;
		}
	}

	/**
	 * Editing is allowed only when the mobile shown on screen is non-empty, equals
	 * getLastPhoneNumber from SuperActivity, and a bingli_id exists. Before a load finishes the
	 * field holds the layout's own text, so the check normally fails.
	 */
	public void moveToUpdate() {
		String mobile = mobileEdit.getText().toString() + "";
		if ( !"".equals(mobile) && mobile.equals(getLastPhoneNumber()) && bingli_id != null) {
			// 验证成功，可以开始更新操作
			Intent intent = new Intent();
			intent.setClass(this, DianZiBingLiUpdateActivity.class);
			intent.putExtra("bingli_id", bingli_id);
			startActivity(intent);
		} else {
			Toast.makeText(this, "不是自己的病历，不能编辑！", Toast.LENGTH_LONG).show();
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

	/**
	 * Each TextView found in initView gets the matching getter of bl.
	 */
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
}
