package com.belvevik.luul;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;

import com.belvevik.luul.activities.ControlActivity;
import com.belvevik.luul.managers.StateManager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import backend.BackendServer;
import host.Device;

/**
 * Base of the job tests: the backend replacement on 18080 (the port the app's settings name; a
 * private build copy may move both to another port with -Dbackend.port) and a
 * device for each test, plus a login through the app's own screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static BackendServer server;
    protected Device device;

    @BeforeClass
    public static void startBackend() {
        server = BackendServer.start(Integer.getInteger("backend.port", 18080));
    }

    @AfterClass
    public static void stopBackend() {
        server.stop();
    }

    /**
     * Each test is a fresh start of the app's process: the tests share one, so the StateManager
     * singleton is made anew and handed the application again; then a new device.
     */
    @Before
    public void newDevice() {
        ReflectionHelpers.setStaticField(StateManager.class, "INSTANCE", ReflectionHelpers.callConstructor(StateManager.class));
        NbsBaseApplication.getInstance().initApp();
        device = new Device();
    }

    /** The app's singletons outlive a test, as a process outlives its activities: close them all. */
    @After
    public void closeActivities() {
        for (android.app.Activity activity : device.backStack()) {
            activity.finish();
        }
        device.settle();
        System.clearProperty("luul.facebook.identity");
    }

    /** Splash → Login → ControlActivity as a user does; the user must exist on the server. */
    protected ControlActivity loginAs(String email, String password) {
        if (device.top() == null) {
            device.launch();
        }
        device.click(R.id.ns_login_button);
        device.type(R.id.user, email);
        device.type(R.id.password, password);
        device.click(R.id.login_button);
        return waitForMainScreen();
    }

    protected ControlActivity waitForMainScreen() {
        device.waitFor(new Device.Condition() {
            public boolean holds() {
                return device.top() instanceof ControlActivity;
            }
        }, 10000);
        device.settle();
        return (ControlActivity) device.top();
    }

    /** The Facebook account the sign-in stand-in answers with for this test (properties text). */
    protected static void facebookIdentity(String properties) throws IOException {
        File file = File.createTempFile("facebook", ".properties");
        file.deleteOnExit();
        FileWriter out = new FileWriter(file);
        out.write(properties);
        out.close();
        System.setProperty("luul.facebook.identity", file.getPath());
    }

    /** The device's last fix. */
    protected static Location deviceAt(double lat, double lng) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
        return l;
    }

    protected String text(int string) {
        return device.top().getString(string);
    }

    /** Picks a row of the sliding menu, opening it unless it shows (the home feed opens it once after the install). */
    protected void menu(int label) {
        if (!((ControlActivity) device.top()).getSlidingMenu().isMenuShowing()) {
            device.clickMenuItem(android.R.id.home);
        }
        device.click(text(label));
    }

    /** The main screen's fragment. */
    protected Fragment screen() {
        return ((ControlActivity) device.top()).getSupportFragmentManager().findFragmentById(R.id.base_fragment);
    }

    /** Waits until the screen shows these texts (answers come from the server in the background). */
    protected void waitForText(final String... texts) {
        device.waitFor(new Device.Condition() {
            public boolean holds() {
                return device.screenTexts().containsAll(Arrays.asList(texts));
            }
        }, 10000);
    }

    protected Intent lastOutside() {
        List<Intent> outside = device.outsideIntents();
        return outside.get(outside.size() - 1);
    }

    /** The user's finger pulls the list down from its top. */
    protected void pull(View list) {
        drag(list, 10, 30);
    }

    /** The user's finger pulls the list up from its end. */
    protected void pullUp(View list) {
        drag(list, list.getHeight() - 10, -30);
    }

    private void drag(View list, int from, int step) {
        long t = SystemClock.uptimeMillis();
        int x = list.getWidth() / 2;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
        for (int i = 1; i <= 33; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 30 * i, MotionEvent.ACTION_MOVE, x, from + step * i, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, x, from + step * 33, 0));
        device.settle();
    }
}
