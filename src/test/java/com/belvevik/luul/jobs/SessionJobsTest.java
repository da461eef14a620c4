package com.belvevik.luul.jobs;

import static org.junit.Assert.*;

import android.app.DatePickerDialog;
import android.app.Dialog;

import com.belvevik.luul.AppTestBase;
import com.belvevik.luul.R;
import com.belvevik.luul.activities.*;
import com.belvevik.luul.utils.SharedPrefUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import host.Device;

public class SessionJobsTest extends AppTestBase {

    @Test
    public void exploreRegister() {
        ShadowLog.stream = System.out;
        server.store().addUser("amina@example.com", "secret1", "Amina", "Ali", false, "1990-01-01", 9.5, 44.0);
        device.launch();
        device.click(R.id.ns_register_button);
        System.out.println("REG: " + device.top() + " " + device.screenTexts());
        device.type(R.id.first_name, "hodan");
        device.type(R.id.last_name, "warsame");
        device.type(R.id.email, "hodan@example.com");
        device.click(R.id.register_button);
        System.out.println("REG1: " + device.screenTexts());
        device.click(R.id.genderLabel);
        System.out.println("REG2: " + device.screenTexts());
        device.click("Female");
        device.click("OK");
        device.click(R.id.birthdateLabel);
        DatePickerDialog d = null;
        for (Dialog x : device.dialogs()) if (x instanceof DatePickerDialog) d = (DatePickerDialog) x;
        d.updateDate(1992, 2, 5);
        device.click("OK");
        System.out.println("REG3: " + device.screenTexts());
        device.click(R.id.register_button);
        System.out.println("REG4: " + device.top() + " " + device.screenTexts());
        System.out.println("USER: " + server.store().userByEmail("hodan@example.com"));
    }

    @Test
    public void explorePwd() {
        ShadowLog.stream = System.out;
        server.store().addUser("amina@example.com", "secret1", "Amina", "Ali", false, "1990-01-01", 9.5, 44.0);
        device.launch();
        device.click(R.id.ns_login_button);
        device.click(R.id.forgot_pwd);
        System.out.println("PWD: " + device.top() + " " + device.screenTexts());
        device.type(R.id.forgotPwdEditText, "nobody@example.com");
        device.click(R.id.getNewPwdId);
        System.out.println("PWD1: " + device.top() + " " + device.screenTexts());
        device.type(R.id.forgotPwdEditText, "amina@example.com");
        device.click(R.id.getNewPwdId);
        System.out.println("PWD2: " + device.top() + " " + device.screenTexts() + device.backStack());
        System.out.println("MAILS: " + server.store().mails().size());
    }

    @Test
    public void exploreFb() {
        ShadowLog.stream = System.out;
        device.launch();
        device.click(R.id.fb_Login_button);
        device.settle();
        System.out.println("FB1: " + device.top() + " " + device.screenTexts() + device.backStack());
        System.out.println("USER: " + server.store().userByEmail("ayaan.farah@example.org"));
    }

    @Test
    public void exploreSettings() {
        ShadowLog.stream = System.out;
        int id = server.store().addUser("amina@example.com", "secret1", "Amina", "Ali", false, "1990-01-01", 9.5, 44.0);
        ControlActivity c = loginAs("amina@example.com", "secret1");
        device.clickMenuItem(android.R.id.home);
        device.click(c.getString(R.string.settings));
        System.out.println("SET1: " + device.top() + " " + device.screenTexts());
        device.click("People and privacy");
        System.out.println("SET2: " + device.top() + " " + device.screenTexts() + device.backStack());
        device.click(c.getString(R.string.pref_show_my_age_title));
        device.settle();
        System.out.println("SET3: " + server.store().user(id).settings.showMyAge + " " + device.screenTexts());
        device.pressBack();
        System.out.println("SET3b: " + device.top() + " " + device.screenTexts() + device.backStack()+ SharedPrefUtils.getInt("defaultLandingPage", -1));
        device.click("General");
        System.out.println("SET4: " + device.top() + " " + device.screenTexts() + device.backStack());
        device.click(c.getString(R.string.pref_landing_page_title));
        System.out.println("SET5: " + device.top() + " " + device.screenTexts() + device.backStack());
        device.click("News in English");
        System.out.println("SET6: " + device.top() + " " + device.screenTexts() + device.backStack());
    }
}
