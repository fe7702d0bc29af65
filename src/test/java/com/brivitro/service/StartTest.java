/*
 * Launches the app as the device does and checks the screen fields, the service's registered
 * receivers and foreground notification, that the work ends once when the task is removed and then
 * the service destroyed, and that a boot broadcast asks for the service exactly once.
 */
package com.brivitro.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;


import org.junit.Test;
import org.robolectric.shadows.ShadowApplication;

/**
 * The app's start, as the README runs it: the screen, the service it asks for, and the brand that
 * the service answers. Also boot, which asks for the service without the screen.
 */
public class StartTest extends AppTestCase {

    @Test
    public void launchShowsTheDeviceAndRunsTheService() {
        launch();
        send(new Intent("com.android.receive_get_pda_brand"));

        String sn = text(R.id.tv_sn), version = text(R.id.tv_version), status = text(R.id.tv_main_mobile_status),
                brand = text(R.id.tv_brand);
        System.out.println("Screen: " + sn + " | " + version + " | " + status + " | brand " + brand);

        assertEquals("SN-SN20160927", sn);
        assertEquals("ver:1.0", version);
        // Matched by pattern because the mobile-data state at launch can be either true or false.
        assertTrue(status, status.matches("状态:(true|false)"));
        assertEquals("BRIVAVIO", brand);
        // Counts only receivers whose class is nested in ZTOService, so the fifteen expected are
        // the service's own registrations.
        assertEquals(15, serviceReceivers());
        assertEquals(R.mipmap.img_notify, shadowOf(service).getLastForegroundNotification().getSmallIcon().getResId());
    }

    @Test
    public void serviceKilledAfterItsTaskIsRemovedStopsOnce() {
        launch();
        // Both end callbacks come, task removal first; AbsWorkService ends the work once, and the
        // checks expect no service receiver left and the foreground state stopped.
        service.onTaskRemoved(null);
        service.onDestroy();

        assertEquals(0, serviceReceivers());
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void bootAsksForTheServiceOnce() {
        send(new Intent(Intent.ACTION_BOOT_COMPLETED));

        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        assertEquals(ZTOService.class.getName(), started.getComponent().getClassName());
        // A second null shows the boot receiver started the service only once.
        assertNull(shadowOf(app).getNextStartedService());
    }

    private int serviceReceivers() {
        int receivers = 0;
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            if (wrapper.getBroadcastReceiver().getClass().getEnclosingClass() == ZTOService.class) {
                receivers++;
            }
        }
        return receivers;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
