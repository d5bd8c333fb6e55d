/*
 * Shows the device's current position on a map and routes taps to other screens. onCreate builds
 * the views, shows an animated progress dialog, and starts a location client that reports every
 * 500 ms to MyLocationListenner. On a good fix, the listener redraws a single marker, recenters
 * and zooms the map, and posts message 1 to mHandler, which writes the address label and closes
 * the dialog. Tapping the marker posts message 3, which opens a dialog showing the last address.
 * The listener, handler and click handlers share issuccess, myAddress and the dialog fields, and
 * issuccess decides whether the track screen may open.
 */
package com.lanlalix.jzxx;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.lanlalix.jzxx.util.DialogUtil;
import com.lanlalix.jzxx.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class MyLocationActivity extends SuperActivity implements View.OnClickListener {

	static final String TAG = "MyLocationActivity";
	/**
	 * Null until the menu button first opens it in morePopWindow, which is why onClick checks it
	 * before dismissing.
	 */
	private PopupWindow popupWindow = null;
	/**
	 * MapView 是地图主控件
	 */
	private MapView mapView = null;
	/**
	 * Taken from mapView in onCreate and cleared on every good fix, so it holds at most the newest
	 * marker.
	 */
	private BaiduMap baiduMap = null;
	/**
	 * Registered on baiduMap in onCreate; a marker tap only posts message 3 and lets mHandler
	 * build the dialog.
	 */
	private MyOnMarkerClickListener myOnMarkerClickListener = new MyOnMarkerClickListener();
	// 监听器
	private MyLocationListenner myListener = new MyLocationListenner();
	
	/**
	 * Filled only by mHandler case 1, with the resource prefix followed by myAddress.
	 */
	private TextView addressText;
	private Button locationBtn;// 更多
	private Button nvaBackBtn;// 返回
	private RelativeLayout mylocation_current;// 当前位置
	private RelativeLayout mylocation_lianxiren;// 联系人的位置、
	// 当前位置
	private LocationClient mLocClient;
	private double latitude;
	private double longitude;
	private String address;

	/**
	 * Set on each good fix to the reported address, or to the locating text when the fix has none;
	 * the label and the marker dialog both read it.
	 */
	private String myAddress = "";

	/**
	 * True after a good fix, false after a null or failed one. moveTocurrentactivity checks it,
	 * and the listener uses it so that only the first failure in a run shows a toast.
	 */
	private boolean issuccess = false;
	InfoWindow.OnInfoWindowClickListener infolistener = new InfoWindow.OnInfoWindowClickListener() {
		public void onInfoWindowClick() {
		}
	};
	/**
	 * Created in showLoctionDialog before the client starts, so the listener can call isShowing on
	 * it without a null check.
	 */
	private Dialog progressDialog;
	/**
	 * Replaced by a new dialog on each marker tap; the cancel case in onClick dismisses the most
	 * recent one.
	 */
	private Dialog mylocalDialog;
	private LocationClientOption option;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The map SDK must be initialized before setContentView inflates the MapView in the
		// layout.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.mylocation_layout);
		addressText = (TextView) findViewById(R.id.text_address_msg);
		locationBtn = (Button) findViewById(R.id.location_btn);
		// Both top buttons share locationOnClick, which tells them apart by reference and skips
		// the login check in onClick.
		locationBtn.setOnClickListener(locationOnClick);

		nvaBackBtn = (Button) findViewById(R.id.second_nav_back);
		nvaBackBtn.setOnClickListener(locationOnClick);

		mylocation_current = (RelativeLayout) findViewById(R.id.mylocation_current);
		// These two rows go through onClick, so they need a login before they act.
		mylocation_current.setOnClickListener(this);
		mylocation_lianxiren = (RelativeLayout) findViewById(R.id.mylocation_lianxiren);
		mylocation_lianxiren.setOnClickListener(this);

		mapView = (MapView) findViewById(R.id.bmapView_main);
		baiduMap = mapView.getMap();
		baiduMap.setOnMarkerClickListener(myOnMarkerClickListener);
		// The dialog is shown before the client starts, so the first callback always finds it
		// open.
		showLoctionDialog();
		mLocClient = new LocationClient(this);// 声明 LocationClient 类
		mLocClient.registerLocationListener(myListener);// 注册监听函数
		// 配置定位SDK各配置参数：定位模式、坐标类型、定位间隔、是否需要地址信息
		LocationClientOption option = new LocationClientOption();
		// 可选，设置定位模式，默认高精度
		// LocationMode.Hight_Accuracy：高精度；
		// LocationMode. Battery_Saving：低功耗；
		// LocationMode. Device_Sensors：仅使用设备；
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		// bd09ll：百度经纬度坐标
		option.setCoorType("bd09ll");
		// 可选，设置发起定位请求的间隔，int 类型，单位ms
		option.setScanSpan(500);
		// 可选，设置是否返回地址信息，默认不返回
		option.setIsNeedAddress(true);
		// Options must be set before start; the 500 ms scan span makes the listener fire
		// repeatedly rather than once.
		mLocClient.setLocOption(option);
		// 请别遗漏
		mLocClient.start();
	}
	public void showLoctionDialog() {
		progressDialog = DialogUtil.createProgressDialog(this, "正在定位，请稍后...");
		// The layout from DialogUtil must contain progress_img, or img is null and the animation
		// call fails.
		ImageView img=(ImageView) progressDialog.findViewById(R.id.progress_img);
		Animation animation = AnimationUtils.loadAnimation(
				this, R.anim.progress_anim);
		img.startAnimation(animation);
		progressDialog.show();
	}

	/**
	 * 定位 SDK 监听函数 百度地图定位会有一定的波动，无法完全根据用户的定位设备的准确位置定位
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {

			// A null location only clears issuccess; it neither dismisses the dialog nor shows a
			// toast.
			if (location == null) {
				issuccess = false;
				return;
			}
			// Built before the type check, but read only in the success branch.
			LatLng locData = new LatLng(location.getLatitude(),
					location.getLongitude());

			// Only GPS, network and cached fixes count as success. Any other type clears
			// issuccess; the first failure after the dialog or a good fix dismisses the progress
			// dialog and shows a toast, and the failures that follow every 500 ms stay silent.
			int code = location.getLocType();

			if (BDLocation.TypeGpsLocation == code
					|| BDLocation.TypeNetWorkLocation == code
					|| BDLocation.TypeCacheLocation == code) {
				latitude = location.getLatitude();
				longitude = location.getLongitude();
				address = location.getAddrStr();
				issuccess = true;
				String addTemp = location.getAddrStr();
				// An empty address keeps the label and dialog text non-empty by showing the
				// locating message instead.
				if (StringUtil.isEmpty(addTemp)) {
					myAddress = "正在定位，请稍后...";
				} else {
					myAddress = addTemp;
				}
				
				// 清除之前添加的覆盖物
				baiduMap.clear();
				// 构建 Marker 图标
				BitmapDescriptor bitmap = BitmapDescriptorFactory
						.fromResource(R.drawable.icon_gcoding);
				// 构建 MarkerOption，用于在地图上添加 Marker
				OverlayOptions overlayOptions = new MarkerOptions()
						.position(locData).icon(bitmap).zIndex(5);
				// 在地图上添加 Marker，并显示
				Marker marker = (Marker) baiduMap.addOverlay(overlayOptions);

				// Carries the raw coordinates and address on the marker; unlike myAddress, this
				// address can be null or empty.
				Bundle bundle = new Bundle();
				bundle.putDouble("latitude", location.getLatitude());
				bundle.putDouble("longitude", location.getLongitude());
				bundle.putString("myAddress", location.getAddrStr());
				marker.setExtraInfo(bundle);

				// The center jumps at once, and only the zoom to level 16 is animated.
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(locData);
				// 移动地图中心到当前位置
				baiduMap.setMapStatus(u);
				// 对地图放缩
				MapStatusUpdate u2 = MapStatusUpdateFactory
						.zoomTo(16.0f);
				baiduMap.animateMapStatus(u2);
				// The label update and dialog dismissal are queued on mHandler, which is bound to
				// the looper of the thread that created the activity.
				Message msg = new Message();
				msg.what = 1;
				msg.obj = locData;
				mHandler.sendMessage(msg);
			} else if (issuccess || progressDialog.isShowing()) {
				issuccess = false;
				progressDialog.dismiss();
				Toast.makeText(MyLocationActivity.this, "数据异常,定位失败", 1000).show();
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {

		}
	}

	/**
	 * Stopping the client here stops the 500 ms callbacks while the screen is hidden; onResume
	 * starts them again.
	 */
	protected void onPause() {
		// MapView 的生命周期与 Activity 同步，当 activity 挂起时需调用 MapView.onPause()
		mapView.onPause();
		if (mLocClient != null) {
			// 停止定位
			mLocClient.stop();
		}
		super.onPause();
	}

	protected void onResume() {
		// 开启定位客户端
		if (mLocClient != null) {
			// 开始,进行定位
			mLocClient.start();
		}
		// MapView 的生命周期与 Activity 同步，当 activity 恢复时需调用 MapView.onResume()
		mapView.onResume();
		super.onResume();
	}

	/**
	 * The client is stopped before the MapView is destroyed, so no callback draws onto a destroyed
	 * map.
	 */
	protected void onDestroy() {
		if (mLocClient != null) {
			// 退出时销毁定位
			mLocClient.stop();
		}
		// MapView 的生命周期与 Activity 同步，当 activity 销毁时需调用 MapView.destroy()
		mapView.onDestroy();
		super.onDestroy();
	}

	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/*
	 * 回到首页
	 */

	public void backToFront() {
		Intent intent = new Intent(this, MainActivity.class);
		// This flag brings an existing MainActivity in the task to the front instead of stacking a
		// new copy.
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
	}

	public void onClick(View v) {
		// When not logged in, the login screen opens instead of the clicked view's action (the
		// marker dialog's cancel button still closes it).
		if(!isLogin() && v.getId() != R.id.maphujiao_cancel){
			moveToActivity(LoginActivity.class,false);
			return;
		}
		
		// Bottom-bar and row cases open their screens with the same slide animation; false is
		// passed to moveToActivity in all of them.
		switch (v.getId()) {
		case R.id.bottom_bar_index:
			moveToActivity(MainActivity.class,false);
			overridePendingTransition(R.anim.slide_right_in,
					R.anim.slide_left_out);
			break;
		case R.id.bottom_bar_location:
			moveToActivity(MyLocationActivity.class,false);
			overridePendingTransition(R.anim.slide_right_in,
					R.anim.slide_left_out);
			break;
		case R.id.bottom_bar_findperson:
			moveToActivity(ContactActivity.class,false);
			overridePendingTransition(R.anim.slide_right_in,
					R.anim.slide_left_out);
			break;
		case R.id.bottom_bar_setting:
			moveToActivity(SystemSettingActivity.class,false);
			overridePendingTransition(R.anim.slide_right_in,
					R.anim.slide_left_out);
			break;

		// Reached even without login, so the marker dialog can always be closed.
		case R.id.maphujiao_cancel:
			if (mylocalDialog != null) {
				mylocalDialog.dismiss();
			}
			break;
		// Navigation here depends on issuccess, so it is delegated rather than opened directly.
		case R.id.mylocation_current:// 当前位置
			moveTocurrentactivity();
			break;
		case R.id.mylocation_lianxiren:// 联系人的位置
			moveToActivity(MyCurrentLocationActivity.class,false);
			overridePendingTransition(R.anim.slide_right_in,
					R.anim.slide_left_out);
			break;
		// The popup is dismissed before leaving, so it is not left attached to this window.
		case R.id.popwindow_settex:
			if (popupWindow != null) {
				popupWindow.dismiss();
			}
			moveToActivity(SystemSettingActivity.class,false);
			overridePendingTransition(R.anim.slide_right_in,
					R.anim.slide_left_out);
			break;
		// The popup closes first, and the logout confirmation opens in its place.
		case R.id.popwindow_cancetex:
			if (popupWindow != null) {
				popupWindow.dismiss();
			}
			// 注销
			showCancelDialog();
			break;

		default:
			break;
		}

	}

	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			// Code 1 comes from a good fix and code 3 from a marker tap; code 2 only closes the
			// progress dialog.
			switch (msg.what) {
			case 1:
				// 定位成功
				addressText.setText(getResources().getString(R.string.msg_your_loction)+myAddress);
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				break;
			case 2:
				progressDialog.dismiss();
				break;
			case 3:
				popselMessgae();
				break;
			}
		}
	};

	/**
	 * 弹出更多菜单
	 * 
	 * @param view
	 */
	private void morePopWindow(View view) {
		View contentView = LayoutInflater.from(getApplicationContext())
				.inflate(R.layout.mylocation_popwindow, null);

		// With focusable set, a background drawable and outside touch enabled, the popup closes on
		// an outside tap or on back.
		popupWindow = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// The popup is anchored below the tapped button, offset 4 px right and 12 px down.
		popupWindow.showAsDropDown(view, 4, 12);
		popupWindow.update();
		TextView popwindow_settex = (TextView) contentView
				.findViewById(R.id.popwindow_settex);
		TextView popwindow_cancetex = (TextView) contentView
				.findViewById(R.id.popwindow_cancetex);
		// Both menu items go through onClick, so its login check applies to them as well.
		popwindow_settex.setOnClickListener(this);
		popwindow_cancetex.setOnClickListener(this);
	}

	private View.OnClickListener locationOnClick = new View.OnClickListener() {

		public void onClick(View v) {

			// Compares by reference, because this listener is attached only to locationBtn and
			// nvaBackBtn.
			if (locationBtn == v) {
				morePopWindow(v);

			} else if (v == nvaBackBtn) {// 返回
				finish();
			}

		}
	};

	/**
	 * 注销
	 */
	public void showCancelDialog() {
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
				this);
		builder.setTitle("提示");
		builder.setMessage("确定要注销登录吗？");
		builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		builder.setPositiveButton("是",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					    cancelLogin();
					}
				});

		// Not cancelable, so the user must pick a button; only "是" calls cancelLogin, and "否" just
		// closes the dialog.
		builder.setCancelable(false);

		builder.create().show();
	}

	/**
	 * 跳转到当前位置轨迹
	 */
	protected void moveTocurrentactivity() {
		// Without a successful fix, only a toast shows and no screen opens, whether or not the
		// user is logged in.
		if (issuccess) {
			if (isLogin()) {
				moveToActivity(MyLocusActivity.class,false);
				overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_left_out);
			} else {
				// Unlike every other call in this file, this one passes true to moveToActivity.
				moveToActivity(LoginActivity.class,true);
				overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_left_out);
			}

		} else {
			Toast.makeText(MyLocationActivity.this, "定位失败,请重新定位", 2000).show();
		}
	}

	/**
	 * 点击地图的锚点提示窗口
	 */
	private void popselMessgae() {
		mylocalDialog = new Dialog(this, R.style.mylocation_dialog);
		View contentView = LayoutInflater.from(getApplicationContext())
				.inflate(R.layout.locationpopupwindow_item, null);
		TextView maphujiao_address = (TextView) contentView
				.findViewById(R.id.maphujiao_address);
		// 呼叫
		Button js_btn = (Button) contentView
				.findViewById(R.id.maphujiao_jinjicall);// 呼叫按钮
		Button maphujiao_cancel = (Button) contentView
				.findViewById(R.id.maphujiao_cancel);// 取消按钮

		// Shows myAddress at the time of the tap, which can differ from the address stored in the
		// marker's bundle.
		maphujiao_address.setText(myAddress);
		// 交互
		maphujiao_cancel.setOnClickListener(this);
		mylocalDialog.setContentView(contentView);
		mylocalDialog.show();
		// Set after show, but it still takes effect on the showing dialog, so only the cancel
		// button closes it.
		mylocalDialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * 绘制曲线
	 */
	private void Drawlocation2() {
		List<LatLng> latLngs = new ArrayList<LatLng>();
		// 第一个点
		LatLng lp1 = new LatLng(34.242652, 108.971171);
		// 第二个点
		LatLng lp2 = new LatLng(34.242952, 108.972171);
		// 第三个点
		LatLng lp3 = new LatLng(34.242852, 108.973171);
		// 第四个点
		LatLng lp4 = new LatLng(34.242152, 108.971971);
		latLngs.add(lp1);
		latLngs.add(lp2);
		latLngs.add(lp3);
		latLngs.add(lp4);
		// The list holds nine points: lp1, lp2, lp3, lp4, lp1 four more times, and then lp2.
		latLngs.add(lp1);
		latLngs.add(lp1);
		latLngs.add(lp1);
		latLngs.add(lp1);
		latLngs.add(lp2);
		// 移除掉之前添加的路线
		baiduMap.clear();
		OverlayOptions overlayOptions = new PolylineOptions()
				.color(getResources().getColor(R.color.Blue))
				.points(latLngs).zIndex(9);
		// 添加路线
		baiduMap.addOverlay(overlayOptions);
		// 根据路线的点设置中心点
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(latLngs
				.get(latLngs.size() - 1));
		baiduMap.setMapStatus(u);
	}

	/**
	 * 设置地图的锚点的监听器
	 */
	public class MyOnMarkerClickListener implements BaiduMap.OnMarkerClickListener {
		@Override
		public boolean onMarkerClick(Marker marker) {
			Message msg = new Message();
			msg.what = 3;
			mHandler.sendMessage(msg);
			// Returning true consumes the tap, so the map does not run its own marker handling.
			return true;
		}
	}

}
