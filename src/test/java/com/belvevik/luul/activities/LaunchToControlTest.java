/*
 * Walks the real start path against the backend from AppTestBase: launch shows the splash with a
 * login button, login lands on ControlActivity, and the sliding menu swaps the main fragment.
 */
package com.belvevik.luul.activities;

import static org.junit.Assert.*;

import android.support.v4.app.Fragment;

import com.belvevik.luul.AppTestBase;
import com.belvevik.luul.NbsBaseApplication;
import com.belvevik.luul.R;

import org.junit.Test;

public class LaunchToControlTest extends AppTestBase {

    @Test
    public void launcherLoginReachesControlWhoseMenuSwitchesScreens() {
        server.store().addUser("amina@example.com", "secret1", "Amina", "Ali", false, "1990-01-01", 9.5, 44.0);

        assertTrue(device.launch() instanceof SplashActivity);
        // The app's service root must be the test server's, so every request in this test reaches
        // its store.
        assertEquals(server.getRootUrl(), NbsBaseApplication.getInstance().getPrimaryServicesRootUrl());
        assertTrue(device.screenTexts().contains(text(R.string.login)));

        ControlActivity control = loginAs("amina@example.com", "secret1");
        Fragment first = screen();
        assertNotNull(first);

        device.clickMenuItem(android.R.id.home);
        assertTrue(control.getSlidingMenu().isMenuShowing());
        device.click(text(R.string.nearby_businesses));
        // Picking a row replaces the fragment in base_fragment and closes the menu.
        assertNotSame(first, screen());
        assertFalse(control.getSlidingMenu().isMenuShowing());
    }
}
