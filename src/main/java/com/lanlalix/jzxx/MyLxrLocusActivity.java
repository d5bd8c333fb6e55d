/*
 * Shows one contact's location track for a chosen part of a day on a Baidu map. onCreate binds the
 * views and calls initidate, which picks the six-hour slot holding the current time, sets
 * timestamp_start and timestamp_end, shows a progress dialog and runs loadlocationRunnable on a
 * new thread. That runnable posts the query and hands the reply to dateandtimeHandler on the main
 * thread, which closes the dialog and either draws the track through Drawlocation or shows a
 * toast. The time button opens a date picker and then a slot popup, whose entries reach onClick
 * and selloaddate; these recompute the two timestamps for the picked day and run the same query
 * again.
 */
package com.lanlalix.jzxx;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.lanlalix.jzxx.util.DateUtil;
import com.lanlalix.jzxx.util.DialogUtil;
import com.lanlalix.jzxx.util.HttpRequest;
import com.squareup.timessquare.CalendarPickerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 联系人位置轨迹
 */
public class MyLxrLocusActivity extends SuperActivity implements
		View.OnClickListener {
	/**
	 * Slot codes handed to selloaddate from the slot popup; each maps to a fixed clock range on
	 * the picked day, from 06:00–12:00 for 1 through 00:00–23:59:59 for 5.
	 */
	public static final int DATE_ZAOSHANG = 1;
	public static final int DATE_XIAWU = 2;
	public static final int DATE_WANSHANG = 3;
	public static final int DATE_LINGCHENG = 4;
	public static final int DATE_QUANTIAN = 5;
	// ----------more的弹出菜单-----------//
	private PopupWindow popupWindow = null;
	// ----百度地图----//
	private MapView mapView = null;
	private BaiduMap baiduMap = null;
	private Button locationBtn;
	private Button nvaBackBtn;
	private Button guijishijian;
	private TextView guijishijiantex;
	// -------选择的日期----------//
	private int selYear;
	/**
	 * With selYear and selDay, this is the day chosen in the date picker; the month is 1-based
	 * because it is read back from a yyyy-MM-dd string. All three stay 0 until a date is picked.
	 */
	private int selMonth;
	private int selDay;
	/**
	 * Set by Drawlocation: true when the reply's data array gave no points, which switches to the
	 * single-marker view and the no-data dialog.
	 */
	private boolean isnotdate = false;
	private Dialog progressDialog;
	/**
	 * Taken from the launching Intent, with contactId left at -1 when that extra is missing; both
	 * are sent with every query.
	 */
	private String mobile;
	private int contactId;
	/**
	 * Bounds of the queried range as epoch milliseconds in decimal text, written on the main
	 * thread before each worker thread starts and read by loadlocationRunnable.
	 */
	private String timestamp_start;
	private String timestamp_end;
	/**
	 * Label of the current slot, appended to the date shown in guijishijiantex.
	 */
	private String pmString = "";
	private TextView tianqi_title;

	/**
	 * Handles the three toolbar buttons, separate from the activity's own onClick, which only
	 * serves popup entries.
	 */
	private View.OnClickListener locationOnClick = new View.OnClickListener() {

		public void onClick(View v) {
			if (locationBtn == v) {
				morePopWindow(v);
			} else if (v == nvaBackBtn) {
				finish();
			} else if (v == guijishijian) {
				shijiansel(v);
			}
		}
	};

	/**
	 * Runs on a worker thread, so it touches no views; results reach the UI only through
	 * dateandtimeHandler, where what 1 carries the whole reply object and what 2 an error text.
	 */
	private Runnable loadlocationRunnable = new Runnable() {
		public void run() {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			try {
				// --根据时间查询加载History--/
				NameValuePair name = new BasicNameValuePair("mobile", mobile);
				NameValuePair id = new BasicNameValuePair("contact_id",
						contactId + "");
				NameValuePair timeStart = new BasicNameValuePair(
						"timestamp_start", timestamp_start);
				NameValuePair timeEnd = new BasicNameValuePair("timestamp_end",
						timestamp_end);
				NameValuePair incAddress = new BasicNameValuePair(
						"include_address", "y");
				params.add(name);
				params.add(id);
				params.add(timeStart);
				params.add(timeEnd);
				params.add(incAddress);
				String resultJson = HttpRequest
						.sendPostRequest(
								"https://m.app.example/jzxx2/index.php?c=Location&a=getMyList",
								params);
				// The reply must hold both status and info; if either is missing, or the request
				// or parsing fails, the catch below reports the generic network error instead.
				JSONObject jObj = new JSONObject(resultJson);
				int result = jObj.getInt("status");
				String info = jObj.getString("info");
				if (result == 1) {
					Message msg = new Message();
					msg.what = 1;
					msg.obj = jObj;
					dateandtimeHandler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = 2;
					msg.obj = info;
					dateandtimeHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				Message msg = new Message();
				msg.what = 2;
				msg.obj = getString(R.string.internet_error);
				dateandtimeHandler.sendMessage(msg);
			}
		}
	};
	/**
	 * Created as a field while the activity is built on the main thread, so it runs on the main
	 * looper and handleMessage may update views and the map. Case 3 comes from the date picker and
	 * carries the view that anchors the slot popup.
	 */
	Handler dateandtimeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (progressDialog != null)
					progressDialog.dismiss();
				Drawlocation((JSONObject) msg.obj);
				break;
			case 2:
				if (progressDialog != null)
					progressDialog.dismiss();
				Toast.makeText(MyLxrLocusActivity.this, (String) msg.obj, 1000)
						.show();
				break;
			case 3:
				// The date changes at once, but pmString still holds the slot of the last load
				// until a new slot is picked.
				guijishijiantex.setText(selYear + "年" + selMonth + "月"
						+ selDay + "日" + "," + pmString);
				datemorePopWindow((View) msg.obj);
				break;
			}
		}
	};

	/**
	 * Calendar shown by shijiansel, kept as a field so the dialog's confirm handler can read the
	 * selected date.
	 */
	private CalendarPickerView dialogView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 在使用SDK各组件之前初始化context信息，传入ApplicationContext
		// 注意该方法要再setContentView方法之前实现
		SDKInitializer.initialize(this.getApplicationContext());
		// 设置content view
		setContentView(R.layout.mylocus_layout);
		locationBtn = (Button) findViewById(R.id.location_btn);
		locationBtn.setOnClickListener(locationOnClick);
		nvaBackBtn = (Button) findViewById(R.id.second_nav_back);
		nvaBackBtn.setOnClickListener(locationOnClick);
		guijishijian = (Button) findViewById(R.id.guijishijian);
		guijishijian.setOnClickListener(locationOnClick);
		guijishijiantex = (TextView) findViewById(R.id.guijishijiantex);
		tianqi_title = (TextView) findViewById(R.id.tianqi_title);
		tianqi_title
				.setText(getString(R.string.lxr_locus_title));
		// 获取百度地图对应mapView对象
		mapView = (MapView) findViewById(R.id.bmapView_main);
		baiduMap = mapView.getMap();
		initidate();
	}

	/**
	 * Picks the slot holding the current time, then starts the first load; for example at 14:30
	 * the second branch applies and the range is 12:00 to 18:00 today. Any exception is swallowed,
	 * so on failure neither the dialog nor the load happens.
	 */
	public void initidate() {
		try {
			Intent intent = this.getIntent();
			mobile = intent.getStringExtra("mobile");
			contactId = intent.getIntExtra("contactId", -1);

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date tDate = new Date();
			String toDate = sdf.format(tDate).split(" ")[0];
			// 获取当前的时间
			Calendar cal = Calendar.getInstance();
			// Slot boundaries for today, built from the date part of the formatted current time;
			// they serve only for comparison, while the timestamps below are parsed with sdf.
			Date am6Time=DateUtil.StringToDate(toDate+" "+"06:00:00");
			Date pm12DTime=DateUtil.StringToDate(toDate+" "+"12:00:00");
			Date pm6Time=DateUtil.StringToDate(toDate+" "+"18:00:00");
			Date pm0Time=DateUtil.StringToDate(toDate+" "+"23:59:59");
			// Each range is open at its start and closed at its end, so exactly 12:00:00.000 still
			// counts as morning; a time matching none of the three falls to the early-morning slot
			// 00:00 to 06:00.
			if(tDate.after(am6Time)&&(pm12DTime.after(tDate)||tDate.equals(pm12DTime))){
			    timestamp_start = sdf.parse(toDate+" "+"06:00:00").getTime() + "";
			    timestamp_end=sdf.parse(toDate+" "+"12:00:00").getTime() + "";
				pmString="上午";
			}else if(tDate.after(pm12DTime)&&(pm6Time.after(tDate)||tDate.equals(pm6Time))){
				timestamp_start = sdf.parse(toDate+" "+"12:00:00").getTime() + "";
				timestamp_end=sdf.parse(toDate+" "+"18:00:00").getTime() + "";
				pmString="下午";
			}else if(tDate.after(pm6Time)&&(pm0Time.after(tDate)||tDate.equals(pm0Time))){
				timestamp_start = sdf.parse(toDate+" "+"18:00:00").getTime() + "";
				// SimpleDateFormat is lenient by default, so hour 24 rolls over to midnight of the
				// next day and the evening range ends at that midnight.
				timestamp_end=sdf.parse(toDate+" "+"24:00:00").getTime() + "";
				pmString="晚上";
			}else{
				timestamp_start = sdf.parse(toDate+" "+"00:00:00").getTime() + "";
				timestamp_end=sdf.parse(toDate+" "+"06:00:00").getTime() + "";
				pmString="凌晨";
			}
			// Calendar months are 0-based, hence the +1.
			guijishijiantex.setText(cal.get(Calendar.YEAR) + "年"
					+ (cal.get(Calendar.MONTH) + 1) + "月"
					+ cal.get(Calendar.DATE) + "日" + "," + pmString);
			// progressDialog is replaced on every load, and the handler dismisses whichever one
			// was shown last.
			showLoctionDialog();
			new Thread(loadlocationRunnable).start();
		} catch (Exception e) {

		}
	}

	/**
	 * Builds the progress dialog through DialogUtil and spins its progress_img with progress_anim;
	 * the dialog layout must contain that id, or startAnimation is called on null.
	 */
	public void showLoctionDialog() {
		progressDialog = DialogUtil.createProgressDialog(MyLxrLocusActivity.this,
				"数据请求中，请稍后...");
		ImageView img = (ImageView) progressDialog.findViewById(R.id.progress_img);
		Animation startAnimation = AnimationUtils.loadAnimation(this,
				R.anim.progress_anim);
		img.startAnimation(startAnimation);
		progressDialog.show();
	}

	@Override
	protected void onPause() {
		// mapView 生命周期与Activity同步，当activity挂起时需调用百度地图的onPause()
		mapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		// mapView 生命周期与Activity同步，当activity恢复时需调用百度地图的onResume()
		mapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// mapView 生命周期与Activity同步，当activity销毁时需调用百度地图的onDestroy()
		mapView.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	/**
	 * Serves only the entries of the two popups, which register the activity itself as listener.
	 * Without a login it opens LoginActivity and ignores the tap.
	 */
	@Override
	public void onClick(View v) {
		if (!isLogin()) {
			moveToActivity(LoginActivity.class, false);
			return;
		}

		switch (v.getId()) {
		case R.id.popwindow_settex:// 设置

			// popupWindow holds whichever popup was created last, so this closes the open menu
			// before leaving.
			if (popupWindow != null) {
				popupWindow.dismiss();
			}
			moveToActivity(SystemSettingActivity.class, false);

			overridePendingTransition(R.anim.slide_right_in,
					R.anim.slide_left_out);

			break;
		// Logout asks for confirmation first, and cancelLogin runs only from the positive button.
		case R.id.popwindow_cancetex:// 注销
			showCancelDialog();

			break;
		// Slot entries close the popup, then reload the track for the picked day and slot.
		case R.id.locuspopwin_early:// 上午
			if (popupWindow != null) {
				popupWindow.dismiss();
			}
			selloaddate(DATE_ZAOSHANG);
			break;
		case R.id.locuspopwin_afternoon:// 下午
			if (popupWindow != null) {
				popupWindow.dismiss();
			}
			selloaddate(DATE_XIAWU);
			break;
		case R.id.locuspopwin_night:// 晚上
			if (popupWindow != null) {
				popupWindow.dismiss();
			}
			selloaddate(DATE_WANSHANG);
			break;
		case R.id.locuspopwin_morning:// 凌晨
			if (popupWindow != null) {
				popupWindow.dismiss();
			}
			selloaddate(DATE_LINGCHENG);
			break;
		case R.id.locuspopwin_allday:// 全天
			if (popupWindow != null) {
				popupWindow.dismiss();
			}
			selloaddate(DATE_QUANTIAN);
			break;
		case R.id.locuspopwin_cancel:// 取消
			if (popupWindow != null) {
				popupWindow.dismiss();
			}
			break;

		default:
			break;
		}

	}

	// -------------以下都是显示pupowinwin方法-----------------//

	// more的弹出按钮菜单
	private void morePopWindow(View v) {
		// 利用layoutInflater获得View
		LayoutInflater layoutInflater = LayoutInflater
				.from(getApplicationContext());
		View contentView = layoutInflater.inflate(
				R.layout.mylocation_popwindow, null);

		// popupwindow
		popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background drawable is set together with focus so the popup can be closed by a touch
		// outside or the back key.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setFocusable(true);
		popupWindow.update();
		// Dropped under the anchor button at an offset of 4 and 12 pixels; its entries route to
		// onClick.
		popupWindow.showAsDropDown(v, 4, 12);

		TextView popwindow_settex = (TextView) contentView
				.findViewById(R.id.popwindow_settex);
		TextView popwindow_cancetex = (TextView) contentView
				.findViewById(R.id.popwindow_cancetex);

		popwindow_settex.setOnClickListener(this);
		popwindow_cancetex.setOnClickListener(this);

	}

	/**
	 * 
	 * @Title:datemorePopWindow
	 * @Desc:弹出popwindow显示时间
	 * @param v
	 * @return:void
	 */
	private void datemorePopWindow(View v) {
		// The popup is the screen width less 30 pixels and is centred over the screen.
		int width = this.getWindowManager().getDefaultDisplay().getWidth();
		View popwindow_layout = ((LayoutInflater) this.getApplication()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.mylocustimepopwin, null, false);
		TextView locuspopwin_datetex = (TextView) popwindow_layout
				.findViewById(R.id.locuspopwin_datetex);
		LinearLayout locuspopwin_early = (LinearLayout) popwindow_layout
				.findViewById(R.id.locuspopwin_early);
		LinearLayout locuspopwin_afternoon = (LinearLayout) popwindow_layout
				.findViewById(R.id.locuspopwin_afternoon);
		LinearLayout locuspopwin_night = (LinearLayout) popwindow_layout
				.findViewById(R.id.locuspopwin_night);
		LinearLayout locuspopwin_morning = (LinearLayout) popwindow_layout
				.findViewById(R.id.locuspopwin_morning);
		LinearLayout locuspopwin_allday = (LinearLayout) popwindow_layout
				.findViewById(R.id.locuspopwin_allday);
		Button btn = (Button) popwindow_layout
				.findViewById(R.id.locuspopwin_cancel);

		locuspopwin_early.setOnClickListener(this);
		locuspopwin_afternoon.setOnClickListener(this);
		locuspopwin_night.setOnClickListener(this);
		locuspopwin_morning.setOnClickListener(this);
		locuspopwin_allday.setOnClickListener(this);
		btn.setOnClickListener(this);
		// Shows the picked day; selMonth is already 1-based here.
		locuspopwin_datetex.setText("你选择的是:" + selYear + "年" + selMonth + "月"
				+ selDay + "日");
		popupWindow = new PopupWindow(popwindow_layout);
		popupWindow.setWidth(width - 30);
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setFocusable(true);
		popupWindow.update();
		popupWindow.setAnimationStyle(R.style.AnimationPreview);
		popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);

	}

	// 弹出确认框
	public void showCancelDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("确定要注销登录吗？");
		builder.setNegativeButton("否", new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}

		});
		builder.setPositiveButton("是", new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						cancelLogin();
					}

				});
		builder.setCancelable(false);
		builder.create().show();
	}

	/**
	 * Collects the data array's points in order, then appends the last point. The line is drawn
	 * only when data gave at least one point; otherwise only the last point is marked.
	 */
	private void Drawlocation(JSONObject jobj) {
		List<LatLng> latLngs = new ArrayList<LatLng>();
		try {
			double la = 0;
			double lo = 0;
			JSONObject last =  jobj.optJSONObject("last");
			JSONArray jArray =  jobj.optJSONArray("data");
			String tempcount= jobj.optString("count");
			if(!"".equals(tempcount)){
				Integer.parseInt(tempcount);
				
			}
			if (jArray != null&&jArray.length()>0) { 
				for (int i=0;i<jArray.length();i++){ 
				      JSONObject  tp= (JSONObject)  jArray.get(i); 
				      la=Double.valueOf(tp.getString("lat"));
				      lo=Double.valueOf(tp.getString("lon"));
				      LatLng lng = new LatLng(la, lo);
						latLngs.add(lng);
				} 
			}
			// Decided before the last point is appended, so a reply with only a last point still
			// counts as no data.
			if(latLngs.size()<=0){
				isnotdate=true;
			}else{
				isnotdate=false;
			}
			if (last != null) {
				la=Double.valueOf(last.getString("lat"));
				lo=Double.valueOf(last.getString("lon"));
				LatLng lng = new LatLng(la, lo);
				latLngs.add(lng);
			}
			
			if (!isnotdate) {

				if (latLngs.size() > 0) {
					// Clearing first removes the previous load's line and marker.
					baiduMap.clear();
					// 轨迹颜色
					OverlayOptions overlayOptions = new PolylineOptions()
							.color(getResources().getColor(R.color.red))
							.points(latLngs).zIndex(9).width(5);
					baiduMap.addOverlay(overlayOptions);
					View tempView=LayoutInflater.from(this).inflate(R.layout.baidu_markerview, null);
					TextView tView=(TextView) tempView.findViewById(R.id.mybaidu_locus_timetext);
					tView.setText(last == null ? "" : DateUtil.longstrToDate(last.getString("inserted")));
					BitmapDescriptor bitmap = BitmapDescriptorFactory
							.fromView(tempView);
					// The marker sits on the final list entry, which is the last point when
					// present and otherwise the final data point; its label is the last point's
					// inserted time, or blank.
					overlayOptions = new MarkerOptions()
							.position(latLngs.get(latLngs.size() - 1))
							.icon(bitmap).zIndex(10);
					baiduMap.addOverlay(overlayOptions);
                    
					// 构造地图状态
					MapStatusUpdate u2 = MapStatusUpdateFactory.zoomTo(16);
					// 改变地图状态
					baiduMap.animateMapStatus(u2);

					// // ---构造地图状态---//
					MapStatusUpdate u = MapStatusUpdateFactory
							.newLatLng(latLngs.get(latLngs.size() - 1));
					// 对地图的中心移动
					baiduMap.setMapStatus(u);

				}
			} else {
				baiduMap.clear();
				// Marks only the last known point with icon_enmax, centres on it and then shows
				// the no-data dialog.
				BitmapDescriptor bitmap = BitmapDescriptorFactory
						.fromResource(R.drawable.icon_enmax);
				OverlayOptions overlayOptions = new MarkerOptions()
						.position(latLngs.get(latLngs.size() - 1)).icon(bitmap)
						.zIndex(10);

				baiduMap.addOverlay(overlayOptions);
				// 构造地图状态
				MapStatusUpdate u2 = MapStatusUpdateFactory.zoomTo(16);
				// 改变地图状态
				baiduMap.animateMapStatus(u2);
				// // ---构造地图状态---//
				MapStatusUpdate u = MapStatusUpdateFactory
						.newLatLng(latLngs.get(latLngs.size() - 1));
				// 对地图的中心移动
				baiduMap.setMapStatus(u);
				popnodateMessgae();
			}
		} catch (Exception e) {
			// a reply with nothing to draw (no point and no last one) is told as no data
			popnodateMessgae();
		}
	}

	/**
	 * Opens a calendar bounded by the offsets -30 and 1 passed to DateUtil.getNextDay from today,
	 * with today preselected. Confirming splits the chosen date into selYear, selMonth and selDay
	 * and posts message 3 with the button, so the handler opens the slot popup next; cancel does
	 * nothing.
	 */
	private void shijiansel(View v) {
		try {
			final View view = v;
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			// sf is a separate final instance because the dialog listener needs it; sdf is used
			// only while building the range.
			final SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
			Date tDate = new Date();
			String sdate = sdf.format(tDate);
			String edate = sdf.format(tDate);
			Date minDate = sdf.parse(DateUtil.getNextDay(sdate, "-30"));// 定义时间初始值
			Date maxDate = sdf.parse(DateUtil.getNextDay(edate, "1"));

			dialogView = (CalendarPickerView) getLayoutInflater().inflate(
					R.layout.datedialog, null, false);
			dialogView.init(minDate, maxDate).withSelectedDate(new Date());
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("请选择日期");
			builder.setView(dialogView);
			builder.setPositiveButton("确定",
					new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Date temDate = dialogView.getSelectedDate();
							String tp = sf.format(temDate);
							selYear = Integer.parseInt(tp.split("-")[0]);
							selMonth = Integer.parseInt(tp.split("-")[1]);
							selDay = Integer.parseInt(tp.split("-")[2]);
							Message msg = new Message();
							msg.what = 3;
							msg.obj = view;
							dateandtimeHandler.sendMessage(msg);
						}

					});
			builder.setNegativeButton("取消", null);
			builder.show();

		} catch (Exception e) {

		}
	}

	/**
	 * 
	 * @Title:selloaddate
	 * @Desc:查询地图当天轨迹
	 * @param type
	 * @return:void
	 */
	private void selloaddate(int type) {

		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String tpst = "";
			String tpet = "";
			switch (type) {
			case DATE_ZAOSHANG: // 上午
				tpst = " 06:00:00";
				tpet = " 12:00:00";
				pmString="上午";
				break;
			case DATE_XIAWU: // 下午
				tpst = " 12:00:00";
				tpet = " 18:00:00";
				pmString="下午";
				break;
			case DATE_WANSHANG: // 晚上
				tpst = " 18:00:00";
				tpet = " 24:00:00";
				pmString="晚上";
				break;
			case DATE_LINGCHENG: // 凌晨
				tpst = " 00:00:00";
				tpet = " 06:00:00";
				pmString="凌晨";
				break;
			case DATE_QUANTIAN: // 全天
				tpst = " 00:00:00";
				tpet = " 23:59:59";
				pmString="全天";
				break;

			}
			// Builds text such as year-3-5 plus the slot time; single-digit months and days still
			// parse. The all-day range ends at 23:59:59, while the evening range ends at the next
			// midnight through the lenient hour 24.
			timestamp_start = sdf.parse(
					selYear + "-" + selMonth + "-" + selDay + tpst).getTime()
					+ "";
			timestamp_end = sdf
					.parse(selYear + "-" + selMonth + "-" + selDay + tpet)
					.getTime() + "";
			guijishijiantex.setText(selYear + "年" + selMonth + "月" + selDay
					+ "日" + "," + pmString);
			// Same sequence as initidate: show the dialog, then query on a new thread.
			showLoctionDialog();
			new Thread(loadlocationRunnable).start();
		} catch (Exception e) {

		}

	}
	/**
	 * Shows the no-data notice through the inherited showDialog.
	 */
	private void popnodateMessgae(){
		showDialog("暂无位置数据", MyLxrLocusActivity.this,false);
	}
}
