/*
 * Displays health notes fetched from a server in two modes chosen by a radio group: notes received
 * (flag 0) and notes sent (flag 1). A worker thread running HealthInfoRunnable sends a GET request
 * with the last phone number, stores the parsed list in the shared data field and posts a result
 * code to handler. On the main thread, handler rebuilds the list and, for received notes that are
 * unread and not yet recorded in the "alarm_info" preferences, records each id and schedules a
 * repeating alarm. Tapping a row opens the detail screen, and a long press offers read or delete.
 * Delete stores the chosen row in info and location, runs DeleteHealthRunnable, and deletehandler
 * removes data[location] only when the server reports success.
 */
package com.lanlalix.jzxx;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.Toast;

import com.lanlalix.jzxx.adapter.HealthInfoListViewAdapter;
import com.lanlalix.jzxx.entity.HealthInfo;
import com.lanlalix.jzxx.util.DialogUtil;
import com.lanlalix.jzxx.util.HttpRequest;
import com.lanlalix.jzxx.util.JsonUtil;
import com.lanlalix.jzxx.util.StringUtil;
import com.lanlalix.jzxx.widget.XListView;
import com.lanlalix.jzxx.widget.XListView.IXListViewListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 【健康便签界面主要实现功能】
 * 1、点击返回回到登录后界面
 * 2、点击长按删除该条健康便签
 * 3、点击阅读健康便签的详细信息
 * 4、点击横条可下拉刷新界面
 * 5、点击添加健康便签信息进入健康便签添加界面
 * 6、点击我发的健康便签，进入我发的健康便签界面
 * */
public class HealthNotesActivity extends SuperActivity implements IXListViewListener,OnClickListener{	
	/**
	 * Replaced as a whole by HealthInfoRunnable on a worker thread (data=list) before message 2 is
	 * posted. Row position arg2 from the list maps to data index arg2-1, so the first note, at
	 * position 1, is data.get(0).
	 */
	private List<HealthInfo> data=new ArrayList<HealthInfo>();
	HealthInfoListViewAdapter adapter=null;
	
	/**
	 * Endpoint used by DeleteHealthRunnable for every delete request.
	 */
	public static String URL=Setting.REGARDS_DELETE;
	/**
	 * HealthInfoRunnable是用来加载健康便签的线程【构造函数中确定加载哪一个功能】
	 */
	private HealthInfoRunnable healthInfoRunnable=new HealthInfoRunnable(Setting.FindUnReadeHealthAction);
	
	XListView healthInfoListView;
	/**
	 * Set by the delete choice in the long-press dialog before DeleteHealthRunnable starts,
	 * because the runnable reads the note id from here.
	 */
	HealthInfo info;				//一条健康便签
	/**
	 * Index into data that deletehandler removes on success; it holds only the most recent delete
	 * request.
	 */
	int location;					//健康便签的记录
	
	/**
	 * A new dialog is created for each load or delete, and the handlers dismiss whichever one is
	 * current.
	 */
	private Dialog progressDialog;
	/**
	 * 0 means received notes and 1 means sent notes. It is passed to the adapter and the detail
	 * screen, chooses the delete "flag" parameter, and limits read marking and alarms to received
	 * notes.
	 */
	int flag=0;
	
	/**
	 * The order matters: dialog choice 0 reads the note and choice 1 deletes it.
	 */
	String[] items = {"阅读","删除"};
	RadioButton btn1,btn2;
	
	LinearLayout ll_three;

	private Button bottomBarFindPerson;
	private Button bottomBarIndexBtn;
	private Button bottomBarLocationBtn;
	private Button bottomBarSetting;

	/**
	 * Handler处理到来的数据包并适当的改变界面
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Codes come from HealthInfoRunnable: 2 means a non-empty list, 3 an empty list or
			// blank response, 4 an exception during the request, and 5 a parse that returned null.
			switch(msg.what){
				case 2://有信息
					progressDialog.dismiss();//关闭进度条
					healthInfoListView.setVisibility(View.VISIBLE);
					ll_three.setVisibility(View.GONE);
					//得到data后加载listview
					adapter=new HealthInfoListViewAdapter(data, HealthNotesActivity.this,flag);	
					healthInfoListView.setAdapter(adapter);
					// Alarms apply only to received notes. Checking and saving the id first means
					// a reload or refresh does not schedule the same note again.
					if(flag==0){
						for(HealthInfo info:data){
							if(!info.getIsRead()){
								//查询该健康便签id是否在设置提示表中
								if(!findHealthId(info.getHealthId())){
									//未在，则添加该便签进入提示表
									saveAlarmMsg(info.getHealthId());
									addAlarmNotify(info);                 
								}
							}
						}
					}
					break;
				case 3://提示没有健康便签
					progressDialog.dismiss();//关闭进度条
					ll_three.setVisibility(View.VISIBLE);
					healthInfoListView.setVisibility(View.GONE);
					break;
				case 4: //提示通信错误，请重新尝试一下
					progressDialog.dismiss();//关闭进度条
					Toast.makeText(HealthNotesActivity.this,getString(R.string.internet_error), 1000).show();
					break;
				case 5: //提示远程服务器错误
					progressDialog.dismiss();//关闭进度条
					Toast.makeText(HealthNotesActivity.this,"远程服务器错误！请重新尝试", 1000).show();
					break;
				default:
					break;
					
			}
		}
	};
	
	/**
	 * deletehandler用来处理删除健康便签的消息
	 */
	private Handler deletehandler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					progressDialog.dismiss();
					Toast.makeText(HealthNotesActivity.this, "删除成功!", Toast.LENGTH_SHORT).show();
					// location comes from the long-press dialog. When the last note is removed,
					// the empty-state layout ll_three is shown instead of the list.
					data.remove(location);
					if(data.size()!=0){
						adapter=new HealthInfoListViewAdapter(data, HealthNotesActivity.this,flag);
						healthInfoListView.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					}else{
						ll_three.setVisibility(View.VISIBLE);
						healthInfoListView.setVisibility(View.GONE);
					}
					break;
				case 1:
					progressDialog.dismiss();
					Toast.makeText(HealthNotesActivity.this, "删除失败,请重新尝试!", Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
			}
		}
	};
	
	
	/*************************闹铃提示的成员变量*****************************/
	AlarmManager aManager;
	/*******************************************************************/
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.healthinfo_layout);
		
		/**
		 * 【定义healthInfoListView并对它进行长按监听】
		 */
		healthInfoListView=(XListView)findViewById(R.id.healthInfo_ListView);
		// Returning true consumes the long press, so the item click listener does not also open
		// the note.
		healthInfoListView.setOnItemLongClickListener(new OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					final int arg2, long arg3) {
				// Because the dialog cannot be cancelled, the back key does not close it; picking
				// an item does.
				new AlertDialog.Builder(HealthNotesActivity.this)
				.setCancelable(false)
				.setTitle("温馨提示")
				 .setItems(items,new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if(which==0){//情况一【阅读】
							dialog.dismiss();
							if (hasNetWork()) {
								/**
								 * 【这里可以传进去一条信息】
								 */
								Intent intent = new Intent(HealthNotesActivity.this,HealthNotesDetailActivity.class); 
								HealthInfo info=data.get(arg2-1);
								intent.putExtra("healthinfo", info);
								intent.putExtra("flag", flag);
								startActivity(intent);
								// The note is marked read only in the local list. It is removed
								// and re-inserted at the same index so the order stays the same,
								// and the adapter is rebuilt to show the new state.
								if(flag==0){//只有未读才需要改变
									if(!info.getIsRead()){
										HealthInfo info1=data.get(arg2-1);
										info1.setIsRead(true);
										data.remove(arg2-1);
										data.add(arg2-1,info1);
										adapter=new HealthInfoListViewAdapter(data, HealthNotesActivity.this,flag);
										healthInfoListView.setAdapter(adapter);
										adapter.notifyDataSetChanged();	
									}
								}																
							}else {
								Toast.makeText(HealthNotesActivity.this, "【网络没有打开哦】", Toast.LENGTH_SHORT).show();
							}
						}
						if(which==1){//情况二【删除】
							dialog.dismiss();
							if (hasNetWork()) {
								progressDialog=DialogUtil.createProgressDialog(HealthNotesActivity.this,"正在通信，请稍后...");
							    ImageView img=(ImageView)progressDialog.findViewById(R.id.progress_img);
							    Animation anim=AnimationUtils.loadAnimation(HealthNotesActivity.this, R.anim.progress_anim);
							    img.startAnimation(anim);
							    progressDialog.show();
								// info and location must both be set before the thread starts,
								// because DeleteHealthRunnable and deletehandler read them later.
								info=data.get(arg2-1);
								location=arg2-1;
								new Thread(new DeleteHealthRunnable()).start();
							}else {
								Toast.makeText(HealthNotesActivity.this, "【网络没有打开哦】", Toast.LENGTH_SHORT).show();
							}
						}
					}
				}).show();
				return true;
			}
		});
		
		/**
		 * 【两个布局】
		 */
		ll_three=(LinearLayout)findViewById(R.id.ll_three);
		btn1=(RadioButton)findViewById(R.id.radiobtn1);
		btn2=(RadioButton)findViewById(R.id.radiobtn2);
		initBottomBar();//初始化底部条按钮
		/**
		 * RadioGroup是单选按纽（进入我收到的健康便签/进入我发的健康便签）
		 */
		RadioGroup group=(RadioGroup)findViewById(R.id.radioGroup);
		// Each tab change sets flag, then replaces healthInfoRunnable with the matching endpoint
		// before loading. A later pull-to-refresh therefore reloads the tab that is currently
		// shown.
		group.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup arg0, int arg1) {
				if(arg1==R.id.radiobtn1){
					//my
					btn1.setTextColor(Color.WHITE);
					btn2.setTextColor(Color.rgb(188, 61, 30));
					flag=0;
					progressDialog=DialogUtil.createProgressDialog(HealthNotesActivity.this,"正在通信，请稍后...");
				    ImageView img=(ImageView)progressDialog.findViewById(R.id.progress_img);
				    Animation anim=AnimationUtils.loadAnimation(HealthNotesActivity.this, R.anim.progress_anim);
				    img.startAnimation(anim);
				    progressDialog.show();
				    healthInfoRunnable=new HealthInfoRunnable(Setting.FindUnReadeHealthAction);
					new Thread(healthInfoRunnable).start();
				}else{
					btn1.setTextColor(Color.rgb(188, 61, 30));
					btn2.setTextColor(Color.WHITE);
					flag=1;
					progressDialog=DialogUtil.createProgressDialog(HealthNotesActivity.this,"正在通信，请稍后...");
				    ImageView img=(ImageView)progressDialog.findViewById(R.id.progress_img);
				    Animation anim=AnimationUtils.loadAnimation(HealthNotesActivity.this, R.anim.progress_anim);
				    img.startAnimation(anim);
				    progressDialog.show();
				    healthInfoRunnable=new HealthInfoRunnable(Setting.HealthFindMySendHealthInfoAction);
					new Thread(healthInfoRunnable).start();
				}
			}
		});
		
		/**
		 * 【返回按钮】
		 */
		Button btn=(Button)findViewById(R.id.back_btn);
		btn.setOnClickListener(this);
		/**
		 * 【发送健康便签按钮】
		 */
		Button btn1=(Button)findViewById(R.id.sendhealthInfo);
		btn1.setOnClickListener(this);
		
		//设置可以上下拉动
	    healthInfoListView.setPullLoadEnable(true);
	    //设置监听函数
	    healthInfoListView.setXListViewListener(this);
		healthInfoListView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
					if (hasNetWork()) {
						Intent intent = new Intent(HealthNotesActivity.this,HealthNotesDetailActivity.class);
						HealthInfo info=data.get(arg2-1);                                  
						intent.putExtra("healthinfo", info);
						intent.putExtra("flag", flag);
						startActivity(intent);
						if(flag==0){//只有未读才需要改变
							if(!info.getIsRead()){
								HealthInfo info1=data.get(arg2-1);
								info1.setIsRead(true);
								data.remove(arg2-1);
								data.add(arg2-1,info1);
								adapter=new HealthInfoListViewAdapter(data, HealthNotesActivity.this,flag);
								healthInfoListView.setAdapter(adapter);
								adapter.notifyDataSetChanged();
							}
						}												
					}else {
						Toast.makeText(HealthNotesActivity.this, "【网络没有打开哦】", Toast.LENGTH_SHORT).show();
					}
			}
		});
	
		/**
		 * 清除通知图标
		 */
		Intent intent=getIntent();
		if(null != intent){
			// The extra is read under the key "falg", exactly as written. This local flag shadows
			// the field flag and does not change the mode.
			boolean flag = intent.getBooleanExtra("falg", false);
			if(flag){
				clearNotification();
			}
		}
		
		// The first load uses the runnable built at field initialisation (received notes), which
		// matches the default flag of 0.
		progressDialog=DialogUtil.createProgressDialog(HealthNotesActivity.this,"正在通信，请稍后...");
	    ImageView img=(ImageView)progressDialog.findViewById(R.id.progress_img);
	    Animation anim=AnimationUtils.loadAnimation(HealthNotesActivity.this, R.anim.progress_anim);
	    img.startAnimation(anim);
	    progressDialog.show();
		new Thread(healthInfoRunnable).start();
		
	}
	
	public void initBottomBar(){
		bottomBarIndexBtn=(Button)findViewById(R.id.bottom_bar_index);
		bottomBarLocationBtn=(Button)findViewById(R.id.bottom_bar_location);
		bottomBarFindPerson=(Button)findViewById(R.id.bottom_bar_findperson);
		bottomBarSetting=(Button)findViewById(R.id.bottom_bar_setting);
		bottomBarIndexBtn.setOnClickListener(this);
		bottomBarLocationBtn.setOnClickListener(this);
		bottomBarFindPerson.setOnClickListener(this);
		bottomBarSetting.setOnClickListener(this);
	}
	
	/**
	 *【重写onDestroy函数】 
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// If the "mainactivity" preference is false, MainActivity is started when this screen
		// closes so the user still lands there.
		if(!getMainActivityState()){
			Intent intent=new Intent(this,MainActivity.class);
			startActivity(intent);
		}
	}
	
	/**
	 * 【判断主界面是否是打开状态】
	 */
	private boolean getMainActivityState(){
		return getApplicationContext().getSharedPreferences("mainactivity", Context.MODE_PRIVATE).getBoolean("mainactivity", false);
	}

	
	/**
	 * 【保存闹铃提示信息】
	 * @param healthId 健康便签id
	 */
	private void saveAlarmMsg(int healthId){
		// Ids are kept as one colon-joined string that starts at "-1". For example, saving 12 and
		// then 7 gives "-1:12" and then "-1:12:7". commit writes the value synchronously.
		SharedPreferences alarmPrefrences = getApplicationContext().getSharedPreferences("alarm_info", Context.MODE_PRIVATE);
		String idStr=alarmPrefrences.getString("idStr", "-1");
		idStr=idStr+":"+healthId;
		alarmPrefrences.edit().putString("idStr", idStr).commit();
	}

	/**
	 * 【查找闹铃信息】
	 * @param healthId 健康便签id
	 * @return 返回查询后结果
	 */
	private boolean findHealthId(int healthId){
		String idStrs = getApplicationContext().getSharedPreferences("alarm_info", Context.MODE_PRIVATE).getString("idStr", "-1");
		// The string is split on ':' and each part compared exactly, so with "-1:12:7" the id 7
		// matches but 1 does not, even though "12" contains it.
		String str[]=idStrs.split(":");
		boolean flag=false;
		for(String string:str){
			if((healthId+"").equals(string)){
				flag = true;
				break;
			}
		}
		return flag;
	}

	/**
	 * 【清除通知栏的数据】
	 */
	private void clearNotification(){
		NotificationManager nM = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancels the notification whose id is the value of R.drawable.ic_launcher, so it only
		// clears a notification posted with that id.
		nM.cancel(R.drawable.ic_launcher);
	}
	
	/**
	 * 【实现IXListViewListener中的onRefresh函数】
	 */
	@Override
	public void onRefresh() {
		// Reruns the current loader on its own thread; the header is closed right after, so the
		// shown time is when refresh was asked for.
		new Thread(healthInfoRunnable).start();
		onLoad();
	}

	/**
	 * 【实现IXListViewListener中的onLoadMore函数】
	 */
	@Override
	public void onLoadMore() {
		// There is no paging, so the load-more footer is closed at once.
		healthInfoListView.stopLoadMore();
	}
	
	
	/**
	 * 【该函数负责在加载好数据后，更新页面布局】
	 */
	private void onLoad() {
		healthInfoListView.stopRefresh();
		healthInfoListView.stopLoadMore();
		// Shows the time of the request in the header, e.g. "更新时间:2020-01-31 08:05:00" for that
		// moment.
		healthInfoListView.setRefreshTime("更新时间:" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
	}
		
	@Override
	public void onClick(View v) {
		// moveToActivity is inherited from SuperActivity. Screens to the left use slide_left_in
		// and screens to the right use slide_right_in.
		switch (v.getId()) {
			case R.id.back_btn:
				moveToActivity(MainActivity.class, false);
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
				break;
			case R.id.bottom_bar_index:
				moveToActivity(MainActivity.class, false);
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
				break;
			case R.id.bottom_bar_location:
				moveToActivity(MyLocationActivity.class, false);
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);		
				break;
			case R.id.bottom_bar_findperson:
				moveToActivity(ContactActivity.class, false);
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
				break;
			case R.id.bottom_bar_setting:
				moveToActivity(SystemSettingActivity.class, false);
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
				break;
			case R.id.sendhealthInfo:
				moveToActivity(HealthInfoAddActivity.class, false);
				break;
			default:
				break;
		}
	}
	
	/**
	 * 【为健康便签设置闹铃提示】
	 * 从便签的开始日期和提示时间起，按提醒周期（天/周/月/年）重复提醒
	 * @param info 健康便签
	 */
	private void addAlarmNotify(HealthInfo info){
		// Each note gets its own alarm, which opens AlarmActivity with the note's details as
		// extras.
		Intent alarmIntent=new Intent(this,AlarmActivity.class);
		// AlarmActivity reads the remind_* extras
		alarmIntent.putExtra("remind_id", info.getHealthId() + "");
		alarmIntent.putExtra("remind_time", info.getHealthTime());
		alarmIntent.putExtra("remind_content", info.getHealthContent());
		alarmIntent.putExtra("remind_range_type", info.getHealth_cycle() + "");
		alarmIntent.putExtra("from_user_name", info.getSend_name());
		// The note id is the request code, which keeps PendingIntents for different notes apart.
		// Intents that differ only in extras would otherwise match each other, and the later alarm
		// would replace the earlier one.
		PendingIntent sender=PendingIntent.getActivity(this, info.getHealthId().intValue(), alarmIntent, 0);
		// The health time must have the form "H:M". For example, "08:30" sets 08:30:00.000 on the
		// note's start date, which becomes the first trigger time.
		String[] timeStrs=info.getHealthTime().split(":");
		Date d=info.getStartDate();
		Calendar cal=Calendar.getInstance();
		cal.setTime(d);
		cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(timeStrs[0]));
		cal.set(Calendar.MINUTE, Integer.parseInt(timeStrs[1]));
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		aManager=(AlarmManager)getSystemService(Context.ALARM_SERVICE);
		// Intervals are in milliseconds: day 86,400,000, week 604,800,000, month a fixed 30 days
		// (2,592,000,000) and year a fixed 365 days (31,536,000,000). The L suffix keeps the
		// arithmetic in long, because 2,592,000,000 would overflow an int. Any other cycle value
		// schedules no alarm.
		switch (info.getHealth_cycle()) {
			case 0://每天
				aManager.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), 24L*60*60*1000, sender);
				break;
			case 1://每周
				aManager.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), 7L*24*60*60*1000, sender);
				break;
			case 2://每月
				aManager.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), 30L*24*60*60*1000, sender);
				break;
			case 3://每年
				aManager.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), 365L*24*60*60*1000, sender);
				break;
			default:
				break;
		}
	}
	
	
	/**
	 * 表示从后台拉取多条健康便签！
	 */
	class HealthInfoRunnable implements Runnable{
		/**
		 * The endpoint for the chosen mode, either unread received notes or notes the user sent.
		 */
		private String url;
		public HealthInfoRunnable(String url) {
			this.url=url;
		}
		@Override
		public void run() {
			Map<String, String> params = new HashMap<String, String>();
			// getLastPhoneNumber is inherited from SuperActivity and identifies the user to the
			// server.
			params.put("phone_number", getLastPhoneNumber());
			System.out.println("LastPhone_number==>"+getLastPhoneNumber());
			try {
				String json = HttpRequest.sendGetRequest(url,params);
				// A blank response is treated like an empty list (code 3), while a null parse
				// result means a server error (code 5).
				if(!StringUtil.isEmpty(json)){
					List<HealthInfo> list=JsonUtil.healthInfoFromJson(json);
					if(list == null){
						handler.sendEmptyMessage(5);
					}else if(list.size()==0){
						handler.sendEmptyMessage(3);
					}else{
						// data is assigned before the message is posted, so handler sees the new
						// list when it rebuilds the adapter.
						data=list;
						handler.sendEmptyMessage(2);//有信息
					}
				}else{
					handler.sendEmptyMessage(3);
				}
			} catch (Exception e) {
				handler.sendEmptyMessage(4);  
				e.printStackTrace();
			}
		}
	}
	

	/**
	 * 健康便签删除功能【多线程】
	 */
	class DeleteHealthRunnable implements Runnable{
		@Override
		public void run() {
			Map<String, String> params = new HashMap<String, String>();
			// Reads info, which the long-press dialog set before this thread started.
			params.put("healthid", info.getHealthId()+"");
			if(flag==0){
				params.put("flag", "false");//逻辑表示如果是MY，就传递false【后台根据false做接收人删除】
			}else{
				params.put("flag", "true");//逻辑表示如果是send,就传递true【后台根据true做发送人删除】
			}
			try {
				String json = HttpRequest.sendGetRequest(URL, params);
				System.out.println("HealthNoteDelete==>"+json);
				if(!StringUtil.isEmpty(json)){
					// Only a successful parse that reports true counts as deleted. A false result,
					// a blank response and an exception all post code 1, so the row stays in the
					// list.
					boolean result = JsonUtil.resultFromJson(json);//响应成功在返回结果
					if(result){
						deletehandler.sendEmptyMessage(0);
					}else{
						deletehandler.sendEmptyMessage(1);
					}
				}else{
					deletehandler.sendEmptyMessage(1);
				}
			} catch (Exception e) {
				deletehandler.sendEmptyMessage(1);
				e.printStackTrace();
			}
		}
	}
	
}
