/*
 * Drives the app end to end against the test backend for its business features: category lists and
 * keyword search, paging and saved places, the detail screen with its maps and outside intents,
 * bookmarks, ownership claims, owner edits, admin deletion, the registration wizard and recovery
 * after a dropped connection. Each test seeds businesses and users straight into the backend's
 * store and then starts the app logged in at a fixed device location through start. It then works
 * the screens through device and checks both what is shown and what the store now holds. Seeding
 * happens before the screen that reads it opens.
 */
package com.belvevik.luul.jobs;

import static org.junit.Assert.*;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belvevik.luul.AppTestBase;
import com.belvevik.luul.R;
import com.belvevik.luul.fragments.BusinessPhotoGalleryFragment;
import com.belvevik.luul.fragments.NearbyBusinessCategoryFragment;
import com.belvevik.luul.fragments.NearbyBusinessesFragmentDetail;
import com.belvevik.luul.fragments.NearbyBusinessesFragmentFullMap;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendServer;
import backend.Store;

/** Jobs 30-37: find businesses, lists and saved places, details, bookmark, ownership, edit, delete, register. */
public class BusinessJobsTest extends AppTestBase {

    /** Where the device is (Hargeisa); each test's user lives there too. */
    private static final double LAT = 9.56, LNG = 44.06;

    /**
     * Id of the user most recently made by user; start leaves it unchanged when the email already
     * has a user, so tests that make their user before start get it set through user.
     */
    private int me;

    /**
     * Adds a user at the device's location with the shared password that start logs in with, and
     * records the new id in me.
     */
    private int user(String email) {
        return me = server.store().addUser(email, "pw1234", "Hodan", "Warsame", false, "1990-01-01", LAT, LNG);
    }

    /** A fresh start of the app on a device that knows where it is, logged in as the user (new unless made). */
    private void start(String email) {
        // Only an unknown email gets a new user, so a user made earlier by a test, for example
        // with an owner or admin flag, is kept and logged in as is.
        if (server.store().userByEmail(email) == null) {
            user(email);
        }
        deviceAt(LAT, LNG);
        loginAs(email, "pw1234");
    }

    /**
     * Adds a business straight to the store and returns its id, passing the keywords on as given.
     */
    private int business(String name, double lat, double lng, int category, String... keywords) {
        return server.store().addBusiness(name, lat, lng, category, keywords);
    }

    /** The category's list, from the sliding menu. */
    private void openCategory(int category) {
        menu(R.string.nearby_businesses);
        device.click(text(category));
    }

    /** The rows of the business list, as numbered there. */
    private List<String> rows() {
        // The pull-to-refresh widget wraps a ListView whose adapter is read directly rather than
        // the visible rows, so rows below the visible area count too.
        ListView list = ((PullToRefreshListView) device.find(R.id.business_pull_refresh_list)).getRefreshableView();
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<String>();
        // Each row view is built fresh from the adapter; positions whose view has no title view
        // are left out, so only business rows come back.
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView title = (TextView) adapter.getView(i, null, list).findViewById(R.id.title_textview);
            if (title != null) {
                rows.add(title.getText().toString());
            }
        }
        return rows;
    }

    /**
     * The map of the MapView with the given id, for checking its markers and lines.
     */
    private GoogleMap map(int id) {
        return ((MapView) device.find(id)).getMap();
    }

    /** Taps the edit icon, fills the dialog's fields in order and sends it. */
    private void edit(int icon, String... values) {
        device.click(icon);
        // Values fill the dialog's fields from the first on, so one value fills only the first
        // field and the six address parts fill all six; at most six values fit.
        int[] fields = {R.id.dialog_edit_text1, R.id.dialog_edit_text2, R.id.dialog_edit_text3,
                R.id.dialog_edit_text4, R.id.dialog_edit_text5, R.id.dialog_edit_text6};
        for (int i = 0; i < values.length; i++) {
            device.type(fields[i], values[i]);
        }
        // After sending, the detail screen must be on top again, so that each edit in a row starts
        // from it.
        device.click(R.id.btn_change_names);
        assertTrue(screen() instanceof NearbyBusinessesFragmentDetail);
    }

    @Test
    public void findsBusinessesByCategoryAndByKeywordSuggestion() {
        // Two businesses share a category: the near one is about 0.16 km from the device and the
        // far one about 6.2 km, so the list orders them near first; the roaster is in another
        // category and matches the search only by its name, and the taxi matches neither.
        business("Cafe Far", 9.60, 44.10, 2, "coffee");
        business("Cafe Near", 9.561, 44.061, 2, "coffee", "tea");
        business("Coffee Roasters", 9.57, 44.07, 19, "beans");
        business("Hargeisa Taxi", 9.57, 44.07, 5, "taxi");
        start("find@example.com");

        openCategory(R.string.busi_category_somali_restaurants);
        assertEquals(Arrays.asList("1. Cafe Near", "2. Cafe Far"), rows());
        // no address lines were given
        assertFalse(device.screenTexts().contains(", null"));

        device.pressBack();
        assertTrue(screen() instanceof NearbyBusinessCategoryFragment);
        AutoCompleteTextView search = (AutoCompleteTextView) device.find(R.id.abs__search_src_text);
        // Typing three letters fills the box's suggestions; here the keyword comes before the
        // business name, and both are read from the adapter's views through the platform's
        // standard text id.
        device.type(R.id.abs__search_src_text, "cof");
        List<String> suggestions = new ArrayList<String>();
        for (int i = 0; i < search.getAdapter().getCount(); i++) {
            suggestions.add(((TextView) search.getAdapter().getView(i, null, null).findViewById(android.R.id.text1)).getText().toString());
        }
        assertEquals(Arrays.asList("coffee", "Coffee Roasters"), suggestions);
        // a tap on the first suggestion
        search.getOnItemClickListener().onItemClick(null, null, 0, 0);
        // Lets the search started by the tap finish before the screen is read.
        device.settle();
        // the search spans all categories
        assertTrue(device.screenTexts().contains(text(R.string.search_result_title) + " coffee"));
        // Search results are numbered and sorted by distance like a category list: near cafe about
        // 0.16 km, roaster about 1.6 km, far cafe about 6.2 km.
        assertEquals(Arrays.asList("1. Cafe Near", "2. Coffee Roasters", "3. Cafe Far"), rows());
    }

    @Test
    public void listShowsNearestFirstPagesOnPullAndSavedPlacesShowBookmarks() {
        // The garages are made from the farthest down, so store order is the reverse of distance
        // and nearest-first output can only come from sorting; Garage n sits n × 0.01 degrees
        // north of the device, about n × 1.1 km away.
        int[] garages = new int[9];
        for (int i = 8; i >= 0; i--) {
            garages[i] = business("Garage " + (i + 1), LAT + 0.01 * (i + 1), LNG, 10, "mechanic");
        }
        int hotel = business("Sahil Hotel", 9.565, 44.065, 3, "hotel");
        start("list@example.com");
        // The bookmarks go into the store after login but before the saved places screen opens, in
        // an order that differs from distance.
        server.store().user(me).bookmarks.add(garages[4]);
        server.store().user(me).bookmarks.add(hotel);
        server.store().user(me).bookmarks.add(garages[1]);

        openCategory(R.string.busi_category_somali_mechanics);
        // Only seven rows come first; the two farthest garages arrive with the pull.
        assertEquals(Arrays.asList("1. Garage 1", "2. Garage 2", "3. Garage 3", "4. Garage 4", "5. Garage 5",
                "6. Garage 6", "7. Garage 7"), rows());
        // Garage 1 is 0.01 degrees of latitude away, shown as 1.1 km (0.01 × about 111 km per
        // degree).
        assertTrue(device.screenTexts().contains("1.1 km"));
        pull(device.find(R.id.business_pull_refresh_list));
        // Rows after the pull keep the numbering going, at positions 7 and 8.
        assertEquals(Arrays.asList("8. Garage 8", "9. Garage 9"), rows().subList(7, 9));

        menu(R.string.my_saved_places);
        // Saved places sort by distance too: the hotel is about 0.8 km away, Garage 2 about 2.2 km
        // and Garage 5 about 5.6 km, whatever the bookmark order.
        assertEquals(Arrays.asList("1. Sahil Hotel", "2. Garage 2", "3. Garage 5"), rows());
    }

    @Test
    public void detailsShowTheBusinessItsPhotosAndTheRouteOnTheMaps() {
        int id = business("Ambassador Hotel", 9.58, 44.08, 3, "hotel");
        // The fields are set on the business the store returns, before the app first loads it.
        Store.Business b = server.store().business(id);
        b.telephone = "+252 2 523000";
        b.addressLine1 = "Airport Road";
        b.town = "Hargeisa";
        b.openingTime = "07:00";
        b.closingTime = "23:00";
        b.website = "ambassador.example";
        b.images.add(server.getServerUrl() + "/nbsimages/businessimages/lobby.jpg");
        b.images.add(server.getServerUrl() + "/nbsimages/businessimages/pool.jpg");
        start("details@example.com");

        openCategory(R.string.busi_category_somali_hotels);
        device.click("1. Ambassador Hotel");
        assertTrue(screen() instanceof NearbyBusinessesFragmentDetail);
        List<String> texts = device.screenTexts();
        // The opening and closing times show joined by a dash, the website with a scheme added,
        // and the position as a latitude and longitude line.
        for (String shown : new String[] {"Ambassador Hotel", "+252 2 523000", "Airport Road", "Hargeisa",
                "07:00 - 23:00", "http://ambassador.example", "Latitude 9.58, Longitude 44.08"}) {
            assertTrue(shown + " in " + texts, texts.contains(shown));
        }
        // the map: where I am, the hotel and the driving route between them
        GoogleMap map = map(R.id.map);
        // The first marker is the device and the second is the business.
        assertEquals(text(R.string.you_are_here), map.getMarkers().get(0).getTitle());
        assertEquals(new LatLng(9.58, 44.08), map.getMarkers().get(1).getPosition());
        // The route starts at the device's latitude and ends at the business's longitude, within
        // 1e-4 degrees.
        List<LatLng> route = map.getPolylines().get(0).getPoints();
        assertEquals(LAT, route.get(0).latitude, 1e-4);
        assertEquals(44.08, route.get(route.size() - 1).longitude, 1e-4);

        // Calling dials the stored telephone; navigating hands an outside app a directions link
        // whose destination is the business's coordinates.
        device.click(R.id.call_icon);
        assertEquals("tel:+252 2 523000", lastOutside().getData().toString());
        device.click(R.id.navigate);
        assertEquals("http://maps.google.com/maps?f=d&daddr=9.58,44.08", lastOutside().getData().toString());

        // Tapping the second photo opens the gallery with the whole image list, not just that
        // photo.
        device.click(R.id.image_photo2);
        assertTrue(screen() instanceof BusinessPhotoGalleryFragment);
        assertEquals(b.images, ((BusinessPhotoGalleryFragment) screen()).getPhotoList());
        device.pressBack();

        // The enlarged map repeats the detail map: the business marker, now titled with its name,
        // and the same route points.
        device.click(R.id.enlarge_btn);
        assertTrue(screen() instanceof NearbyBusinessesFragmentFullMap);
        GoogleMap large = map(R.id.mapLarge);
        assertEquals("Ambassador Hotel", large.getMarkers().get(1).getTitle());
        assertEquals(route, large.getPolylines().get(0).getPoints());
    }

    @Test
    public void bookmarkAndUnbookmark() {
        int id = business("Xawaash Butchers", 9.57, 44.07, 4, "meat");
        start("bookmark@example.com");
        openCategory(R.string.busi_category_somali_food_butchers);
        device.click("1. Xawaash Butchers");

        device.clickMenuItem(R.id.bookmark_this_business);
        assertTrue(server.store().user(me).bookmarks.contains(id));
        menu(R.string.my_saved_places);
        assertEquals(Arrays.asList("1. Xawaash Butchers"), rows());

        device.click("1. Xawaash Butchers");
        device.clickMenuItem(R.id.remove_bookmark);
        assertFalse(server.store().user(me).bookmarks.contains(id));
    }

    @Test
    public void claimAndReleaseOwnershipButNotOfAnOwnedBusiness() {
        // The second business already has another owner; it lies farther north, so it is row 2 in
        // the list.
        int id = business("Dahab Jewellery", 9.57, 44.07, 6, "gold");
        int taken = business("Hooyo Fabrics", 9.58, 44.07, 6, "fabric");
        server.store().business(taken).lastestOwnerId = server.store().addUser("owner@example.com", "pw", "Ayan", "Said", false, "1980-01-01", LAT, LNG);
        start("claim@example.com");
        openCategory(R.string.busi_category_somali_clothes_jewellery);
        device.click("1. Dahab Jewellery");
        // Edit icons stay hidden from anyone but the owner; the hidden view is read through the
        // top activity.
        assertEquals(View.GONE, device.top().findViewById(R.id.editIconTelephone).getVisibility());

        // A confirmed claim records this user as owner at once and shows the edit icons.
        device.clickMenuItem(R.id.request_ownership);
        device.click(text(R.string.yes));
        assertEquals(Integer.valueOf(me), server.store().business(id).lastestOwnerId);
        assertEquals(View.VISIBLE, device.find(R.id.editIconTelephone).getVisibility());

        // Releasing clears the owner to null and hides the icons again.
        device.clickMenuItem(R.id.cancel_ownership);
        device.click(text(R.string.yes));
        assertNull(server.store().business(id).lastestOwnerId);
        assertEquals(View.GONE, device.top().findViewById(R.id.editIconTelephone).getVisibility());

        openCategory(R.string.busi_category_somali_clothes_jewellery);
        device.click("2. Hooyo Fabrics");
        // A claim on a business that already has an owner is refused with a message, and the owner
        // stays.
        device.clickMenuItem(R.id.request_ownership);
        device.click(text(R.string.yes));
        assertTrue(device.screenTexts().contains(text(R.string.owner_exits)));
        assertNotEquals(Integer.valueOf(me), server.store().business(taken).lastestOwnerId);
    }

    @Test
    public void ownerEditsEveryFieldTheFormOffers() {
        int id = business("Farah Builders", 9.57, 44.07, 11, "Builder");
        Store.Business b = server.store().business(id);
        // A second category and two keywords are added next to those the business was made with,
        // and the test's user is made owner before logging in, which is why me comes from user
        // here.
        b.businessCategories.add("13");
        b.keywords.put("Embassy", "English");
        b.keywords.put("Council", "English");
        b.lastestOwnerId = user("edit@example.com");
        start("edit@example.com");
        openCategory(R.string.busi_category_somali_skilled_workers);
        device.click("1. Farah Builders");

        // Each edit reopens its dialog from the detail screen; opening hours take two fields and
        // the address six.
        edit(R.id.editIconBusNameText, "Farah & Sons Builders");
        edit(R.id.editIconTelephone, "+252 2 111111");
        edit(R.id.editIconMobile, "+252 63 222222");
        edit(R.id.editIconEmail, "farah@builders.example");
        edit(R.id.editIconWebsite, "builders.example");
        edit(R.id.editIconOpeningHours, "08:00", "17:00");
        edit(R.id.editIconSpecialDirec, "Behind the market");
        edit(R.id.editIconServiceDesc, "Houses and shops");
        edit(R.id.editIconBusAddress, "12 Road One", "Block B", "Koodbuur", "Hargeisa", "Somaliland", "HG1");
        // The mobile-business flag is set through a choice dialog rather than text fields.
        device.click(R.id.editIconIsMobileBusiness);
        device.click("Yes");
        device.click(text(R.string.change));
        assertEquals("Farah & Sons Builders", b.businessName);
        assertEquals(Arrays.asList("+252 2 111111", "+252 63 222222", "farah@builders.example", "builders.example", "08:00", "17:00"),
                Arrays.asList(b.telephone, b.mobile, b.email, b.website, b.openingTime, b.closingTime));
        assertEquals("Behind the market", b.specialDirectionNoteEng);
        assertEquals("Houses and shops", b.serviceDescriptionNoteSom);
        assertEquals(Arrays.asList("12 Road One", "Block B", "Koodbuur", "Hargeisa", "Somaliland", "HG1"),
                Arrays.asList(b.addressLine1, b.addressLine2, b.addressLine3, b.town, b.country, b.postalCode));
        assertTrue(b.isMobileBusiness);
        List<String> texts = device.screenTexts();
        assertTrue(texts.contains("Farah & Sons Builders") && texts.contains("08:00 - 17:00") && texts.contains("Yes"));

        // a category goes with its own search keywords
        device.clickMenuItem(R.id.remove_category);
        // Removing the added category also drops the two keywords added with it, leaving only the
        // category and keyword the business was made with.
        device.click(text(R.string.busi_category_government_agencies));
        device.click(R.id.btn_submit1);
        assertEquals(Arrays.asList("11"), b.businessCategories);
        assertEquals(Arrays.asList("Builder"), new ArrayList<String>(b.keywords.keySet()));

        // A keyword added through the menu is stored with the value English.
        device.clickMenuItem(R.id.add_keyword);
        device.type(R.id.dialog_edit_text1, "Roofer");
        device.click(R.id.btn_change_names);
        assertEquals("English", b.keywords.get("Roofer"));

        // another category with a keyword, through the add-category wizard
        device.clickMenuItem(R.id.add_business_category);
        // The wizard lists numbered categories; one is picked with a keyword for it, and the new
        // category is appended after the existing one before the detail screen returns.
        device.click("8. " + text(R.string.busi_category_somali_community_centres));
        device.click(R.id.wizard_next_button);
        device.click("Youth club");
        device.click(R.id.wizard_next_button);
        device.click(R.id.wizard_next_button);
        assertEquals(Arrays.asList("11", "8"), b.businessCategories);
        assertTrue(b.keywords.containsKey("Youth club"));
        assertTrue(screen() instanceof NearbyBusinessesFragmentDetail);

        // the map point: the owner moves the map under its dot and sets it
        device.click(R.id.editIconMapPoint);
        // The camera is moved in code and settled, and the select button takes the point under the
        // dot at the map's centre as the new position.
        map(R.id.business_coords_map).moveCamera(CameraUpdateFactory.newLatLng(new LatLng(9.575, 44.075)));
        device.settle();
        device.click(R.id.business_coords_select_button);
        assertEquals(Arrays.asList(9.575, 44.075), Arrays.asList(b.latitude, b.longitude));
        assertTrue(device.screenTexts().contains("Latitude 9.575, Longitude 44.075"));
    }

    @Test
    public void businessAdminDeletesABusinessWhichLeavesTheLists() {
        int id = business("Old Radio Shop", 9.57, 44.07, 12, "radio");
        business("New Phone Shop", 9.58, 44.07, 12, "phone");
        // The admin flag is set on the store's user before login; going through user sets me as
        // well.
        server.store().user(user("admin@example.com")).isBusinessAdmin = true;
        start("admin@example.com");
        openCategory(R.string.busi_category_electronic_firms);
        device.click("1. Old Radio Shop");

        // Deleting needs a reason, and the business is only flagged as deleted in the store, not
        // removed.
        device.clickMenuItem(R.id.delete_business);
        device.type(R.id.delete_business_reason, "closed down");
        device.click(R.id.btn_business_submit_delete);
        assertTrue(server.store().business(id).deleted);
        // After deletion the app returns to the categories, and reopening the category lists only
        // the remaining shop.
        assertTrue(screen() instanceof NearbyBusinessCategoryFragment);
        device.click(text(R.string.busi_category_electronic_firms));
        assertEquals(Arrays.asList("1. New Phone Shop"), rows());
    }

    @Test
    public void wizardRegistersABusinessFromItsFirstPageAndItJoinsTheLists() {
        // A business with a similar name lies nearby, so the wizard's first page finds a possible
        // duplicate.
        business("Hiddo Weddings Hall", 9.59, 44.07, 9, "Wedding hall");
        start("register@example.com");
        menu(R.string.register_business);

        device.type(R.id.wizard_business_name, "Hiddo Weddings");
        device.click(R.id.wizard_next_button);
        // a business of that name is near already
        assertTrue(device.screenTexts().toString(), device.screenTexts().contains(text(R.string.select_a_business)));
        // The prompt is dismissed and the user states the business is not in the list, which lets
        // the wizard go on.
        device.click(text(R.string.ok));
        device.click(text(R.string.no_business_in_list));
        device.click(R.id.wizard_next_button);
        device.type(R.id.address_line_1, "5 Independence Road");
        device.type(R.id.address_line_2, "Shacab");
        device.type(R.id.address_line_3, "Near the park");
        device.type(R.id.town, "Hargeisa");
        // The country comes from a picker rather than typing.
        device.click(R.id.address_country);
        device.click("Somalia");
        device.click(R.id.wizard_next_button);
        device.type(R.id.landline, "+252 2 333333");
        device.type(R.id.business_email, "hiddo@weddings.example");
        device.click(R.id.wizard_next_button);
        // The category is picked by its numbered row, and two of its keywords are ticked.
        device.click("9. " + text(R.string.busi_category_events_and_weddings));
        device.click(R.id.wizard_next_button);
        device.click("Catering");
        device.click("Photographer");
        device.click(R.id.wizard_next_button);
        device.type(R.id.wizard_special_directions_in_english, "Opposite the stadium");
        device.click(R.id.wizard_next_button);
        // On the last page the next button becomes submit.
        assertEquals(text(R.string.submit), ((TextView) device.find(R.id.wizard_next_button)).getText().toString());
        device.click(R.id.wizard_next_button);

        // Looks the new business up by name over ids from 1 until the store returns null, so ids
        // are taken to be consecutive; the last match wins.
        Store.Business b = null;
        for (int i = 1; server.store().business(i) != null; i++) {
            if ("Hiddo Weddings".equals(server.store().business(i).businessName)) {
                b = server.store().business(i);
            }
        }
        assertNotNull(b);
        assertEquals(Arrays.asList("5 Independence Road", "Shacab", "Near the park", "Hargeisa", "Somalia"),
                Arrays.asList(b.addressLine1, b.addressLine2, b.addressLine3, b.town, b.country));
        assertEquals(Arrays.asList("+252 2 333333", "hiddo@weddings.example", "Opposite the stadium"),
                Arrays.asList(b.telephone, b.email, b.specialDirectionNoteEng));
        assertEquals(Arrays.asList("9"), b.businessCategories);
        assertEquals(Arrays.asList("Catering", "Photographer"), new ArrayList<String>(b.keywords.keySet()));
        // No map point was chosen, so the business takes the device's latitude.
        assertEquals(LAT, b.latitude, 1e-9);
        assertTrue(screen() instanceof NearbyBusinessesFragmentDetail);
        assertTrue(device.screenTexts().contains("Hiddo Weddings"));

        openCategory(R.string.busi_category_events_and_weddings);
        // Both businesses now show in the category: the new one first, since it sits at the
        // device, and the hall about 3.5 km away.
        assertEquals(Arrays.asList("1. Hiddo Weddings", "2. Hiddo Weddings Hall"), rows());
    }

    @Test
    public void theWizardsPagesAreMadeAgainWhenTheScreenTurns() {
        start("turn@example.com");
        menu(R.string.register_business);
        device.type(R.id.wizard_business_name, "Hiddo Weddings");
        // The typed text survives the rotation because the wizard's pages are rebuilt with their
        // state.
        device.rotate();
        assertEquals("Hiddo Weddings", ((TextView) device.find(R.id.wizard_business_name)).getText().toString());
    }

    @Test
    public void retryAfterAConnectionErrorShowsTheSearchedList() {
        start("retry@example.com");
        menu(R.string.nearby_businesses);
        // The port is kept so the backend can come back at the address the app uses.
        int port = server.getPort();
        server.stop();
        device.type(R.id.abs__search_src_text, "bread");
        device.click(R.id.abs__search_go_btn);
        // A failed search offers a retry instead of a list.
        assertTrue(device.screenTexts().contains(text(R.string.retry)));

        // The restarted backend replaces the field, so later calls use it, and the businesses go
        // into its new store after the failure.
        server = BackendServer.start(port);
        business("Bakaaro Bakery", 9.57, 44.07, 24, "bread");
        business("Bakaaro Tailor", 9.57, 44.07, 24, "suits");
        // Retry repeats the same keyword search, so only the business with the bread keyword
        // matches.
        device.click(text(R.string.retry));
        assertEquals(Arrays.asList("1. Bakaaro Bakery"), rows());
    }
}
