/*
 * Broadcast receiver that logs each intent, then passes the context, itself and the intent to the
 * pay config's dispatch for handling.
 */
package com.m.ms.api.pay.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brividex.api.pay.util.Logger;
import com.brividex.api.pay.util.PayUtil;

public class Receiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
    Logger.logInfo(String.format("[IN] context(%s), intent(%s)", context, intent));
    PayUtil.getPayConfig().dispatch(context, this, intent);
  }
}
