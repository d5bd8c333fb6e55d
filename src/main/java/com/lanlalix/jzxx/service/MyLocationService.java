package com.lanlalix.jzxx.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.lanlalix.jzxx.Setting;
import com.lanlalix.jzxx.task.LocationTask;
import com.lanlalix.jzxx.util.ACache;
import com.lanlalix.jzxx.util.HttpRequest;
import com.lanlalix.jzxx.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 后台定位服务：每隔设置的时长（缓存 LOCATION_TIME_OUT，毫秒，默认 5 分钟）定位一次，
 * 位置服务开启且已登录（缓存 Setting.PHONEDATA）时上传当前位置，每次结果记入坐标日志（缓存 "myandroid"，以 # 分隔）
 */
public class MyLocationService extends Service {

	private LocationClient mLocClient;
	private MyLocationListenner myListener = new MyLocationListenner();

	/** 上传结果：obj 为一条坐标日志 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			ACache cache = ACache.get(MyLocationService.this);
			String log = cache.getAsString("myandroid");
			cache.put("myandroid", (log == null ? "" : log) + msg.obj + "#");
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		String timeOut = ACache.get(this).getAsString("LOCATION_TIME_OUT");
		if (timeOut == null) {
			timeOut = "300000";
		}
		mLocClient = LocationTask.start(this, myListener, Integer.parseInt(timeOut));
	}

	@Override
	public void onDestroy() {
		mLocClient.stop();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (!LocationTask.located(location)) {
				return;
			}
			String phone = ACache.get(MyLocationService.this).getAsString(Setting.PHONEDATA);
			boolean isOpen = getSharedPreferences(Setting.DATA, Context.MODE_PRIVATE)
					.getBoolean(Setting.SERVICE_IS_OPEN, true);
			if (StringUtil.isEmpty(phone) || !isOpen) {
				return;
			}
			new Thread(new UploadRunnable(phone, location.getLatitude(), location.getLongitude(),
					location.getAddrStr())).start();
		}
	}

	class UploadRunnable implements Runnable {
		private String phone;
		private double latitude;
		private double longitude;
		private String address;

		UploadRunnable(String phone, double latitude, double longitude, String address) {
			this.phone = phone;
			this.latitude = latitude;
			this.longitude = longitude;
			this.address = address == null ? "" : address;
		}

		@Override
		public void run() {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("mobile", phone));
			params.add(new BasicNameValuePair("lat", String.valueOf(latitude)));
			params.add(new BasicNameValuePair("lon", String.valueOf(longitude)));
			params.add(new BasicNameValuePair("address", address));
			String result;
			try {
				String json = HttpRequest.sendPostRequest(Setting.UPLOADLOCATION_URL, params);
				JSONObject jObj = new JSONObject(json);
				result = jObj.getInt("status") == 1 ? "上传成功" : "上传失败：" + jObj.getString("info");
			} catch (Exception e) {
				result = "上传失败：网络异常";
			}
			Message msg = new Message();
			msg.obj = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " " + latitude + ","
					+ longitude + " " + address + " " + result;
			handler.sendMessage(msg);
		}
	}
}
