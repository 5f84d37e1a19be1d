/*
 * Builds the confirm screen in code for a host activity, which forwards onCreate, clicks and Back
 * to it. The SDK's pending item must be set before onCreate. Each choice hands the outcome back to
 * the SDK.
 */
package com.m.ms.api.pay.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.m.ms.api.pay.PayItem;
import com.m.ms.api.pay.PaySdk;

/**
 * The confirm screen (activity id 2): the pending item's name and price, OK to pay, Cancel or
 * Back not to.
 */
public class ConfirmScreen implements View.OnClickListener {
  private final Activity activity;
  private Button ok;

  public ConfirmScreen(Activity activity) {
    this.activity = activity;
  }

  public void onCreate(Bundle savedInstanceState) {
    // Null here would throw on the lines below; the SDK creates this screen only while an item is
    // pending.
    PayItem item = PaySdk.getInstance().getPendingItem();
    LinearLayout layout = new LinearLayout(activity);
    layout.setOrientation(LinearLayout.VERTICAL);
    TextView text = new TextView(activity);
    text.setText(item.get("name") + "  " + item.getPrice());
    layout.addView(text);
    ok = new Button(activity);
    // The stock button ids let callers find OK and Cancel by id, as the tests do with button1 and
    // button2.
    ok.setId(android.R.id.button1);
    ok.setText(android.R.string.ok);
    ok.setOnClickListener(this);
    layout.addView(ok);
    Button cancel = new Button(activity);
    cancel.setId(android.R.id.button2);
    cancel.setText(android.R.string.cancel);
    cancel.setOnClickListener(this);
    layout.addView(cancel);
    activity.setContentView(layout);
  }

  @Override
  public void onClick(View view) {
    // Any view other than OK, which here means Cancel, counts as a cancel.
    if (view == ok) {
      PaySdk.getInstance().confirmPending();
    } else {
      PaySdk.getInstance().cancelPending();
    }
    // The screen closes after either choice; the payment result reaches the caller later, through
    // the SDK's callback.
    activity.finish();
  }

  /**
   * Fails the pending payment the same way Cancel does.
   */
  public boolean onBackPressed_() {
    PaySdk.getInstance().cancelPending();
    return false;
  }
}
