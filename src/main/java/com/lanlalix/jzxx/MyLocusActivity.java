/*
 * Shows one phone's recorded positions for a chosen day and time window on a Baidu map. On start
 * it picks the window that holds the current time; later the user picks a date in a calendar
 * dialog and then a window in a popup. Both paths store the window as epoch-millisecond strings in
 * timestamp_start and timestamp_end, show a progress dialog and run loadlocationRunnable on a new
 * thread. That runnable posts the reply to dateandtimeHandler, which on the main thread closes the
 * dialog and either draws the track with Drawlocation or shows a toast. Header buttons go through
 * locationOnClick, while popup items go to the activity's own onClick, which requires a login
 * first.
 */
package com.lanlalix.jzxx;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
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

public class MyLocusActivity extends SuperActivity implements View.OnClickListener {
	private PopupWindow popupWindow = null;
	private Button locationBtn;
	private Button nvaBackBtn;
	private Dialog progressDialog;
	private MapView mapView = null;
	private BaiduMap baiduMap = null;
	/**
	 * Set by Drawlocation: true when the reply's data array gave no points, whether or not a last
	 * position exists. It picks between drawing a track and showing a single marker with the
	 * no-data dialog.
	 */
	private boolean isnotdate = false;
	private Button guijishijian;
	private TextView guijishijiantex;
	/**
	 * Start and end of the requested window as decimal epoch milliseconds. They are written on the
	 * main thread before the worker thread starts, so the worker reads that request's values.
	 */
	private String timestamp_start;
	private String timestamp_end;
	/**
	 * Label of the current window, shown after the date in guijishijiantex. It is set by initidate
	 * and selloaddate, and reused unchanged when a new date is picked before a window is.
	 */
	private String pmString = "";
    /**
     * Date chosen in the calendar dialog. selMonth is 1-based because it is cut from a yyyy-MM-dd
     * string; selloaddate builds its timestamps from these three.
     */
    private int selYear;
    private int selMonth;
    private int selDay;
    /**
     * Kept in a field so the dialog's positive-button listener can read the selected date.
     */
    private CalendarPickerView dialogView;
    
	/**
	 * Keys passed from the time-window popup to selloaddate, where each maps to a fixed start and
	 * end clock time.
	 */
	public static final int DATE_ZAOSHANG = 1;
	public static final int DATE_XIAWU = 2;
	public static final int DATE_WANSHANG = 3;
	public static final int DATE_LINGCHENG = 4;
	public static final int DATE_QUANTIAN = 5;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The SDK is initialized before setContentView because the inflated layout contains the
		// MapView.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.mylocus_layout);
		locationBtn = (Button) findViewById(R.id.location_btn);
		// The three header buttons share locationOnClick; the activity itself listens only to
		// views inside the popups.
		locationBtn.setOnClickListener(locationOnClick);
		nvaBackBtn = (Button) findViewById(R.id.second_nav_back);
		nvaBackBtn.setOnClickListener(locationOnClick);
		guijishijian = (Button) findViewById(R.id.guijishijian);
		guijishijian.setOnClickListener(locationOnClick);
		guijishijiantex = (TextView) findViewById(R.id.guijishijiantex);
		
		mapView = (MapView) findViewById(R.id.bmapView_main);
		baiduMap = mapView.getMap();
		initidate();
	}
	/**
	 * Picks today's window that holds the current time and starts the first load. Start bounds are
	 * exclusive and end bounds inclusive. At 14:30 the second test matches, giving 12:00 to 18:00.
	 * At exactly 06:00:00.000 no test matches, so the else branch picks 00:00 to 06:00; any time
	 * after 23:59:59 also falls there.
	 */
	public void initidate() {
		// Any exception in this block is swallowed, so a failed parse keeps the old label and
		// starts no request.
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date mdate = new Date();
			// Only the yyyy-MM-dd part of now is kept; each bound is that day plus a fixed clock
			// time.
			String tpstr = sdf.format(mdate).split(" ")[0];
			Calendar now = Calendar.getInstance();
			Date zaosd = DateUtil.StringToDate(tpstr+" 06:00:00");
			Date zaoed = DateUtil.StringToDate(tpstr+" 12:00:00");
			Date xiwsd = DateUtil.StringToDate(tpstr+" 12:00:00");
			Date xiwed = DateUtil.StringToDate(tpstr+" 18:00:00");
			Date wssd = DateUtil.StringToDate(tpstr+" 18:00:00");
			Date wsed = DateUtil.StringToDate(tpstr+" 23:59:59");
			if (mdate.after(zaosd) && (zaoed.after(mdate) || mdate.equals(zaoed))) {
				timestamp_start = ""+sdf.parse(tpstr+" 06:00:00").getTime();
				timestamp_end = ""+sdf.parse(tpstr+" 12:00:00").getTime();
				pmString = "上午";
			} else if (mdate.after(xiwsd) && (xiwed.after(mdate) || mdate.equals(xiwed))) {
				timestamp_start = ""+sdf.parse(tpstr+" 12:00:00").getTime();
				timestamp_end = ""+sdf.parse(tpstr+" 18:00:00").getTime();
				pmString = "下午";
			} else if (mdate.after(wssd) && (wsed.after(mdate) || mdate.equals(wsed))) {
				timestamp_start = ""+sdf.parse(tpstr+" 18:00:00").getTime();
				// SimpleDateFormat is lenient by default, so hour 24 rolls over and this end
				// equals the next day's midnight.
				timestamp_end = ""+sdf.parse(tpstr+" 24:00:00").getTime();
				pmString = "晚上";
			} else {
				timestamp_start = ""+sdf.parse(tpstr+" 00:00:00").getTime();
				timestamp_end = ""+sdf.parse(tpstr+" 06:00:00").getTime();
				pmString = "凌晨";
			}
			// Calendar.MONTH is 0-based, hence the plus one.
			guijishijiantex.setText(now.get(Calendar.YEAR) + "年" + (now.get(Calendar.MONTH) + 1) + "月" + now.get(Calendar.DAY_OF_MONTH) + "日" + "," + pmString);
		    // The dialog is shown before the thread starts, so it is already up when the handler
		    // dismisses it.
		    showLoctionDialog();
		    new Thread(loadlocationRunnable).start();	
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * Each call creates a new progress dialog and replaces the field, so the handler dismisses
	 * only the latest one.
	 */
	public void showLoctionDialog() {
		progressDialog = DialogUtil.createProgressDialog(this,
				"数据请求中，请稍后...");
		ImageView img = (ImageView) progressDialog.findViewById(R.id.progress_img);
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.progress_anim);
		img.startAnimation(animation);
		progressDialog.show();
	}

	@Override
	protected void onPause() {
		// The map view must follow the activity's lifecycle, so pause, resume and destroy are
		// forwarded to it.
		mapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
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
	 * The location button opens the settings popup, the back button closes the screen, and the
	 * time button opens the calendar dialog.
	 */
	private View.OnClickListener locationOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (locationBtn == v) {
				morePopWindow(v);
			} else if (v == nvaBackBtn) {
				MyLocusActivity.this.finish();
			} else if (v == guijishijian) {
				shijiansel(v);
			}
		}
	};
	
	/**
	 * Handles clicks inside both popups. The login check comes first, so without a login any popup
	 * item only opens LoginActivity, and the popup is not dismissed on that path.
	 */
	@Override
	public void onClick(View v) {
		if (!isLogin()) {
			moveToActivity(LoginActivity.class, false);
			return;
		}
		// Window items dismiss the popup before selloaddate starts a load for that window on the
		// chosen date; the cancel button only dismisses.
		switch (v.getId()) {
			case R.id.popwindow_settex:
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
				moveToActivity(SystemSettingActivity.class, false);
				overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_left_out);
				break;
			case R.id.popwindow_cancetex:
				showCancelDialog();
				break;
			case R.id.locuspopwin_early:
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
				selloaddate(DATE_ZAOSHANG);
				break;
			case R.id.locuspopwin_afternoon:
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
				selloaddate(DATE_XIAWU);
				break;
			case R.id.locuspopwin_night:
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
				selloaddate(DATE_WANSHANG);
				break;
			case R.id.locuspopwin_morning:
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
				selloaddate(DATE_LINGCHENG);
				break;
			case R.id.locuspopwin_allday:
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
				selloaddate(DATE_QUANTIAN);
				break;
			case R.id.locuspopwin_cancel:
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
				break;
		}
	}
	/**
	 * Shows the two-item popup below the clicked button, offset by 4 and 12 pixels. The background
	 * drawable together with focusability lets a touch outside the popup close it.
	 */
	private void morePopWindow(View v) {
		View contentView;
		contentView = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.mylocation_popwindow, null);
		// The popupWindow field is shared with datemorePopWindow, so onClick dismisses whichever
		// popup was shown last.
		popupWindow = new PopupWindow(contentView,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setFocusable(true);
		popupWindow.update();
		popupWindow.showAsDropDown(v, 4, 12);
		TextView popwindow_settex = (TextView) contentView.findViewById(R.id.popwindow_settex);
		TextView popwindow_cancetex = (TextView) contentView.findViewById(R.id.popwindow_cancetex);
		
		popwindow_settex.setOnClickListener(this);
		popwindow_cancetex.setOnClickListener(this);
	}
	@Override
	public void showDialog(String msg, Activity activity, final boolean flag) {
		CustomDialog.Builder builder = new CustomDialog.Builder(activity);
		builder.setMessage(msg);
		builder.setTitle("消息提示");
		builder.setPositiveButton("确 定",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		builder.setNegativeButton("取 消",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (flag)
							finish();
					}
				});
		builder.create().show();
	}
	
	/**
	 * Shows the time-window popup centred on screen, 30 pixels narrower than the display, with the
	 * chosen date in its header. Each window row and the cancel button route to onClick.
	 */
	private void datemorePopWindow(View v) {
		int width = MyLocusActivity.this.getWindowManager().getDefaultDisplay().getWidth();
		LayoutInflater mLayoutInflater = (LayoutInflater) getApplication().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView = mLayoutInflater.inflate(R.layout.mylocustimepopwin, null, false);
		TextView locuspopwin_datetex = (TextView) contentView.findViewById(R.id.locuspopwin_datetex);
		LinearLayout locuspopwin_early = (LinearLayout) contentView.findViewById(R.id.locuspopwin_early);
		LinearLayout locuspopwin_afternoon = (LinearLayout) contentView.findViewById(R.id.locuspopwin_afternoon);
		LinearLayout locuspopwin_night = (LinearLayout) contentView.findViewById(R.id.locuspopwin_night);
		LinearLayout locuspopwin_morning = (LinearLayout) contentView.findViewById(R.id.locuspopwin_morning);
		LinearLayout locuspopwin_allday = (LinearLayout) contentView.findViewById(R.id.locuspopwin_allday);
		Button btn = (Button) contentView.findViewById(R.id.locuspopwin_cancel);
		locuspopwin_early.setOnClickListener(this);
		locuspopwin_afternoon.setOnClickListener(this);
		locuspopwin_night.setOnClickListener(this);
		locuspopwin_morning.setOnClickListener(this);
		locuspopwin_allday.setOnClickListener(this);
		btn.setOnClickListener(this);
		locuspopwin_datetex.setText("你选择的是:" + selYear+"年"+selMonth+"月"+selDay+"日");
		popupWindow = new PopupWindow(contentView);
		popupWindow.setWidth(width-30); 
		popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.update();
        popupWindow.setAnimationStyle(R.style.AnimationPreview);
        popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
	}
	/**
	 * Only the positive button calls cancelLogin; the negative one just closes.
	 * setCancelable(false) keeps back from dismissing it.
	 */
	public void showCancelDialog() {
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
				MyLocusActivity.this);
		builder.setTitle("提示");
		builder.setMessage("确定要注销登录吗？");
		builder.setNegativeButton("否",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		builder.setPositiveButton("是",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						cancelLogin();
					}
				});
		builder.setCancelable(false);
		builder.create().show();
	}
	
	/**
	 * Runs on a background thread. It posts mobile, the window's two timestamps and
	 * include_address to the list endpoint and parses the JSON reply. Status 1 sends the whole
	 * object as message 1; any other status sends info as message 2. Any exception sends
	 * internet_error as message 2. Because info is read before status is tested, a reply without
	 * it takes the error path even with status 1.
	 */
	private Runnable loadlocationRunnable = new Runnable() {
		@Override
		public void run() {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			try {
				NameValuePair mobile = new BasicNameValuePair("mobile",
						getLastPhoneNumber());
				NameValuePair ts_start = new BasicNameValuePair("timestamp_start", timestamp_start);
				NameValuePair ts_end = new BasicNameValuePair("timestamp_end", timestamp_end);
				NameValuePair ia = new BasicNameValuePair("include_address", "y");
				params.add(mobile);
				params.add(ts_start);
				params.add(ts_end);
				params.add(ia);
				String resultJson = HttpRequest.sendPostRequest("https://m.locus-api.example/jzxx2/index.php?c=Location&a=getMyList",
						params);
				JSONObject jObj = new JSONObject(resultJson);
				int result = jObj.getInt("status");
				String info = jObj.getString("info");
				if (result == 1) {//加载数据成功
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
	 * Created with the activity on the main thread, so messages are handled there and may touch
	 * views. Message 1 carries a JSONObject, message 2 a String, and message 3 the clicked view.
	 */
	Handler dateandtimeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1://加载数据成功
				    if (progressDialog != null) 
	                    progressDialog.dismiss(); 
					Drawlocation((JSONObject)msg.obj);
					break;
				case 2://加载数据失败
					if (progressDialog != null) 
	                    progressDialog.dismiss(); 
					Toast.makeText(MyLocusActivity.this, (String)msg.obj, 1000).show();
					break;
				case 3://显示选择的日期
					// Follows a calendar choice: the label shows the new date with the previous
					// window's label, then the window popup opens.
					guijishijiantex.setText(selYear+"年"+selMonth+"月"+selDay+"日"+","+pmString);
					datemorePopWindow((View)msg.obj);
					break;
			}
		}
	};
	//绘制坐标点
	private void Drawlocation(JSONObject jObj) {
		// Each data element becomes a point from its lat and lon strings, in array order, and last
		// is appended as the final point when present. With data points, the map is cleared and a
		// red polyline is drawn through all of them, with a marker at the final point.
		List<LatLng> latLngs = new ArrayList<LatLng>();
		try {
			JSONObject last = jObj.optJSONObject("last");
			JSONArray jArray = jObj.optJSONArray("data");
			String tempcount = jObj.optString("count");
			if (!"".equals(tempcount)) {
				Integer.parseInt(tempcount);
			}
			if (jArray!=null && jArray.length()>0)
			{
				JSONObject tp;
				for (int i=0;i<jArray.length();i++) {
					tp = (JSONObject)jArray.get(i);
					double la = Double.valueOf(tp.getString("lat"));
					double lo = Double.valueOf(tp.getString("lon"));
					LatLng lng = new LatLng(la, lo);
					latLngs.add(lng);
				}
			}
			// The flag depends only on the data array, and last is added after this test. A reply
			// holding only a last position still counts as no data.
			if (latLngs.size()<=0) {
				isnotdate = true;
			} else {
				isnotdate = false;
			}
			if (last != null) {
				double la = Double.valueOf(last.getString("lat"));
				double lo = Double.valueOf(last.getString("lon"));
				LatLng lng = new LatLng(la, lo);
				latLngs.add(lng);
			}
			// When data gave points the list cannot be empty here, so the inner size check always
			// passes.
			if (!isnotdate) {
				if (latLngs.size()>0) {
					baiduMap.clear();
					OverlayOptions overlayOptions = new PolylineOptions()
			        .color(getResources().getColor(R.color.red)).points(latLngs).zIndex(9).width(5);
					baiduMap.addOverlay(overlayOptions);
					// The marker icon is rendered from an inflated layout whose text is the
					// formatted inserted value of last, or empty when last is absent.
					View tempView = LayoutInflater.from(this).inflate(R.layout.baidu_markerview, null);
					TextView tView = (TextView) tempView.findViewById(R.id.mybaidu_locus_timetext);
					tView.setText(last == null ? "" : DateUtil.longstrToDate(last.getString("inserted")));
					BitmapDescriptor bitmap = BitmapDescriptorFactory.fromView(tempView);
					overlayOptions = new MarkerOptions().position(latLngs.get(latLngs.size()-1)).icon(bitmap).zIndex(10);
					baiduMap.addOverlay(overlayOptions);
					// Zoom is animated to level 16, then the map is centred on the final point.
					MapStatusUpdate u2=MapStatusUpdateFactory.zoomTo(16f);
					baiduMap.animateMapStatus(u2);
					MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(latLngs.get(latLngs.size()-1));
				    baiduMap.setMapStatus(u);
				}
			} else {
				// Without data points, only last can be in the list; it is shown with a fixed
				// icon, followed by the no-data dialog. With last also absent, get(-1) on the
				// empty list throws after the map is cleared.
				baiduMap.clear();
				BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_enmax);
			    OverlayOptions overlayOptions = new MarkerOptions().position(latLngs.get(latLngs.size()-1)).icon(bitmap).zIndex(10);
			    baiduMap.addOverlay(overlayOptions);
			    MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(latLngs.get(latLngs.size()-1));
			    baiduMap.setMapStatus(u);
			    MapStatusUpdate u2=MapStatusUpdateFactory.zoomTo(16f);
				baiduMap.animateMapStatus(u2);
				popnodateMessgae();
			}
		} catch (Exception e) {
			// a reply with nothing to draw (no point and no last one) is told as no data
			popnodateMessgae();
			
		}
	}
	
	/**
	 * Opens a date dialog bounded by two dates from DateUtil.getNextDay, with today preselected.
	 * On confirm, the selected date is split into selYear, selMonth and selDay, and message 3 is
	 * sent with the clicked button. Cancelling changes nothing, and setup failures are swallowed.
	 */
	private void shijiansel(View v) {
        try {
    		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            final Date tDate = new Date();
            String sdate = sdf.format(tDate);
            String edate = sdf.format(tDate);
            Date minDate = sdf.parse(DateUtil.getNextDay(sdate, "-30"));
            Date maxDate = sdf.parse(DateUtil.getNextDay(edate, "1"));
            // A new calendar view is inflated for each dialog and stored where the confirm
            // listener can read it.
            dialogView = (CalendarPickerView) getLayoutInflater().inflate(R.layout.datedialog, null, false);
            dialogView.init(minDate, maxDate).withSelectedDate(new Date());
            final View view = v;
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(MyLocusActivity.this);
            builder.setTitle("请选择日期");
            builder.setView(dialogView);
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Date temDate = dialogView.getSelectedDate();
                    String tp = sdf.format(temDate);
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
	 * Maps a window key to its clock times and label, builds both times on the chosen date, and
	 * starts a load as initidate does. Fields are not zero-padded: month 3, day 7 with DATE_XIAWU
	 * gives a string ending -3-7 12:00:00, which SimpleDateFormat still parses. A key outside the
	 * five constants leaves the times empty, so the parse throws and nothing is loaded or
	 * relabelled.
	 */
	private void selloaddate(int key) {
		try {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String tpst = "";
			String tpet = "";
			switch(key) {
				case DATE_ZAOSHANG:
					tpst = " 06:00:00";
					tpet = " 12:00:00";
					pmString = "上午";
					break;
				case DATE_XIAWU:
					tpst = " 12:00:00";
					tpet = " 18:00:00";
					pmString = "下午";
					break;
				case DATE_WANSHANG:
					tpst = " 18:00:00";
					tpet = " 24:00:00";
					pmString = "晚上";
					break;
				case DATE_LINGCHENG:
					tpst = " 00:00:00";
					tpet = " 06:00:00";
					pmString = "凌晨";
					break;
				case DATE_QUANTIAN:
					tpst = " 00:00:00";
					// The whole-day window ends at 23:59:59, while DATE_WANSHANG ends at 24:00:00,
					// which the lenient parser turns into the next midnight.
					tpet = " 23:59:59";
					pmString = "全天";
					break;
			}
			timestamp_start = ""+df.parse(selYear+"-"+selMonth+"-"+selDay+tpst).getTime();
			timestamp_end = ""+df.parse(selYear+"-"+selMonth+"-"+selDay+tpet).getTime();
			guijishijiantex.setText(selYear+"年"+selMonth+"月"+selDay+"日"+","+pmString);
		    showLoctionDialog();
		    new Thread(loadlocationRunnable).start();	
		} catch (Exception e) {
			
		}
	}
	/**
	 * Passes false, so neither dialog button finishes the activity.
	 */
	protected void popnodateMessgae() {
		showDialog("暂无位置数据", this, false);
	}
	/**
	 * Renders a view off screen. It is measured with no size limit, laid out at that size and
	 * drawn into its drawing cache, and the cache is then copied into a new Bitmap.
	 */
	private Bitmap getViewBitmap(View addViewContent) {   
        addViewContent.setDrawingCacheEnabled(true);   
        addViewContent.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), 
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));   
        addViewContent.layout(0, 0, addViewContent.getMeasuredWidth(), addViewContent.getMeasuredHeight());   
        addViewContent.buildDrawingCache();   
        Bitmap cacheBitmap = addViewContent.getDrawingCache();   
        Bitmap bitmap = Bitmap.createBitmap(cacheBitmap);   
        return bitmap;   
    }
}
