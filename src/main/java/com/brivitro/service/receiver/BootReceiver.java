/*
 * On any broadcast it receives, starts ZTOService through the shared helper, so repeated
 * deliveries don't start it twice.
 */
package com.brivitro.service.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brivitro.service.ZTOServiceHelper;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ZTOServiceHelper.getInstance(context).startService();
    }
}
