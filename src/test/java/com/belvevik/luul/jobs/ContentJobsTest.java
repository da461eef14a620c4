/*
 * Drives the logged-in app against the in-process test server and checks the content screens
 * reached from the menu. These are the news sections, the radio and TV station lists, an agent's
 * job list and the feedback form. Station entries either open an in-app player fragment or hand
 * their stream to the device through an outside intent, which lastOutside reads back. Each test
 * seeds the server store before loginAs, so the data exists when the app first loads it.
 * Robolectric's media player and toast shadows let playback and messages be checked without a real
 * device.
 */
package com.belvevik.luul.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.belvevik.luul.AppTestBase;
import com.belvevik.luul.NbsBaseApplication;
import com.belvevik.luul.R;
import com.belvevik.luul.activities.ControlActivity;
import com.belvevik.luul.fragments.FeedbackFragment;
import com.belvevik.luul.fragments.MyJobsListPullToRefreshFragment;
import com.belvevik.luul.fragments.NewsFragment;
import com.belvevik.luul.fragments.RadioFragment;
import com.belvevik.luul.fragments.TvFragment;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.InputStream;
import java.net.URL;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import host.Device;

/** Jobs 38-42: news, radio, TV, agents' jobs, feedback, from a logged-in start. */
public class ContentJobsTest extends AppTestBase {

    /**
     * The activity returned by loginAs; tests read localized strings from it to match dialogs and
     * toasts.
     */
    private ControlActivity control;

    /**
     * Adds the user only when the store has no user with that address, so calling login again on
     * the same store does not add a duplicate; it then logs in and keeps the activity.
     */
    private void login() {
        if (server.store().userByEmail("hodan@example.com") == null)
            server.store().addUser("hodan@example.com", "secret1", "Hodan", "Nur", false, "1988-03-02", 9.5, 44.0);
        control = loginAs("hodan@example.com", "secret1");
    }

    /**
     * Builds the expected stream address under the server's /tv path: "news-tv.m3u8" becomes the
     * server URL followed by "/tv/news-tv.m3u8", which player intents and video views are compared
     * against.
     */
    private String tv(String file) {
        return server.getServerUrl() + "/tv/" + file;
    }

    @Test
    public void newsOfEachMenuSectionListsItsArticlesAndOpensOneInTheBrowser() throws Exception {
        login();
        // labels and shown are parallel arrays: the section opened by labels[i] must show
        // shown[i].
        int[] labels = {R.string.news_english, R.string.news_somali, R.string.news_sport, R.string.news_about_women, R.string.jobs_in_somalia};
        String[] shown = {"Market traders extend weekend opening hours", "Xarun bulsho cusub ayaa la furay",
                "Runners raise funds in charity race", "Business skills workshop for women", "Delivery drivers wanted"};
        for (int i = 0; i < labels.length; i++) {
            menu(labels[i]);
            assertTrue(screen() instanceof NewsFragment);
            waitForText(shown[i]);
            for (int j = 0; j < shown.length; j++) {
                // Checks exclusivity: with i = 2 (sport), only shown[2] may be on screen and the
                // other four must be absent, so a section showing another section's articles
                // fails.
                assertEquals(i == j, device.screenTexts().contains(shown[j]));
            }
        }
        // The loop ends on the jobs section, so its headline is still on screen to be clicked.
        device.click("Delivery drivers wanted");
        Intent browser = lastOutside();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // Fetches the page behind the browser intent from the test server; the "\\A" delimiter
        // makes Scanner return the whole stream as one token.
        InputStream page = new URL(browser.getDataString()).openStream();
        assertTrue(new Scanner(page, "UTF-8").useDelimiter("\\A").next().contains("<h1>Delivery drivers wanted</h1>"));
        page.close();
    }

    @Test
    public void radioListFromSettingsOpensRadioFragmentOrTheDevicePlayer() {
        login();
        menu(R.string.somali_radios);
        assertTrue(device.screenTexts().containsAll(java.util.Arrays.asList("Community Radio", "City Radio")));
        // This station has no in-app playback: the click must send an outside intent carrying its
        // stream with an audio MIME type, and RadioFragment must not be shown.
        device.click("City Radio");
        Intent player = lastOutside();
        assertEquals(tv("city-radio.m3u8"), player.getDataString());
        assertEquals("audio/*", player.getType());
        assertFalse(screen() instanceof RadioFragment);

        // Registers a 60000 ms duration and a 100 ms preparation delay for the community stream,
        // so the shadow media player can prepare that source; this must happen before the click
        // that sets it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(tv("community-radio.m3u8")), new ShadowMediaPlayer.MediaInfo(60000, 100));
        menu(R.string.somali_radios);
        device.click("Community Radio");
        assertTrue(screen() instanceof RadioFragment);
        // The playing label appears only after the shadow player has finished preparing, hence the
        // wait.
        waitForText(control.getString(R.string.playing));
        assertTrue(device.screenTexts().contains("Community Radio"));
    }

    @Test
    public void tvListFromSettingsReadsAStationsOwnPageOrHandsTheStreamToTheDevice() {
        login();
        menu(R.string.somali_tvs);
        // This entry opens a dialog of further stations; exactly one dialog must be open before a
        // station in it is picked.
        device.click("... Local channels");
        assertEquals(1, device.dialogs().size());
        device.click("News TV");
        Intent player = lastOutside();
        assertEquals(tv("news-tv.m3u8"), player.getDataString());
        // Streams handed to the device carry a video MIME type, unlike the radio's audio one.
        assertEquals("video/*", player.getType());

        menu(R.string.somali_tvs);
        device.click("Community TV");
        assertTrue(screen() instanceof TvFragment);
        // This station plays inside the app, so the TvFragment's VideoView must hold its stream.
        VideoView video = (VideoView) device.find(R.id.video_view);
        assertEquals(tv("community-tv.m3u8"), shadowOf(video).getVideoURIString());
    }

    @Test
    public void stationsWhosePageAddressTheCodeFixesFallBackToTheirStoredStream() {
        login();
        // Parallel arrays: the station names[i] must end up playing streams[i].
        String[] names = {"Puntland TV", "SBC TV"};
        String[] streams = {tv("puntland-tv.m3u8"), tv("sbc-tv.m3u8")};
        for (int i = 0; i < names.length; i++) {
            menu(R.string.somali_tvs);
            device.click(names[i]);
            assertTrue(screen() instanceof TvFragment);
            VideoView video = (VideoView) device.find(R.id.video_view);
            assertEquals(streams[i], shadowOf(video).getVideoURIString());
            // Also checks that the app's station map still holds the stored stream for that name,
            // so a later visit reads the same address.
            assertEquals(streams[i], NbsBaseApplication.getInstance().getMediaStationList().get(names[i]).getStreamingUrl());
        }
    }

    @Test
    public void agentListsJobsChangesAStateAndAvailability() {
        // Browsing level 3 is the starting value that the on-duty menu item later raises to 4.
        int me = server.store().addUser("omar@example.com", "secret1", "Omar", "Ali", true, "1985-06-01", 9.5, 44.0);
        server.store().user(me).browsingLevel = 3;
        // Links this user to agent "7", the number passed to addJob below, so only jobs for 7
        // belong to this agent.
        server.store().addAgent(me, "7");
        int job = server.store().addJob(7, "Airport run", "Hotel Central", "Airport", "Sahra");
        // older jobs, more than the first page of 10
        for (int i = 1; i <= 11; i++) {
            // Adds 11 older jobs for agent 7, each i minutes before the first one (60000 ms times
            // i), so there are 12 jobs and the list needs a second page of 10.
            server.store().job(server.store().addJob(7, "Run " + i, "Depot", "Port", "Hodan")).date = new Date(server.store().job(job).date.getTime() - 60000 * i);
        }
        // A job for agent 8, which must never appear in this agent's list.
        server.store().addJob(8, "Other agent's job", "A", "B", "C");
        control = loginAs("omar@example.com", "secret1");

        menu(R.string.my_jobs);
        assertTrue(screen() instanceof MyJobsListPullToRefreshFragment);
        waitForText("Airport run");
        assertFalse(device.screenTexts().contains("Other agent's job"));

        device.click(R.id.job_state_row);
        device.click("Accepted");
        device.click(control.getString(R.string.change));
        // The server must store the state as upper-case ACCEPTED, even though the picker shows
        // "Accepted".
        assertEquals("ACCEPTED", server.store().job(job).jobState);
        assertEquals(control.getString(R.string.request_successful), ShadowToast.getTextOfLatestToast());
        waitForText("Accepted");
        // the job's note was empty, and stays so; its dialog starts empty
        assertNull(server.store().job(job).driverNotes);
        device.click(R.id.editIconDriverNotes);
        assertEquals("", ((TextView) device.find(R.id.dialog_edit_text1)).getText().toString());
        device.click(R.id.btn_cancel);

        // scrolled down, the rows made again for later jobs show none of the accepted job's dates
        final ListView rows = ((PullToRefreshListView) device.find(R.id.jobs_list_pull_refresh_list)).getRefreshableView();
        TextView[] dates = null;
        // Scrolls a third of the list height at a time, for at most 20 steps, until the row for
        // "Run 2" is bound; if it never appears, dates stays null and the check below throws.
        for (int scrolls = 0; dates == null && scrolls < 20; scrolls++) {
            rows.scrollListBy(rows.getHeight() / 3);
            device.settle();
            for (int i = 0; i < rows.getChildCount(); i++) {
                View row = rows.getChildAt(i);
                if (row.findViewById(R.id.job_description_data1) != null
                        && ((TextView) row.findViewById(R.id.job_description_data1)).getText().toString().equals("Run 2")) {
                    dates = new TextView[] {(TextView) row.findViewById(R.id.job_accepted_date_data1), (TextView) row.findViewById(R.id.job_finished_date_data1)};
                }
            }
        }
        // Joining the two texts makes one check: both date fields must be empty, so reused row
        // views must not keep the accepted job's dates.
        assertEquals("", dates[0].getText().toString() + dates[1].getText().toString());

        // pulled up at its end, the list gets the next page and stays where it was
        for (int scrolls = 0; scrolls < 40 && rows.canScrollList(1); scrolls++) {
            rows.scrollListBy(rows.getHeight() / 3);
            device.settle();
        }
        int shown = rows.getFirstVisiblePosition();
        final int before = rows.getCount();
        // A pull at the end requests the next page; the wait lasts up to 10000 ms for the row
        // count to grow.
        pullUp(device.find(R.id.jobs_list_pull_refresh_list));
        device.waitFor(new Device.Condition() {
            public boolean holds() {
                return rows.getCount() > before;
            }
        }, 10000);
        // The first visible position must not change when the new rows arrive, so the list did not
        // jump back to the top.
        assertEquals(shown, rows.getFirstVisiblePosition());

        device.clickMenuItem(R.id.on_duty);
        // The on-duty menu item must raise the stored browsing level from 3 to 4.
        assertEquals(4, server.store().user(me).browsingLevel);
    }

    @Test
    public void feedbackIsSentOnlyWithAMessage() {
        // the device's id, which telephony lacks here
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5a1e0c3d9b7f2468");
        login();
        menu(R.string.feedback);
        assertTrue(screen() instanceof FeedbackFragment);
        // With an empty message, the send button must open no confirmation dialog.
        device.click(R.id.btn_send_feedback);
        assertTrue(device.dialogs().isEmpty());

        device.type(R.id.feedback_textedit, "The map does not load");
        device.click(R.id.btn_send_feedback);
        // The feedback is posted only after the confirmation dialog is answered yes.
        device.click(control.getString(R.string.yes));
        List<Map<String, String>> sent = server.store().feedback();
        assertEquals(1, sent.size());
        assertEquals("The map does not load", sent.get(0).get("feedback_message"));
        assertEquals("0", sent.get(0).get("feedback_problem_with_application_key"));
        // The device id sent must be the secure setting written at the start of this test.
        assertEquals("5a1e0c3d9b7f2468", sent.get(0).get("device_id"));
        assertEquals(control.getString(R.string.feedback_sending_success), ShadowToast.getTextOfLatestToast());
        // After a successful send, the app leaves the feedback screen.
        assertFalse(screen() instanceof FeedbackFragment);
    }
}
