/*
 * Runs the launched app against broadcasts as the scanner and other apps send them: barcodes shown
 * on screen, the laser switch, scan start from screen or service, forwarded scanner settings and
 * the serial-number query. Checks read the last matching broadcast the host recorded, so each
 * follows the call just made.
 */
package com.brivitro.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;

/** The scanner and the device queries: barcodes, laser switch, scan start, serial number. */
public class ScannerTest extends AppTestCase {

    @Test
    public void barcodeBroadcastShowsOnTheScreenUnderTheNamesSetAtLaunch() {
        launch();
        Intent setup = lastBroadcast("com.android.scanner.service_settings");
        assertEquals("com.android.receive_scan_action", setup.getStringExtra("action_barcode_broadcast"));
        assertEquals("data", setup.getStringExtra("key_barcode_broadcast"));

        // The barcode is sent under the action and extra key read from the launch setup broadcast,
        // so the test follows the names the launch announced rather than fixed ones.
        send(new Intent(setup.getStringExtra("action_barcode_broadcast"))
                .putExtra(setup.getStringExtra("key_barcode_broadcast"), "6901234567892"));

        assertEquals("6901234567892", ((EditText) activity.findViewById(R.id.edt_barcode)).getText().toString());
    }

    @Test
    public void laserSwitchSendsBothScannerBroadcasts() {
        launch();
        activity.scnOpen(null);
        assertEquals(1, lastBroadcast("com.brivitro.action.SCAN_SWITCH").getIntExtra("extra", -1));
        assertTrue(lastBroadcast("com.android.scanner.ENABLED").getBooleanExtra("enabled", false));

        activity.scnClose(null);
        assertEquals(0, lastBroadcast("com.brivitro.action.SCAN_SWITCH").getIntExtra("extra", -1));
        assertFalse(lastBroadcast("com.android.scanner.ENABLED").getBooleanExtra("enabled", true));
    }

    @Test
    public void scanStartsFromTheScreenAndFromTheService() {
        launch();
        activity.scnStartScan(null);
        // Runs what the click posted to the main looper before the checks read the broadcasts and
        // the brand text.
        idle();
        assertNotNull(lastBroadcast("com.scan.onStartScan"));
        assertEquals("BRIVAVIO", ((TextView) activity.findViewById(R.id.tv_brand)).getText().toString());

        // Clearing the recorded broadcasts makes the next check prove that the service, not the
        // earlier click, sent the scan start.
        shadowOf(app).clearBroadcastIntents();
        send(new Intent("com.brivitro.action.START_SCAN"));
        assertNotNull(lastBroadcast("com.scan.onStartScan"));
    }

    @Test
    public void scannerSettingsAreForwardedToTheScanner() {
        launch();
        activity.continueEnable(null);
        idle();
        assertTrue(lastBroadcast("com.android.scanner.service_settings").getBooleanExtra("scan_continue", false));

        send(new Intent("com.android.service_settings").putExtra("scanner_interval", 300));
        Intent request = lastBroadcast("com.android.scanner.service_settings");
        assertEquals(300, request.getIntExtra("interval", 0));
        // A bundle of size 1 shows the incoming scanner_interval was forwarded as interval and
        // nothing else was added.
        assertEquals(1, request.getExtras().size());
    }

    @Test
    public void serialNumberQueryAnswersTheFirstFieldAndNothingForAnEmptyFile() throws Exception {
        launch();
        send(new Intent("com.android.receive_get_pda_sn"));
        // The serial file holds comma-separated fields; only the first, before the comma, is
        // expected as pda_sn.
        assertEquals("SN20160927", lastBroadcast("com.android.receive_pda_sn").getStringExtra("pda_sn"));

        writeSn("");
        shadowOf(app).clearBroadcastIntents();
        send(new Intent("com.android.receive_get_pda_sn"));
        assertNull(lastBroadcast("com.android.receive_pda_sn"));
    }
}
