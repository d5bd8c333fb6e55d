/*
 * Fetches the logged-in user's points from the server and shows them on screen. onCreate shows an
 * animated progress dialog and starts loadJiFenRunnable on a new thread. That thread posts the
 * request and parses the reply, then sends a result code to loadJiFenHandler. The handler runs on
 * the main thread, closes the dialog and either shows the number or a toast. The parsed score
 * reaches the handler through the shared jifenNum field.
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

import com.lanlalix.jzxx.util.DialogUtil;
import com.lanlalix.jzxx.util.HttpRequest;
import com.lanlalix.jzxx.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 我的账号-查询我的积分
 */
public class AccountJiFenActivity extends SuperActivity implements View.OnClickListener{

	private TextView jifenTextView;// 显示积分
	private Button backBtn;// 返回
	private Dialog progressDialog = null;// 进度对话框
	/**
	 * Written by the background thread just before message 1 is sent and read only when the
	 * handler handles that message, so the text always shows the score from the latest successful
	 * parse; it stays 0 until then.
	 */
	private int jifenNum = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_jifen_layout);
		initView();
		// The dialog is shown before the thread starts, and every result code the handler receives
		// dismisses it, so it stays up until the request ends one way or another.
		progressDialog = DialogUtil.createProgressDialog(this, "查询积分，请稍后...");
		ImageView img = (ImageView) progressDialog.findViewById(R.id.progress_img);
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.progress_anim);
		img.startAnimation(animation);
		progressDialog.show();
		new Thread(loadJiFenRunnable).start();
	}


	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 初始化UI控件
	 */
	public  void  initView() {
		jifenTextView = (TextView)findViewById(R.id.jifen_textview);
		backBtn = (Button)findViewById(R.id.back_btn);
		backBtn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			this.finish();
			break;
		case R.id.bottom_bar_index:// 首页
			moveToActivity(MainActivity.class, false);
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			break;
		case R.id.bottom_bar_location:// 我的定位
			moveToActivity(MyLocationActivity.class, false);
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			break;
		case R.id.bottom_bar_findperson:// 查找人员
			moveToActivity(ContactActivity.class, false);
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			break;
		case R.id.bottom_bar_setting:// 系统设置
			moveToActivity(SystemSettingActivity.class, false);
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			break;
		default:
			break;
		}
	}

	// 获取积分的handler
	private Handler loadJiFenHandler = new Handler() {
		
		public void handleMessage(Message msg) {
			// Codes come from loadJiFenRunnable: 1 after a score was parsed, 2 when parsing gave
			// null, 3 when the request or parsing threw.
			switch (msg.what) {
			case 1:
				progressDialog.dismiss();
				// String concatenation turns the int into text, so setText does not treat it as a
				// resource id; a parsed score of 150 shows as "150".
				jifenTextView.setText(""+jifenNum);
				break;
			case 2:
				progressDialog.dismiss();
				Toast.makeText(AccountJiFenActivity.this, "网络异常请稍后再试", 2000).show();
				break;
			case 3:
				progressDialog.dismiss();
				Toast.makeText(AccountJiFenActivity.this, getString(R.string.internet_error), 2000).show();
				break;
			default:
				break;
			}
		}
	};
	
	
	// 加载积分的runnable
	private Runnable loadJiFenRunnable = new Runnable() {
		
		@Override
		public void run() {
			// Runs off the main thread, so it only posts result codes to loadJiFenHandler and
			// never touches views; the user id is the only request parameter.
			BasicNameValuePair user_id = new BasicNameValuePair("user_id", getLoginUserId());
			List<NameValuePair>  param = new ArrayList<NameValuePair>();
			param.add(user_id);
			try {
				String resultJson = HttpRequest.sendPostRequest(Setting.USERJIFENACTION, param);
				Integer jf = JsonUtil.getJiFenFromJson(resultJson);
				// A null score is reported as code 2 and an exception as code 3, so the user sees
				// a different toast for each.
				if (jf != null) {
					jifenNum = jf;
					loadJiFenHandler.sendEmptyMessage(1);
				} else {
					loadJiFenHandler.sendEmptyMessage(2);
				}
			} catch (Exception e) {
				e.printStackTrace();
				loadJiFenHandler.sendEmptyMessage(3);
			}
			
		}

	};
}
