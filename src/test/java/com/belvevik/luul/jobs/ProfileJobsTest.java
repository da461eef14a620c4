/*
 * Drives the app's own-profile screen against a test server, checking both the fields stored in
 * the server's store and what the screen shows afterwards. Each test adds its user directly to the
 * store, logs in through login(), which also opens the my-info screen, and then taps icons, fills
 * dialogs and answers the result dialogs through the small helpers. The control field holds the
 * main activity that login() or restart() returned; the helpers use it for strings and dialogs, so
 * they need one of those two calls first. Photo tests feed picker and camera results back through
 * answer(), and the location test changes place through the places search.
 */
package com.belvevik.luul.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.AutoCompleteTextView;
import android.widget.ToggleButton;

import com.belvevik.luul.AppTestBase;
import com.belvevik.luul.NbsBaseApplication;
import com.belvevik.luul.R;
import com.belvevik.luul.activities.ControlActivity;
import com.belvevik.luul.managers.StateManager;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import backend.Store;

/** Jobs 24-29: own profile, halal-dating profile, account type, adding and managing photos, location. */
public class ProfileJobsTest extends AppTestBase {

    /**
     * Main activity from the latest login or restart; its getString resolves every label the
     * helpers click.
     */
    private ControlActivity control;

    private void login(String email) {
        control = loginAs(email, "secret1");
        menu(R.string.my_info);
    }

    /** The app closed and started again: it logs in by itself with the e-mail and password it keeps. */
    private void restart() {
        // Closing all activities and relaunching checks that edits survive a fresh start rather
        // than only the current screen state.
        closeActivities();
        device.launch();
        control = waitForMainScreen();
        menu(R.string.my_info);
    }

    private boolean shows(String... texts) {
        return device.screenTexts().containsAll(Arrays.asList(texts));
    }

    /** A dialog says this; OK closes it. */
    private void told(int message) {
        // The failure message lists all screen texts, so a missing dialog shows what was on screen
        // instead.
        assertTrue(device.screenTexts().toString(), shows(control.getString(message)));
        device.click(control.getString(R.string.ok));
    }

    /** The app's answer to a stored change, after it logged in again and showed the profile anew. */
    private void confirm() {
        told(R.string.your_request_has_been_successful);
    }

    /**
     * Opens an edit dialog, types into the given field, saves and expects the success dialog; it
     * suits every text field that saves through btn_change_names.
     */
    private void edit(int opener, int field, String text) {
        device.click(opener);
        device.type(field, text);
        device.click(R.id.btn_change_names);
        confirm();
    }

    private void edit(int icon, String text) {
        edit(icon, R.id.dialog_edit_text1, text);
    }

    /**
     * Selects a label in a choice dialog without expecting success, so refused choices can be
     * checked with told().
     */
    private void choose(int icon, String label) {
        device.click(icon);
        device.click(label);
        device.click(control.getString(R.string.change));
    }

    private void pick(int icon, String label) {
        choose(icon, label);
        confirm();
    }

    private void birthDate(int year, int month, int day) {
        device.click(R.id.editIconDBirth);
        ((DatePickerDialog) device.dialogs().get(device.dialogs().size() - 1)).getDatePicker().updateDate(year, month, day);
        device.click(control.getString(R.string.ok));
    }

    /**
     * Does not confirm, because the caller decides whether success or a refusal dialog should
     * follow.
     */
    private void password(String text, String again) {
        device.click(R.id.editIconMyPassword);
        device.type(R.id.dialog_edit_text1, text);
        device.type(R.id.dialog_edit_text2, again);
        device.click(R.id.btn_change_names);
    }

    @Test
    public void ownProfileEditsAreStoredAndShownAfterANewLogin() {
        // Amina's 1990-01-01 birth date and female flag are expected on screen as 1/1/90 and
        // Female.
        int id = server.store().addUser("amina@example.com", "secret1", "Amina", "Ali", false, "1990-01-01", 9.5, 44.0);
        login("amina@example.com");
        assertTrue(shows("Amina Ali", "1/1/90", "Female"));

        device.click(R.id.editIconNameText);
        device.type(R.id.dialog_edit_text1, "Hodan");
        device.type(R.id.dialog_edit_text2, "Warsame");
        device.click(R.id.btn_change_names);
        confirm();
        birthDate(1992, 4, 17);
        confirm();
        // The store keeps codes rather than labels: Male becomes isMale true, University degree
        // becomes "university", My friends only becomes "my_friends_only".
        pick(R.id.editIconGender, "Male");
        pick(R.id.editIconCountryOfResidence, "Somaliland");
        edit(R.id.editIconTown_of_residence, R.id.residence_town_autocomplete, "Hargeisa");
        pick(R.id.editIconNativePlace, "Woqooyi Galbeed");
        pick(R.id.editIconEducation, "University degree");
        pick(R.id.editIconMapLocationSelect, "My friends only");
        edit(R.id.editIconMyMotto, "Always learning");
        edit(R.id.editIconCareer, "Teacher");
        device.click(R.id.editIconMyLanguages);
        device.click(R.id.languages_spinner1);
        device.click("Somali");
        device.click("Arabic");
        // The languages dialog closes with the platform's ok string, then the edit dialog is saved
        // like the others.
        device.click(control.getString(android.R.string.ok));
        device.click(R.id.btn_change_names);
        confirm();
        edit(R.id.second_email_row, "hodan@example.org");
        // The code the server stored for the second address is typed back, which marks the e-mail
        // verified.
        edit(R.id.verified_text, server.store().user(id).verificationCode);
        password("newpass1", "newpass1");
        confirm();

        Store.User u = server.store().user(id);
        // One list compare reports every stored field at once when any differs.
        assertEquals(Arrays.asList("Hodan", "Warsame", true, "Somaliland", "Hargeisa", "Woqooyi Galbeed", "university",
                "my_friends_only", "Always learning", "Teacher", "[Somali, Arabic]", "hodan@example.org", true, "newpass1"),
                Arrays.<Object>asList(u.firstName, u.lastName, u.isMale, u.countryOfResidence, u.townOfResidence,
                        u.nativePlace, u.education, u.mapDistanceViewer, u.motto, u.career, u.languages.toString(),
                        u.alternativeEmail, u.isEmailVerified, u.password));

        restart();
        // After the restart the screen shows the verified label, the new date and the labels for
        // the stored codes.
        assertTrue(device.screenTexts().toString(), shows("Hodan Warsame", control.getString(R.string.email_verified_text),
                "5/17/92", "Male", "hodan@example.org", "Somaliland", "Hargeisa", "Woqooyi Galbeed", "Somali, Arabic",
                "Always learning", "Teacher", "University degree", "My friends only"));

        // the languages row offers the same choice, and sends it too
        device.click(R.id.my_languages_row);
        device.click(R.id.languages_spinner1);
        device.click("English");
        device.click(control.getString(android.R.string.ok));
        device.click(R.id.btn_change_names);
        confirm();
        assertEquals("[English]", server.store().user(id).languages.toString());
    }

    @Test
    public void profileRefusesALateBirthDateUnequalOrShortPasswordsAndShowingAMinorsLocation() {
        int id = server.store().addUser("sahra@example.com", "secret1", "Sahra", "Omar", false, "2010-05-05", 9.5, 44.0);
        login("sahra@example.com");

        // Month 0 is January, so the date is 2012-01-01, later than the app accepts.
        birthDate(2012, 0, 1);
        told(R.string.min_age_prompt);
        password("abcd1", "abcd2");
        told(R.string.password_doesnt_match);
        // The password dialog stays open after a refusal, so it is cancelled before the next try.
        device.click(R.id.btn_cancel);
        password("abc", "abc");
        told(R.string.missing_password_field);
        device.click(R.id.btn_cancel);
        // Sahra was born in 2010, so revealing her location to everyone is refused.
        choose(R.id.editIconMapLocationSelect, "Everyone");
        told(R.string.under_eighteen_not_allow_to_reveal_location);
        Store.User u = server.store().user(id);
        // No refused change reached the store: the old password stays and the map setting is still
        // unset.
        assertEquals(Arrays.<Object>asList("secret1", null), Arrays.<Object>asList(u.password, u.mapDistanceViewer));
        // 110 is the unchanged 2010 birth year counted from 1900.
        assertEquals(110, u.dateOfBirth.getYear());

        assertTrue(shows(control.getString(R.string.navigate)));
        pick(R.id.editIconMapLocationSelect, "No one");
        assertEquals("no_one", u.mapDistanceViewer);
        // Choosing No one removes the navigate button along with the own map.
        assertFalse(shows(control.getString(R.string.navigate))); // the own map is hidden
    }

    /** A user whose main profile is over 40 % complete, with a profile photo. */
    private Store.User completeUser(String email, String birthDate) {
        // Fields are set on the store object directly, so login() then shows the profile as
        // already filled in.
        Store.User u = server.store().user(server.store().addUser(email, "secret1", "Faisal", "Nur", true, birthDate, 9.5, 44.0));
        u.countryOfResidence = "Somaliland";
        u.townOfResidence = "Hargeisa";
        u.career = "Nurse";
        u.profilePhotoUrl = server.getServerUrl() + "/nbsimages/userimages/default_user_images/user.jpg";
        return u;
    }

    /** completeUser with a complete halal-dating profile, shown but not yet active. */
    private Store.User datingUser(String email, String birthDate) {
        Store.User u = completeUser(email, birthDate);
        Store.Dating d = new Store.Dating();
        // These codes match what the halal-dating test stores from labels: religion 0 for Sunni
        // Muslim, religiousness 1 for Religious.
        d.religion = 0;
        d.religiousness = 1;
        d.smoking = false;
        d.myPreferredLanguage = "Somali";
        d.maritalHistory = "never_married";
        d.alreadyHaveChildren = false;
        d.aboutMe = "Calm";
        d.lookingForInfo = "Honest";
        d.datingToggleIs0n = true;
        u.dating = d;
        return u;
    }

    @Test
    public void halalDatingProfileIsFilledBehindItsToggle() {
        Store.User u = completeUser("faisal@example.com", "1988-03-02");
        login("faisal@example.com");
        // The about-me part stays hidden until the toggle is turned on.
        assertFalse(shows(control.getString(R.string.about_me)));

        // Turning the toggle on is itself a stored change and gets the success dialog.
        device.click(R.id.toggleButton);
        confirm();
        pick(R.id.editIconReligion, "Sunni Muslim");
        pick(R.id.editIconReligiousness, "Religious");
        pick(R.id.editIconSmoking, "No");
        pick(R.id.editIconMyPreferredLanguage, "Somali");
        pick(R.id.editIconMaritalHistory, "Never married");
        pick(R.id.editIconAlreadyHaveChildren, "No");
        edit(R.id.editIconAboutMe, "Calm and kind");
        edit(R.id.editIconLookingForInfo, "Someone honest");

        Store.Dating d = u.dating;
        assertEquals(Arrays.<Object>asList(true, 0, 1, false, "Somali", "never_married", false, "Calm and kind", "Someone honest"),
                Arrays.<Object>asList(d.datingToggleIs0n, d.religion, d.religiousness, d.smoking, d.myPreferredLanguage,
                        d.maritalHistory, d.alreadyHaveChildren, d.aboutMe, d.lookingForInfo));
        assertTrue(shows(control.getString(R.string.complete), "Sunni Muslim", "Religious", "Never married", "Calm and kind"));
        // A filled dating profile enables the upgrade button.
        assertTrue(device.find(R.id.upgradeButtonAccountType).isEnabled());
    }

    @Test
    public void datingAndUpgradeWaitForACompleteProfile() {
        Store.User u = server.store().user(server.store().addUser("idil@example.com", "secret1", "Idil", "Abdi", false, "1990-01-01", 9.5, 44.0));
        u.profilePhotoUrl = server.getServerUrl() + "/nbsimages/userimages/default_user_images/user.jpg";
        login("idil@example.com");
        // Idil has a photo but no town, country or career, which the app treats as an incomplete
        // main profile.
        assertFalse(device.find(R.id.upgradeButtonAccountType).isEnabled()); // dating profile incomplete
        device.click(R.id.toggleButton);
        assertTrue(shows(control.getString(R.string.main_profile_not_complete_error_body)));
        // The refusal leaves the toggle unchecked and creates no dating record on the server.
        assertFalse(((ToggleButton) device.find(R.id.toggleButton)).isChecked());
        assertNull(u.dating);
    }

    @Test
    public void datingAndUpgradeAreRefusedToMinors() {
        // The dating profile is complete but switched off, so only the 2010 birth date can cause
        // the refusals.
        datingUser("yusuf@example.com", "2010-06-01").dating.datingToggleIs0n = false;
        login("yusuf@example.com");
        device.click(R.id.upgradeButtonAccountType);
        told(R.string.too_young_for_halal_dating_body);
        device.click(R.id.toggleButton);
        assertTrue(shows(control.getString(R.string.too_young_for_halal_dating_body)));
    }

    @Test
    public void upgradeScreenSendsTheAccountTypeAndTheActiveAccountCanBeClosed() {
        Store.User u = datingUser("omar@example.com", "1985-03-02");
        login("omar@example.com");
        assertTrue(shows(control.getString(R.string.account_type_free)));

        device.click(R.id.upgradeButtonAccountType);
        device.click(R.id.upgrade_unlimited_btn);
        confirm();
        // The unlimited upgrade stores account type 3 and dating progress status 5 together.
        assertEquals(Arrays.asList(3, 5), Arrays.asList(u.userAccountType, u.dating.progressStatus));
        assertTrue(shows(control.getString(R.string.account_type_halal_dating), control.getString(R.string.active)));

        device.click(control.getString(R.string.close_halal_dating_account));
        device.click(control.getString(R.string.yes));
        confirm();
        // Closing the dating account sets the account type back to 1, shown again as free with an
        // upgrade button.
        assertEquals(1, u.userAccountType.intValue());
        assertTrue(shows(control.getString(R.string.account_type_free), control.getString(R.string.upgrade)));
    }

    /** A picture file as the device's gallery or camera leaves it. */
    private static File picture(File file) throws Exception {
        // Creates missing parent folders so the JPEG can be written to the public pictures folder
        // or the camera's output path.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        // A small 60 x 40 bitmap compressed as JPEG at quality 90 is enough for the app to read
        // and upload.
        Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return file;
    }

    /** The picker or camera app that the photo dialog started gives its result. */
    private void answer(int result, Intent data) {
        // Delivers the result to the main activity for the latest intent started outside the app,
        // as if the picker or camera had returned.
        shadowOf(control).receiveResult(lastOutside(), result, data);
    }

    @Test
    public void photosComeFromTheGalleryTheCameraAndFacebookAlbumsShowingUploadProgress() throws Exception {
        Store.User u = server.store().user(server.store().addUser("hawa@example.com", "secret1", "Hawa", "Ali", false, "1990-01-01", 9.5, 44.0));
        login("hawa@example.com");

        device.click(R.id.upload_photos_icon);
        device.click(control.getString(R.string.gallery));
        answer(Activity.RESULT_CANCELED, null); // the user went back from the picker
        // Running the main looper for a second gives a cancelled pick time to show a loading
        // dialog, if one were shown at all.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(StateManager.getInstance().getLoadingDialog().isShowing());

        device.click(R.id.upload_photos_icon);
        device.click(control.getString(R.string.gallery));
        File beach = picture(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "beach.jpg"));
        // Holding the store's lock keeps the upload unfinished, which is the only window in which
        // the loading dialog can be checked as showing.
        synchronized (server.store()) { // the server stores the upload only after this block
            answer(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(beach)));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            assertTrue(StateManager.getInstance().getLoadingDialog().isShowing());
        }
        // After the lock is released, settle lets the upload finish and the success dialog appear.
        device.settle();
        confirm();
        assertFalse(StateManager.getInstance().getLoadingDialog().isShowing());
        assertEquals(1, u.photos.size());
        assertEquals(u.photos.get(0).url(), u.profilePhotoUrl); // the first photo becomes the profile photo
        assertEquals(u.profilePhotoUrl, device.find(R.id.image_photo_profile1).getTag());

        device.click(R.id.upload_photos_icon);
        device.click(control.getString(R.string.camera));
        // The camera intent names where the picture should be written; the test writes the file
        // there and then answers OK with no data.
        picture(new File(((Uri) lastOutside().getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        answer(Activity.RESULT_OK, null);
        device.settle();
        confirm();
        assertEquals(2, u.photos.size());
        assertEquals(u.photos.get(1).url(), device.find(R.id.image_photo_profile2).getTag());

        // The fake Facebook identity holds one album, 7, with one photo served by the test server.
        facebookIdentity("id=5\nemail=hawa@example.com\nalbums=7\nalbum.7.photos=" + server.getServerUrl()
                + "/nbsimages/userimages/default_user_images/user.jpg\n");
        NbsBaseApplication.getInstance().setEnableFacebookSupport(true);
        // the app's SocialAuth client: the Simple Facebook client reads album photos from Facebook's Graph API
        StateManager.getInstance().setFacebookClientName(0);
        device.click(R.id.upload_photos_icon);
        device.click(control.getString(R.string.facebook));
        GridView grid = ((PullToRefreshGridView) control.findViewById(R.id.pull_refresh_grid)).getRefreshableView();
        // The album grid's first cell is that single photo; tapping it uploads it as the third
        // photo.
        device.click(grid.getChildAt(0));
        confirm();
        assertEquals(3, u.photos.size());
        assertEquals(u.photos.get(2).url(), device.find(R.id.image_photo_profile3).getTag());
    }

    /**
     * Adds a photo to the user's own album on the server, with its address split into base and
     * relative parts.
     */
    private static Store.Photo photo(Store.User u, int id, String name) {
        Store.Photo ph = new Store.Photo();
        ph.id = id;
        ph.albumId = u.album;
        ph.photoBaseUrl = server.getServerUrl() + "/nbsimages/userimages/default_user_images/";
        ph.photoRelativeUrl = name;
        u.photos.add(ph);
        return ph;
    }

    @Test
    public void galleryPhotosTurnPrivateAndPublicBecomeTheProfilePhotoAndAreDeleted() {
        Store.User u = server.store().user(server.store().addUser("asha@example.com", "secret1", "Asha", "Ali", false, "1990-01-01", 9.5, 44.0));
        Store.Photo first = photo(u, 901, "user.jpg");
        Store.Photo second = photo(u, 902, "business.jpg");
        u.profilePhotoUrl = first.url();
        login("asha@example.com");

        device.click(R.id.image_photo_profile1);
        pick(R.id.private_photo_control_lock, "Make this photo private");
        assertFalse(first.isShowing);
        // A private photo stays in its slot but is drawn fully transparent.
        assertEquals(0, ((ImageView) device.find(R.id.image_photo_profile1)).getImageAlpha());

        device.click(R.id.image_photo_profile1);
        pick(R.id.private_photo_control_lock, "Make this photo public");
        assertTrue(first.isShowing);

        device.click(R.id.image_photo_profile1);
        device.rotate();
        ((ViewPager) device.find(R.id.user_photos_view_pager)).setCurrentItem(1);
        device.click(R.id.set_as_profile_button);
        device.click(control.getString(R.string.yes));
        confirm();
        assertEquals(second.url(), u.profilePhotoUrl);
        // The private profile image view carries the new profile photo's URL as its tag.
        assertEquals(second.url(), device.find(R.id.private_profile_image).getTag());

        device.click(R.id.image_photo_profile1);
        device.click(R.id.delete_button);
        device.click(control.getString(R.string.yes));
        confirm();
        // Deleting the first photo leaves the store's list holding only the second.
        assertEquals(Arrays.asList(second), u.photos);
    }

    /** Names of the people list in the order shown. */
    private List<String> nearbyPeople() {
        menu(R.string.nearby_people);
        // retainAll keeps only the two names, in screen order, so the list order gives their
        // distance order.
        List<String> texts = device.screenTexts();
        texts.retainAll(Arrays.asList("Idil Yusuf", "Juma Otieno"));
        return texts;
    }

    @Test
    public void locationIsFakedThroughThePlacesSearchAndReturnsToTheRealOne() {
        // The device and Muna's stored place are both set near Nairobi, the place to return to at
        // the end.
        deviceAt(-1.2864, 36.8172);
        Store.User u = server.store().user(server.store().addUser("muna@example.com", "secret1", "Muna", "Ali", false, "1990-01-01", -1.2864, 36.8172));
        server.store().addUser("idil.y@example.com", "secret1", "Idil", "Yusuf", false, "1991-01-01", 9.56, 44.06);
        server.store().addUser("juma@example.com", "secret1", "Juma", "Otieno", true, "1989-01-01", -1.27, 36.85);
        login("muna@example.com");

        menu(R.string.change_location);
        device.type(R.id.atv_places, "Har");
        // the field's drop-down list of the suggestions that came
        ((AutoCompleteTextView) device.find(R.id.atv_places)).showDropDown();
        device.settle();
        // The newest popup window is the suggestion drop-down; its first row is chosen.
        device.click(((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(0));
        device.click(R.id.selectLocationBut);
        // The app's state and the server's record both take the chosen place's coordinates, and
        // the server marks the location as faked.
        assertEquals(Arrays.asList(9.5624, 44.077, 9.5624, 44.077, true), Arrays.<Object>asList(StateManager.getInstance().getLatitude(),
                StateManager.getInstance().getLongitude(), u.latitude, u.longitude, u.fakingLocation));
        // From the faked place Idil, at 9.56/44.06, is nearer than Juma near Nairobi.
        assertEquals(Arrays.asList("Idil Yusuf", "Juma Otieno"), nearbyPeople());

        menu(R.string.change_location);
        device.click(R.id.useCurrentLocationBut);
        // Using the current location restores the device's coordinates in both places and clears
        // the faking flag, so Juma comes first again.
        assertEquals(Arrays.asList(-1.2864, 36.8172, -1.2864, 36.8172, false), Arrays.<Object>asList(StateManager.getInstance().getLatitude(),
                StateManager.getInstance().getLongitude(), u.latitude, u.longitude, u.fakingLocation));
        assertEquals(Arrays.asList("Juma Otieno", "Idil Yusuf"), nearbyPeople());
    }
}
