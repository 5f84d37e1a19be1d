/*
 * Host activity that shows a loading dialog and polls every 200 ms until PaySdk reports it is
 * initialised. It then asks the pay config for a proxy object and forwards lifecycle, key, touch
 * and activity-result calls to it by method name and parameter types. If no proxy is created, the
 * activity finishes. The bundle from onCreate is kept so the proxy's delayed onCreate still
 * receives it.
 */
package com.m.ms.api.pay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.brividex.api.pay.util.Logger;
import com.brividex.api.pay.util.PayUtil;

import java.util.Timer;
import java.util.TimerTask;

public class WelcomeActivity extends Activity {
	private Object pluginInstance;
	private Bundle savedState;
	/**
	 * Returns null while no proxy is loaded, and callers treat null as "not handled". Otherwise
	 * the call is dispatched by name and parameter types through the pay config.
	 */
	private Object invokePlugin(String method, Class<?>[] argTypes,
			Object[] args) {
		if (this.pluginInstance == null) {
			return null;
		}
		return PayUtil.getPayConfig().invokeMethod(this.pluginInstance,
				method, argTypes, args);
	}

	private ProgressDialog progressDialog;

	Timer loadTimer = null;
	// Polls every 200 ms until the SDK is ready to provide the plugin
	TimerTask loadTask = new TimerTask() {
		@Override
		public void run() {
			// TimerTask runs on a background thread, so each attempt is posted to the UI thread,
			// where the dialog and proxy creation happen.
			WelcomeActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					WelcomeActivity.this.tryLoadPlugin();
				}
			});

		}
	};
	private void cancelTimer() {
		try {
			if (loadTimer != null) {
				loadTimer.cancel();
				// Clearing the field makes later calls from tryLoadPlugin or onDestroy skip the
				// cancel.
				loadTimer = null;
			}
		} catch (Throwable e) {
			Logger.logError(e);
		}
	}

	private void showProgress(String text) {
		// Dismisses any earlier dialog first, so only one dialog is ever tracked.
		dismissProgress();
		progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(false);
		progressDialog.setMessage(text);
		progressDialog.show();
	}

	private void tryLoadPlugin() {
		// A tick already queued on the UI thread may run after the proxy is set, so this stops the
		// timer instead of creating a second proxy.
		if (this.pluginInstance != null) {
			cancelTimer();
			return;
		}

		if (!PaySdk.getInstance().isInited()) {
			return;
		} else {
			cancelTimer();
		}

		dismissProgress();
		this.pluginInstance = PayUtil.getPayConfig().createProxy(
				this, 1);

		// With no proxy there is nothing to show, so the activity closes.
		if (this.pluginInstance == null) {
			finish();
		} else {
			// The proxy's onCreate runs only after loading, with the bundle saved in this
			// activity's onCreate.
			invokePlugin("onCreate", new Class[] { Bundle.class },
					new Object[] { this.savedState });
		}
	}

	private void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Before the proxy loads, activity results are dropped and super is not called.
		if (this.pluginInstance != null) {
			Boolean processed = (Boolean) invokePlugin("onActivityResult_",
					new Class[] { Integer.TYPE, Integer.TYPE, Intent.class },
					new Object[] { Integer.valueOf(requestCode),
							Integer.valueOf(resultCode), data });
			if ((processed == null) || (!processed.booleanValue()))
				super.onActivityResult(requestCode, resultCode, data);
		}
	}

	public void onBackPressed() {
		// Back presses are ignored while loading, and otherwise reach super only if the proxy does
		// not return true.
		if (this.pluginInstance != null) {
			Boolean processed = (Boolean) invokePlugin("onBackPressed_",
					new Class[0], new Object[0]);
			if ((processed == null) || (!processed.booleanValue()))
				super.onBackPressed();
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.savedState = savedInstanceState;

		showProgress("Loading");
		PaySdk.getInstance().markUsed();
		loadTimer = new Timer();
		// A delay of 0 makes the first check immediate, and later checks repeat every 200 ms.
		loadTimer.schedule(loadTask, 0, 200);
	}

	protected void onDestroy() {
		super.onDestroy();
		cancelTimer();
		dismissProgress();
		// Forwarded only if a proxy exists, because invokePlugin does nothing otherwise.
		invokePlugin("onDestroy", new Class[0], new Object[0]);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		// Key downs, and key ups below, are reported as handled while loading, which keeps them
		// from the default handling.
		if (this.pluginInstance == null) {
			handled = true;
		} else {
			Boolean processed = (Boolean) invokePlugin("onKeyDown",
					new Class[] { Integer.TYPE, KeyEvent.class }, new Object[] {
							Integer.valueOf(keyCode), event });
			if ((processed != null) && (processed.booleanValue()))
				handled = true;
			else {
				handled = super.onKeyDown(keyCode, event);
			}
		}
		return handled;
	}

	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Unlike key down and key up, long presses and touches go to default handling while no
		// proxy exists, because a null result counts as unhandled.
		Boolean processed = (Boolean) invokePlugin("onKeyLongPress",
				new Class[] { Integer.TYPE, KeyEvent.class }, new Object[] {
						Integer.valueOf(keyCode), event });
		if ((processed != null) && (processed.booleanValue()))
			handled = true;
		else {
			handled = super.onKeyLongPress(keyCode, event);
		}
		return handled;
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (this.pluginInstance == null) {
			handled = true;
		} else {
			Boolean processed = (Boolean) invokePlugin("onKeyUp",
					new Class[] { Integer.TYPE, KeyEvent.class }, new Object[] {
							Integer.valueOf(keyCode), event });
			if ((processed != null) && (processed.booleanValue()))
				handled = true;
			else {
				handled = super.onKeyUp(keyCode, event);
			}
		}

		return handled;
	}

	protected void onPause() {
		// Pause and stop reach the proxy before the superclass runs; start and resume reach it
		// after.
		invokePlugin("onPause", new Class[0], new Object[0]);
		super.onPause();
	}

	protected void onResume() {
		super.onResume();
		invokePlugin("onResume", new Class[0], new Object[0]);
	}

	protected void onStart() {
		super.onStart();
		invokePlugin("onStart", new Class[0], new Object[0]);
	}

	protected void onStop() {
		invokePlugin("onStop", new Class[0], new Object[0]);
		super.onStop();
	}

	public boolean onTouchEvent(MotionEvent motionEvent) {
		boolean handled = false;
		Boolean processed = (Boolean) invokePlugin("onTouchEvent",
				new Class[] { MotionEvent.class }, new Object[] { motionEvent });
		if ((processed != null) && (processed.booleanValue()))
			handled = true;
		else {
			handled = super.onTouchEvent(motionEvent);
		}
		return handled;
	}
}
