package com.evdevel.moregamesdk;

import android.annotation.TargetApi;
import android.app.Application;
import android.os.Build;

public class UILApplication extends Application {

	@Override
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public void onCreate() {
		super.onCreate();

		MoreGameApplication.init(this.getApplicationContext());
	}

	
}
