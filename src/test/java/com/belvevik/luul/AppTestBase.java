package com.belvevik.luul;

import com.belvevik.luul.activities.ControlActivity;
import com.belvevik.luul.managers.StateManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
    public void newDevice() throws Exception {
        Constructor<StateManager> c = StateManager.class.getDeclaredConstructor();
        c.setAccessible(true);
        Field instance = StateManager.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, c.newInstance());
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
        device.waitFor(new Device.Condition() {
            public boolean holds() {
                return device.top() instanceof ControlActivity;
            }
        }, 10000);
        device.settle();
        return (ControlActivity) device.top();
    }
}
