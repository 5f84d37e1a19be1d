/*
 * Activity shell that hands its lifecycle, key, touch, back and result callbacks to a proxy object
 * built by the pay config, calling each one by method name through invokeMethod. onCreate must run
 * first: it reads the activity_id extra, defaulting to 0, asks createProxy for the proxy, and
 * finishes the activity if none comes back. For callbacks that return a value, a Boolean true from
 * the proxy means handled and skips the platform default, while null or false falls through to
 * super.
 */
package com.m.ms.api.pay.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.brividex.api.pay.util.PayUtil;

public class GenericActivity extends Activity {
  public static final String ACTIVITY_ID_EXTRA = "activity_id";
  private Object proxy;

  /**
   * Returns null while no proxy exists, which the Boolean-reading callers treat as not handled.
   */
  private Object invokePlugin(String methodName, Class<?> parameterTypes[], Object args[]) {
    Object output;
    if (this.proxy == null)
      output = null;
    else
      output = PayUtil.getPayConfig().invokeMethod(this.proxy, methodName, parameterTypes, args);
    return output;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    Boolean result = (Boolean) invokePlugin("onActivityResult_", new Class[] { Integer.TYPE, Integer.TYPE, Intent.class }, new Object[] { requestCode, resultCode, data });
    if ((result == null) || !result.booleanValue())
      super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onBackPressed() {
    Boolean result = (Boolean) invokePlugin("onBackPressed_", new Class[0], new Object[0]);
    if ((result == null) || !result.booleanValue())
      super.onBackPressed();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    int id = getIntent().getIntExtra(ACTIVITY_ID_EXTRA, 0);
    // The proxy gets this activity and the id, and id 0 is passed when the extra is missing.
    this.proxy = PayUtil.getPayConfig().createProxy(this, id);
    if (this.proxy == null) {
        finish();
    } else {
        // savedInstanceState is forwarded unchanged, so the proxy restores its own state after
        // super.onCreate has already run.
        invokePlugin("onCreate", new Class[] { Bundle.class }, new Object[] { savedInstanceState });
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    invokePlugin("onDestroy", new Class[0], new Object[0]);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    Boolean result = (Boolean) invokePlugin("onKeyDown", new Class[] { Integer.TYPE, KeyEvent.class }, new Object[] { keyCode, event });
    if ((result != null) && result.booleanValue())
      return true;
    else
      return super.onKeyDown(keyCode, event);
  }

  @Override
  public boolean onKeyLongPress(int keyCode, KeyEvent event) {
    Boolean result = (Boolean) invokePlugin("onKeyLongPress", new Class[] { Integer.TYPE, KeyEvent.class }, new Object[] { keyCode, event });
    if ((result != null) && result.booleanValue())
      return true;
    else
      return super.onKeyLongPress(keyCode, event);
  }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    Boolean result = (Boolean) invokePlugin("onKeyUp", new Class[] { Integer.TYPE, KeyEvent.class }, new Object[] { keyCode, event });
    if ((result != null) && result.booleanValue())
      return true;
    else
      return super.onKeyUp(keyCode, event);

  }

  @Override
  protected void onPause() {
    // The proxy is notified before super.onPause, the reverse of onResume, which calls super
    // first.
    invokePlugin("onPause", new Class[0], new Object[0]);
    super.onPause();
  }

  @Override
  protected void onResume() {
    super.onResume();
    invokePlugin("onResume", new Class[0], new Object[0]);
  }

  @Override
  protected void onStart() {
    super.onStart();
    invokePlugin("onStart", new Class[0], new Object[0]);
  }

  @Override
  protected void onStop() {
    // As in onPause, the proxy is told before super, so teardown runs in the reverse order of
    // onStart.
    invokePlugin("onStop", new Class[0], new Object[0]);
    super.onStop();
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    Boolean result = (Boolean) invokePlugin("onTouchEvent", new Class[] { MotionEvent.class }, new Object[] { event });
    if ((result != null) && result.booleanValue())
      return true;
    else
      return super.onTouchEvent(event);
  }

}
