/*
 * Drives the app's background work against the backend from AppTestBase: a boot broadcast
 * schedules the location-report alarm, pushes are replayed as broadcasts and read back as
 * notifications, and ad views and analytics hits are observed through Robolectric shadows. The
 * push helper clears all notifications after reading one, so tests that push several times each
 * see only their own. Analytics is checked through the library's log lines, counted with hits and
 * count.
 */
package com.belvevik.luul.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.belvevik.luul.AppTestBase;
import com.belvevik.luul.NbsBaseApplication;
import com.belvevik.luul.R;
import com.belvevik.luul.activities.ControlActivity;
import com.belvevik.luul.activities.WelcomeActivityOne;
import com.belvevik.luul.fragments.CommentsListPullToRefreshFragment;
import com.belvevik.luul.receivers.AppAlarmReceiver;
import com.belvevik.luul.services.NotificationService;
import com.belvevik.luul.services.UpdatingService;
import com.millennialmedia.android.MMAdView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import backend.Store;
import host.Device;

/** Jobs 43-45: periodic location reports, push notifications, ads and analytics. */
public class BackgroundJobsTest extends AppTestBase {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void bootAlarmStartsReportsOfTheDeviceLocationUntilNoUserOrServerCancel() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

        // boot with nobody logged in: the alarm is set; its report finds no user and cancels it
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        device.settle();
        // The boot alarm's saved intent must name AppAlarmReceiver; firing it below must start
        // UpdatingService.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AppAlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        device.fireAlarms();
        assertNotNull(device.service(UpdatingService.class));
        assertNull(alarms.peekNextScheduledAlarm());

        int id = server.store().addUser("hodan@example.com", "secret1", "Hodan", "Warsame", false, "1992-03-04", 2.0, 45.0);
        loginAs("hodan@example.com", "secret1");
        assertNotNull(alarms.peekNextScheduledAlarm());
        // the device moves: the app's location listeners hear of it
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(deviceAt(2.05, 45.32));
        device.fireAlarms();
        Store.User user = server.store().user(id);
        assertEquals(2.05, user.latitude, 1e-6);
        assertEquals(45.32, user.longitude, 1e-6);
        assertNotNull(alarms.peekNextScheduledAlarm());

        // the server answers CANCEL for a closed account: no more reports
        user.isDeleted = true;
        device.fireAlarms();
        assertNull(alarms.peekNextScheduledAlarm());
    }

    /** What the push service broadcasts for a message: the extras as the server sends them. */
    private Notification push(Map<String, String> extras) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName());
        for (Map.Entry<String, String> e : extras.entrySet()) {
            intent.putExtra(e.getKey(), e.getValue());
        }
        app.sendBroadcast(intent);
        // Waiting up to 10 s instead of checking at once allows the notification to be posted
        // after the broadcast call returns.
        device.waitFor(new Device.Condition() {
            public boolean holds() {
                return !notifications().getAllNotifications().isEmpty();
            }
        }, 10000);
        Notification n = notifications().getAllNotifications().get(0);
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        return n;
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private static Class<?> target(Notification n) {
        try {
            // A missing class becomes an AssertionError, so callers need not declare
            // ClassNotFoundException.
            return Class.forName(shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void aLikeIsPushedAndEachPushTypeBecomesItsNotification() {
        // Nuur is about 0.01 degree from Amina and the device fix set next, close enough to be
        // listed under her nearby people.
        int liked = server.store().addUser("nuur@example.com", "pw1234", "Nuur", "Near", true, "1988-01-01", 9.57, 44.07);
        server.store().addUser("amina@example.com", "secret1", "Amina", "Ali", false, "1990-01-01", 9.56, 44.06);
        deviceAt(9.56, 44.06);
        loginAs("amina@example.com", "secret1");
        menu(R.string.nearby_people);
        device.click("Nuur Near");
        device.click(R.id.like_user);
        device.waitFor(new Device.Condition() {
            public boolean holds() {
                for (Store.Push p : server.store().pushes()) {
                    if ("who_likes_me".equals(p.notificationType)) {
                        return true;
                    }
                }
                return false;
            }
        }, 10000);
        Store.Push sent = null;
        // Each match overwrites sent, so the loop keeps the last who_likes_me push.
        for (Store.Push p : server.store().pushes()) {
            sent = "who_likes_me".equals(p.notificationType) ? p : sent;
        }
        assertEquals(Integer.valueOf(liked), sent.destUserId);
        Notification n = push(sent.extras);
        assertEquals("Someone likes you", shadowOf(n).getContentTitle());
        assertEquals("Amina has voted for you!", shadowOf(n).getContentText());
        assertEquals(WelcomeActivityOne.class, target(n));

        String[][] cases = {
            // notification_type, main_text as pushed, title shown, text shown
            {"1", "Hi+there%21", "Message from Amina", "Hi there!"},
            {"photo_transfer", "A+photo", "Photo from Amina", "A photo"},
            {"friend_request", "Hi", "Friend request from Amina", "Amina wants to be your friend"},
            {"friend_request_accepted", "Hi", "Friend request accepted", "Amina has accepted your friend request"},
            {"feed_comment", "3:::42:::17...", "Message from Amina", "Amina : commented on your post"},
            {"group_chat_notify", "Salaam", "Room one Amina", "Salaam"},
        };
        for (String[] c : cases) {
            // Each case starts from a copy of the like push's extras, so the other extras carry
            // over and sent.extras itself is not modified.
            Map<String, String> extras = new LinkedHashMap<String, String>(sent.extras);
            extras.put("notification_type", c[0]);
            // main_text arrives URL-encoded: case "1" pushes "Hi+there%21" and shows "Hi there!",
            // with + read as a space and %21 as "!".
            extras.put("main_text", c[1]);
            // "Room+one" is decoded the same way; only the group chat case shows it, as "Room one
            // Amina".
            extras.put("title_text", "Room+one");
            n = push(extras);
            assertEquals(c[0], c[2], shadowOf(n).getContentTitle());
            assertEquals(c[0], c[3], shadowOf(n).getContentText());
            Intent opens = shadowOf(n.contentIntent).getSavedIntent();
            // Group chat taps go to NotificationService through a service PendingIntent; every
            // other type opens WelcomeActivityOne.
            if (c[0].equals("group_chat_notify")) {
                assertTrue(shadowOf(n.contentIntent).isServiceIntent());
                assertEquals(NotificationService.class, target(n));
            } else {
                assertTrue(shadowOf(n.contentIntent).isActivityIntent());
                assertEquals(WelcomeActivityOne.class, target(n));
            }
            // The text "3:::42:::17..." is split on ":::" into feedType "3", feedId "42" and
            // entityId "17"; the trailing dots are not kept.
            if (c[0].equals("feed_comment")) {
                assertEquals("3", opens.getStringExtra("feedType"));
                assertEquals("42", opens.getStringExtra("feedId"));
                assertEquals("17", opens.getStringExtra("entityId"));
            }
        }
        // a chat message push also tells the open chat to reconnect
        int reconnects = 0;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if ("com.belvevik.luul.RECONNECT_TO_XMPP_SERVER".equals(i.getAction())) {
                reconnects++;
            }
        }
        // Seven pushes were shown in this test, the like and six cases, and exactly one of them
        // sent the reconnect broadcast.
        assertEquals(1, reconnects);
    }

    @Test
    public void aTappedPushOpensTheFeedItemsCommentsOrShowsItsDialog() throws Exception {
        int guled = server.store().addUser("guled@example.com", "secret1", "Guled", "Omar", true, "1988-02-02", 9.5, 44.0);
        int nasra = server.store().addUser("nasra@example.com", "pw1234", "Nasra", "Ali", false, "1990-01-01", 9.5, 44.0);
        int item = -1;
        for (Store.Feed f : server.store().feeds()) {
            // The loop keeps the last feed item of type 2 whose entity is Guled; item stays -1 if
            // there is none.
            item = f.entityId == guled && f.feedType == 2 ? f.feedId : item;
        }
        server.store().addComment(item, nasra, "Hello Guled");
        // the push of Nasra's comment, with the item as the commenter's app sends it (HomeJobsTest)
        Map<String, String> pushed = new LinkedHashMap<String, String>();
        pushed.put("notification_type", "feed_comment");
        // Same "type:::feed id:::entity id" form as the feed_comment case above, with Guled's id
        // as the entity.
        pushed.put("main_text", "2:::" + item + ":::" + guled);
        pushed.put("sender_name", "Nasra");

        // the app runs: the tap opens the item's comments, once
        loginAs("guled@example.com", "secret1");
        // send fires the notification's PendingIntent as a tap would; the comment text then shows
        // in quotes.
        push(pushed).contentIntent.send();
        waitForText("\"Hello Guled\"");
        assertTrue(screen() instanceof CommentsListPullToRefreshFragment);
        device.pressBack();
        // A single back press leaving the comments screen is what shows the tap opened it once.
        assertFalse(screen() instanceof CommentsListPullToRefreshFragment);

        // the app is stopped: the splash logs in again and the main screen opens them
        closeActivities();
        newDevice();
        push(pushed).contentIntent.send();
        waitForMainScreen();
        waitForText("\"Hello Guled\"");

        // Only the type changes; the dialog text names the sender, Nasra.
        pushed.put("notification_type", "friend_request_accepted");
        push(pushed).contentIntent.send();
        waitForText("Nasra has accepted your friend request");
    }

    /** The GA hits the analytics library was asked to deliver (it logs each one). */
    private static List<String> hits() {
        List<String> hits = new ArrayList<String>();
        // Only GAv4 messages beginning "Hit delivery requested" count; the ad test makes that tag
        // loggable at DEBUG before any hit is logged.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GAv4")) {
            if (item.msg.startsWith("Hit delivery requested")) {
                hits.add(item.msg);
            }
        }
        return hits;
    }

    /**
     * A hit counts when it contains every part; with no parts every hit counts, because all stays
     * true.
     */
    private static int count(List<String> hits, String... parts) {
        int n = 0;
        for (String hit : hits) {
            boolean all = true;
            for (String part : parts) {
                all &= hit.contains(part);
            }
            n += all ? 1 : 0;
        }
        return n;
    }

    @Test
    public void bannersAndInterstitialsGoThroughTheConfiguredNetworkThenTheFallbackWhileAnalyticsRecords() {
        ShadowLog.setLoggable("GAv4", Log.DEBUG);
        final int me = server.store().addUser("faduma@example.com", "secret1", "Faduma", "Ali", false, "1992-03-04", 2.0, 45.0);
        NbsBaseApplication settings = NbsBaseApplication.getInstance();
        settings.setEnableGoogleAnalytics(true);
        settings.setAdNetwork(2);
        settings.setFallbackAdNetwork(3);

        // the nearby people screen's banner: Audience Network fails (no network here), then the
        // Millennial fallback refuses
        final ControlActivity control = loginAs("faduma@example.com", "secret1");
        menu(R.string.nearby_people);
        final ViewGroup banner = (ViewGroup) control.findViewById(R.id.nearby_people_list_ad_banner);
        device.waitFor(new Device.Condition() {
            public boolean holds() {
                // Two children and GONE mean both the primary and the fallback view were added and
                // the banner hidden after both failed; 20 s allows for both attempts.
                return banner.getChildCount() == 2 && banner.getVisibility() == View.GONE;
            }
        }, 20000);
        // The child order shows which network was tried first: the Audience Network view, then the
        // Millennial one.
        assertTrue(banner.getChildAt(0) instanceof com.facebook.ads.AdView);
        assertTrue(banner.getChildAt(1) instanceof MMAdView);
        // Hits are matched by substrings of their logged parameters: exactly one screen view of
        // nearby people and one banner failure event.
        assertEquals(1, count(hits(), "cd=display_action_people_list_nearby_people, ", "t=screenview, "));
        assertEquals(1, count(hits(), "ea=NEARBY_PEOPLE_LIST_BANNER_LOAD_FAILED, ec=ADS"));

        // closing the app shows the interstitial: Millennial refuses, Audience Network is asked and
        // fails, then the half logout goes on
        settings.setAdNetwork(3);
        settings.setFallbackAdNetwork(2);
        menu(R.string.logout);
        device.click(control.getString(R.string.yes_half_logout));
        // The half logout is done once the activity is finishing and the server has stored a
        // logout time for the user.
        device.waitFor(new Device.Condition() {
            public boolean holds() {
                return control.isFinishing() && server.store().user(me).lastLogoutTime != null;
            }
        }, 20000);
        // The log is not cleared between phases, so these counts cover the whole test: two
        // interstitial failures, one per network, and one half logout.
        assertEquals(2, count(hits(), "ea=EXIT_APP_INTERSTITIAL_FAILED, ec=ADS"));
        assertEquals(1, count(hits(), "ea=HALF_LOGOUTS, ec=LOGOUTS"));
    }
}
