/*
 * Turns a push-message Intent into a system notification. handleMessage reads the extras,
 * URL-decodes the display texts and sends a reconnect broadcast for type "1". It then calls
 * newPhotoAndMessage, which builds the target Intent and passes it to generateNotification.
 * generateNotification sets title, text, ticker and PendingIntent according to notificationType,
 * then either posts at once through notify or lets FetchImageTask download a picture and post from
 * onPostExecute. mContext and mBuilder are shared instance fields: mContext must be set first, and
 * a second build before a download finishes replaces the builder that the pending task will post.
 */
package com.belvevik.luul.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.belvevik.luul.NbsBaseApplication;
import com.belvevik.luul.R;
import com.belvevik.luul.services.NotificationService;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;

public class MessageHandler {

    /**
     * Small icon applied to every notification built here.
     */
    private static final int APP_ICON_RES_ID = R.drawable.icon;

    /**
     * Created fresh in each generateNotification call and kept as a field so FetchImageTask can
     * add the large icon and post it after the download.
     */
    private NotificationCompat.Builder mBuilder;
    private static final String TAG = "MessageHandler";
    /**
     * Used for string lookups, PendingIntents, the NotificationManager and the ringtone;
     * handleMessage or setContext must assign it before generateNotification runs.
     */
    private Context mContext;
    /**
     * Holds an explicit handler reference rather than an implicit outer one, downloads the picture
     * off the main thread and posts the handler's current builder when done.
     */
    static class FetchImageTask extends AsyncTask<URL, Void, Bitmap> {

        MessageHandler messageHandler;
        public FetchImageTask(MessageHandler messageHandler) {
            super();
            this.messageHandler = messageHandler;
        }

        @Override
        protected Bitmap doInBackground(URL... params) {
            Bitmap bmp = null;
            try {
                URLConnection conn = params[0].openConnection();
                InputStream is = conn.getInputStream();
                bmp = BitmapFactory.decodeStream(is);
            } catch (IOException e) {

                // The report to ACRA depends on the application flag, while the log line is always
                // written.
                if (NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()) {
                    CommonUtils.sendCaughtExceptionToAcra(e);
                }
                Log.e(TAG, e.getMessage());
            }

            return bmp;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            try {
                messageHandler.mBuilder.setLargeIcon(result);
                messageHandler.notify(messageHandler.mContext, messageHandler.mBuilder );
            }catch (Exception e) {
                if (NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()) {
                    CommonUtils.sendCaughtExceptionToAcra(e);
                }
                Log.w(TAG, "", e);
            }
        }

    }

    public void handleMessage(Intent intent,Context context) {

        // Stored first because newPhotoAndMessage, generateNotification and playNotificationSound
        // all read mContext.
        mContext = context;

        String mainMessage = intent.getStringExtra("main_text");

        try {

            String photoUrl = intent.getStringExtra("dest_image_url");
            String titleText = intent.getStringExtra("title_text");
            String senderName = intent.getStringExtra("sender_name");
            String senderId = intent.getStringExtra("sender_id");
            String destUserId = intent.getStringExtra("dest_user_id");
            String notificationType = intent.getStringExtra("notification_type");
            String showDialog = intent.getStringExtra("show_dialog");
            // Only the three display texts are URL-decoded, for example "Hi%20there+you" becomes
            // "Hi there you"; the photo URL, IDs, type and dialog flag pass through as received.
            if (mainMessage != null) {
                mainMessage = URLDecoder.decode(mainMessage, "UTF-8");
            }
            if (titleText != null) {
                titleText = URLDecoder.decode(titleText, "UTF-8");
            }
            if (senderName != null) {
                senderName = URLDecoder.decode(senderName, "UTF-8");
            }

            //send a broadcast to tell the XMPP service to reconnect
            if ((notificationType != null) && notificationType.equals("1")) {
                // The broadcast goes out before the notification is built; type "1" also selects
                // the team-message title in generateNotification.
                Intent reconnectToXmppServer = new Intent();
                reconnectToXmppServer.setAction("com.belvevik.luul.RECONNECT_TO_XMPP_SERVER");
                context.sendBroadcast(reconnectToXmppServer);
            }

            // The decoded values are passed on; the sender ID read from "sender_id" ends up under
            // "sender_user_id" in the target intent.
            this.newPhotoAndMessage(titleText, mainMessage, photoUrl, senderName, senderId, destUserId, notificationType, showDialog);

        } catch (UnsupportedEncodingException e) {
            // A decoding failure skips the broadcast and the notification, since both come after
            // the decode calls in the same try block.
            e.printStackTrace();
        }

    }

    /**
     * Lets a caller that goes straight to newPhotoAndMessage or generateNotification supply the
     * context that handleMessage would otherwise set.
     */
    public void setContext(Context context) {
        this.mContext = context;
    }

    public void generateNotification(String shortMessage, String message, String picURL, Intent intent, String titleText, String senderName
            , String senderUserId, String destUserId, String notificationType) {

        // The timestamp is taken when the builder is made, so a notification posted after an image
        // download still shows the build time.
        long when = System.currentTimeMillis();

        mBuilder = new NotificationCompat.Builder(mContext);

        //Change the encoding type of the message so that special characters will be displayed properly
        try{
            // Default content text, which the friend request, accepted and feed comment branches
            // below overwrite.
            mBuilder.setContentText(new String(message.getBytes("UTF-8")));
        }
        catch (UnsupportedEncodingException e) {
            mBuilder.setContentText(message);
        }


        String tickerText = null;
        //push notification from a team message
        if ((notificationType != null) && notificationType.equals("1")) {
            tickerText = mContext.getString(R.string.message_from_user) + " " + senderName;
            mBuilder.setContentTitle(mContext.getString(R.string.message_from_user) + " " + senderName);
        }
        else if ((notificationType != null) && notificationType.equals("photo_transfer")) {
            tickerText = mContext.getString(R.string.receive_photo_from) + " " + senderName;
            mBuilder.setContentTitle(mContext.getString(R.string.receive_photo_from) + " " + senderName);
        }
        else if ((notificationType != null) && notificationType.equals("friend_request")) {
            tickerText = mContext.getString(R.string.no_mutual_friends_dailog_friend_request) + " " + senderName;
            // The text is rebuilt as senderName, a space, then the resource string, and is also
            // written back into the intent so the opened screen gets the same text.
            message = senderName + " " + mContext.getString(R.string.no_mutual_friends_dailog_friend_request_message);
            mBuilder.setContentText(message); //overwrite the previous main notification
            mBuilder.setContentTitle(mContext.getString(R.string.no_mutual_friends_dailog_friend_request) + " " + senderName);
            intent.putExtra("main_text", message); //Overwrite the main text
        }
        else if ((notificationType != null) && notificationType.equals("friend_request_accepted")) {
            tickerText = mContext.getString(R.string.request_accepted);
            message = senderName + " " + mContext.getString(R.string.request_accepted_message);
            mBuilder.setContentText(message); //overwrite the previous main notification
            mBuilder.setContentTitle(tickerText);
            intent.putExtra("main_text", message); //Overwrite the main text
            // Forces "show_dialog" to "true", replacing the value newPhotoAndMessage copied in.
            intent.putExtra("show_dialog", "true"); //Ask for the dialog to be shown
        }
        //if this is a push notification about a feed comment display in in the notification bar appropriately
        else if ((notificationType != null) && notificationType.equals("feed_comment")) {
            //Add support for deep linking. Extract the appropriate values from the message body
            try {
                // Deep-link values come from a message shaped like "post:::42:::7...", which
                // splits into three parts giving feedType "post", feedId "42" and entityId "7"
                // after "..." is removed and the part is trimmed; any other part count adds no
                // extras.
                if ((message != null) && message.contains(":::")) {
                    String[] stringArray = message.split(":::");
                    if ((stringArray != null) && (stringArray.length == 3)) {
                        intent.putExtra("feedType", stringArray[0]);
                        intent.putExtra("feedId", stringArray[1]);
                        intent.putExtra("entityId", stringArray[2].replace("...", "").trim());
                    }
                }
            }
            catch(Exception e) {
                e.printStackTrace();
            }
            tickerText = mContext.getString(R.string.message_from_user) + " " + senderName;
            mBuilder.setContentTitle(mContext.getString(R.string.message_from_user) + " " + senderName);
            // The content text is replaced by the sender name and a fixed comment line instead of
            // the raw message.
            mBuilder.setContentText(senderName + " : " + mContext.getString(R.string.new_comment_main_body));
        }
        //if this is a push notification about a group chat  display it in the notification bar appropriately
        else if ((notificationType != null) && notificationType.equals("group_chat_notify")) {
            // Group chat uses the short message followed by the sender name for both ticker and
            // title.
            tickerText = shortMessage + " " + senderName;
            mBuilder.setContentTitle(tickerText);
        }
        else {
            // Default case: the short message, which newPhotoAndMessage fills with the title text,
            // serves as both ticker and title.
            tickerText = shortMessage;
            mBuilder.setContentTitle(shortMessage);

            //Change the encoding type of the message so that special characters will be displayed properly
            try{
                // If the re-decode fails the catch sets the ticker early, but the shared setTicker
                // below applies it again either way.
                tickerText = new String(tickerText.getBytes("UTF-8"));
            }
            catch (UnsupportedEncodingException e) {
                mBuilder.setTicker(tickerText);
                Log.e(TAG, e.getMessage());
            }
        }

        mBuilder.setTicker(tickerText);
        mBuilder.setSmallIcon(APP_ICON_RES_ID);
        // Every PendingIntent here uses request code 0 with FLAG_UPDATE_CURRENT, so an earlier
        // notification whose Intent matches the same component gets its extras replaced by the
        // newest ones.
        int requestCode = 0;

        /* Group chat notification need to be handled differently from any other
        push notifications because the NotificationService which is used to keep the
        notifications persistent, does not have a UI. So we have to use getService
         * instead of getActivity in these cases
        */
        if ((notificationType != null) && notificationType.equals("group_chat_notify")) {
            // NotificationService has no UI, so the group chat intent is wrapped with getService
            // rather than getActivity.
            PendingIntent gcmPendingIntent = PendingIntent.getService(mContext, requestCode, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            mBuilder.setContentIntent(gcmPendingIntent);
        }
        else {
            PendingIntent gcmPendingIntent = PendingIntent.getActivity(mContext, requestCode, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            mBuilder.setContentIntent(gcmPendingIntent);
        }
        mBuilder.setWhen(when);
        mBuilder.setAutoCancel(true);


        // A non-empty URL defers posting to FetchImageTask; a malformed URL raises
        // MalformedURLException, an IOException, which is logged here, and notify is not called.
        if(picURL!=null && picURL.length()>0){
            try {
                URL url = new URL(picURL);
                FetchImageTask fetchImageTask = new FetchImageTask(this);
                fetchImageTask.execute(url);
            } catch (IOException e) {
                if (NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()) {
                    CommonUtils.sendCaughtExceptionToAcra(e);
                }
                Log.e(TAG, e.getMessage());
            }
        }else{
            notify(mContext, mBuilder);
        }
    }

    /**
     * Posts the built notification under an ID supplied by the application object and then plays
     * the tone; the builder sets no sound of its own.
     */
    private void notify(Context context, NotificationCompat.Builder builder) {
        NotificationManager notificationManager = (NotificationManager) context.
                getSystemService(Context.NOTIFICATION_SERVICE);

        int notificationID = NbsBaseApplication.getInstance().getNotificationId();
        notificationManager.notify(notificationID, builder.build());

        playNotificationSound();
    }

    /**
     *  Plays the tone that is set as the default notification tone in the phone's
     *  notification settings, on the notification stream so that its volume follows
     *  the phone's notification volume.
     */
    private void playNotificationSound() {
        // If the device has no default tone, or no Ringtone can be made for it, the notification
        // stays silent.
        Uri notificationTone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        if (notificationTone != null) {
            Ringtone customNotification = RingtoneManager.getRingtone(mContext, notificationTone);
            if (customNotification != null) {
                customNotification.setStreamType(AudioManager.STREAM_NOTIFICATION);
                customNotification.play();
            }
        }
    }

    /**
     * Builds the Intent the notification opens and copies every field into it as extras, under the
     * keys handleMessage reads except the sender ID, so the receiving screen or service can read
     * them back.
     */
    public void newPhotoAndMessage(String titleText, String mainMessage,
                                   String photoUrl, String senderName, String senderId, String destUserId,
                                   String notificationType, String showDialog) {
        try {

            Intent notificationIntent = null;
            if  ((notificationType != null) && notificationType.equals("group_chat_notify")) {
                // Group chat notifications target NotificationService instead of an activity.
                notificationIntent = new Intent(mContext, NotificationService.class);
            }
            else {
                try{
                    // The activity class is resolved by name at run time from the application
                    // package plus a fixed suffix; NEW_TASK is added because the context need not
                    // be an activity.
                    notificationIntent = new Intent(mContext,
                            Class.forName(NbsBaseApplication.getInstance().getPackageName() + ".activities.WelcomeActivityOne"));
                    notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                catch (Exception e){
                    //Ignored when the welcome activity class is not available
                }

            }
            notificationIntent.putExtra("main_text", mainMessage);
            notificationIntent.putExtra("dest_image_url", photoUrl);
            notificationIntent.putExtra("title_text", titleText);
            notificationIntent.putExtra("sender_name", senderName);
            notificationIntent.putExtra("sender_user_id", senderId);
            notificationIntent.putExtra("dest_user_id", destUserId);
            notificationIntent.putExtra("notification_type", notificationType);
            notificationIntent.putExtra("show_dialog", showDialog);

            // titleText is passed twice: as shortMessage, which sets title and ticker in the
            // default branch, and as titleText.
            generateNotification(titleText, mainMessage, photoUrl, notificationIntent, titleText,
                    senderName, senderId, destUserId, notificationType);

        } catch (Exception e) {
            // Any failure while building the intent or notification is reported to ACRA when the
            // flag is on, and is otherwise printed and dropped.
            if (NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()) {
                CommonUtils.sendCaughtExceptionToAcra(e);
            }
            e.printStackTrace();
        }
    }

}
