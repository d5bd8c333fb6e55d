package com.lanlalix.jzxx.task;

import java.util.Map;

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
		mLocClient = new LocationClient(activity);
		mLocClient.registerLocationListener(this);
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setCoorType("bd09ll");
		option.setScanSpan(0); // 只定位一次
		option.setIsNeedAddress(true);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		mLocClient.stop();
		int code = location.getLocType();
		if (BDLocation.TypeGpsLocation == code
				|| BDLocation.TypeNetWorkLocation == code
				|| BDLocation.TypeCacheLocation == code) {
			map.put("address", location.getAddrStr());
			map.put("longitude", location.getLongitude());
			map.put("latitude", location.getLatitude());
		}
		activity.saveLocation();
	}
}
