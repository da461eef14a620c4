/*
 * Handles any broadcast delivered to it by logging and starting UpdatingService, whose
 * onStartCommand connects location updates and reports coordinates to the server.
 */
package com.belvevik.luul.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.belvevik.luul.services.UpdatingService;

public class AppAlarmReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("V", "AppAlarmReceiver invoked, starting UpdateService in background");
		context.startService(new Intent(context, UpdatingService.class));
	}

}
