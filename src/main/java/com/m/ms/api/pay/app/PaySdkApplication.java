/*
 * Application entry that initializes the GPay API at startup, but only in the process named after
 * the package, so any extra processes of the app skip it. Termination is only logged.
 */
package com.m.ms.api.pay.app;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.os.Process;

import com.m.ms.api.pay.GPay;
import com.brividex.api.pay.util.Logger;

public class PaySdkApplication extends Application {
	private final String tag = "PaySdkApplication";

    /**
     * 获取当前进程名字
     * @return 进程名字
     */
	private String getCurrentProcessName() {
		String processName = "";
		ActivityManager manager = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
        // Scans the running processes for this pid; if none matches, the name stays empty, the
        // check in onCreate fails and init is skipped.
        for (RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
            if (Process.myPid() == process.pid) {
            	processName = process.processName;
                break;
            }
        }
        return processName;
	}
	
    @Override
    public void onCreate() {
        super.onCreate();
        if (getCurrentProcessName().equals(this.getPackageName())){
        	Logger.logInfo("[IN]");
            /*
        	 *在Application类中我们需要初始化 init 方法
        	 */
            GPay.getAPI().init(this, null);
        }
    }

    @Override
    public void onTerminate() {
    	Logger.logInfo("[IN]");
        super.onTerminate();
    }
}
