/*
 * Exercises Misc against the host's system settings and its outgoing broadcasts: the status-bar
 * state is read from a settings integer, and each setter sends one general-intent broadcast whose
 * operate extra names the requested change.
 */
package com.brivavio.misc;

import static org.junit.Assert.assertEquals;

import android.provider.Settings;

import com.brivitro.service.AppTestCase;

import org.junit.Test;

/** The status-bar setting read back, and the general broadcast that asks the settings app to act. */
public class MiscTest extends AppTestCase {

    @Test
    public void statusBarStateIsTheInverseOfTheProhibitSetting() {
        Misc misc = new Misc();
        // Before the prohibit setting is written, the getter is expected to return -1, so a
        // missing setting reads as neither enabled nor disabled.
        assertEquals(-1, misc.getStatusBarEnabled(app));
        Settings.System.putInt(app.getContentResolver(), "prohibit_status_bar", 0);
        assertEquals(Misc.STATUSBAR_ENABLED, misc.getStatusBarEnabled(app));
        Settings.System.putInt(app.getContentResolver(), "prohibit_status_bar", 1);
        assertEquals(Misc.STATUSBAR_DISABLED, misc.getStatusBarEnabled(app));
    }

    @Test
    public void setRequestsSendTheMatchingOperation() {
        Misc misc = new Misc();
        String general = "com.android.settings.deviceinfo.Brivavio_General_Intent";

        // Each check reads only the latest general broadcast, so the order of the four calls
        // matters: every assertion sees the request just made, not an earlier one.
        misc.setStatusBarEnabled(app, Misc.STATUSBAR_DISABLED);
        assertEquals("status_bar_invalid", lastBroadcast(general).getStringExtra("operate"));
        misc.setStatusBarEnabled(app, Misc.STATUSBAR_ENABLED);
        assertEquals("status_bar_valid", lastBroadcast(general).getStringExtra("operate"));
        misc.setExtSDCardMounted(app, Misc.EXT_SDCARD_UNMOUNTED);
        assertEquals("unMount_extSD", lastBroadcast(general).getStringExtra("operate"));
        misc.setExtSDCardMounted(app, Misc.EXT_SDCARD_MOUNTED);
        assertEquals("mount_extSD", lastBroadcast(general).getStringExtra("operate"));
    }
}
