package com.brivitro.service;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.brivavio.activity.MainActivity;
import com.brivavio.common.Configs;
import com.brivitro.stubs.TelephonyProvider;
import com.brivitro.telephone.PhoneCallWhiteListHelper;
import com.brivitro.telephone.TelephoneController;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Puts the host in a fresh state (the app's singletons, the serial file, the telephony provider)
 * and starts the app as the device does: MainActivity, then the ZTOService it asked for.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected static final String SN = "SN20160927,BRIVAVIO-PDA";

    protected Application app;
    protected MainActivity activity;
    protected ZTOService service;

    @Before
    public void setUpHost() throws Exception {
        // Bugly's crash handler exits the JVM on any uncaught exception.
        Thread.setDefaultUncaughtExceptionHandler(null);
        app = RuntimeEnvironment.getApplication();
        // These singletons are static and outlive a test, so each is cleared to be rebuilt against
        // this test's application.
        for (Class<?> singleton : new Class<?>[] { ZTOServiceHelper.class, Configs.class,
                TelephoneController.class, PhoneCallWhiteListHelper.class }) {
            resetSingleton(singleton);
        }
        // Static as well, so it would carry over from the previous test's service.
        Field working = ZTOService.class.getDeclaredField("isWorking");
        working.setAccessible(true);
        working.set(null, false);
        // Two comma-separated fields; the serial number queries expect only the first.
        writeSn(SN);
        Robolectric.setupContentProvider(TelephonyProvider.class, "telephony");
    }

    /** Drops the instance a singleton holds, so that the next getInstance builds a new one. */
    protected static void resetSingleton(Class<?> singleton) throws Exception {
        for (Field field : singleton.getDeclaredFields()) {
            // Only fields of the singleton's own type are cleared; its other statics keep their
            // values.
            if (Modifier.isStatic(field.getModifiers()) && field.getType() == singleton) {
                field.setAccessible(true);
                field.set(null, null);
            }
        }
    }

    protected void launch() {
        activity = Robolectric.setupActivity(MainActivity.class);
        // Consumes the start request MainActivity made; null here means the screen asked for no
        // service.
        Intent started = shadowOf(app).getNextStartedService();
        // Flags 0 and start id 1, as a first start.
        service = Robolectric.buildService(ZTOService.class, started).create().startCommand(0, 1).get();
    }

    /** Sends a broadcast as another app would, and lets the main looper deliver it. */
    protected void send(Intent intent) {
        app.sendBroadcast(intent);
        idle();
    }

    /** The last broadcast that left the app with this action, or null. */
    protected Intent lastBroadcast(String action) {
        Intent last = null;
        // Holds every broadcast since the test began or since the last clear, hence the clears
        // before checks for absence.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                last = intent;
            }
        }
        return last;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void writeSn(String sn) throws Exception {
        // Relative to the working directory of the test run.
        File file = new File("data/data/sn");
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(sn);
        }
    }
}
