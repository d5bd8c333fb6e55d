/*
 * Shows the health index and measurements for the number from getLastPhoneNumber. The data is
 * fetched on a background thread and rendered by the handler through setData. The last fetched
 * record is kept in the public static healthIndex field, and flag records whether one was found;
 * being static, both outlive any single activity instance and are readable from other classes.
 * onCreate shows a progress dialog and starts a load, and onResume starts another load each time
 * the screen resumes. The header and bottom-bar buttons move to other screens.
 */
package com.lanlalix.jzxx;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlalix.jzxx.entity.HealthIndex;
import com.lanlalix.jzxx.util.DialogUtil;
import com.lanlalix.jzxx.util.HttpRequest;
import com.lanlalix.jzxx.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 功能：这是显示健康指数的类
 */
public class HealthIndexActivity extends SuperActivity implements View.OnClickListener {
	/**
	 * Set true by the success handler, false when the server has no index.
	 */
	public static boolean flag = false;
	/**
	 * 显示底部栏的首页按钮
	 */
	private Button bottomBarIndexBtn;
	/**
	 * 显示底部栏的位置按钮
	 */
	private Button bottomBarLocationBtn;
	/**
	 * 显示底部栏的找人按钮
	 */
	private Button bottomBarFindPerson;
	/**
	 * 显示底部栏的设置按钮
	 */
	private Button bottomBarSetting;
	/**
	 * 添加数据的按钮
	 */
	private Button addBtn;
	/**
	 * 后退按钮
	 */
	private Button backBtn;
	/**
	 * 显示健康指数的文本
	 */
	private TextView healthIndexNumber;
	/**
	 * 显示已经超越全国多少人的文本
	 */
	private TextView healthIndexPercentNumber;
	/**
	 * 实例化的健康指标类
	 */
	public static HealthIndex healthIndex;
	/**
	 * 显示年龄
	 */
	private TextView healthIndexAge;
	/**
	 * 显示身高
	 */
	private TextView healthIndexHeight;
	/**
	 * 显示体重
	 */
	private TextView healthIndexWeight;
	/**
	 * 显示低压
	 */
	private TextView healthIndexLowBlood;
	/**
	 * 显示高压
	 */
	private TextView healthIndexHighBlood;
	/**
	 * 显示脉搏
	 */
	private TextView healthIndexMaibo;

	/**
	 * 进度条对话框
	 */
	private Dialog progressDialog;

	/**
	 * Receives codes from loadDataRunnable: 1 after a record was parsed and stored, 2 when none
	 * was parsed (obj holds the server message), and 3 on any exception. Each case dismisses the
	 * progress dialog, including for loads started from onResume that never showed it.
	 */
	private Handler loadDataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: // 健康指数加载成功

				progressDialog.dismiss();
				// setData dereferences healthIndex, so it runs only when a record is present.
				if (healthIndex != null) {
					flag = true;
					setData();
				}
				break;

			case 2: // 没有获取到健康指数
				progressDialog.dismiss();
				// Clearing the record skips setData, so the labels keep whatever they last showed
				// while other readers of the static field see no record.
				healthIndex = null;
				flag = false;
				Toast.makeText(HealthIndexActivity.this, (String) msg.obj, 2000)
						.show();
				break;
			case 3: // 网络出现错误

				progressDialog.dismiss();
				Toast.makeText(HealthIndexActivity.this,
						getString(R.string.internet_error), 2000).show();
				break;
			}
		}
	};

	private Runnable loadDataRunnable = new Runnable() {
		@Override
		public void run() {
			// Sends the user's number with the action viewHealthIndex to the HEALTHINDEX_ACTION
			// address.
			NameValuePair indexMobile = new BasicNameValuePair("index_mobile",
					getLastPhoneNumber());
			NameValuePair serviceType = new BasicNameValuePair("action",
					"viewHealthIndex");
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(indexMobile);
			params.add(serviceType);

			try {

				String resultJson = HttpRequest.sendPostRequest(
						Setting.HEALTHINDEX_ACTION, params);

				System.out.println("Health Index==>" + resultJson);
				String massage = JsonUtil.massageFromJson(resultJson);
				// A null result from healthIndexJson counts as having no index, not as an error;
				// only exceptions lead to code 3.
				HealthIndex hndex = JsonUtil.healthIndexJson(resultJson);

				if (hndex != null) {
					// Replaced on a successful parse and cleared when there is none (case 2); a
					// failed request keeps the previous static value.
					healthIndex = hndex;

					Message msg = new Message();
					msg.what = 1;
					msg.obj = massage;

					loadDataHandler.sendMessage(msg);
				}
				else {
					Message msg = new Message();
					msg.what = 2;
					msg.obj = massage;
					loadDataHandler.sendMessage(msg);
				}

			}
			catch (Exception e) {
				e.printStackTrace();
				loadDataHandler.sendEmptyMessage(3);
			}
		}
	};

	/**
	 * 功能:设置TextView显示的内容
	 */
	public void setData() {
		// Builds each label with its unit. For example, a percent of 85 shows "超越全国 85%的用户"
		// followed by the encouragement line. The "" + prefix turns the recorder value into text.
		healthIndexNumber.setText("" + healthIndex.getIndexRecorder());
		healthIndexPercentNumber.setText("超越全国 " + healthIndex.getIndexPercent()
				+ "%的用户\n健康在于坚持，继续加油哦!");
		healthIndexAge.setText(healthIndex.getIndexAge() + "周岁");
		healthIndexHeight.setText("身高：" + healthIndex.getIndexHeight()
				+ "cm");
		healthIndexWeight.setText("体重：" + healthIndex.getIndexWeight()
				+ "kg");
		healthIndexLowBlood.setText("低压：" + healthIndex.getIndexXueyaLower()
				+ "kPa");
		healthIndexHighBlood.setText("高压：" + healthIndex.getIndexXueyaHigh()
				+ "kPa");
		healthIndexMaibo.setText(healthIndex.getIndexMaibo() + "次/分钟");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.health_index_view_layout);
		initView();
		initBottomBar();
		// 设置进度条对话框
		progressDialog = DialogUtil.createProgressDialog(this, "加载数据，请稍后...");

		// Starts the spinning animation on the dialog's image before the dialog is shown; the
		// first load begins right after.
		ImageView img = (ImageView) progressDialog
				.findViewById(R.id.progress_img);
		Animation animation = AnimationUtils.loadAnimation(this,
				R.anim.progress_anim);
		img.startAnimation(animation);
		progressDialog.show();
		new Thread(loadDataRunnable).start();
	}

	/**
	 * 功能:当重新回到窗口的时候，重新加载数据
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// This load shows no progress dialog. On first launch it follows the one started in
		// onCreate, and later it refetches when the screen resumes, such as after returning from
		// HealthIndexAddActivity.
		new Thread(loadDataRunnable).start();
	}

	/**
	 * 功能:初始化底部栏的按钮
	 */
	public void initBottomBar() {
		// All four bottom-bar buttons share onClick, which routes each to its screen.
		bottomBarIndexBtn = (Button) findViewById(R.id.bottom_bar_index);
		bottomBarLocationBtn = (Button) findViewById(R.id.bottom_bar_location);
		bottomBarFindPerson = (Button) findViewById(R.id.bottom_bar_findperson);
		bottomBarSetting = (Button) findViewById(R.id.bottom_bar_setting);

		bottomBarIndexBtn.setOnClickListener(this);
		bottomBarLocationBtn.setOnClickListener(this);
		bottomBarFindPerson.setOnClickListener(this);
		bottomBarSetting.setOnClickListener(this);
	}

	/**
	 * 功能：初始化所有组件 参数:无 返回值:无
	 */
	public void initView() {

		backBtn = (Button) findViewById(R.id.back_btn);
		addBtn = (Button) findViewById(R.id.health_index_add_btn);
		healthIndexNumber = (TextView) findViewById(R.id.health_index_number);
		healthIndexPercentNumber = (TextView) findViewById(R.id.health_index_percent_number);
		healthIndexPercentNumber = (TextView) findViewById(R.id.health_index_percent_number);

		healthIndexAge = (TextView) findViewById(R.id.age_value_textview);
		healthIndexHeight = (TextView) findViewById(R.id.height_textview);
		healthIndexWeight = (TextView) findViewById(R.id.weight_textview);
		healthIndexLowBlood = (TextView) findViewById(R.id.low_blood_textview);
		healthIndexHighBlood = (TextView) findViewById(R.id.high_blood_textview);
		healthIndexMaibo = (TextView) findViewById(R.id.maibo_textview);

		// Only the back and add buttons are wired here; the bottom bar is wired in initBottomBar.
		backBtn.setOnClickListener(this);
		addBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 判断是否是后退的按钮被点击
		case R.id.back_btn:
			finish();
			break;
		// 判断是否是底部栏的按钮被点击
		case R.id.bottom_bar_index:
			// Each navigation calls moveToActivity with false and uses the same
			// slide-in-from-right transition. The add button opens HealthIndexAddActivity, and
			// onResume reloads the index on return.
			moveToActivity(MainActivity.class, false);
			overridePendingTransition(R.anim.slide_right_in,
					R.anim.slide_left_out);
			break;
		case R.id.bottom_bar_location:
			moveToActivity(MyLocationActivity.class, false);
			overridePendingTransition(R.anim.slide_right_in,
					R.anim.slide_left_out);
			break;
		case R.id.bottom_bar_findperson:
			moveToActivity(ContactActivity.class, false);
			overridePendingTransition(R.anim.slide_right_in,
					R.anim.slide_left_out);
			break;
		case R.id.bottom_bar_setting:
			moveToActivity(SystemSettingActivity.class, false);
			overridePendingTransition(R.anim.slide_right_in,
					R.anim.slide_left_out);
			break;
		case R.id.health_index_add_btn:
			moveToActivity(HealthIndexAddActivity.class, false);
			overridePendingTransition(R.anim.slide_right_in,
					R.anim.slide_left_out);
			break;

		}
	}
}
