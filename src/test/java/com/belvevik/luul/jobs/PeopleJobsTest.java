/*
 * Drives the app through people features against a test server whose store keeps users across the
 * whole class, so each test first calls people(n) to add its own four users with numbered names,
 * shifted 10 degrees east per test. Peers act through api(), which sends a GET to the server,
 * while the logged-in user acts through the device, and assertions read both screen texts and the
 * server's store. Most checks wait first (waitForText, screenIs, toast, until) and then assert,
 * because answers arrive on other threads. start() must follow people(n), since it uses lng0 and
 * hodanMail.
 */
package com.belvevik.luul.jobs;

import static org.junit.Assert.*;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.belvevik.luul.AppTestBase;
import com.belvevik.luul.NbsBaseApplication;
import com.belvevik.luul.R;
import com.belvevik.luul.fragments.GroupChatRoomFragment;
import com.belvevik.luul.fragments.NearbyUserFragmentFullMap;
import com.belvevik.luul.fragments.PublicUserProfileFragment;
import com.belvevik.luul.fragments.UserPhotoGalleryFragment;
import com.belvevik.luul.utils.SharedPrefUtils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import backend.Store;
import host.Device;

/** Jobs 13-19: people lists and search, public profiles and maps, like, friend, block, report, moderation. */
public class PeopleJobsTest extends AppTestBase {

    /**
     * Store ids of the four users of the current test, set by people(n) and used as API parameters
     * and store lookups.
     */
    private int me, nuur, sahra, faraah;
    /**
     * Hodan's login e-mail and the full display names that the lists show, each carrying the test
     * number so earlier tests' users never match.
     */
    private String hodanMail, nuurN, sahraN, faraahN;
    /**
     * Longitude shared by the test's users, e.g. 44.06 + 10 * 3 = 74.06 for test 3; Nuur and Sahra
     * sit 0.01 and 0.05 east of it.
     */
    private double lng0;

    /**
     * Hodan (who logs in) and Nuur 1.6 km away, Sahra 7.1 km, Faraah 100 km. The server keeps its
     * users for the whole class: each test has its own names and place, 10 degrees east of the last.
     */
    private void people(int test) {
        // The 10-degree step keeps each test's group far from every earlier group, so an earlier
        // test's users cannot appear among the nearby people.
        lng0 = 44.06 + 10 * test;
        hodanMail = "hodan" + test + "@example.com";
        nuurN = "Nuur Ali" + test;
        sahraN = "Sahra Omar" + test;
        faraahN = "Faraah Yusuf" + test;
        // Hodan's password differs from the others' because she is the one who logs in through the
        // app; her position is also where start() puts the device.
        me = server.store().addUser(hodanMail, "pw1234", "Hodan", "Warsame" + test, false, "1990-01-01", 9.56, lng0);
        nuur = server.store().addUser("nuur" + test + "@example.com", "pw", "Nuur", "Ali" + test, true, "1988-01-01", 9.57, lng0 + 0.01);
        sahra = server.store().addUser("sahra" + test + "@example.com", "pw", "Sahra", "Omar" + test, false, "1992-01-01", 9.60, lng0 + 0.05);
        // Faraah shares lng0 but sits 0.9 degrees north, which the lists show as 100.1 km.
        faraah = server.store().addUser("faraah" + test + "@example.com", "pw", "Faraah", "Yusuf" + test, true, "1985-01-01", 10.46, lng0);
    }

    /** What another user does through the server's API (name/value pairs). */
    private void api(String path, Object... params) throws Exception {
        // Parameters come as name, value pairs: ("user_id", 3, "target_user_id", 1) becomes
        // ?user_id=3&target_user_id=1; only values are URL-encoded, and an odd count runs past the
        // array.
        StringBuilder q = new StringBuilder();
        for (int i = 0; i < params.length; i += 2) {
            q.append(i == 0 ? "?" : "&").append(params[i]).append('=').append(URLEncoder.encode(String.valueOf(params[i + 1]), "UTF-8"));
        }
        // Opening the stream is what sends the request; the response body is not read.
        InputStream in = new URL(server.getRootUrl() + path + q).openStream();
        in.close();
    }

    /**
     * Puts the device at Hodan's stored position before logging in, so distances are measured from
     * there.
     */
    private void start() {
        deviceAt(9.56, lng0);
        loginAs(hodanMail, "pw1234");
    }

    private List<String> texts() {
        return device.screenTexts();
    }

    /** waits until the main screen shows this fragment */
    private void screenIs(final Class<? extends Fragment> cls) {
        until(new Device.Condition() {
            public boolean holds() {
                return cls.isInstance(screen());
            }
        });
    }

    private void until(Device.Condition condition) {
        device.waitFor(condition, 10000);
    }

    /** the screen shows the first name and not the second */
    private void shows(String shown, String notShown) {
        // waitForText makes the wanted name present before the absence check, so a list still
        // loading cannot pass the test by being empty.
        waitForText(shown);
        assertFalse(notShown + " in " + texts(), texts().contains(notShown));
    }

    /** texts appear on screen in this order */
    private void inOrder(String... texts) {
        // Waits for all texts first, so indexOf never returns -1 here; with a text shown twice
        // only its first place counts.
        waitForText(texts);
        List<String> shown = texts();
        int last = -1;
        for (String t : texts) {
            int at = shown.indexOf(t);
            // last starts at -1 so the first text may be anywhere; each later text must lie
            // strictly after the one before it.
            assertTrue(t + " after the one before it in " + shown, at > last);
            last = at;
        }
    }

    private void openProfile(String name) {
        // Always goes through the nearby list, so the named user must be near enough to appear on
        // its current page.
        menu(R.string.nearby_people);
        waitForText(name);
        device.click(name);
        screenIs(PublicUserProfileFragment.class);
    }

    private void toast(final String text) {
        until(new Device.Condition() {
            public boolean holds() {
                // Compares against the most recent toast only, so an earlier toast with the same
                // text also satisfies the wait.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    private List<MarkerOptions> markers() {
        // Markers come from the profile's small map view; the tests expect the viewer's marker
        // first and the profile user's second.
        return ((MapView) device.find(R.id.user_map)).getMap().getMarkers();
    }

    @Test
    public void menuListsShowTheirUsersNearestFirstAndPage() throws Exception {
        people(0);
        // Bile is added only to be blocked, so the nearby list must leave him out.
        int bile = server.store().addUser("bile0@example.com", "pw", "Bile", "Hassan0", true, "1980-01-01", 9.58, lng0);
        // The API calls set up what each menu list is expected to show: Faraah likes Hodan
        // (voters), Sahra gets two likes (hot list), Nuur views Hodan (visitors), Hodan befriends
        // Sahra and blocks Bile, Nuur logs in (online), and Sahra turns on a shown halal-dating
        // account.
        api("user/like_someone", "user_id", faraah, "target_user_id", me);
        api("user/like_someone", "user_id", nuur, "target_user_id", sahra);
        api("user/like_someone", "user_id", faraah, "target_user_id", sahra);
        api("user/get_target_user_full", "user_id", nuur, "target_user_id", me);
        api("user/make_friend", "user_id", me, "target_user_id", sahra);
        api("user/block_user", "user_id", me, "target_user_id", bile);
        api("user/login", "email", "nuur0@example.com", "pwd", "pw");
        api("user/update_user_profile", "user_id", sahra, "user_summary_account_type", 3, "halal_dating_reg_hide_show", true);
        start();
        // A limit of 2 makes the first page hold only Nuur and Sahra, so the pull below has to
        // load Faraah as the next page.
        NbsBaseApplication.getInstance().setUserListsFetchResultLimit(2);

        menu(R.string.nearby_people);
        inOrder(nuurN, "1.6 km", sahraN, "7.1 km");
        assertFalse(texts().contains(faraahN));
        // Pulling the grid fetches further results, and the list then reads nearest first: 1.6 km,
        // 7.1 km, then 100.1 km.
        pull(device.find(R.id.pull_refresh_grid));
        inOrder(nuurN, sahraN, faraahN, "100.1 km");
        assertFalse(texts().contains("Bile Hassan0"));

        menu(R.string.who_is_online);
        shows(nuurN, sahraN);
        menu(R.string.hot_list);
        // Sahra has two likes and Nuur none, so the hot list puts her first.
        inOrder(sahraN, nuurN);
        menu(R.string.halal_dating_people);
        shows(sahraN, nuurN);
        menu(R.string.visitors);
        shows(nuurN, faraahN);
        menu(R.string.voters);
        shows(faraahN, nuurN);
        menu(R.string.my_friends);
        shows(sahraN, nuurN);
        menu(R.string.people_i_blocked);
        shows("Bile Hassan0", sahraN);
        menu(R.string.chatrooms);
        // The chatrooms entry opens a fragment rather than a people list, so only the screen type
        // is checked.
        screenIs(GroupChatRoomFragment.class);
    }

    @Test
    public void peopleAreSearchedByNameAndFiltered() throws Exception {
        people(1);
        // Only Faraah gets a country, so the country search can tell her apart from the others.
        api("user/update_user_profile", "user_id", faraah, "user_summary_country_of_residence", "Djibouti");
        start();
        menu(R.string.nearby_people);

        // Sahra is the only woman among the three shown; show_all then brings Nuur back.
        device.clickMenuItem(R.id.show_women_only);
        shows(sahraN, nuurN);
        device.clickMenuItem(R.id.show_all);
        waitForText(nuurN, sahraN);

        device.clickMenuItem(R.id.search_by_first_name);
        // A prefix of the first name is enough to match Nuur and leave Sahra out.
        device.type(R.id.dialog_edit_text1, "nuu");
        device.click(R.id.btn_change_names);
        shows(nuurN, sahraN);

        device.clickMenuItem(R.id.search_by_country_of_residence);
        waitForText("Djibouti");
        device.click("Djibouti");
        // The search button is found by its label read from the top activity's resources.
        device.click(device.top().getString(R.string.search));
        shows(faraahN, nuurN);
    }

    @Test
    public void publicProfileShowsDetailsPhotosMapAndDistance() throws Exception {
        people(2);
        // Town and motto are later expected in that order, followed by the location row with the
        // distance.
        api("user/update_user_profile", "user_id", nuur, "user_summary_my_motto", "Always learning",
                "user_summary_town_of_residence", "Hargeisa");
        // Uploading a photo for Nuur lets the profile's first photo slot become visible, and
        // tapping it later opens the gallery.
        api("user/upload_user_photos", "user_id", nuur, "photo_type", 1,
                "direct_download_link", server.getServerUrl() + "/nbsimages/userimages/default_user_images/ic_contact_picture.png");
        start();

        openProfile(nuurN);
        assertEquals(nuurN, ((SherlockFragmentActivity) device.top()).getSupportActionBar().getTitle());
        inOrder("Hargeisa", "Always learning", "Location (1.6 km)");
        assertEquals(View.VISIBLE, device.find(R.id.image_photo_profile1).getVisibility());
        List<MarkerOptions> markers = markers();
        assertEquals(2, markers.size());
        assertEquals(new LatLng(9.56, lng0), markers.get(0).getPosition());
        assertEquals(new LatLng(9.57, lng0 + 0.01), markers.get(1).getPosition());
        assertEquals("Nuur", markers.get(1).getTitle());
        // Opening a profile leaves the newest feed entry on the server: type 3 with Nuur as
        // recipient, read here as the last item of the feed list.
        Store.Feed visit = server.store().feeds().get(server.store().feeds().size() - 1);
        assertEquals(3, visit.feedType);
        assertEquals(Integer.valueOf(nuur), visit.recipientId);

        // Nuur has moved: the map's refresh asks the server where he is now
        server.store().setLocation(nuur, 9.58, lng0 + 0.02);
        // Moving Nuur on the server alone changes nothing on screen until the refresh button asks
        // again.
        final LatLng moved = new LatLng(9.58, lng0 + 0.02);
        device.click(R.id.user_map_refresh);
        until(new Device.Condition() {
            public boolean holds() {
                return moved.equals(markers().get(1).getPosition());
            }
        });
        device.click(R.id.user_navigate);
        // The navigate button starts an outside intent whose directions URL carries Nuur's new
        // position as latitude,longitude.
        assertEquals("http://maps.google.com/maps?f=d&daddr=" + moved.latitude + "," + moved.longitude,
                lastOutside().getDataString());

        device.click(R.id.user_enlarge_btn);
        screenIs(NearbyUserFragmentFullMap.class);
        // The full map is expected to show the same two markers, with Nuur already at his new
        // place.
        List<MarkerOptions> full = ((MapView) device.find(R.id.mapLarge)).getMap().getMarkers();
        assertEquals(new LatLng(9.56, lng0), full.get(0).getPosition());
        assertEquals(moved, full.get(1).getPosition());

        // Back returns to the profile, where the first photo slot opens the photo gallery.
        device.pressBack();
        device.click(R.id.image_photo_profile1);
        screenIs(UserPhotoGalleryFragment.class);
    }

    @Test
    public void likeAndUnlikeFromTheProfile() throws Exception {
        people(3);
        start();
        openProfile(nuurN);

        device.click(device.top().getString(R.string.vote));
        waitForText(device.top().getString(R.string.unlike));
        // The vote is checked in the store as well as on screen, through Hodan's votedFor set.
        assertTrue(server.store().user(me).votedFor.contains(nuur));
        // Nuur is offline: the vote sends him one push and one mail (an e-mail-only message is not
        // pushed); the two messages go on their own threads, so both are given time to arrive
        device.waitFor(new Device.Condition() {
            public boolean holds() {
                return likesTo(nuur) > 0 && mailsTo("nuur3@example.com") > 0;
            }
        }, 10000);
        // The extra second lets a duplicate push or mail arrive, so the counts of exactly one
        // below mean no second message was sent.
        Thread.sleep(1000);
        assertEquals(1, likesTo(nuur));
        assertEquals(1, mailsTo("nuur3@example.com"));
        assertTrue(screen() instanceof PublicUserProfileFragment);
        // The vote count on the profile goes from 0 to 1 and back to 0 after the unlike.
        assertEquals("1", ((TextView) device.find(R.id.total_votes_data1)).getText().toString());

        device.click(device.top().getString(R.string.unlike));
        waitForText(device.top().getString(R.string.vote));
        assertFalse(server.store().user(me).votedFor.contains(nuur));
        assertEquals("0", ((TextView) device.find(R.id.total_votes_data1)).getText().toString());
    }

    /**
     * Counts pushes of type who_likes_me addressed to this user, across everything the server
     * stored during the class.
     */
    private static int likesTo(int user) {
        int n = 0;
        for (Store.Push push : server.store().pushes()) {
            // destUserId is compared to an int here, so it is unboxed before the comparison.
            n += "who_likes_me".equals(push.notificationType) && push.destUserId == user ? 1 : 0;
        }
        return n;
    }

    private static int mailsTo(String address) {
        int n = 0;
        for (Store.Mail mail : server.store().mails()) {
            n += mail.to.equals(address) ? 1 : 0;
        }
        return n;
    }

    /** taps the profile's button, says yes, and waits for the button's new label */
    private void confirm(int button, int then) {
        // The yes click is needed because each of these profile buttons asks for confirmation
        // first.
        device.click(device.top().getString(button));
        device.click(device.top().getString(R.string.yes));
        waitForText(device.top().getString(then));
    }

    @Test
    public void friendRequestIsSentCancelledAcceptedAndUnfriended() throws Exception {
        people(4);
        // Sahra asks Hodan first, so Hodan's make_friend on Sahra's profile accepts a request,
        // while on Nuur's it sends a new one.
        api("user/make_friend", "user_id", sahra, "target_user_id", me);
        start();

        openProfile(nuurN);
        // Unfriending Nuur right after the request removes him from Hodan's friends, i.e. cancels
        // the request.
        confirm(R.string.make_friend, R.string.unfriend);
        assertTrue(server.store().user(me).friends.contains(nuur));
        confirm(R.string.unfriend, R.string.make_friend);
        assertFalse(server.store().user(me).friends.contains(nuur));

        openProfile(sahraN);
        confirm(R.string.make_friend, R.string.unfriend);
        // Accepting Sahra's request leaves, as the newest push, a friend_request_accepted message
        // addressed to her.
        Store.Push accepted = server.store().pushes().get(server.store().pushes().size() - 1);
        assertEquals("friend_request_accepted", accepted.notificationType);
        assertEquals(Integer.valueOf(sahra), accepted.destUserId);
        menu(R.string.my_friends);
        waitForText(sahraN);
        device.click(sahraN);
        confirm(R.string.unfriend, R.string.make_friend);
        // Unfriending from the friends list removes the friendship on both sides.
        assertFalse(server.store().user(me).friends.contains(sahra));
        assertFalse(server.store().user(sahra).friends.contains(me));
    }

    @Test
    public void blockedUserLeavesListsAndCommentsUntilUnblocked() throws Exception {
        people(5);
        // A news feed with two comments, one by the user about to be blocked and one by someone
        // else.
        int feed = server.store().addNotification(12, "Welcome", "Soo dhawoow", "News", "War", null);
        server.store().addComment(feed, nuur, "Nuur was here");
        server.store().addComment(feed, sahra, "Sahra too");
        start();

        openProfile(nuurN);
        confirm(R.string.block, R.string.unblock);
        assertTrue(server.store().user(me).blocked.contains(nuur));
        // A blocked user's like button is disabled on the profile.
        assertFalse(device.find(R.id.like_user).isEnabled());

        menu(R.string.nearby_people);
        shows(sahraN, nuurN);
        menu(R.string.my_home);
        waitForText("Welcome");
        // Opening the feed shows its comments in quotes; only Sahra's stays visible once Nuur is
        // blocked.
        device.click(device.find(R.id.row_bottom_one));
        shows("\"Sahra too\"", "\"Nuur was here\"");

        device.pressBack();
        menu(R.string.people_i_blocked);
        waitForText(nuurN);
        device.click(nuurN);
        // Unblocking from the blocked list brings Nuur back into the nearby people list.
        confirm(R.string.unblock, R.string.block);
        assertFalse(server.store().user(me).blocked.contains(nuur));
        menu(R.string.nearby_people);
        waitForText(nuurN);
    }

    @Test
    public void userIsReportedWithAReasonAndOnlyAModeratorClosesAccounts() throws Exception {
        people(6);
        start();
        menu(R.string.nearby_people);
        waitForText(sahraN);
        // closed by a moderator while still on my list
        server.store().user(sahra).isSuspended = true;
        device.click(sahraN);
        // The list was loaded before the suspension, so tapping Sahra asks the server for her full
        // details; that request fails, a toast appears, and the screen stays.
        toast(device.top().getString(R.string.get_full_user_detail_error));
        assertFalse(screen() instanceof PublicUserProfileFragment);

        device.click(nuurN);
        screenIs(PublicUserProfileFragment.class);
        try {
            // A member's menu has no delete item, so clickMenuItem is expected to throw
            // AssertionError; reaching fail() means the item was there.
            device.clickMenuItem(R.id.delete_user);
            fail("a member may not close accounts");
        } catch (AssertionError expected) {
        }
        device.clickMenuItem(R.id.report_user);
        device.click(R.id.report_fake_photos);
        device.type(R.id.report_description, "photos of someone else");
        // The report count is taken before submitting, so the wait below detects a new report
        // rather than an old one.
        final int reports = server.store().reports().size();
        device.click(R.id.btn_submit_report);
        until(new Device.Condition() {
            public boolean holds() {
                return server.store().reports().size() > reports;
            }
        });
        Map<String, String> report = server.store().reports().get(server.store().reports().size() - 1);
        assertEquals(String.valueOf(me), report.get("user_id"));
        assertEquals(String.valueOf(nuur), report.get("target_user_id"));
        // The chosen category goes to the server as the radio button's id name.
        assertEquals("report_fake_photos", report.get("report_category"));
        assertEquals("photos of someone else", report.get("report_comment"));
    }

    @Test
    public void superAdminClosesAnAccountAndBlacklistsItsDevice() throws Exception {
        people(7);
        server.store().user(me).isSuperAdmin = true;
        // Logging Faraah in with a device id ties that phone to her account, so blacklisting her
        // device can refuse later registrations from it.
        api("user/login", "email", "faraah7@example.com", "pwd", "pw", "device_id", "faraah-phone");
        start();

        openProfile(faraahN);
        device.clickMenuItem(R.id.blacklist_device);
        device.type(R.id.blacklist_description, "spam from this phone");
        device.click(R.id.blacklist_btn_submit_report);
        toast("Device Blacklisting Success");
        // a new account from the blacklisted phone is refused
        api("user/register_user", "email", "again7@example.com", "firstName", "F", "dateOfBirth", "1985-01-01", "deviceId", "faraah-phone");
        // The registration request sent through that phone's id leaves no user with that e-mail.
        assertNull(server.store().userByEmail("again7@example.com"));

        device.clickMenuItem(R.id.delete_user);
        device.click(R.id.delete_account_perm);
        device.type(R.id.delete_user_reason, "spam");
        device.click(R.id.btn_submit_delete);
        // The permanent deletion is stored by the server thread, so the test waits for the flag
        // before checking the list.
        until(new Device.Condition() {
            public boolean holds() {
                return server.store().user(faraah).isDeleted;
            }
        });
        menu(R.string.nearby_people);
        shows(nuurN, faraahN);
    }

    @Test
    public void listsMeasureFromTheStoredPositionWithoutAFixAndFromTheDeviceAfterAFakePlace() throws Exception {
        people(8);
        // The server's record puts Hodan far south, while the saved preferences below hold her
        // real place, so the 1.6 km result shows which one the list uses.
        server.store().setLocation(me, 2.04, lng0);
        // the location reports of an earlier run left this position; the device has no fix yet
        SharedPrefUtils.putString("latitude", "9.56");
        SharedPrefUtils.putString("longitude", String.valueOf(lng0));
        // Logging in without deviceAt leaves the device with no fix, so only the saved preferences
        // give a position.
        loginAs(hodanMail, "pw1234");
        menu(R.string.nearby_people);
        inOrder(nuurN, "1.6 km");

        menu(R.string.change_location);
        ((MapView) device.find(R.id.mapPlaces)).getMap().moveCamera(CameraUpdateFactory.newLatLng(new LatLng(10.46, lng0)));
        // settle lets the camera move be handled before the select button reads the map's centre.
        device.settle();
        device.click(R.id.selectLocationBut);
        menu(R.string.nearby_people);
        // The chosen place is Faraah's exact position, so she comes first at 0.0 km.
        inOrder(faraahN, "0.0 km");

        deviceAt(9.57, lng0 + 0.01);
        menu(R.string.change_location);
        // With the device now at Nuur's place, using the current location measures Nuur at 0.0 km.
        device.click(R.id.useCurrentLocationBut);
        menu(R.string.nearby_people);
        inOrder(nuurN, "0.0 km");
    }
}
