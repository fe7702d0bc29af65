/*
 * Checks that device settings change when the launched app is asked from the screen's buttons or
 * by broadcast: the home key bit, the status bar's disable flags, Wi-Fi, mobile data, the clock,
 * the install and adb global settings, and the power service. Effects are mostly read through
 * Robolectric's shadows, with idle called where posted main-looper work must have run first.
 */
package com.brivitro.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.IPowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.brivavio.touch.TouchService;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowStatusBarManager;
import org.robolectric.shadows.ShadowSystem;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** Device settings that the service applies on request: keys, status bar, networks, clock, switches. */
public class SystemSettingsTest extends AppTestCase {

    @Test
    public void homeKeySwitchTogglesOnlyTheHomeBit() {
        launch();
        TouchService touch = TouchService.getInstance();
        // Keys one and three start disabled, so the test can see the home switch change only its
        // own bit.
        touch.setVirKeyDisabled(TouchService.VKEY1_DISABLE_MASK | TouchService.VKEY3_DISABLE_MASK);

        send(new Intent("com.brivitro.action.HOMEKEY_SWITCH_STATE").putExtra("enable", false));
        // Disabling home ORs in the home bit; with keys one and three already set the result is
        // expected to equal the all-keys mask.
        assertEquals(TouchService.VKEY_ALL_DISABLE_MASK, touch.getVirKeyDisabled());

        send(new Intent("com.brivitro.action.HOMEKEY_SWITCH_STATE").putExtra("enable", true));
        // Enabling clears just that bit and leaves the other two disabled.
        assertEquals(TouchService.VKEY1_DISABLE_MASK | TouchService.VKEY3_DISABLE_MASK, touch.getVirKeyDisabled());
    }

    @Test
    public void statusBarSwitchSetsTheDisableFlags() {
        launch();
        ShadowStatusBarManager statusBar = Shadow.extract(app.getSystemService(Context.STATUS_BAR_SERVICE));

        send(new Intent("com.brivitro.action.STATUSBAR_SWITCH_STATE").putExtra("enable", false));
        // Disabling is expected to set exactly the flag value 0x00010000, and enabling to clear
        // all flags back to 0.
        assertEquals(0x00010000, statusBar.getDisableFlags());

        send(new Intent("com.brivitro.action.STATUSBAR_SWITCH_STATE").putExtra("enable", true));
        assertEquals(0, statusBar.getDisableFlags());
    }

    @Test
    public void wifiButtonsSwitchWifi() {
        launch();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);

        activity.wifiDisable(null);
        idle();
        assertFalse(wifi.isWifiEnabled());

        activity.wifiEnable(null);
        idle();
        assertTrue(wifi.isWifiEnabled());
    }

    @Test
    public void mobileDataFollowsTheScreenAndTheServiceAndShowsOnTheScreen() {
        launch();
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        TextView status = (TextView) activity.findViewById(R.id.tv_main_mobile_status);

        activity.mobileEnableNew(null);
        // No idle is called, so the data state and the status text are expected to change before
        // the screen method returns.
        assertTrue(telephony.isDataEnabled());
        assertEquals("状态:true", status.getText().toString());

        activity.mobileDisableNew(null);
        assertFalse(telephony.isDataEnabled());
        assertEquals("状态:false", status.getText().toString());

        // The service path is checked from the disabled state, so the true that follows comes from
        // this broadcast.
        send(new Intent("com.yunda.service.ACTION_MOBILE_SETTING").putExtra("enable", true));
        assertTrue(telephony.isDataEnabled());
    }

    @Test
    public void dateTimeRequestSetsTheClockWithinItsBound() {
        launch();
        long time = 1700000000000L;
        send(new Intent("com.yunda.action.SET_DATETIME").putExtra("datetime", time));
        assertEquals(time, ShadowSystem.currentTimeMillis());

        // (Integer.MAX_VALUE + 1L) * 1000 is 2147483648000 ms, one second past what fits as an int
        // count of seconds; the request is expected to be refused and the clock to keep the
        // earlier time.
        send(new Intent("com.yunda.action.SET_DATETIME").putExtra("datetime", (Integer.MAX_VALUE + 1L) * 1000));
        assertEquals(time, ShadowSystem.currentTimeMillis());
    }

    @Test
    public void installAndAdbButtonsUpdateTheGlobalSettings() {
        launch();
        activity.installDisable(null);
        idle();
        assertLastGlobalUpdate("install_non_market_apps", 0);
        activity.installEnable(null);
        idle();
        assertLastGlobalUpdate("install_non_market_apps", 1);

        activity.adbEnable(null);
        idle();
        assertLastGlobalUpdate("adb_enabled", 1);
        activity.adbDisable(null);
        idle();
        assertLastGlobalUpdate("adb_enabled", 0);

        // A sender without the app's permissions, as another app.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).requestedPermissions = new String[0];
        send(new Intent("com.brivitro.action.SET_ADB").putExtra("enable", true));
        // The adb value is still 0 from the last button press, so the broadcast from a sender
        // without the permissions is expected to change nothing.
        assertLastGlobalUpdate("adb_enabled", 0);
    }

    @Test
    public void timeButtonSetsTheClockFromThePickers() {
        launch();
        ((DatePicker) activity.findViewById(R.id.dp_date)).updateDate(2030, Calendar.MARCH, 4);
        TimePicker time = (TimePicker) activity.findViewById(R.id.tp_time);
        time.setCurrentHour(21);
        time.setCurrentMinute(45);

        activity.setTime(null);
        idle();

        Calendar clock = Calendar.getInstance();
        clock.setTimeInMillis(ShadowSystem.currentTimeMillis());
        assertEquals(2030, clock.get(Calendar.YEAR));
        assertEquals(Calendar.MARCH, clock.get(Calendar.MONTH));
        assertEquals(4, clock.get(Calendar.DAY_OF_MONTH));
        assertEquals(21, clock.get(Calendar.HOUR_OF_DAY));
        assertEquals(45, clock.get(Calendar.MINUTE));
    }

    @Test
    public void statusAndHomeButtonsReachTheStatusBarAndTheHomeKey() {
        launch();
        ShadowStatusBarManager statusBar = Shadow.extract(app.getSystemService(Context.STATUS_BAR_SERVICE));
        TouchService touch = TouchService.getInstance();
        // Starting from no disabled keys makes the home disable show as exactly the home bit and
        // the enable return to 0.
        touch.setVirKeyDisabled(0);

        activity.statusDisable(null);
        activity.homeDisable(null);
        idle();
        assertEquals(0x00010000, statusBar.getDisableFlags());
        assertEquals(TouchService.VKEY2_DISABLE_MASK, touch.getVirKeyDisabled());

        activity.statusEnable(null);
        activity.homeEnable(null);
        idle();
        assertEquals(0, statusBar.getDisableFlags());
        assertEquals(0, touch.getVirKeyDisabled());
    }

    @Test
    public void shutdownAndRebootReachThePowerService() {
        launch();
        final List<String> calls = new ArrayList<>();
        // The proxy records each call as its method name with the first and third arguments, the
        // confirm and wait flags that PowerManager.call passes as false.
        IPowerManager power = (IPowerManager) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { IPowerManager.class }, (proxy, method, args) -> {
                    calls.add(method.getName() + " " + args[0] + " " + args[2]);
                    return null;
                });
        // Registered as the power binder, so the reflective lookup in PowerManager.call is
        // expected to reach the proxy.
        ShadowServiceManager.addBinderService(Context.POWER_SERVICE, IPowerManager.class, power);

        activity.shutdown(null);
        send(new Intent("com.android.service_settings").putExtra("pda_shutdown", "reboot"));

        // The screen's shutdown is recorded first, then the reboot requested as pda_shutdown
        // through the service settings broadcast.
        assertEquals(Arrays.asList("shutdown false false", "reboot false false"), calls);
    }

    /**
     * Checks the newest update the content resolver recorded: on the global settings URI, with the
     * setting name as first selection argument and the value under the value column.
     */
    private void assertLastGlobalUpdate(String name, int value) {
        List<ShadowContentResolver.UpdateStatement> updates = shadowOf(app.getContentResolver()).getUpdateStatements();
        // Fails with an index error if no update has been recorded yet.
        ShadowContentResolver.UpdateStatement last = updates.get(updates.size() - 1);
        assertEquals(Settings.Global.CONTENT_URI, last.getUri());
        assertEquals(name, last.getSelectionArgs()[0]);
        assertEquals(Integer.valueOf(value), last.getContentValues().getAsInteger("value"));
    }
}
