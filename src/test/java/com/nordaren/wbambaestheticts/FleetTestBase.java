package com.nordaren.wbambaestheticts;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.nordaren.wbambaestheticts.data.Constants;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import stubserver.StubServer;

/**
 * Runs a fresh stub server for each test and points the app's HTTP at it through the JVM proxy
 * setting, so the app's own URLs stay as they are.
 */
public abstract class FleetTestBase {
    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = new StubServer(Path.of("stubs/server/fleet.txt"));
        int port = server.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        System.setProperty("http.nonProxyHosts", "");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Sign-in stand-in: sign-in is a service outside this app. This stores what it leaves in the
     * default preferences before a screen opens: the vehicle number, its project and a user id.
     */
    public static void signIn(String vehicleNumber, String project) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(Constants.UN, vehicleNumber)
                .putString(Constants.VEH_TYPE, project)
                .putString(Constants.uID, "U-" + vehicleNumber)
                .commit();
    }

    /** The picture a screen encoded for upload, its Base64 text held in the field bsIm. */
    public static BufferedImage encodedPicture(Activity activity) throws Exception {
        Field field = activity.getClass().getDeclaredField("bsIm");
        field.setAccessible(true);
        return ImageIO.read(new ByteArrayInputStream(Base64.decode((String) field.get(activity), Base64.DEFAULT)));
    }

    /** Runs the main looper until the condition holds, as Volley and Glide answer through it. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
