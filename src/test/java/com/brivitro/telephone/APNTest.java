/*
 * Adds, re-adds and deletes an APN from the screen with a SIM operator set, reading the telephony
 * provider's carriers table and preferred APN back as text rows after each step.
 */
package com.brivitro.telephone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import com.brivitro.service.AppTestCase;
import com.brivitro.service.R;

import org.junit.Test;

/** The screen's APN buttons, through the service, to the telephony provider. */
public class APNTest extends AppTestCase {

    private static final Uri CARRIERS = Uri.parse("content://telephony/carriers");

    @Test
    public void addedApnIsPreferredUpdatedOnReaddAndDeleted() {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("46011");
        launch();
        ((EditText) activity.findViewById(R.id.edt_apn_apn)).setText("ctnet");

        activity.apnAdd(null);
        idle();
        // The operator 46011 is expected split into mcc 460 and mnc 11, and the new row to become
        // the preferred APN.
        assertEquals("ctnet|ctnet|460|11|46011|default", rows(Uri.withAppendedPath(CARRIERS, "preferapn")));

        activity.apnAdd(null);
        idle();
        // Adding the same APN again is expected to update the existing row, so the table still
        // holds one line.
        assertEquals("ctnet|ctnet|460|11|46011|default", rows(CARRIERS));

        activity.apnDelete(null);
        assertEquals("", rows(CARRIERS));

        APN apn = new APN();
        apn.apn = "cmnet";
        assertTrue(APNUtil.addAPN(app, apn));
    }

    /** The rows' name, apn, mcc, mnc, numeric and type, a line each. */
    private String rows(Uri uri) {
        StringBuilder rows = new StringBuilder();
        try (Cursor c = app.getContentResolver().query(uri,
                new String[] { "name", "apn", "mcc", "mnc", "numeric", "type" }, null, null, null)) {
            while (c.moveToNext()) {
                for (int i = 0; i < c.getColumnCount(); i++) {
                    // Puts | between columns and a newline before each later row, nothing before
                    // the first value, so an empty cursor gives an empty string.
                    rows.append(i > 0 ? "|" : rows.length() > 0 ? "\n" : "").append(c.getString(i));
                }
            }
        }
        return rows.toString();
    }
}
