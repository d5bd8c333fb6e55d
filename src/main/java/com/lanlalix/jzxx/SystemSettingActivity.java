/*
 * Builds the system settings screen: each row and bottom-bar button routes through one onClick
 * switch to another activity, a toast, the update check, a logout dialog or a phone call. The
 * location-report interval is stored in ACache under "LOCATION_TIME_OUT" as milliseconds, is
 * chosen from a five-item dialog, and is read back in onResume to refresh the label. Tapping the
 * service icon posts the flipped tracking state on a worker thread, and setTrackedHandler then
 * starts or stops MyLocationService on the main thread. A version-check runnable and handler pair
 * and two list adapters over the string lists complete the class.
 */
package com.lanlalix.jzxx;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlalix.jzxx.entity.VersionInfo;
import com.lanlalix.jzxx.service.MyLocationService;
import com.lanlalix.jzxx.util.ACache;
import com.lanlalix.jzxx.util.AppAndServiceUtil;
import com.lanlalix.jzxx.util.DialogUtil;
import com.lanlalix.jzxx.util.HttpRequest;
import com.lanlalix.jzxx.util.JsonUtil;
import com.lanlalix.jzxx.util.UpdateManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 
 * 系统设置
 * 
 */
public class SystemSettingActivity extends SuperActivity implements
		View.OnClickListener {

	private Button navBack;
	private Button bottomBarIndexBtn;
	private Button bottomBarLocationBtn;
	private Button bottomBarFindPerson;
	private Button bottomBarSetting;

	private TextView settingLoginTv;
	private TextView settingRegistTv;
	private TextView settingJiFenTv;
	private TextView settingXiangdaoTv;
	private TextView settingAboutSysTv;
	private TextView settingUpdateTv;
	private TextView settingSuggetionTv;
	private TextView settingFriendsTv;
	private TextView settingMyLocationTv;
	private TextView settingLogoutTv;
	private ImageView locationServiceIcon;

	/**
	 * Backing list for SettingAdapter, whose fifth row (index 4) gets the service switch.
	 */
	private List<String> data = new ArrayList<String>();
	/**
	 * Backing list for AccountAdapter; each entry becomes one row's text.
	 */
	private List<String> accountData = new ArrayList<String>();
	private RelativeLayout frequencyRelativeLayout;
	private RelativeLayout TelRelativeLayout;
	private TextView frequencyTV;
	/**
	 * Kept in minutes, while the cache holds milliseconds; onResume and the OK button of the
	 * interval dialog both rewrite it.
	 */
	private int Positioningtime=5;//设置定位时间的时长（分钟）
	/**
	 * Maps the dialog item index, as a string, to the interval in milliseconds; for example "2"
	 * gives "300000", which is 5 minutes.
	 */
	Map<String,String> timeMap=new HashMap<String,String>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.system_setting_layout);
		initTimeMap();
		initView();
		initBottomBar();

	}
	/**
	 * Must run before any click reaches the interval dialog, which looks keys up here; onCreate
	 * calls it first.
	 */
	public void  initTimeMap(){
		timeMap.put("0", "60000");
		timeMap.put("1", "120000");
		timeMap.put("2", "300000");
		timeMap.put("3", "600000");
		timeMap.put("4", "1800000");
		
	}

	/**
	 * The settings button is looked up but gets no listener here, so its case in onClick is
	 * reached only if it is wired elsewhere.
	 */
	public void initBottomBar() {
		bottomBarIndexBtn = (Button) findViewById(R.id.bottom_bar_index);
		bottomBarLocationBtn = (Button) findViewById(R.id.bottom_bar_location);
		bottomBarFindPerson = (Button) findViewById(R.id.bottom_bar_findperson);
		bottomBarSetting = (Button) findViewById(R.id.bottom_bar_setting);
		bottomBarIndexBtn.setOnClickListener(this);
		bottomBarLocationBtn.setOnClickListener(this);
		bottomBarFindPerson.setOnClickListener(this);
	}

	/**
	 * Binds every settings row to this activity's onClick, hides login/register when logged in,
	 * and shows the icon state from getService().
	 */
	private void initView() {
		navBack = (Button) findViewById(R.id.second_nav_back);
		settingLoginTv = (TextView) findViewById(R.id.setting_login);
		settingRegistTv = (TextView) findViewById(R.id.setting_regist);
		settingJiFenTv = (TextView) findViewById(R.id.setting_jifen);
		settingLogoutTv = (TextView) findViewById(R.id.setting_logout);
		settingXiangdaoTv = (TextView) findViewById(R.id.setting_xiangdao);
		settingAboutSysTv = (TextView) findViewById(R.id.setting_about_sys);
		settingUpdateTv = (TextView) findViewById(R.id.setting_update);
		settingSuggetionTv = (TextView) findViewById(R.id.setting_suggetiion);
		settingFriendsTv = (TextView) findViewById(R.id.setting_friends);
		settingMyLocationTv = (TextView) findViewById(R.id.setting_mylocation);
		frequencyRelativeLayout = (RelativeLayout) findViewById(R.id.setting_mylocation_frequency_layout);
		frequencyTV=(TextView) findViewById(R.id.setting_mylocation_frequency);
		locationServiceIcon = (ImageView) findViewById(R.id.icon_service);
		TelRelativeLayout=(RelativeLayout)findViewById(R.id.setting_mylocation_frequency_layout_phone);
		
		
		settingLoginTv.setOnClickListener(this);
		settingRegistTv.setOnClickListener(this);
		settingJiFenTv.setOnClickListener(this);
		settingXiangdaoTv.setOnClickListener(this);
		settingAboutSysTv.setOnClickListener(this);
		settingUpdateTv.setOnClickListener(this);
		settingSuggetionTv.setOnClickListener(this);
		settingFriendsTv.setOnClickListener(this);
		settingMyLocationTv.setOnClickListener(this);
		settingLogoutTv.setOnClickListener(this);
		frequencyRelativeLayout.setOnClickListener(this);
		navBack.setOnClickListener(this);
		TelRelativeLayout.setOnClickListener(this);
		
		// onResume repeats this check so the rows update after returning from the login screen.
		if (isLogin()) {
			findViewById(R.id.setting_login_layout).setVisibility(View.GONE);
			findViewById(R.id.setting_regist_layout).setVisibility(View.GONE);
			findViewById(R.id.setting_logout_layout).setVisibility(
					View.VISIBLE);
			settingJiFenTv.setBackgroundResource(R.drawable.rg_top_selector);
		}
		  // The drawable is cleared before the on or off image is chosen below.
		  locationServiceIcon.setImageDrawable(null);
		  locationServiceIcon.setFocusable(true);
		  if (getService()) { // 服务在运行
			  locationServiceIcon
			  .setImageResource(R.drawable.service_on);
		  } else {
			  locationServiceIcon.setImageResource(R.drawable.service_off);
		  }
		    //切换位置服务开关
		  locationServiceIcon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					 // The icon is left blank until setTrackedHandler gets the server reply and
					 // sets the on or off image.
					 locationServiceIcon.setImageDrawable(null);
					  locationServiceIcon.setFocusable(true);
					// 到服务器去设置是否开启位置服务
					new Thread(setTrackedRunnable).start();
				}

			});

	}
	/**
	 * @Title: showCancelDialog 
	 * @Description: 注销登录的dialog 
	 */
	public void showCancelDialog(){
		// A non-cancelable yes/no dialog: only the positive button calls cancelLogin(), and the
		// negative button just closes it.
		Builder builder = new Builder(SystemSettingActivity.this);
		builder.setTitle("提示");
		builder.setMessage("确定要注销登录吗？");
		builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,
					int which) {
			}
		});
		builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,
					int which) {
				cancelLogin();
			}

		});
		builder.setCancelable(false);
		builder.create().show();

	}

	/**
	 * Runs on every return to the screen, so the interval label always reflects the cached value,
	 * not only the value set in this session.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (isLogin()) {
			findViewById(R.id.setting_login_layout).setVisibility(View.GONE);
			findViewById(R.id.setting_regist_layout).setVisibility(View.GONE);
			findViewById(R.id.setting_logout_layout).setVisibility(
					View.VISIBLE);
			settingJiFenTv.setBackgroundResource(R.drawable.rg_top_selector);
		}
		
		// With no cached value the default is "300000" ms, so the label reads 5 minutes.
		String  timeOut = ACache.get(this)
				.getAsString("LOCATION_TIME_OUT");
		  if(timeOut==null){
			  timeOut="300000";
		  }
		 // Milliseconds to minutes: 600000 / 60000 = 10. A cached string that is not an integer
		 // makes parseInt throw here.
		 Positioningtime=Integer.parseInt(timeOut)/(1000*60); //从缓存读取时长，毫秒换算成分钟
		 String time=Integer.parseInt(timeOut)/(1000*60)+""; //转成字符串
		  frequencyTV.setText("（当前"+time+"分钟一次）");
		  
	}
	

	/**
	 * Single dispatcher for the bottom bar, the settings rows and the back button; bottom-bar
	 * moves use a right-in/left-out slide.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.second_nav_back: // 后退
			finish();
			break;
		case R.id.bottom_bar_index: // 首页
			moveToActivity(MainActivity.class, false);
			overridePendingTransition(R.anim.slide_right_in,
					R.anim.slide_left_out);
			break;
		case R.id.bottom_bar_location: // 实时定位
			moveToActivity(MyLocationActivity.class, false);
			overridePendingTransition(R.anim.slide_right_in,
					R.anim.slide_left_out);
			break;
		case R.id.bottom_bar_findperson: // 查找人员
			moveToActivity(ContactActivity.class, false);
			overridePendingTransition(R.anim.slide_right_in,
					R.anim.slide_left_out);
			break;
		case R.id.bottom_bar_setting: // 设置
			moveToActivity(SystemSettingActivity.class, false);
			overridePendingTransition(R.anim.slide_right_in,
					R.anim.slide_left_out);
			break;
		case R.id.setting_login:
			moveToActivity(LoginActivity.class, false);
			break;
		case R.id.setting_regist:
			moveToActivity(RegistSendVeriActivity.class, false);
			break;
		case R.id.setting_jifen:
			Toast.makeText(this, "暂未开通", Toast.LENGTH_SHORT).show();
			break;
		case R.id.setting_logout:
			showCancelDialog();
			break;
		case R.id.setting_xiangdao:
			moveToActivity(SystemHelpActivity.class, false);
			break;
		case R.id.setting_about_sys:
			moveToActivity(SystemAboutActivity.class, false);
			break;
		case R.id.setting_update:

			// The update flag is set before checkUpdate() on a fresh UpdateManager, so the check
			// is made as a user-started one.
			UpdateManager update = new UpdateManager(this);
			update.setSetClick(true);
			update.checkUpdate();
			
			break;
		case R.id.setting_suggetiion:

			moveToActivity(SuggestionActivity.class, false);

			break;
		case R.id.setting_friends:
			moveToActivity(FriendAddActivity.class, false);
			break;
		case R.id.setting_mylocation_frequency_layout:
			 
			  
			  // Turns the stored minutes back into the list index, so 5 minutes preselects "5分钟"
			  // (index 2). A value outside 1, 2, 5, 10 and 30 preselects the first item.
			  int checkedItem = 0;
			  if (Positioningtime == 1) {
			  checkedItem = 0;
			  } else if (Positioningtime == 2) {
			  checkedItem = 1;
			  } else if (Positioningtime == 5) {
			  checkedItem = 2;
			  } else if (Positioningtime == 10) {
			  checkedItem = 3;
			  } else if (Positioningtime == 30) {
			  checkedItem = 4;
			  }
			  // choiceIndex holds the pending choice; tapping an item only updates it, and nothing
			  // is saved until the OK button.
			  choiceIndex = checkedItem;
			  new AlertDialog.Builder(SystemSettingActivity.this)
			  .setTitle("请选择时间")
			  .setSingleChoiceItems(
			  new String[] { "1分钟", "2分钟", "5分钟", "10分钟",
			  "30分钟" }, checkedItem,
			  new DialogInterface.OnClickListener() {
			  @Override
			  public void onClick(DialogInterface dialog,
			  int which) {
			  choiceIndex =which;
			  } }).setPositiveButton("确 定",
			  new DialogInterface.OnClickListener() {
			  @Override
			  public void onClick(DialogInterface dialog,
			  int which) {
				  //保存定位时长
				  ACache cache=ACache.get(SystemSettingActivity.this);                                      
				  // The index becomes the timeMap key, so choosing "10分钟" (index 3) stores
				  // "600000".
				  String key=choiceIndex+"";
				  
				  Log.e("SystemSetting===>", timeMap.get(key));
				  cache.put("LOCATION_TIME_OUT", timeMap.get(key));
				 
				  
				  
				  // Keeps Positioningtime in step with what was just cached, so the next open of
				  // the dialog preselects the same item without waiting for onResume.
				  if(key.equals("0")){
				  Positioningtime=1;
				  
				  }else if(key.equals("1")){
				  Positioningtime=2;
				  }else if(key.equals("2")){
				  Positioningtime=5;
				  }else if(key.equals("3")){
				  Positioningtime=10;
				  }else if(key.equals("4")){
				  Positioningtime=30;
				  
				  }
				  
				  
				  // Same minutes conversion as onResume; the null fallback applies only if the key
				  // is missing from timeMap.
				  String timeOut=timeMap.get(key);
				  if(timeOut==null){
					  timeOut="300000";
				  }
				  String time=(Integer.parseInt(timeOut)/(1000*60))+""; 
				  frequencyTV.setText("（当前"+time+"分钟一次）");	
				  
				  	// A running location service is stopped after a new interval is saved; this
				  	// branch does not start it again.
				  	boolean isservice=AppAndServiceUtil.isServiceRunning(SystemSettingActivity.this, "com.lanlalix.jzxx.service.MyLocationService");
				  	if(isservice){
						
						//停止定位服务
						Intent serviceIntent = new Intent();
						serviceIntent.setClass(SystemSettingActivity.this, MyLocationService.class);
						stopService(serviceIntent);
					}
				  
				  } }).setNegativeButton("取 消", null).show();
			
			break;
		case R.id.setting_mylocation_frequency_layout_phone:
			// Starts a direct phone call via ACTION_CALL with the fixed tel: number rather than
			// opening the dialer.
			Intent intent=new Intent("android.intent.action.CALL",Uri.parse("tel:400-000-0000"));
			
			startActivity(intent);
			
			break;
			
		}
	}

	/**
	 * Written by the interval dialog's item listener and read by its OK button; it starts at the
	 * preselected index each time the dialog opens.
	 */
	private int choiceIndex = 0;

	/**
	 * Filled by checkVersionRunnable before it sends message 1; showVersionDialog reads it, so it
	 * must not be null when that message is handled.
	 */
	private VersionInfo versionInfo;

	// 处理位置服务开关线程的处理程序
	private Handler setTrackedHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// what is -1 when the request or JSON parsing threw, 0 when the server status is not
			// 1, and 1 on success; for 0 and 1, obj holds the server's info text.
			switch (msg.what) {
			case -1:
				DialogUtil.showMsgDialog(
						getString(R.string.internet_error),
						SystemSettingActivity.this, false);
				break;
			case 0:
				DialogUtil.showMsgDialog((String) msg.obj,
						SystemSettingActivity.this, false);
				break;
			case 1:
				Toast.makeText(SystemSettingActivity.this,
						(String) msg.obj, Toast.LENGTH_SHORT)
						.show();
				// The server call asked for the opposite of getService(), so on success the local
				// flag, the icon and MyLocationService are all flipped together.
				if (!getService()) { // 服务未开启
					locationServiceIcon
							.setImageResource(R.drawable.service_on);
					setService(true);
					startService(new Intent(SystemSettingActivity.this, MyLocationService.class));
				} else { // 服务开启
					setService(false);
					stopService(new Intent(SystemSettingActivity.this, MyLocationService.class));
					locationServiceIcon
							.setImageResource(R.drawable.service_off);
				}
				break;
			default:
				break;
			}
		}
	};

	//设置位置服务开关线程
	private Runnable setTrackedRunnable = new Runnable() {

		@Override
		public void run() {

			// Runs off the main thread, so it only builds the request and reports back through
			// setTrackedHandler; views are never touched here.
			BasicNameValuePair mobilePair = new BasicNameValuePair(
					"mobile", getLastPhoneNumber());
			// Requests the inverted state: "n" while getService() is true (turn tracking off), "y"
			// otherwise.
			BasicNameValuePair is_trackedPair = new BasicNameValuePair(
					"is_tracked", getService() ? "n" : "y");
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(mobilePair);
			params.add(is_trackedPair);
			try {
				String result = HttpRequest.sendPostRequest(
						"https://jzxx.example/jzxx2/index.php?c=User&a=setTracked", params);

				// The reply must be JSON with an int "status" and a string "info"; a missing key
				// or non-JSON body throws and becomes message -1.
				JSONObject jObj = new JSONObject(result);
				int status = jObj.getInt("status");
				String info = jObj.getString("info");
				if (status == 1) { // 成功
					Message msg = new Message();
					msg.what = 1;
					msg.obj = info;
					setTrackedHandler.sendMessage(msg);
				} else { // 失败
					Message msg = new Message();
					msg.what = 0;
					msg.obj = info;
					setTrackedHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception, network or parsing, ends in the same internet-error dialog.
				setTrackedHandler.sendEmptyMessage(-1);
			}

		}
	};

	// 检测更新
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Pairs with checkVersionRunnable: 1 shows the update dialog from versionInfo, and 2
			// reports that the app is already current.
			switch (msg.what) {
			case 1: // 有新版本信息
				showVersionDialog();
				break;
			case 2: // 无新版本
				Toast.makeText(SystemSettingActivity.this, "当前已经是最新版本了",
						2 * 1000).show();
				break;
			default:
				break;
			}
		}

	};

	// 检测更新线程
	private Runnable checkVersionRunnable = new Runnable() {

		@Override
		public void run() {
			// Sends the installed version code; the parsed reply is non-null only when the server
			// describes a newer version.
			BasicNameValuePair versioncodePair = new BasicNameValuePair(
					"versioncode", getAppVersionCode() + "");
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(versioncodePair);
			try {
				String json = HttpRequest.sendPostRequest(
						Setting.CHECK_VERSION, params);
				// On exception nothing is sent to the handler, so a failed check shows no message.
				versionInfo = JsonUtil.versionInfoFromJson(json);
				if (versionInfo != null) { // 有新版本信息
					handler.sendEmptyMessage(1);
				} else { // 无新版本信息
					handler.sendEmptyMessage(2);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Builds the message from versionInfo's name and description with tab characters removed; a
	 * null description would throw here.
	 */
	public void showVersionDialog() {
		Builder builder = new Builder(SystemSettingActivity.this);
		builder.setTitle("版本更新");
		builder.setMessage("版本名称：" + versionInfo.getVersionName() + "\n"
				+ versionInfo.getDescription().replace("\t", ""));
		builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,
					int which) {
			}
		});
		// Opens Setting.APP_DOWNLOAD_URL with ACTION_VIEW, leaving the download to whatever app
		// handles that URL.
		builder.setPositiveButton("现在更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,
					int which) {
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				Uri content_url = Uri
						.parse(Setting.APP_DOWNLOAD_URL);
				intent.setData(content_url);
				startActivity(intent);
			}

		});
		builder.setCancelable(true);
		builder.create().show();

	}

	/**
	 * Shows one text row per accountData entry, reusing convertView when the list supplies one.
	 */
	public class AccountAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public AccountAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return accountData.size();
		}

		@Override
		public Object getItem(int position) {
			return accountData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// Inflates only when there is no view to reuse; a recycled row just gets its text
			// replaced.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.system_setting_item_layout, null);
			}
			TextView titleTv = (TextView) convertView
					.findViewById(R.id.setting_item_txt);
			if (titleTv == null) {
				titleTv = (TextView) convertView
						.findViewById(R.id.setting_item_txt);
			}
			String title = accountData.get(position);
			if (title != null) {
				titleTv.setText(title);

			}

			return convertView;
		}

	}

	/**
	 * Same row layout as AccountAdapter over data, plus a service switch image on the row at
	 * position 4.
	 */
	public class SettingAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public SettingAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.system_setting_item_layout, null);
			}
			TextView titleTv = (TextView) convertView
					.findViewById(R.id.setting_item_txt);
			final ImageView rightImg = (ImageView) convertView
					.findViewById(R.id.setting_item_right_img);
			if (titleTv == null) {
				titleTv = (TextView) convertView
						.findViewById(R.id.setting_item_txt);
			}
			String title = data.get(position);
			Log.i("SystemSettingActivity", position + "");
			if (title != null) {
				titleTv.setText(title);
				// Only index 4 gets the on/off image and listener; other rows leave the right
				// image unchanged.
				if (position == 4) { // 位置服务
					rightImg.setImageDrawable(null);
					rightImg.setFocusable(true);
					if (getService()) { // 服务在运行
						rightImg
								.setImageResource(R.drawable.service_on);
					} else {
						rightImg
								.setImageResource(R.drawable.service_off);
					}
					//切换位置服务开关
					rightImg.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							rightImg.setImageDrawable(null);
							rightImg.setFocusable(true);
							// Flips only the local flag and the icon, with no server request and
							// no start or stop of MyLocationService, unlike the screen's main
							// service icon.
							if (!getService()) { // 服务未开启
								rightImg
										.setImageResource(R.drawable.service_on);
								setService(true);
							} else { // 服务开启
								setService(false);
								rightImg
										.setImageResource(R.drawable.service_off);
							}
						}

					});
				}
			}

			return convertView;
		}

	}

	

}
