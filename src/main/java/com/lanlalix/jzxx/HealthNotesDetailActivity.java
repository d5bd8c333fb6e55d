/*
 * Shows the details of one health reminder passed in the launching intent, as a received item
 * (flag 0) or a sent item (any other flag). For a received item not yet marked read, it first
 * calls a server update on a background thread behind a progress dialog. The handler then
 * dismisses the dialog and either fills the views or shows an error toast. Already-read and sent
 * items are filled straight away. showMsg writes to the views that initview looks up, so initview
 * has to run first.
 */
package com.lanlalix.jzxx;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlalix.jzxx.entity.HealthInfo;
import com.lanlalix.jzxx.util.DialogUtil;
import com.lanlalix.jzxx.util.HttpRequest;
import com.lanlalix.jzxx.util.JsonUtil;
import com.lanlalix.jzxx.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

public class HealthNotesDetailActivity extends SuperActivity implements
		View.OnClickListener {

	AlarmManager aManager;
	Button backBtn;
	Button sendHealthInfoBtn;
	// 云问健康详细信息
	TextView healthInfoContentTv;
	TextView healthInfoDescTv;
	TextView healthInfoCycleTv;
	TextView healthInfoNotifyTimeTv;
	TextView healthInfoSenderTv;
	TextView healthInfoStartDateTv;
	TextView healthInfoEndDateTv;
	TextView healthInfoSendTimeTv;
	TextView h_sendTv;
	TextView h_acceptTv;
	TextView heeal_titileTv;

	Dialog progressDialog;

	/**
	 * Defaults to 0 when the intent has no "flag" extra. It chooses between the received and sent
	 * wording and decides whether the read update can run.
	 */
	int flag;
	HealthInfo info;
	/**
	 * sdf formats the full send timestamp; sdf1 formats the date-only start and end fields.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * Runs on the main thread, so it may touch views. Message 1 means the update succeeded, 2
	 * means the server reply was false or empty, and 3 means the request threw. Only message 1
	 * fills in the details.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				progressDialog.dismiss();
				showMsg();
				break;
			case 2:
				progressDialog.dismiss();
				Toast.makeText(HealthNotesDetailActivity.this, "更新数据失败!!!",
						Toast.LENGTH_LONG).show();
				break;
			case 3:
				progressDialog.dismiss();
				Toast.makeText(HealthNotesDetailActivity.this, "系统异常，请重新尝试!!!",
						Toast.LENGTH_LONG).show();
				break;

			default:
				break;
			}
		};

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.healthinfo_detail_layout);

		Intent intent = getIntent();
		// Every path in onCreate dereferences info, so a launch without the "healthinfo" extra
		// ends in a NullPointerException.
		this.info = (HealthInfo) intent.getSerializableExtra("healthinfo");
		flag = intent.getIntExtra("flag", 0);

		// Must come before showMsg, which writes to the views found here.
		initview();
		if (flag == 0) {
			if (!info.getIsRead()) {
				// The dialog is created only on this branch, and only this branch starts the
				// runnable whose messages dismiss it.
				progressDialog = DialogUtil.createProgressDialog(this,
						"正在通信，请稍后...");
				new Thread(new UpdateHealthInfoRunnable()).start();
			} else {
				showMsg();
			}
		} else {
			showMsg();
		}

	}

	private void showMsg() {
		if (flag == 0) {
			heeal_titileTv.setText("接收云问候详细信息");
			h_sendTv.setVisibility(View.VISIBLE);
			h_acceptTv.setVisibility(View.GONE);
			// For example, send name "A" and send user "B" display as "A(B)". The sent branch
			// builds the same shape from the accept fields.
			healthInfoSenderTv.setText(info.getSend_name() + "("
					+ info.getSendUser() + ")");
		} else {
			heeal_titileTv.setText("发送云问候详细信息");
			h_sendTv.setVisibility(View.GONE);
			h_acceptTv.setVisibility(View.VISIBLE);
			healthInfoSenderTv.setText(info.getAccept_name() + "("
					+ info.getAcceptUser() + ")");
		}
		healthInfoContentTv.setText(info.getHealthContent());
		healthInfoSendTimeTv.setText(sdf.format(info.getSendTime()));
		healthInfoDescTv.setText(info.getHealthDescription());
		healthInfoNotifyTimeTv.setText(info.getHealthTime());
		healthInfoStartDateTv.setText(sdf1.format(info.getStartDate()));
		healthInfoEndDateTv.setText(sdf1.format(info.getEndDate()));
		// Cycle codes 0 to 3 map to daily, weekly, monthly and yearly. Any other value leaves the
		// cycle text as it was.
		switch (info.getHealth_cycle()) {
		case 0:
			healthInfoCycleTv.setText("每天");
			break;
		case 1:
			healthInfoCycleTv.setText("每周");
			break;
		case 2:
			healthInfoCycleTv.setText("每月");
			break;
		case 3:
			healthInfoCycleTv.setText("每年");
			break;
		}
	}

	private void initview() {
		backBtn = (Button) findViewById(R.id.back_btn);
		sendHealthInfoBtn = (Button) findViewById(R.id.sendhealthInfo);
		healthInfoContentTv = (TextView) findViewById(R.id.detail_content);
		healthInfoSenderTv = (TextView) findViewById(R.id.detail_sender);
		healthInfoSendTimeTv = (TextView) findViewById(R.id.detail_sendTime);
		healthInfoDescTv = (TextView) findViewById(R.id.detail_desc);
		healthInfoNotifyTimeTv = (TextView) findViewById(R.id.detail_notifytime);
		healthInfoStartDateTv = (TextView) findViewById(R.id.detail_startdate);
		healthInfoEndDateTv = (TextView) findViewById(R.id.detail_enddate);
		h_sendTv = (TextView) findViewById(R.id.h_send);
		h_acceptTv = (TextView) findViewById(R.id.h_accept);
		heeal_titileTv = (TextView) findViewById(R.id.health_detail_title);
		healthInfoCycleTv = (TextView) findViewById(R.id.health_cycle);
		backBtn.setOnClickListener(this);
		sendHealthInfoBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			this.finish();
			break;
		case R.id.sendhealthInfo:
			moveToActivity(HealthInfoAddActivity.class, true);
			break;

		default:
			break;
		}
	}

	/**
	 * Sends the item's id to the update action as a GET request and reports the outcome to the
	 * handler as message 1, 2 or 3.
	 */
	private class UpdateHealthInfoRunnable implements Runnable {

		@Override
		public void run() {
			Map<String, String> params = new HashMap<String, String>();
			// Appending "" turns the id into the String value that the parameter map requires.
			params.put("healthInfoId", info.getHealthId() + "");
			System.out.println("healthInfoID==>" + info.getHealthId());
			try {
				String json = HttpRequest.sendGetRequest(
						Setting.HealthInfoUpdateAction, params);
				// An empty reply is handled the same way as a false result, with message 2.
				if (!StringUtil.isEmpty(json)) {
					boolean result = JsonUtil.resultFromJson(json);
					if (result) {

						handler.sendEmptyMessage(1);

					} else {
						handler.sendEmptyMessage(2);
					}
				} else {
					handler.sendEmptyMessage(2);
				}
			} catch (Exception e) {
				handler.sendEmptyMessage(3);
				e.printStackTrace();
			}
		}

	}

}
