package com.belvevik.luul.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.belvevik.luul.utils.CommonUtils;

/**
 * Reset the alarm if the device is rebooted. OS "forgets" in case of power down
 */
public class AppBootReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
    Log.i("AppBootReceiver", "AppBootReceiver invoked, configuring AlarmManager");
    
    CommonUtils.scheduleAlarmManager(context);
    
  }
}
