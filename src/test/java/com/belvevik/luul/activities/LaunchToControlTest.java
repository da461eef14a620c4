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
        assertEquals(server.getRootUrl(), NbsBaseApplication.getInstance().getPrimaryServicesRootUrl());
        assertTrue(device.screenTexts().contains(device.top().getString(R.string.login)));

        ControlActivity control = loginAs("amina@example.com", "secret1");
        Fragment first = control.getSupportFragmentManager().findFragmentById(R.id.base_fragment);
        assertNotNull(first);

        device.clickMenuItem(android.R.id.home);
        assertTrue(control.getSlidingMenu().isMenuShowing());
        device.click(control.getString(R.string.nearby_businesses));
        Fragment second = control.getSupportFragmentManager().findFragmentById(R.id.base_fragment);
        assertNotSame(first, second);
        assertFalse(control.getSlidingMenu().isMenuShowing());
    }
}
