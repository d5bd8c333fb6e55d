// Stand-in for the location SDK's own service (com.baidu.location.f), declared in the manifest.
// It does no work here: positions come from LocationManager inside LocationClient.
package com.baidu.location;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class f extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
