/*
 * Checks that the call whitelist and call switches, changed by broadcast or from the screen, are
 * kept in the configs shared preferences and take effect on outgoing calls. A call is placed as an
 * ordered broadcast, and a refused call shows as null result data.
 */
package com.brivitro.telephone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.brivitro.service.AppTestCase;

import org.junit.Test;

/** Call restrictions and the call whitelist, as the service keeps them in Configs. */
public class PhoneCallTest extends AppTestCase {

    @Test
    public void whitelistRequestsSaveTheJoinedListAndTheSwitch() {
        SharedPreferences configs = app.getSharedPreferences("configs", Context.MODE_PRIVATE);
        configs.edit().putString("phone_whitelist", "119").commit();
        launch();

        send(whitelist("110", "add"));
        // Add appends to the saved 119 in order; replace swaps the whole list; the later add skips
        // 120, already present, and appends only 119; remove drops 110.
        assertEquals("119,110", configs.getString("phone_whitelist", null));
        send(whitelist("110,120", "replace"));
        assertEquals("110,120", configs.getString("phone_whitelist", null));
        send(whitelist("120,119", "add"));
        assertEquals("110,120,119", configs.getString("phone_whitelist", null));
        send(whitelist("110", "remove"));
        assertEquals("120,119", configs.getString("phone_whitelist", null));

        send(new Intent("com.brivitro.action.SWITCH_CALL_WHITE_LIST").putExtra("enable", true));
        assertTrue(configs.getBoolean("phone_whitelist_enable", false));
    }

    @Test
    public void callSwitchesRefuseOutgoingCallsAndOutliveTheController() throws Exception {
        launch();
        activity.outgoingDisable(null);
        idle();
        assertNull(dial("10086"));

        activity.outgoingEnable(null);
        idle();
        assertEquals("10086", dial("10086"));

        activity.callDisable(null);
        idle();
        assertNull(dial("10086"));
        // Dropping the controller singleton makes getInstance build a new one from saved state, so
        // the call-all restriction is expected to survive it.
        resetSingleton(TelephoneController.class);
        TelephoneController restored = TelephoneController.getInstance(app);
        assertEquals("all", restored.getTelephoneEnableType());
        assertFalse(restored.isPhoneCallEnable());
    }

    /** Places an outgoing call as the system does, and returns the number that comes through. */
    private String dial(String number) {
        // A one-slot array lets the anonymous final receiver hand back the result data.
        final String[] result = new String[1];
        app.sendOrderedBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL), null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                result[0] = getResultData();
            }
        }, null, Activity.RESULT_OK, number, null);
        // The final receiver runs after every other receiver of the ordered broadcast, so it sees
        // the number as the app's receiver left it.
        idle();
        return result[0];
    }

    private static Intent whitelist(String phones, String mode) {
        return new Intent("com.brivitro.action.SET_CALL_WHITE_LIST").putExtra("list", phones).putExtra("mode", mode);
    }
}
