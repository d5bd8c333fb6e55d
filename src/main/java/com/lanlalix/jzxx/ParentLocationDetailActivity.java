/*
 * Shows one relative's position on a map. onCreate parses the latitude and longitude extras into a
 * point, places a marker there, centres the map on it and zooms in, and shows the address extra
 * under a fixed prefix text. The pause, resume and destroy callbacks forward to the MapView, which
 * needs them to manage its rendering.
 */
package com.lanlalix.jzxx;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;

/**
 * 亲人的位置：地图上标出传入的经纬度（latitude、longitude），并显示地址（address）
 */
public class ParentLocationDetailActivity extends SuperActivity implements View.OnClickListener {

	private MapView mapView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The map SDK has to be initialised before setContentView inflates the MapView in the
		// layout.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.parentlocation_detail_layout);
		((Button) findViewById(R.id.second_nav_back)).setOnClickListener(this);
		Intent intent = getIntent();
		// Both extras must be present decimal strings: Double.valueOf throws on a null or
		// non-numeric value, and onCreate then fails.
		LatLng point = new LatLng(Double.valueOf(intent.getStringExtra("latitude")),
				Double.valueOf(intent.getStringExtra("longitude")));
		((TextView) findViewById(R.id.text_address_msg)).setText(getString(R.string.msg_parent_loction)
				+ intent.getStringExtra("address"));
		mapView = (MapView) findViewById(R.id.bmapView);
		BaiduMap baiduMap = mapView.getMap();
		// The marker uses the icon_gcoding drawable; zIndex 5 sets its drawing order among other
		// overlays.
		baiduMap.addOverlay(new MarkerOptions().position(point)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding)).zIndex(5));
		// The map first jumps to the point with no animation, then animates to zoom level 16
		// around it.
		baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(point));
		baiduMap.animateMapStatus(MapStatusUpdateFactory.zoomTo(16.0f));
	}

	@Override
	protected void onPause() {
		// Each lifecycle call reaches the MapView before the activity's own handling, and
		// onDestroy releases the map before the activity goes away.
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

	public void onClick(View v) {
		if (v.getId() == R.id.second_nav_back) {
			finish();
		}
	}
}
