package com.belvevik.luul.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.belvevik.luul.utils.MessageHandler;

/**
 * Receives the push messages that the push service broadcasts to the app and hands each one to
 * MessageHandler, which turns it into a notification.
 */
public class GcmBroadcastReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    Log.i("GcmBroadcastReceiver", "Push message received");
    new MessageHandler().handleMessage(intent, context);
  }
}
