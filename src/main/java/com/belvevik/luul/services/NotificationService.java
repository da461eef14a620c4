package com.belvevik.luul.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Target of the group-chat notification (see MessageHandler). It has no screen of its own: a tap
 * brings the app back to the front as it was left, so an open chat room stays open, and the
 * service stops again.
 */
public class NotificationService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (launchIntent != null) {
            // Like the launcher: an existing task is brought forward rather than restarted.
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            startActivity(launchIntent);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
