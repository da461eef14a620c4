/*
 * Each test builds its own objects or rows and checks one rule through public calls: the request
 * hash and flag parsing in CommonUtils, when an address page counts as complete, how the
 * pull-to-refresh list enters loading, how a user reply is parsed, and how the comment provider
 * filters rows; none starts the backend or a device.
 */
package com.belvevik.luul;

import static org.junit.Assert.*;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.view.View;

import com.belvevik.luul.data.factory.UserJsonFactory;
import com.belvevik.luul.data.provider.CommentContent.CommentMessage;
import com.belvevik.luul.model.UserSimpleServerResponse;
import com.belvevik.luul.ui.view.PullToRefreshListView;
import com.belvevik.luul.ui.wizardpager.model.AddressPage;
import com.belvevik.luul.utils.CommonUtils;
import com.foxykeep.datadroid.exception.DataException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.TimeZone;

/** Rules that every request and reply rests on: the request hash, config flags, reply parsing, stored rows; the list header. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void requestHashIsTheHexDigestOfDataAndSaltAndConfigFlagsReadTrueOnlyForTrueOrOne() {
        // The expected value is a fixed lowercase hex string of 32 digits, the size of an MD5
        // digest, so any change in how data and salt are joined or how digest bytes are written as
        // hex breaks this line.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", CommonUtils.getHash("ab", "c", "MD5"));
        // Null reads as false rather than throwing; "TRUE" passing shows the match ignores case,
        // and "yes" failing shows other affirmative words are not accepted.
        assertFalse(CommonUtils.stringToBoolean(null));
        assertTrue(CommonUtils.stringToBoolean("TRUE"));
        assertTrue(CommonUtils.stringToBoolean("1"));
        assertFalse(CommonUtils.stringToBoolean("yes"));
    }

    @Test
    public void aBusinessAddressNeedsItsFirstLineTownAndCountryOnly() {
        AddressPage page = new AddressPage(null, "Address");
        page.getData().putString(AddressPage.ADDRESS_LINE_1_DATA_KEY, "5 Independence Road");
        page.getData().putString(AddressPage.TOWN_DATA_KEY, "Hargeisa");
        // Line one and town alone are not enough; adding the country completes the page, and no
        // other address field is ever set, which is what shows they are optional.
        assertFalse(page.isCompleted());
        page.getData().putString(AddressPage.COUNTRY_DATA_KEY, "Somaliland");
        assertTrue(page.isCompleted());
    }

    @Test
    public void aStartedRefreshLoadsOnceWithTheHeaderShownAtFullHeight() {
        PullToRefreshListView list = new PullToRefreshListView(RuntimeEnvironment.getApplication());
        final int[] refreshes = {0};
        list.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            public void onRefresh() {
                refreshes[0]++;
            }
        });
        list.startRefresh();
        // A second start while the first refresh is still running must not call the listener
        // again, so the count stays 1.
        list.startRefresh();
        assertEquals(1, refreshes[0]);
        View header = list.findViewById(R.id.layout_list_header_pulltorefresh);
        assertEquals(View.VISIBLE, header.getVisibility());
        // The header's parent must be opened to the header's full height, not to a partly pulled
        // one.
        assertEquals(header.getLayoutParams().height, ((View) header.getParent()).getLayoutParams().height);
        assertEquals(View.VISIBLE, list.findViewById(R.id.text_pulltorefresh_loading).getVisibility());
    }

    @Test
    public void userReplyIsParsedWithUtcDatesAndABrokenOneIsADataError() throws Exception {
        UserSimpleServerResponse reply = UserJsonFactory.parseUserSimpleServerResponseResult(
                "{\"status\":\"success\",\"responseData\":{\"session_id\":\"s1\"},"
                        + "\"userWrapper\":{\"user\":{\"id\":7,\"dateOfBirth\":\"1990-01-02T00:00:00Z\"},\"friends\":[\"3\"]}}");
        assertEquals("success", reply.getStatus());
        assertEquals("s1", reply.getResponseData().get("session_id"));
        assertEquals(Integer.valueOf(7), reply.getUserWrapper().getUser().getId());
        assertTrue(reply.getUserWrapper().getFriends().contains("3"));
        // Reading the date in a UTC calendar checks that the trailing Z was honoured: a parser
        // that took midnight as local time at, say, UTC+3 would store 21:00 on January 1 UTC, and
        // this would see day 1.
        Calendar born = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        born.setTime(reply.getUserWrapper().getUser().getDateOfBirth());
        assertEquals(2, born.get(Calendar.DAY_OF_MONTH));
        try {
            // The fail call sits inside the try but throws AssertionError, which the catch does
            // not take, so a parse that returns normally still fails the test.
            UserJsonFactory.parseUserSimpleServerResponseResult("{\"status\":");
            fail("a broken reply must be a data error");
        } catch (DataException expected) {
        }
    }

    @Test
    public void providerQueryWithASelectionReturnsJustTheMatchingRows() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        for (String feed : new String[]{"11", "12", "11"}) {
            ContentValues row = new ContentValues();
            row.put(CommentMessage.Columns.COMMENT.getName(), "on " + feed);
            row.put(CommentMessage.Columns.HOME_FEED_ID.getName(), feed);
            resolver.insert(CommentMessage.CONTENT_URI, row);
        }
        Cursor c = resolver.query(CommentMessage.CONTENT_URI, CommentMessage.PROJECTION,
                CommentMessage.Columns.HOME_FEED_ID.getName() + " = ?", new String[]{"12"}, null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        // A cursor numbers columns by their position in the projection, so reading by the Columns
        // entry's index holds only while PROJECTION lists COMMENT at that position.
        assertEquals("on 12", c.getString(CommentMessage.Columns.COMMENT.getIndex()));
        c.close();
    }
}
