/*
 * Declares a broadcast receiver, with a no-argument constructor for the system to create it, whose
 * onReceive reads the incoming intent's action and compares it with a fixed string.
 */
package com.belvevik.luul.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CustomAppInstallReceiver extends BroadcastReceiver {
  public CustomAppInstallReceiver() {}

  @Override 
  public void onReceive(Context context, Intent intent) {    
      intent.getAction().equals("com.android.vending.INSTALL_REFERRER");
  }
}
