/*
 * Drives the app through a simulated device against an in-process backend, covering email and PIN
 * login, Facebook sign-in, registration, password recovery, both logouts, closing the account and
 * the settings screens. Each test seeds users or notifications through server.store(), works the
 * UI by resource id or visible text, then checks the backend's records and the app's shared
 * preferences. Assigning a new Device simulates a later start of the app that keeps the stored
 * preferences. Private helpers at the end wrap repeated steps: opening settings, choosing a list
 * entry, setting a birthday, asserting on-screen text and formatting dates in UTC.
 */
package com.belvevik.luul.jobs;

import static org.junit.Assert.*;

import android.app.DatePickerDialog;
import android.app.Dialog;

import com.belvevik.luul.AppTestBase;
import com.belvevik.luul.R;
import com.belvevik.luul.activities.ControlActivity;
import com.belvevik.luul.activities.PinEntryView;
import com.belvevik.luul.activities.SplashActivity;
import com.belvevik.luul.managers.StateManager;
import com.belvevik.luul.utils.SharedPrefUtils;

import org.junit.After;
import org.junit.Test;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import backend.Store;
import host.Device;

/** Jobs 1-8 of the inventory: start, login, Facebook, registration, password, logout, account, settings. */
public class SessionJobsTest extends AppTestBase {

    private final Locale locale = Locale.getDefault();

    @After
    public void freshProcessState() {
        // what a new process would start with (the default locale outlives a test here)
        Locale.setDefault(locale);
    }

    @Test
    public void emailLoginRefusesAWrongPasswordThenReachesTheMainScreenAndTheNextStartLogsInAlone() {
        // addUser returns the id used to read the record back. lastLoginTime stays null until a
        // login succeeds, which the check after the wrong password relies on.
        int id = server.store().addUser("login@example.com", "secret1", "Amina", "Ali", false, "1990-01-01", 9.5, 44.0);
        device.launch();
        device.click(R.id.ns_login_button);
        device.type(R.id.user, "login@example.com");
        device.type(R.id.password, "secret2");
        device.click(R.id.login_button);
        assertShows(R.string.invalid_user_name_or_pwd);
        // A refused password must not count as a login on the server.
        assertNull(server.store().user(id).lastLoginTime);

        device.type(R.id.user, "login@example.com "); // a keyboard's trailing space is trimmed
        device.type(R.id.password, "secret1");
        device.click(R.id.login_button);
        waitForMainScreen();
        assertNotNull(server.store().user(id).lastLoginTime);
        // The saved user_id is the server id as decimal text, so id 7 is stored as "7".
        assertEquals(String.valueOf(id), SharedPrefUtils.getString("user_id", null));

        // A fresh Device simulates the next start of the app, reusing the preferences saved by the
        // login above, so no credentials are typed again.
        device = new Device();
        device.launch();
        waitForMainScreen();
        // A single entry means the main screen was reached directly, with no login screen left
        // beneath it.
        assertEquals(1, device.backStack().size());
    }

    @Test
    public void aPinSetInTheSettingsIsAskedAtTheNextStart() {
        server.store().addUser("pin@example.com", "secret1", "Amina", "Ali", false, "1990-01-01", 9.5, 44.0);
        loginAs("pin@example.com", "secret1");
        openSettings(R.string.pref_header_general);
        device.click(text(R.string.pref_login_option_title));
        // The entry is matched by its visible English text, which holds only while the default
        // locale is unchanged; the @After restores it.
        device.click("Log in with a PIN");
        assertTrue(device.top() instanceof PinEntryView);
        device.type(R.id.pin_entry_field, "4711");
        device.click(R.id.pin_entry_ok);
        // The PIN is typed twice; the second entry confirms the first.
        assertShows(R.string.pin_confirm_title);
        device.type(R.id.pin_entry_field, "4711");
        device.click(R.id.pin_entry_ok);
        assertShows(R.string.pin_creation_success);
        device.click(text(R.string.ok));

        device = new Device();
        device.launch();
        assertTrue(device.top() instanceof PinEntryView);
        // A wrong PIN must show an error and leave the app on the PIN screen; the right one then
        // leads to the main screen.
        device.type(R.id.pin_entry_field, "1234");
        device.click(R.id.pin_entry_ok);
        assertShows(R.string.pin_wrong);
        device.type(R.id.pin_entry_field, "4711");
        device.click(R.id.pin_entry_ok);
        waitForMainScreen();
    }

    @Test
    public void facebookSignsUpAnUnknownIdentityAndAfterAFullLogoutSignsInTheKnownOne() {
        // No user is seeded, so this login must create the account from the Facebook identity the
        // test base supplies.
        device.launch();
        device.click(R.id.fb_Login_button);
        waitForMainScreen();
        Store.User user = server.store().userByEmail("ayaan.farah@example.org");
        assertEquals("Ayaan", user.firstName);
        assertEquals("ANDROID-FACEBOOK", user.registrationChannel);
        assertEquals("seeking_other", user.purpose);
        // day() formats in UTC, so the date compares the same on a machine in any time zone.
        assertEquals("1990-04-23", day(user.dateOfBirth));
        assertNotNull(user.profilePhotoUrl);

        // full logout: the server hears it and the app's data is gone
        menu(R.string.logout);
        device.click(text(R.string.yes_full_logout));
        device.waitFor(new Device.Condition() {
            public boolean holds() {
                return device.top() instanceof SplashActivity;
            }
        }, 10000);
        device.settle();
        // After a full logout the status is -1, unlike the half logout test below, where it is 0.
        assertEquals(-1, user.onlineStatus.intValue());
        assertNull(SharedPrefUtils.getString("email", null));
        assertNull(SharedPrefUtils.getString("session_id", null));

        Date firstLogin = user.lastLoginTime;
        device.click(R.id.fb_Login_button);
        waitForMainScreen();
        // assertNotSame compares references, so the second login must store a new Date object on
        // the same record. The assertSame below checks that no second user was made for the email.
        assertNotSame(firstLogin, user.lastLoginTime);
        assertSame(user, server.store().userByEmail("ayaan.farah@example.org"));
    }

    @Test
    public void theSocialAuthSignUpKeepsTheFacebookBirthdayAndPicture() throws IOException {
        // The identity is given as key=value lines. The picture URL points at the test server's
        // /nbsimages/ path, so the image is fetched locally.
        facebookIdentity("id=100000000000002\nfirst_name=Nimco\nlast_name=Ali\nemail=nimco.ali@example.org\n"
                + "birthday=11/30/1988\ngender=female\npicture=" + server.getServerUrl() + "/nbsimages/nimco.png\n");
        // the client the app falls back to when the Facebook SDK refuses the login
        StateManager.getInstance().setFacebookClientName(0);
        device.launch();
        device.click(R.id.fb_Login_button);
        waitForMainScreen();
        Store.User user = server.store().userByEmail("nimco.ali@example.org");
        // The Facebook birthday arrives as 11/30/1988 and must be stored as the day 1988-11-30.
        assertEquals("1988-11-30", day(user.dateOfBirth));
        assertNotNull(user.profilePhotoUrl);
    }

    @Test
    public void registrationChecksTheFormRefusesAnExistingEmailThenLogsInAlone() {
        server.store().addUser("taken@example.com", "secret1", "Amina", "Ali", false, "1990-01-01", 9.5, 44.0);
        device.launch();
        device.click(R.id.ns_register_button);
        // Each click fixes only the field named in the previous message. The app checks first
        // name, gender, birth date, minimum age, email format and finally the server's existing
        // email, in that order.
        device.click(R.id.register_button);
        assertShows(R.string.missing_first_name_field);
        device.type(R.id.first_name, "hodan");
        device.type(R.id.last_name, "warsame");
        device.type(R.id.email, "taken@example.com");
        device.click(R.id.register_button);
        assertShows(R.string.missing_gender_field);
        device.click(R.id.genderLabel);
        device.click("Female");
        device.click(text(R.string.ok));
        device.click(R.id.register_button);
        assertShows(R.string.missing_birthdate_field);
        // DatePickerDialog months count from 0, so (2003, 2, 5) below is 5 March 2003, the day
        // checked at the end.
        pickBirthday(2012, 0, 1);
        device.click(R.id.register_button);
        assertShows(R.string.min_age_prompt);
        pickBirthday(2003, 2, 5);
        device.type(R.id.email, "hodan@example");
        device.click(R.id.register_button);
        assertShows(R.string.invalid_email_format);
        device.type(R.id.email, "taken@example.com");
        device.click(R.id.register_button);
        assertShows(R.string.existing_email_account);

        device.type(R.id.email, "hodan@example.com");
        device.click(R.id.register_button);
        waitForMainScreen();
        Store.User user = server.store().userByEmail("hodan@example.com");
        // "hodan" was typed, so the registration must capitalise the first letter.
        assertEquals("Hodan", user.firstName);
        assertEquals("2003-03-05", day(user.dateOfBirth));
        assertFalse(user.isMale);
        // No password is typed in this form. The check only ties the app's saved pwd preference to
        // whatever password the server stored.
        assertEquals(user.password, SharedPrefUtils.getString("pwd", null));
    }

    @Test
    public void aForgottenPasswordIsMailedForAKnownAddressOnly() {
        server.store().addUser("forgot@example.com", "secret1", "Amina", "Ali", false, "1990-01-01", 9.5, 44.0);
        device.launch();
        device.click(R.id.ns_login_button);
        device.click(R.id.forgot_pwd);
        device.type(R.id.forgotPwdEditText, "nobody@example.com");
        device.click(R.id.getNewPwdId);
        assertShows(R.string.email_does_not_exist_in_somaliapp);
        // Mails are counted before the valid request, so get(mails) is the first mail sent after
        // it, whatever earlier tests or steps left in the list.
        int mails = server.store().mails().size();

        device.type(R.id.forgotPwdEditText, "forgot@example.com");
        device.click(R.id.getNewPwdId);
        assertShows(R.string.your_password_has_been_sent_to_your_email);
        Store.Mail mail = server.store().mails().get(mails);
        assertEquals("forgot@example.com", mail.to);
        assertTrue(mail.body.contains("secret1"));
    }

    @Test
    public void aHalfLogoutClosesTheAppAndKeepsTheLogin() {
        int id = server.store().addUser("half@example.com", "secret1", "Amina", "Ali", false, "1990-01-01", 9.5, 44.0);
        loginAs("half@example.com", "secret1");
        menu(R.string.logout);
        device.click(text(R.string.yes_half_logout));
        device.waitFor(new Device.Condition() {
            public boolean holds() {
                // A null top means no screen is left, that is, the app has closed.
                return device.top() == null;
            }
        }, 10000);
        device.settle();
        // A half logout records a logout time and status 0 on the server but keeps the email in
        // the preferences for the next start.
        assertNotNull(server.store().user(id).lastLogoutTime);
        assertEquals(0, server.store().user(id).onlineStatus.intValue());
        assertEquals("half@example.com", SharedPrefUtils.getString("email", null));
    }

    @Test
    public void theOwnAccountIsClosedFromTheSettings() {
        int id = server.store().addUser("close@example.com", "secret1", "Amina", "Ali", false, "1990-01-01", 9.5, 44.0);
        loginAs("close@example.com", "secret1");
        openSettings(R.string.pref_header_general);
        device.click(text(R.string.pref_delete_account_title));
        device.waitFor(new Device.Condition() {
            public boolean holds() {
                // Waits until the closing is confirmed: the main screen is on top with at least
                // one dialog open.
                return device.top() instanceof ControlActivity && !device.dialogs().isEmpty();
            }
        }, 10000);
        assertTrue(server.store().user(id).isDeleted);
        // Searches the whole list's string form, so the message may sit inside any shown text.
        assertTrue(device.screenTexts().toString().contains("Your account has been closed"));
        // its OK button wipes the data and ends the process
    }

    @Test
    public void eachPrivacyAndNotificationToggleReachesTheServer() {
        int id = server.store().addUser("privacy@example.com", "secret1", "Amina", "Ali", false, "1990-01-01", 9.5, 44.0);
        loginAs("privacy@example.com", "secret1");
        openSettings(R.string.pref_header_people);
        // Each click flips one setting. All eight are expected false afterwards, so the test
        // relies on each starting as true for a new user.
        int[] toggles = {R.string.pref_rec_liked_notify_title, R.string.pref_rec_profile_visit_notify_title,
                R.string.pref_rec_new_message_notify_title, R.string.pref_show_my_location_and_distance_title,
                R.string.pref_show_my_last_seen_date_title, R.string.pref_show_my_age_title,
                R.string.pref_let_others_see_that_i_visited_their_profile_title,
                R.string.pref_notify_me_by_email_after_long_time_offline_title};
        for (int toggle : toggles) {
            device.click(text(toggle));
        }
        Store.Settings s = server.store().user(id).settings;
        assertFalse(s.receiveNotifWhenLiked);
        assertFalse(s.receiveNotifWhenMyProfileVisited);
        assertFalse(s.receiveNotifWheniGetNewMsg);
        assertFalse(s.showMyLocationAndDistance);
        assertFalse(s.showMyLastSeenDate);
        assertFalse(s.showMyAge);
        assertFalse(s.letOthersSeeThatIVisitedTheirProfile);
        assertFalse(s.notifyMeMyMsgsByEmailLngPeriod);
    }

    @Test
    public void landingPageLanguageAndThemeChangeWhatTheAppShows() {
        server.store().addUser("landing@example.com", "secret1", "Amina", "Ali", false, "1990-01-01", 9.5, 44.0);
        server.store().addNotification(12, "Market day", "Maalinta suuqa", "Stalls all day", "Dukaamo maalinta oo dhan", null);
        loginAs("landing@example.com", "secret1");
        // The default landing page does not show notifications; the home feed chosen next does.
        assertFalse(device.screenTexts().contains("Market day"));

        choose(R.string.pref_landing_page_title, "Home feed");
        waitForMainScreen();
        assertTrue(device.screenTexts().contains("Market day"));

        choose(R.string.pref_language_title, "Bengali");
        waitForMainScreen();
        // The notification was added with two titles. After switching to Bengali, the test expects
        // the second title, "Maalinta suuqa".
        assertTrue(device.screenTexts().contains("Maalinta suuqa"));

        // The theme setting is read from the activity, before and after the change.
        assertEquals("somalia_theme", ((ControlActivity) device.top()).getmThemeSelection());
        choose(R.string.pref_theme_title, "Red and green (Somaliland flag colours)");
        waitForMainScreen();
        assertEquals("somaliland_theme", ((ControlActivity) device.top()).getmThemeSelection());
    }

    // ------------------------------------------------------------------ steps

    /** Picks an entry of a list setting of the general settings; the app then starts anew. */
    private void choose(int setting, String entry) {
        // The general header is always opened, so only settings listed under it can be chosen this
        // way.
        openSettings(R.string.pref_header_general);
        device.click(text(setting));
        device.click(entry);
    }

    private void openSettings(int header) {
        // Settings are reached through the overflow menu, then the header is picked by its text.
        menu(R.string.settings);
        device.click(text(header));
    }

    private void pickBirthday(int year, int month, int day) {
        device.click(R.id.birthdateLabel);
        // Sets the date on every open DatePickerDialog. If none is open, OK is clicked with the
        // date unchanged.
        for (Dialog dialog : device.dialogs()) {
            if (dialog instanceof DatePickerDialog) {
                ((DatePickerDialog) dialog).updateDate(year, month, day);
            }
        }
        device.click(text(R.string.ok));
    }

    private void assertShows(int string) {
        String wanted = text(string);
        // This is a substring test, so the expected string may be part of a longer message. On
        // failure, every text on screen is listed.
        for (String shown : device.screenTexts()) {
            if (shown.contains(wanted)) {
                return;
            }
        }
        fail("\"" + wanted + "\" not on screen: " + device.screenTexts());
    }

    private static String day(Date date) {
        // Fixed to Locale.US and UTC, so neither the default locale (changed by the language test)
        // nor the machine's zone changes the digits or the day.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(date);
    }
}
