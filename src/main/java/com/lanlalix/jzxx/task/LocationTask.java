package com.lanlalix.jzxx.task;

import java.util.Map;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.lanlalix.jzxx.SuperActivity;

/**
 * 定位一次：把当前位置的地址(address)、经度(longitude)、纬度(latitude)放进map，
 * 然后在主线程调用activity.saveLocation()。定位失败时map不变。
 */
public class LocationTask implements BDLocationListener {
	private SuperActivity activity;
	private Map<String, Object> map;
	private LocationClient mLocClient;

	public LocationTask(SuperActivity activity, Map<String, Object> map) {
		this.activity = activity;
		this.map = map;
		mLocClient = start(activity, this, 0); // 只定位一次
	}

	/** 开始定位（高精度，bd09ll 坐标，带地址），每 scanSpan 毫秒报告一次，0 为只报告一次 */
	public static LocationClient start(Context context, BDLocationListener listener, int scanSpan) {
		LocationClient client = new LocationClient(context);
		client.registerLocationListener(listener);
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setCoorType("bd09ll");
		option.setScanSpan(scanSpan);
		option.setIsNeedAddress(true);
		client.setLocOption(option);
		client.start();
		return client;
	}

	/** 定位成功：GPS、网络或缓存的结果 */
	public static boolean located(BDLocation location) {
		int code = location.getLocType();
		return BDLocation.TypeGpsLocation == code || BDLocation.TypeNetWorkLocation == code
				|| BDLocation.TypeCacheLocation == code;
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		mLocClient.stop();
		if (located(location)) {
			map.put("address", location.getAddrStr());
			map.put("longitude", location.getLongitude());
			map.put("latitude", location.getLatitude());
		}
		activity.saveLocation();
	}
}
