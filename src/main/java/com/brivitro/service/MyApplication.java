/*
 * On startup it registers a boot-completed receiver at runtime on Android 8.0 and later. It then
 * initializes Bugly crash reporting with the given app ID and debug mode off.
 */
package com.brivitro.service;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.tencent.bugly.Bugly;
import com.brivitro.service.receiver.BootReceiver;

public class MyApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_BOOT_COMPLETED);
			registerReceiver(new BootReceiver(), filter);
		}

		Bugly.init(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
	}
}
