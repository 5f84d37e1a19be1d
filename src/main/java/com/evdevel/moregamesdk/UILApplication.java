/*
 * Application subclass that runs its parent's onCreate and then calls MoreGameApplication.init
 * with the application context.
 */
package com.evdevel.moregamesdk;

import android.annotation.TargetApi;
import android.os.Build;

import com.m.ms.api.pay.app.PaySdkApplication;

public class UILApplication extends PaySdkApplication {

	@Override
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public void onCreate() {
		super.onCreate();

		MoreGameApplication.init(this.getApplicationContext());
	}

	
}
