/*
 * Lets the user enter or edit six health readings and submits them to a server as form fields. On
 * creation the fields are pre-filled from the record and flag held statically by
 * HealthIndexActivity, but only when the flag is set and a record exists. The submit button checks
 * the network, then checks that each field is non-empty, and then shows an animated progress
 * dialog and starts a background thread. That thread posts the form, reads a success flag and
 * message from the JSON reply, and reports back to the handler with code 1, 2 or 3. The handler
 * dismisses the dialog and shows a toast, finishing the activity only on success.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.lanlalix.jzxx.entity.HealthIndex;
import com.lanlalix.jzxx.util.DialogUtil;
import com.lanlalix.jzxx.util.HttpRequest;
import com.lanlalix.jzxx.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class HealthIndexAddActivity extends SuperActivity implements View.OnClickListener{
	
	private EditText healthIndexAge;
	private EditText healthIndexHeight;
	private EditText healthIndexWeight;
	private EditText healthIndexLowBlood;
	private EditText healthIndexHighBlood;
	private EditText healthIndexMaibo;
	private Button backBtn;
	private Button setBtn;
	private Dialog progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.health_index_add_layout);
		initView();
		initData();
	}
	
	public void initView(){
		healthIndexAge = (EditText) findViewById(R.id.age_value_edit);
		healthIndexHeight = (EditText) findViewById(R.id.height_edit);
		healthIndexWeight = (EditText) findViewById(R.id.weight_edit);
		healthIndexLowBlood = (EditText) findViewById(R.id.low_blood_edit);
		healthIndexHighBlood = (EditText) findViewById(R.id.hight_blood_edit);
		healthIndexMaibo = (EditText) findViewById(R.id.maibo_edit);
		
		backBtn = (Button) findViewById(R.id.back_btn);
		setBtn = (Button) findViewById(R.id.set_healthindex_btn);
		
		backBtn.setOnClickListener(this);
		setBtn.setOnClickListener(this);
	}
	
	public void initData(){
		// Reads shared static state owned by HealthIndexActivity; when the flag is false, the
		// fields stay blank and the screen acts as an add form.
		HealthIndex healthIndex = HealthIndexActivity.healthIndex;
		if(healthIndex != null && HealthIndexActivity.flag){
			healthIndexAge.setText(healthIndex.getIndexAge()+"");
			healthIndexHeight.setText(healthIndex.getIndexHeight()+"");
			healthIndexWeight.setText(healthIndex.getIndexWeight()+"");
			healthIndexLowBlood.setText(healthIndex.getIndexXueyaLower()+"");
			healthIndexHighBlood.setText(healthIndex.getIndexXueyaHigh()+"");
			healthIndexMaibo.setText(healthIndex.getIndexMaibo()+"");
		}
	}
	

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back_btn:
			finish();
			break;
		case R.id.set_healthindex_btn:
			// The checks run in a fixed order and the first failure wins, so at most one toast
			// appears per click; for example, an empty age and an empty weight report only the
			// age.
			if(!super.hasNetWork()){
				Toast.makeText(this, "您还没有连接网络哦", 1000).show();
			}else if(!checkAge()){
				Toast.makeText(this, "【年龄】不能为空哦！", 1000).show();
			}else if(!checkHeight()){
				Toast.makeText(this, "【身高】不能为空哦！", 1000).show();
			}else if(!checkWeight()){
				Toast.makeText(this, "【体重】不能为空哦！", 1000).show();
			}else if(!checkXueyaLow()){
				Toast.makeText(this, "【低压】不能为空哦！", 1000).show();
			}else if(!checkXueyaHigh()){
				Toast.makeText(this, "【高压】不能为空哦！", 1000).show();
			}else if(!checkMaibo()){
				Toast.makeText(this, "【脉搏】不能为空哦！", 1000).show();
			}else{
				// progressDialog is assigned before the thread starts because every handler branch
				// dismisses it.
				progressDialog = DialogUtil.createProgressDialog(this, "提交数据，请稍后...");
				ImageView img = (ImageView) progressDialog.findViewById(R.id.progress_img);
				Animation anim = AnimationUtils.loadAnimation(this, R.anim.progress_anim);
				img.startAnimation(anim);
				progressDialog.show();
				Thread thread = new Thread(runnable);
				thread.start();
			}
			
			break;
		case R.id.regist_btn:
			moveToActivity(RegistActivity.class, false);
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			break;
		}
	}
	

	/**
	 * Built during construction on the UI thread, so handleMessage runs there, which lets it
	 * dismiss the dialog and show toasts for results posted from the worker thread.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			// Code 1 means the server reported success: the activity finishes and the server's
			// message is toasted; code 2 keeps the form open so the user can retry.
			case 1:
				progressDialog.dismiss();
				finish();
				Toast.makeText(HealthIndexAddActivity.this, (String)msg.obj, 2000).show();
				break;
			case 2:
				progressDialog.dismiss();
				Toast.makeText(HealthIndexAddActivity.this, (String)msg.obj, 2000).show();
				break;
			case 3:
				progressDialog.dismiss();
				// Code 3 covers any exception in the request or parsing and shows a fixed string
				// resource instead of a server message.
				Toast.makeText(HealthIndexAddActivity.this, getString(R.string.internet_error), 2000).show();
				break;
			}
		}
		
	};
	
	private Runnable runnable = new Runnable(){

		@Override
		public void run() {
			// The static flag picks "update" or "add", while the id falls back to "0" only when no
			// record exists. For example, a fresh entry sends index_flag=add and index_id=0; a
			// record with the flag false still sends its real id alongside add.
			BasicNameValuePair indexFlag = new BasicNameValuePair("index_flag", HealthIndexActivity.flag? "update":"add");
            BasicNameValuePair indexId = new BasicNameValuePair("index_id", HealthIndexActivity.healthIndex != null? HealthIndexActivity.healthIndex.getIndexId()+"":"0");
            // The user is identified by the value from the inherited getLastPhoneNumber, not by
            // anything typed on this screen.
            BasicNameValuePair indexMobile = new BasicNameValuePair("index_mobile", HealthIndexAddActivity.this.getLastPhoneNumber());
            // The field texts are sent exactly as typed, with no numeric parsing on the client.
            BasicNameValuePair indexAge = new BasicNameValuePair("index_age", healthIndexAge.getText().toString());
            BasicNameValuePair indexHeight = new BasicNameValuePair("index_height", healthIndexHeight.getText().toString());
            BasicNameValuePair indexWeight = new BasicNameValuePair("index_weight", healthIndexWeight.getText().toString());
            BasicNameValuePair xueyaLower = new BasicNameValuePair("index_xueya_lower", healthIndexLowBlood.getText().toString());
            BasicNameValuePair xueyaHigh = new BasicNameValuePair("index_xueya_high", healthIndexHighBlood.getText().toString());
            BasicNameValuePair maibo = new BasicNameValuePair("index_maibo", healthIndexMaibo.getText().toString());
            BasicNameValuePair action = new BasicNameValuePair("action", "addOrUpdate");
            List<NameValuePair> list = new ArrayList<NameValuePair>();
            list.add(indexFlag);
            list.add(indexId);
            list.add(indexMobile);
            list.add(indexAge);
            list.add(indexHeight);
            list.add(indexWeight);
            list.add(xueyaLower);
            list.add(xueyaHigh);
            list.add(maibo);
            list.add(action);
			String resultJson = "";
			try {
				resultJson = HttpRequest.sendPostRequest(Setting.HEALTHINDEX_ADD_UPDATE_ACTION, list);
				System.out.println("haalth index addOrUpdate resulJson======="+resultJson);
				// The success flag and message both come from the same reply string, so a
				// malformed reply throws here and ends in code 3.
				boolean result = JsonUtil.resultFromJson(resultJson);
				String resultMsg = JsonUtil.massageFromJson(resultJson);
				if(result){
					Message msg = new Message();
					msg.what = 1;
					msg.obj = resultMsg;
					handler.sendMessage(msg);
				}else{
					Message msg = new Message();
					msg.what = 2;
					msg.obj = resultMsg;
					handler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(3);
			}
		}
	};
	
	
	/** 校验非空开始 */
	public boolean checkAge(){
		// Each check compares against the exact empty string, so a value such as " " passes and is
		// submitted unchanged; all six checks follow this pattern.
		return !"".equals(healthIndexAge.getText().toString());
	}
	public boolean checkHeight(){
		return !"".equals(healthIndexHeight.getText().toString());
	}
	public boolean checkWeight(){
		return !"".equals(healthIndexWeight.getText().toString());
	}
	public boolean checkXueyaLow(){
		return !"".equals(healthIndexLowBlood.getText().toString());
	}
	public boolean checkXueyaHigh(){
		return !"".equals(healthIndexHighBlood.getText().toString());
	}
	public boolean checkMaibo(){
		return !"".equals(healthIndexMaibo.getText().toString());
	}
	
	
	

}
