/*
 * The start command's host (see README, "Start"): starts the backend replacement (port 18080) and
 * the chat server (Debian's prosody, port 5222) on loopback, launches the app's launcher activity
 * on the Robolectric device as a launcher would, prints the texts on the screen, saves a picture
 * of it to target/screen.png and stops the servers. The device is a phone (360x640 dp, xhdpi). The app's own classes do the rest.
 * Run by surefire only when asked for: mvn -B -q test -Dtest=StartApp
 */
package host;

import android.app.Activity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.IOException;
import java.net.Socket;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    private static BackendServer backend;
    private static Process prosody;

    @BeforeClass
    public static void startServers() throws Exception {
        backend = BackendServer.start(18080);
        backend.setChatAccounts(new backend.ProsodyAccounts("127.0.0.1", 5222, "localhost"));
        System.out.println("backend replacement: " + backend.getRootUrl());
        if (listening(5222)) {
            throw new IllegalStateException("port 5222 is taken: another chat server runs on this machine");
        }
        // a new backend numbers its users from 1 again: the chat server starts with no accounts
        File data = new File("target/prosody").getAbsoluteFile();
        new ProcessBuilder("rm", "-rf", data.getPath()).start().waitFor();
        data.mkdirs();
        ProcessBuilder builder = new ProcessBuilder("prosody", "-F", "--config", "stubs/prosody/prosody.cfg.lua");
        builder.environment().put("PROSODY_DATA", data.getPath());
        builder.redirectErrorStream(true).redirectOutput(new File(data, "prosody.log"));
        prosody = builder.start();
        for (int i = 0; !listening(5222); i++) {
            if (!prosody.isAlive() || i == 100) {
                throw new IllegalStateException("chat server did not start, see " + new File(data, "prosody.log"));
            }
            Thread.sleep(100);
        }
        System.out.println("chat server: 127.0.0.1:5222 (prosody, data in " + data + ")");
    }

    private static boolean listening(int port) {
        try {
            new Socket("127.0.0.1", port).close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @AfterClass
    public static void stopServers() throws Exception {
        if (prosody != null) {
            prosody.destroy();
            prosody.waitFor();
        }
        if (backend != null) {
            backend.stop();
        }
        System.out.println("servers stopped");
    }

    @Test
    public void start() throws Exception {
        Device device = new Device();
        Activity shown = device.launch();
        System.out.println("on screen: " + shown.getClass().getName());
        for (String text : device.screenTexts()) {
            System.out.println("  " + text);
        }
        File png = new File("target/screen.png").getAbsoluteFile();
        device.screenshot(png);
        System.out.println("picture: " + png);
    }
}
