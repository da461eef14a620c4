/*
 * Exercises the sliding menu, the home feed, feed comments and Facebook sharing and inviting
 * through the UI on the simulated device. The server store is seeded first and inspected
 * afterwards. The helpers at the end find menu entries by their untranslated key, find list rows
 * by their text while scrolling them into view, count adapter rows without the pull header and
 * footer, and poll the device until a condition holds. Feed counts are read from the store instead
 * of fixed, because other tests' items share it. Messenger is registered with the package manager
 * and content resolver before the invite test logs in, so the Facebook SDK finds it.
 */
package com.belvevik.luul.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belvevik.luul.AboutDialog;
import com.belvevik.luul.AppTestBase;
import com.belvevik.luul.NbsBaseApplication;
import com.belvevik.luul.R;
import com.belvevik.luul.activities.ControlActivity;
import com.belvevik.luul.fragments.CommentsListPullToRefreshFragment;
import com.belvevik.luul.fragments.FeedbackFragment;
import com.belvevik.luul.fragments.GroupChatRoomFragment;
import com.belvevik.luul.fragments.HomeFeedPullToRefreshFragment;
import com.belvevik.luul.fragments.MessagesFragment;
import com.belvevik.luul.fragments.MyJobsListPullToRefreshFragment;
import com.belvevik.luul.fragments.NearbyBusinessCategoryFragment;
import com.belvevik.luul.fragments.NearbyBusinessesFragmentDetail;
import com.belvevik.luul.fragments.NearbyBusinessesPullToRefreshFragment;
import com.belvevik.luul.fragments.NearbyPeoplePullToRefreshFragment;
import com.belvevik.luul.fragments.NewsFragment;
import com.belvevik.luul.fragments.PlacesAutocompleteFragment;
import com.belvevik.luul.fragments.PopularPeoplePullToRefreshFragment;
import com.belvevik.luul.fragments.PrivateUserProfileFragment;
import com.belvevik.luul.fragments.PublicUserProfileFragment;
import com.belvevik.luul.fragments.RegisterBusinessFragment;
import com.belvevik.luul.fragments.SlidingMenuFragment;
import com.belvevik.luul.managers.StateManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowContentResolver;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import backend.Store;
import host.Device;

/** Jobs 9-12: the sliding menu, the home feed, comments on feed items, sharing and inviting on Facebook. */
public class HomeJobsTest extends AppTestBase {

    /**
     * Id of the logged-in user in the tests that must find their own feed items or comments.
     */
    private int me;

    @Test
    public void menuEntriesOpenTheirScreensInBaseFragmentAndAboutOpens() {
        // The user is made an agent with browsing level 2 before logging in; the table below
        // relies on entries such as my_jobs being in the menu, and pickMenu throws if an entry is
        // missing.
        me = server.store().addUser("amina@example.com", "secret1", "Amina", "Ali", false, "1990-01-01", 9.5, 44.0);
        server.store().addAgent(me, "1");
        server.store().user(me).browsingLevel = 2;
        loginAs("amina@example.com", "secret1");

        // Pairs of an untranslated menu key and the fragment class it must open. Several keys
        // share NearbyPeoplePullToRefreshFragment or NewsFragment, so the loop also requires a
        // fresh screen for each entry.
        Object[][] entries = {
                {"home", HomeFeedPullToRefreshFragment.class}, {"my_info", PrivateUserProfileFragment.class},
                {"my_messages", MessagesFragment.class}, {"my_jobs", MyJobsListPullToRefreshFragment.class},
                {"change_location", PlacesAutocompleteFragment.class}, {"people", NearbyPeoplePullToRefreshFragment.class},
                {"nearby_people", NearbyPeoplePullToRefreshFragment.class}, {"hot_list", PopularPeoplePullToRefreshFragment.class},
                {"halal_dating_people", NearbyPeoplePullToRefreshFragment.class}, {"visitors", NearbyPeoplePullToRefreshFragment.class},
                {"voters", NearbyPeoplePullToRefreshFragment.class}, {"block_list", NearbyPeoplePullToRefreshFragment.class},
                {"my_friends", NearbyPeoplePullToRefreshFragment.class}, {"chatrooms", GroupChatRoomFragment.class},
                {"who_is_online", NearbyPeoplePullToRefreshFragment.class}, {"businesses", NearbyBusinessCategoryFragment.class},
                {"nearby_businesses", NearbyBusinessCategoryFragment.class}, {"my_saved_places", NearbyBusinessesPullToRefreshFragment.class},
                {"register_business", RegisterBusinessFragment.class}, {"news_somali", NewsFragment.class},
                {"news_english", NewsFragment.class}, {"news_about_women", NewsFragment.class},
                {"news_sport", NewsFragment.class}, {"jobs_in_somalia", NewsFragment.class},
                {"feedback", FeedbackFragment.class}};
        for (Object[] entry : entries) {
            Fragment before = screen();
            pickMenu((String) entry[0]);
            // assertNotSame makes two entries with the same class still fail if the screen was not
            // replaced; the key is the failure message.
            assertNotSame(entry[0].toString(), before, screen());
            assertEquals(entry[0].toString(), entry[1], screen().getClass());
        }

        // the settings switch Facebook on: with no Facebook app, its site opens in the browser
        pickMenu("go_to_facebook");
        Intent facebook = lastOutside();
        // With no Facebook app installed, the outside intent must carry the site address.
        assertEquals("https://www.facebook.com/", facebook.getDataString());

        pickMenu("about");
        // The newest dialog must be the about dialog, and it must show the app name.
        assertTrue(device.dialogs().get(device.dialogs().size() - 1) instanceof AboutDialog);
        assertTrue(device.screenTexts().contains(control().getString(R.string.app_name)));
    }

    @Test
    public void homeFeedListsPagesFiltersAndOpensWhatItemsPointTo() {
        server.store().addUser("layla@example.com", "secret1", "Layla", "Hassan", false, "1990-01-01", 9.5, 44.0);
        loginAs("layla@example.com", "secret1");
        // With the logged-in user, this user and ten more, plus the business, the notification and
        // the offer, this test adds 15 feed items.
        int bashir = server.store().addUser("bashir@example.com", "pw", "Bashir", "Omar", true, "1988-02-02", 9.51, 44.01);
        for (int i = 0; i < 10; i++) {
            server.store().addUser("u" + i + "@example.com", "pw", "User" + i, "Nur", true, "1991-03-03", 9.5, 44.0);
        }
        int cafe = server.store().addBusiness("Hodan Cafe", 9.52, 44.02, 2);
        // A notification with only a link; its row must show neither date row, and a tap must open
        // the link.
        server.store().addNotification(12, "Our new page", null, null, null, "http://luul.example/page");
        server.store().addOffer(cafe, new Date(1797768000000L), new Date(1799064000000L)); // 2026-12-20, 2027-01-04

        openHome();
        HomeFeedPullToRefreshFragment feed = (HomeFeedPullToRefreshFragment) screen();
        // the first page: 10 of the items (15 and those of other tests), newest first; a pull adds the next 10
        int items = server.store().feeds().size();
        waitForRows(10);
        pull(screen().getView().findViewById(R.id.pull_refresh_list));
        // After the pull, the wait is for the next 10 rows or however many remain: 25 items give
        // 20 rows, 17 items give 17.
        waitForRows(Math.min(items, 20));

        // an offer shows its dates; a notification has none and shows neither row
        View offer = row("special offer");
        assertTrue(((TextView) offer.findViewById(R.id.start_date)).getText().toString().contains("2026"));
        assertTrue(((TextView) offer.findViewById(R.id.end_date)).getText().toString().contains("2027"));
        assertEquals(View.VISIBLE, offer.findViewById(R.id.end_date_layout).getVisibility());
        View page = row("Our new page");
        assertEquals(View.GONE, page.findViewById(R.id.start_date_layout).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.end_date_layout).getVisibility());
        // A tap on the notification's top area must send an outside VIEW intent carrying its link.
        clickIn(row("Our new page"), R.id.top_feed_layout);
        Intent view = lastOutside();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://luul.example/page", view.getDataString());

        clickIn(row("Bashir Omar"), R.id.top_feed_layout);
        assertTrue(screen() instanceof PublicUserProfileFragment);
        // The opened profile must belong to the tapped user, checked through the state manager's
        // current target.
        assertEquals(bashir, StateManager.getInstance().getCurrentTargetUserWrapper().getUser().getId().intValue());
        device.pressBack();
        // Back must return to the same feed fragment instance, not a new one.
        assertSame(feed, screen());
        // my own item opens my own profile
        clickIn(row("Layla Hassan"), R.id.top_feed_layout);
        // A tap on the logged-in user's own item opens the private profile instead of the public
        // one.
        assertTrue(screen() instanceof PrivateUserProfileFragment);
        device.pressBack();

        // only the new businesses (this test's and those of others)
        int businesses = 0;
        // Counts the store's items of type 9, which the new-businesses filter must show exactly.
        for (Store.Feed f : server.store().feeds()) {
            if (f.feedType == 9) businesses++;
        }
        device.clickMenuItem(R.id.new_businesses);
        waitForRows(businesses);
        clickIn(row("Hodan Cafe"), R.id.top_feed_layout);
        assertTrue(screen() instanceof NearbyBusinessesFragmentDetail);
        // The detail screen must be for the tapped business, checked through the state manager's
        // selected business.
        assertEquals(cafe, StateManager.getInstance().getSelectedBusinessWrapper().getId().intValue());
    }

    @Test
    public void commentsOnAFeedItemAreReadPostedAndOwnOnesDeleted() throws Exception {
        me = server.store().addUser("hodan@example.com", "secret1", "Hodan", "Ali", false, "1990-01-01", 9.5, 44.0);
        int bashir = server.store().addUser("guled@example.com", "pw", "Guled", "Omar", true, "1988-02-02", 9.51, 44.01);
        int blocked = server.store().addUser("cawo@example.com", "pw", "Cawo", "Jama", false, "1992-02-02", 9.51, 44.01);
        // Set to the last type-2 item owned by the second user; it stays -1 if there is none.
        int item = -1;
        for (Store.Feed f : server.store().feeds()) {
            if (f.entityId == bashir && f.feedType == 2) item = f.feedId;
        }
        server.store().addComment(item, bashir, "Thanks all");
        server.store().addComment(item, blocked, "Spam from a blocked user");
        // The block is stored before login, so the blocked user's comment must be left out of the
        // list.
        server.store().user(me).blocked.add(blocked);
        loginAs("hodan@example.com", "secret1");
        openHome();

        // read: the item's comments, without those of users I blocked; another's comment has no delete
        clickIn(row("Guled Omar"), R.id.row_bottom_one);
        assertTrue(screen() instanceof CommentsListPullToRefreshFragment);
        // Comments are shown wrapped in double quotes, so matches include the quotes.
        waitForText("\"Thanks all\"");
        assertFalse(device.screenTexts().contains("\"Spam from a blocked user\""));
        // performLongClick returns false when no listener handled it: another user's comment
        // offers no delete popup.
        assertFalse(row("Thanks all").findViewById(R.id.comments_list_relayout).performLongClick());
        device.pressBack();

        // post through the item's "add comment": it is stored, the owner is told, the list shows it
        clickIn(row("Guled Omar"), R.id.row_bottom_zero);
        device.type(R.id.comments_pull_to_refresh_send, "Welcome Guled");
        device.click(R.id.comments_button_send);
        assertTrue(screen() instanceof CommentsListPullToRefreshFragment);
        waitForText("\"Welcome Guled\"");
        Store.Comment mine = null;
        for (Store.Comment c : server.store().comments()) {
            if (c.commenterId == me && c.homeFeedId == item && c.comment.equals("Welcome Guled")) mine = c;
        }
        assertNotNull(mine);
        // The newest push must be the feed-comment notice addressed to the item's owner.
        Store.Push push = server.store().pushes().get(server.store().pushes().size() - 1);
        assertEquals("feed_comment", push.notificationType);
        assertEquals(Integer.valueOf(bashir), push.destUserId);
        // main_text arrives URL-encoded; decoded, it joins 2, the item id and the owner id with
        // ":::", so item 40 and owner 5 give "2:::40:::5".
        assertEquals("2:::" + item + ":::" + bashir, URLDecoder.decode(push.extras.get("main_text"), "UTF-8"));

        // delete my own: long press, the popup's delete, confirm
        assertTrue(row("Welcome Guled").findViewById(R.id.comments_list_relayout).performLongClick());
        // settle lets the popup appear before its entry is clicked.
        device.settle();
        device.click(control().getString(R.string.delete_this_comment));
        device.click(control().getString(R.string.yes));
        waitForGone("\"Welcome Guled\"");
        waitForText("\"Thanks all\"");
        for (Store.Comment c : server.store().comments()) {
            // No stored comment may still carry the deleted comment's id.
            assertTrue(c.id != mine.id);
        }
    }

    @Test
    public void shareOnFacebookPublishesOnceAndAsksWhenRecentlyShared() {
        server.store().addUser("sahra@example.com", "secret1", "Sahra", "Ali", false, "1990-01-01", 9.5, 44.0);
        ControlActivity control = loginAs("sahra@example.com", "secret1");

        // not shared lately: signed in through the stand-in, published, recorded on the server
        pickMenu("share_somaliapp_on_facebook");
        waitForText(control.getString(R.string.request_successful));
        // The success dialog is dismissed, so the second share starts with no dialog open.
        device.click(control.getString(R.string.ok));

        // the server now answers that it was shared lately: the app asks first
        pickMenu("share_somaliapp_on_facebook");
        waitForText(control.getString(R.string.facebook_feed_recently_published_body1));
        device.click(control.getString(R.string.no));
        // Answering no must leave no dialog open.
        assertTrue(device.dialogs().isEmpty());
    }

    @Test
    public void inviteFacebookFriendsOpensMessengerWithTheAppLink() {
        // Messenger is registered before login so the invite can find it.
        installMessenger();
        server.store().addUser("nimco@example.com", "secret1", "Nimco", "Ali", false, "1990-01-01", 9.5, 44.0);
        ControlActivity control = loginAs("nimco@example.com", "secret1");

        // The count taken beforehand lets the test require exactly one new outside intent and read
        // it by index.
        int before = device.outsideIntents().size();
        pickMenu("invite_facebook_friends");
        assertEquals(before + 1, device.outsideIntents().size());
        Intent invite = device.outsideIntents().get(before);
        assertEquals("com.facebook.orca", invite.getPackage());
        // The platform protocol carries the message arguments in a bundle extra: LINK must be the
        // app's store address, and TITLE the post-name string.
        Bundle message = invite.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS");
        assertEquals("com.facebook.platform.action.request.MESSAGE_DIALOG", invite.getStringExtra("com.facebook.platform.protocol.PROTOCOL_ACTION"));
        assertEquals(NbsBaseApplication.getInstance().getAppStoreUrlForApp(), message.getString("LINK"));
        assertEquals(control.getString(R.string.facebook_post_name), message.getString("TITLE"));
    }

    @Test
    public void ownerOfAnItemMayDeleteOthersCommentsAndBusinessItemsNotifyNoOne() {
        me = server.store().addUser("faadumo@example.com", "secret1", "Faadumo", "Ali", false, "1990-01-01", 9.5, 44.0);
        int other = server.store().addUser("warsame@example.com", "pw", "Warsame", "Omar", true, "1988-02-02", 9.51, 44.01);
        server.store().addBusiness("Jubba Bakery", 9.52, 44.02, 2);
        int item = -1;
        for (Store.Feed f : server.store().feeds()) {
            if (f.entityId == me && f.feedType == 2) item = f.feedId;
        }
        int comment = server.store().addComment(item, other, "Hello Faadumo");
        loginAs("faadumo@example.com", "secret1");
        openHome();

        clickIn(row("Faadumo Ali"), R.id.row_bottom_one);
        assertTrue(row("Hello Faadumo").findViewById(R.id.comments_list_relayout).performLongClick());
        device.settle();
        device.click(control().getString(R.string.delete_this_comment));
        device.click(control().getString(R.string.yes));
        waitForGone("\"Hello Faadumo\"");
        for (Store.Comment c : server.store().comments()) {
            assertTrue(c.id != comment);
        }
        device.pressBack();

        int pushes = server.store().pushes().size();
        clickIn(row("Jubba Bakery"), R.id.row_bottom_zero);
        device.type(R.id.comments_pull_to_refresh_send, "Fresh bread");
        device.click(R.id.comments_button_send);
        waitForText("\"Fresh bread\"");
        assertEquals(pushes, server.store().pushes().size());
    }

    // ------------------------------------------------------------------ helpers

    /**
     * Messenger on the device: its platform activity and the provider that names the protocol
     * versions it speaks. The device is an emulator build of the app, on which the Facebook SDK
     * accepts any signature of the Messenger package.
     */
    private void installMessenger() {
        ShadowBuild.setBrand("generic");
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        ResolveInfo platform = new ResolveInfo();
        platform.activityInfo = new ActivityInfo();
        platform.activityInfo.packageName = "com.facebook.orca";
        platform.activityInfo.name = "com.facebook.orca.PlatformActivity";
        platform.activityInfo.applicationInfo = new ApplicationInfo();
        platform.activityInfo.applicationInfo.packageName = "com.facebook.orca";
        // Resolves the platform-activity intent aimed at the Messenger package to the activity
        // info built above, so a query for it finds one match.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent("com.facebook.platform.PLATFORM_ACTIVITY").setPackage("com.facebook.orca")
                        .addCategory(Intent.CATEGORY_DEFAULT), platform);
        // This provider answers every query with the same versions, one per row in a single
        // "version" column; the uri, projection, selection and order are ignored.
        ShadowContentResolver.registerProviderInternal("com.facebook.orca.provider.PlatformProvider", new ContentProvider() {
            public boolean onCreate() { return true; }

            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                MatrixCursor versions = new MatrixCursor(new String[] {"version"});
                for (int version : new int[] {20140204, 20140324, 20140701, 20141001, 20141028, 20141107, 20141218}) {
                    versions.addRow(new Object[] {version});
                }
                return versions;
            }

            // The other provider operations are unused here and return null or 0.
            public String getType(Uri uri) { return null; }
            public Uri insert(Uri uri, ContentValues values) { return null; }
            public int delete(Uri uri, String selection, String[] args) { return 0; }
            public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        });
    }

    /**
     * Read from the device on each call, because the top activity can change after login or
     * navigation.
     */
    private ControlActivity control() {
        return (ControlActivity) device.top();
    }

    /** Opens the sliding menu and taps the entry with this key, as a user does. */
    private void pickMenu(String key) {
        // Taps home only when the menu is closed, so a menu that is already open stays open.
        if (!control().getSlidingMenu().isMenuShowing()) {
            device.clickMenuItem(android.R.id.home);
        }
        SlidingMenuFragment menu = (SlidingMenuFragment) control().getSupportFragmentManager().findFragmentById(R.id.menu_frame);
        ListView list = menu.getListView();
        // Matches on getUnTranslationName, the key form used by the tests, not on the label shown.
        for (int i = 0; i < menu.getmAdapter().getCount(); i++) {
            if (key.equals(menu.getmAdapter().getItem(i).getUnTranslationName())) {
                // setSelection scrolls row i into view. Only visible rows have child views, so the
                // child index is i minus the first visible position: i = 20 with 15 first visible
                // gives child 5.
                list.setSelection(i);
                device.settle();
                device.click(list.getChildAt(i - list.getFirstVisiblePosition()));
                return;
            }
        }
        // An unknown key fails the test instead of doing nothing.
        throw new AssertionError("no menu entry " + key);
    }

    /** The home feed from the menu; the menu shows itself once after the first login, and a Back closes it. */
    private void openHome() {
        pickMenu("home");
        if (control().getSlidingMenu().isMenuShowing()) {
            device.pressBack();
        }
    }

    /**
     * Polls for up to 10000 ms until the wrapped adapter holds exactly n rows; a larger count
     * keeps it waiting too.
     */
    private void waitForRows(final int n) {
        device.waitFor(new Device.Condition() {
            public boolean holds() {
                return rows() == n;
            }
        }, 10000);
    }

    /**
     * contains on the text list matches a whole text, so a partial match elsewhere does not count
     * as present.
     */
    private void waitForGone(final String text) {
        device.waitFor(new Device.Condition() {
            public boolean holds() {
                return !device.screenTexts().contains(text);
            }
        }, 10000);
    }

    /** The rows the shown list holds (its adapter without the pull header and footer). */
    private int rows() {
        // The cast requires the list to have header or footer views; without them ListView keeps
        // the plain adapter and the cast fails.
        ListView list = (ListView) screen().getView().findViewById(android.R.id.list);
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    /** The row of the shown list whose texts contain this text, scrolled into view. */
    private View row(String text) {
        ListView list = (ListView) screen().getView().findViewById(android.R.id.list);
        // Visits every adapter position and scrolls each into view. A position with no laid-out
        // child gives null and is skipped. Matching uses the list's toString, so the text may be
        // any substring of a row's texts.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            list.setSelection(i);
            device.settle();
            View child = list.getChildAt(i - list.getFirstVisiblePosition());
            if (child != null && texts(child).toString().contains(text)) {
                return child;
            }
        }
        throw new AssertionError("no row with " + text);
    }

    /**
     * Collects depth-first, in child order, the text of every TextView under the view; other leaf
     * views add nothing.
     */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<String>();
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                out.addAll(texts(group.getChildAt(i)));
            }
        }
        return out;
    }

    private void clickIn(View row, int id) {
        // The id is looked up within this row only, so the click hits this row's view and not the
        // first match on screen.
        device.click(row.findViewById(id));
    }
}
