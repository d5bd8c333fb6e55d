// Stand-in for the location SDK (com.baidu.location): receives the reports of a LocationClient.
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
