/*
 * Drives the TouchService singleton through its native driver: each setter is expected to return
 * true and the matching getter to read the value back. Turning touch off or on also sends a lock
 * broadcast through the given context.
 */
package com.brivavio.touch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.brivitro.service.AppTestCase;

import org.junit.Test;

/** The touch controller through its native driver (the stand-in in stubs/ctp_jni). */
public class TouchServiceTest extends AppTestCase {

    @Test
    public void settingsReachTheDriverAndTouchOffAnnouncesTheLock() {
        TouchService touch = TouchService.getInstance();

        assertTrue(touch.setGloveMode(TouchService.MODE_GLOVE_ON));
        assertEquals(TouchService.MODE_GLOVE_ON, touch.getGloveMode());
        assertTrue(touch.setVirKeyDisabled(TouchService.VKEY2_DISABLE_MASK));
        assertEquals(TouchService.VKEY2_DISABLE_MASK, touch.getVirKeyDisabled());
        assertEquals("CTP-STUB-1.0", touch.getTouchVersion());

        assertTrue(touch.setTouchEnabled(TouchService.TOUCH_ENABLED_OFF, app));
        assertEquals(TouchService.TOUCH_ENABLED_OFF, touch.getTouchEnabled());
        // With touch off, the lock broadcast carries unlock true; the defaults passed to
        // getBooleanExtra are the opposite of the expected value, so a missing extra fails the
        // check.
        assertTrue(lastBroadcast("com.android.touch.lock").getBooleanExtra("unlock", false));

        assertTrue(touch.setTouchEnabled(TouchService.TOUCH_ENABLED_ON, app));
        assertEquals(TouchService.TOUCH_ENABLED_ON, touch.getTouchEnabled());
        assertFalse(lastBroadcast("com.android.touch.lock").getBooleanExtra("unlock", true));
    }
}
