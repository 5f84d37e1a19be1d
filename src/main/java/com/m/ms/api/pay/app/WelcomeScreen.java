package com.m.ms.api.pay.app;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * The welcome screen (activity id 1): the app's label on a solid background, closed after two
 * seconds or at once on a tap.
 */
public class WelcomeScreen {
  private final Activity activity;

  public WelcomeScreen(Activity activity) {
    this.activity = activity;
  }

  public void onCreate(Bundle savedInstanceState) {
    TextView label = new TextView(activity);
    label.setText(activity.getApplicationInfo().loadLabel(activity.getPackageManager()));
    label.setGravity(Gravity.CENTER);
    label.setTextColor(Color.WHITE);
    label.setBackgroundColor(Color.rgb(0x1A, 0x23, 0x7E));
    activity.setContentView(label);
    // Closes after 2000 ms. The runnable is posted on the label, so it runs on the UI thread. A
    // tap finishes the screen earlier.
    label.postDelayed(new Runnable() {
      @Override
      public void run() {
        activity.finish();
      }
    }, 2000);
  }

  public boolean onTouchEvent(MotionEvent event) {
    activity.finish();
    // Returning true consumes the touch.
    return true;
  }
}
