package com.brivitro.telephone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.brivitro.service.AppTestCase;

import org.junit.Test;

/** Call restrictions and the call whitelist, as the service keeps them in Configs. */
public class PhoneCallTest extends AppTestCase {

    @Test
    public void whitelistRequestsSaveTheJoinedListAndTheSwitch() {
        launch();
        SharedPreferences configs = app.getSharedPreferences("configs", Context.MODE_PRIVATE);

        send(whitelist("110,120", "replace"));
        assertEquals("110,120", configs.getString("phone_whitelist", null));
        send(whitelist("120,119", "add"));
        assertEquals("110,120,119", configs.getString("phone_whitelist", null));
        send(whitelist("110", "remove"));
        assertEquals("120,119", configs.getString("phone_whitelist", null));

        send(new Intent("com.brivitro.action.SWITCH_CALL_WHITE_LIST").putExtra("enable", true));
        assertTrue(configs.getBoolean("phone_whitelist_enable", false));
    }

    private static Intent whitelist(String phones, String mode) {
        return new Intent("com.brivitro.action.SET_CALL_WHITE_LIST").putExtra("list", phones).putExtra("mode", mode);
    }
}
