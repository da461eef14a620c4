/*
 * Runs as a sticky background service that tracks the device's location and reports it, with the
 * user's identity and app details, to the server's user/record_coords endpoint. onCreate builds a
 * balanced-power LocationRequest and a LocationClient. Each onStartCommand makes sure the client
 * exists and is connecting, then sendDataToServer starts a worker thread. Once connected,
 * onConnected subscribes this service, and onLocationChanged keeps the newest fix in the location
 * field the worker reads; getLocationAtribs fills it when no fix has arrived. A missing user id or
 * a CANCEL reply cancels the alarm.
 */
package com.belvevik.luul.services;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.belvevik.luul.NbsBaseApplication;
import com.belvevik.luul.data.provider.ChatContent;
import com.belvevik.luul.utils.CommonUtils;
import com.belvevik.luul.utils.SharedPrefUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;

import java.util.HashMap;
import java.util.Locale;

public class UpdatingService extends Service implements GooglePlayServicesClient.ConnectionCallbacks
    , GooglePlayServicesClient.OnConnectionFailedListener, LocationListener {

  private LocationClient mLocationClient;

  private LocationRequest mLocationRequest;

  /**
   * Newest fix. It is written by onLocationChanged and by the getLocationAtribs fallback, and read
   * by the worker thread in sendDataToServer.
   */
  private Location location;

  /**
   * Returned by onBind so that bound clients can call getServerInstance and reach this service
   * directly.
   */
  IBinder mBinder = new LocalBinder();

  /**
   * Result of the Play services check in onCreate; onDestroy removes updates and disconnects only
   * when it is true.
   */
  private Boolean servicesAvailable = false;

  public class LocalBinder extends Binder {
    public UpdatingService getServerInstance() {
      return UpdatingService.this;
    }
  }
  
  public UpdatingService() {
    super();
  }
  
  @Override
  public void onCreate() {
    super.onCreate();
    
    try {
      mLocationRequest = LocationRequest.create();
      mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

      // The interval comes from the application config, while the fastest interval caps delivery
      // at one update per 60000 ms even when other requests produce fixes more often.
      mLocationRequest.setInterval(NbsBaseApplication.getInstance().getLocationUpdateIntervalInMilliseconds());

      mLocationRequest.setFastestInterval(60000L);

      servicesAvailable = servicesConnected();

      // If anything above throws, the client stays null and setUpLocationClientIfNeeded creates it
      // on the next start command.
      mLocationClient = new LocationClient(this, this, this);

    } catch (Exception e) {
      if (NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()) {
        CommonUtils.sendCaughtExceptionToAcra(e);
      }
    }
  }
  
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    try {
      super.onStartCommand(intent, flags, startId);
      
      setUpLocationClientIfNeeded();

      // Every start command reaches this point, so connect is called only when the client is idle;
      // once connected, onConnected registers for updates.
      if (!mLocationClient.isConnected() && !mLocationClient.isConnecting()) {
        mLocationClient.connect();
      }

      // The report does not wait for the connection, so a run right after start may rely on
      // getLocationAtribs for its position.
      sendDataToServer(UpdatingService.this);

    } catch (Exception e) {
      if (NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()) {
        CommonUtils.sendCaughtExceptionToAcra(e);
      }
    }
    
    // START_STICKY asks the system to recreate the service after it is killed, and the recreated
    // service gets onStartCommand again.
    return START_STICKY;
  }
  
  private boolean servicesConnected() {

      // Any code other than SUCCESS, including this preset value kept when the check throws, makes
      // the method return false.
      int resultCode = 7;
      try {
        resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
      } catch (Exception e) {
        if (NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()) {
          CommonUtils.sendCaughtExceptionToAcra(e);
        }
      }
      
      // If Google Play services is available
      if (resultCode == ConnectionResult.SUCCESS) {
          return true;

      // Google Play services was not available for some reason
      } else {
          return false;
      }
  }
  
  private void setUpLocationClientIfNeeded() {
    try {
      if (mLocationClient == null) {
        mLocationClient = new LocationClient(
              this,  // ContextWrapper
              this,  // ConnectionCallbacks
              this); // OnConnectionFailedListener
      }
    } catch (Exception e) {
      if (NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()) {
        CommonUtils.sendCaughtExceptionToAcra(e);
      }
    }
    
  }
  
  @Override
  public void onLocationChanged(Location location) {
    this.location = location;
  }

  @Override
  public IBinder onBind(Intent intent) {
    return mBinder;
  }
  
  @Override
  public void onDestroy() {
    try {
      // Updates are removed before disconnecting, and the field is nulled so a later start builds
      // a new client.
      if (servicesAvailable && mLocationClient != null) {
        mLocationClient.removeLocationUpdates(this);
        mLocationClient.disconnect();
        mLocationClient = null;
      }

      super.onDestroy();

    } catch (Exception e) {
      if (NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()) {
        CommonUtils.sendCaughtExceptionToAcra(e);
      }
    }
  }
  
  @Override
  public void onConnected(Bundle dataBundle) {
    try {
      // Subscribes this service as the listener, so fixes arrive in onLocationChanged at the
      // request's intervals.
      mLocationClient.requestLocationUpdates(mLocationRequest, this);

    } catch (Exception e) {
      if (NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()) {
        CommonUtils.sendCaughtExceptionToAcra(e);
      }
    }
  }

  @Override
  public void onDisconnected() {
      // Dropping the client makes the next onStartCommand build and connect a fresh one through
      // setUpLocationClientIfNeeded.
      mLocationClient = null;
  }
  
  @Override
  public void onConnectionFailed(ConnectionResult connectionResult) {
    connectionResult.hasResolution();
  }
  
  public void sendDataToServer(final Context context) {

    // Each call starts a new thread, so the network and database work stays off the caller's
    // thread; overlapping calls can run side by side and share the location field.
    Thread t = new Thread(new Runnable() {

      @Override
      public void run() {
        try {
          if(!NbsBaseApplication.getInstance().isDisableServerLocationPolling()){
          String userId = SharedPrefUtils.getString("user_id", null);
          String email = SharedPrefUtils.getString("email", null);
          String businessId = SharedPrefUtils.getString("business_id", null);
          
          String deviceId = SharedPrefUtils.getString("device_id", null);
          String sessionId = SharedPrefUtils.getString("session_id", null);

          // Fills location from the last known fix if no update has arrived; when none exists it
          // becomes an empty Location, so the stored latitude and longitude are "0.0".
          getLocationAtribs(context);
          if (location != null) {
            SharedPrefUtils.putString("latitude", String.valueOf(location.getLatitude()));
            SharedPrefUtils.putString("longitude", String.valueOf(location.getLongitude()));
          }

          // Without a user id, the alarm is cancelled and nothing is sent.
          if (userId == null) {
            CommonUtils.cancelAlarmManager(UpdatingService.this);

          } else {

            String fakingLatitude = SharedPrefUtils.getString("faking_location_latitude", null);
            String fakingLongitude = SharedPrefUtils.getString("faking_location_longitude", null);

            String theme = PreferenceManager.getDefaultSharedPreferences(context).getString("theme preferences key", NbsBaseApplication.getInstance().getDefaultTheme());
            SharedPrefUtils.getInt("lastSelectedLang", 0);

            String userSelectedLanguage = "UNKNOWN";
            
            // Maps the default locale's language code to the label sent as language: two codes
            // have fixed labels, and every other code yields UNKNOWN.
            if (Locale.getDefault().getLanguage() != null && Locale.getDefault().getLanguage().equalsIgnoreCase("bn")) {
              userSelectedLanguage = "SOMALI";
            }
            
            else if (Locale.getDefault().getLanguage() != null && Locale.getDefault().getLanguage().equalsIgnoreCase("en")) {
              userSelectedLanguage = "ENGLISH";
            }

            boolean isFakingLocation = false;
            // a faked position goes on a copy: the device's fix held in location stays as it is
            // for the reports after the faking ends
            Location sentLocation = location;
            // Faking needs the flag, both stored coordinates and a device fix. A non-numeric
            // stored coordinate makes Double.valueOf throw, which ends this run in the outer catch
            // without sending anything.
            if (SharedPrefUtils.getBoolean("is_faking_location", false)
                && fakingLatitude!= null && fakingLongitude!= null
                && location != null) {

              sentLocation = new Location(location);
              sentLocation.setLatitude(Double.valueOf(fakingLatitude));
              sentLocation.setLongitude(Double.valueOf(fakingLongitude));

              isFakingLocation = true;
            }

            boolean isForground = true;

            StringBuilder builder2 = new StringBuilder();

            builder2.append(email);
            builder2.append(userId);

            String hash = CommonUtils.getHash(builder2.toString(), "HASH_SALT_PLACEHOLDER", "MD5");

            HashMap<String, String> params = new HashMap<String, String>();

            // Missing version values go out as "-1".
            String app_versionStr = SharedPrefUtils.getString("app_version", "-1");

            params.put("app_version", app_versionStr);
            
            String app_version_codeStr = SharedPrefUtils.getString("app_version_code", "-1");

            params.put("app_version_code", app_version_codeStr);
            
            params.put("language", userSelectedLanguage);
            params.put("theme", theme);
            params.put("is_faking_location", String.valueOf(isFakingLocation));

            params.put("session_id", sessionId);
            params.put("device_id", deviceId);
            params.put("hs", hash);
            params.put("is_forground", String.valueOf(isForground));
            params.put("appId", NbsBaseApplication.getInstance().getAppId());

            String nativeCountryIdPreference = SharedPrefUtils.getString("nativeCountryId", NbsBaseApplication.getInstance().getNativeCountryId());
            params.put("nativeCountryId", nativeCountryIdPreference);
            
            // business_id is left out entirely rather than sent empty when the user has none.
            if(!TextUtils.isEmpty(businessId)){
              params.put("business_id", businessId);
            }
            
            params.put("email", email);
            params.put("user_id", userId);

            // With no fix at all, both values are sent as "0"; the empty fallback Location from
            // getLocationAtribs sends "0.0" instead.
            if (sentLocation != null) {
              params.put("longitude", String.valueOf(sentLocation.getLongitude()));
              params.put("latitude", String.valueOf(sentLocation.getLatitude()));

            } else {
              params.put("longitude", String.valueOf(0));
              params.put("latitude", String.valueOf(0));
            }

            // A null result counts as a failed request: this run only logs and does nothing else.
            String data = CommonUtils.makeServerHitWithParams(NbsBaseApplication.getInstance().getPrimaryServicesRootUrl() + "user/record_coords", NbsBaseApplication.getContext(), params);

            if (data != null) {

              // A reply of CANCEL in any letter case cancels the alarm; the message marking below
              // still runs.
              if (data != null
                  && "CANCEL".equalsIgnoreCase(data)) {
                CommonUtils.cancelAlarmManager(context);
              }

              if (NbsBaseApplication.getInstance().isMarkAllOutgoingMsgsSent()) {
                // Selects messages that are neither sent nor incoming, which are the pending
                // outgoing ones, and flips all of them to sent using the same selection; the
                // update is skipped when the cursor is empty.
                String selection = ChatContent.ChatMessage.Columns.IS_SENT.getName() + " = ? "
                    + "and " + ChatContent.ChatMessage.Columns.IS_INCOMING.getName() + " = ?";

                String[] selectionArgs = {"0", "0"};

                Cursor outgoing_msgs = getContentResolver().query(ChatContent.ChatMessage.CONTENT_URI,
                    ChatContent.ChatMessage.PROJECTION, selection, selectionArgs, null);

                if (outgoing_msgs.moveToNext()) {

                  ContentValues values = new ContentValues();
                  values.put(ChatContent.ChatMessage.Columns.IS_SENT.getName(), "1");

                  getContentResolver().update(ChatContent.ChatMessage.CONTENT_URI, values, selection, selectionArgs);
                }
                outgoing_msgs.close();
              }

            } else {
              Log.e("UpdatingService", "Failed to download file");
            }
          }
          
          }else{
            // If server location polling is disabled, outgoing messages are marked as sent
            // so they do not stay in the "Sending..." state
            if (NbsBaseApplication.getInstance().isMarkAllOutgoingMsgsSent()) {
              String selection = ChatContent.ChatMessage.Columns.IS_SENT.getName() + " = ? "
                  + "and " + ChatContent.ChatMessage.Columns.IS_INCOMING.getName() + " = ?";

              String[] selectionArgs = {"0", "0"};

              Cursor outgoing_msgs = getContentResolver().query(ChatContent.ChatMessage.CONTENT_URI,
                  ChatContent.ChatMessage.PROJECTION, selection, selectionArgs, null);

              // Same marking as the polling branch: the update only runs when at least one pending
              // outgoing row exists.
              if (outgoing_msgs.moveToNext()) {

                ContentValues values = new ContentValues();
                values.put(ChatContent.ChatMessage.Columns.IS_SENT.getName(), "1");

                getContentResolver().update(ChatContent.ChatMessage.CONTENT_URI, values, selection, selectionArgs);
              }
              outgoing_msgs.close();
            }
          }
        } catch(Exception e){
          // Any failure in the run is reported and printed, and the thread then ends; nothing
          // retries until the next onStartCommand.
          if (NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()) {
            CommonUtils.sendCaughtExceptionToAcra(e);
          }

          e.printStackTrace();
        }
      }
    });

    t.start();
  }


  public void getLocationAtribs(Context context) {
    try {
      // The lookup runs only while no fix is held; after it, location is non-null, and only
      // onLocationChanged replaces it.
      if (location == null) {
        LocationManager lm = (LocationManager) context.getSystemService(LOCATION_SERVICE);
        Criteria crit = new Criteria();
        crit.setAccuracy(Criteria.ACCURACY_FINE);

        // Picks the best enabled provider for fine accuracy and takes its cached fix; no new fix
        // is requested here.
        String best = lm.getBestProvider(crit, true);
        location = lm.getLastKnownLocation(best);

        if (location == null) {
          // An empty network-provider Location has latitude and longitude 0.0 and is kept as
          // location.
          location = new Location(LocationManager.NETWORK_PROVIDER);
        }
      }
    } catch (Exception e) {
      if (NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()) {
        CommonUtils.sendCaughtExceptionToAcra(e);
      }
    }
  }
  
}
