/*
 * Reads a device serial from a file, queries the external SD card's mount state through a
 * reflected StorageManager call, and reads the status bar flag from system settings. It requests
 * changes to both by sending one broadcast action with an "operate" extra. The setters never
 * change state directly: they map an int to one of four operation strings and pass it to send,
 * which builds the intent. The getters return 1 or 0 for known states and -1 for anything else,
 * including failures.
 */
package com.brivavio.misc;

import android.content.Context;
import android.content.Intent;
import android.os.storage.StorageManager;
import android.provider.Settings;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;

public class Misc {

    private static final String TAG = "Misc";
    
    private static final boolean DEBUG = false;
    
    private static String mSerialNumber = null;
    
    private static final String BRIVAVIO_GENERAL_BROADCAST = "com.android.settings.deviceinfo.Brivavio_General_Intent";
    
    private static final String EXT_SDCARD_MOUNT_OPT = "mount_extSD";
    
    private static final String EXT_SDCARD_UNMOUNT_OPT = "unMount_extSD";
       
    private static final String STATUS_BAR_VALID_OPT = "status_bar_valid";
    
    private static final String STATUS_BAR_INVALID_OPT = "status_bar_invalid";
    
    private static final String EXT_SDCARD_PATH = "/storage/sdcard1"; 
    
    public static final int EXT_SDCARD_MOUNTED = 1;
    
    public static final int EXT_SDCARD_UNMOUNTED = 0;
    
    public static final int STATUSBAR_ENABLED = 1;
    
    public static final int STATUSBAR_DISABLED = 0;
    
    /**
     * Reads at most 64 characters in a single read call and trims them, so a longer serial is cut
     * off. Trim also strips the unfilled zero chars of the buffer. Returns null if the file can't
     * be opened or read.
     */
    public String getSN()
    {
        String sn = null;
        String filename = "data/data/sn";
        InputStreamReader isr = null;
        BufferedReader br = null;
        
        try {
            char buffer[] = new char[64];
            File file = new File(filename);
            isr = new InputStreamReader(new FileInputStream(file));
            br = new BufferedReader(isr);          
            br.read(buffer, 0, buffer.length);
                    
            sn = new String(buffer).trim();

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (br != null) br.close();
                if (isr != null) isr.close();
                
            } catch (IOException e) {
            }
        }
        
        return sn;
    }
     
    /**
     * Only the four known operation strings produce a broadcast. Anything else is logged and
     * dropped, and null returns before any intent is built.
     */
    private void send(Context context, String opt_type)
    {
    	if (null == opt_type) return;
    	
    	Intent intent = new Intent(BRIVAVIO_GENERAL_BROADCAST);
    	if (opt_type.equals(EXT_SDCARD_MOUNT_OPT)) {
    		intent.putExtra("operate", EXT_SDCARD_MOUNT_OPT);
    	} else if (opt_type.equals(EXT_SDCARD_UNMOUNT_OPT)) {
    		intent.putExtra("operate", EXT_SDCARD_UNMOUNT_OPT);
    	} else if (opt_type.equals(STATUS_BAR_VALID_OPT)) {
    		intent.putExtra("operate", STATUS_BAR_VALID_OPT);
    	} else if (opt_type.equals(STATUS_BAR_INVALID_OPT)) {
    		intent.putExtra("operate", STATUS_BAR_INVALID_OPT);
    	} else {
    		Log.e(TAG, "unsupported operate mount args");
    		return;
    	}

    	context.sendBroadcast(intent);
    }
    
    public int getExtSDCardMounted(Context context)
    {
    	int mount = -1;

    	try {
    	    StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
    	    // getVolumeState is looked up by reflection rather than called directly. Any failure
    	    // in the lookup or the invocation, or a null state reaching equals, is caught below
    	    // and leaves the result at -1.
    	    Method getVolumeStateMethod = StorageManager.class.getMethod("getVolumeState", new Class[] {String.class});
    	    
    	    String state = (String) getVolumeStateMethod.invoke(sm, new Object[] {EXT_SDCARD_PATH});
    	    Log.v(TAG, "getExtSDCardMounted: " + state);
    	    // Only the exact strings MOUNTED and UNMOUNTED are mapped; any other state string
    	    // keeps -1.
    	    if (state.equals("MOUNTED")) {
    	    	mount = EXT_SDCARD_MOUNTED;
    	    } else if (state.equals("UNMOUNTED")) {
    	    	mount = EXT_SDCARD_UNMOUNTED;
    	    }
    	} catch (Exception e) {
    	    Log.e(TAG, "getStorageState() failed",e);
    	}

    	return mount;
    }

    public int getStatusBarEnabled(Context context)
    {
    	int ret = -1;

    	try {
    		// The two-argument getInt throws when prohibit_status_bar has never been set, and the
    		// catch then leaves ret at -1.
    		ret = Settings.System.getInt(context.getContentResolver(),
    				"prohibit_status_bar");
    		Log.v(TAG, "get_status_bar: ret=" + ret);
    		// The stored value is inverted: 0 maps to STATUSBAR_ENABLED (1), 1 maps to
    		// STATUSBAR_DISABLED (0), and any other number maps to -1.
    		if (ret == 0)
    			ret = STATUSBAR_ENABLED;
    		else if (ret == 1)
    			ret = STATUSBAR_DISABLED;
    		else
    			ret = -1;
    	} catch (Exception e) {
    		e.printStackTrace();
    	}

		return ret;
    }
      
    /**
     * Only EXT_SDCARD_UNMOUNTED requests an unmount; any other value, including -1, requests a
     * mount.
     */
    public void setExtSDCardMounted(Context context, int enable)
    {
    	if (enable == EXT_SDCARD_UNMOUNTED)
    		send(context, EXT_SDCARD_UNMOUNT_OPT);
    	else
    		send(context, EXT_SDCARD_MOUNT_OPT);
    }
    
    /**
     * Only STATUSBAR_DISABLED sends the invalid operation; any other value, including -1, sends
     * status_bar_valid.
     */
    public void setStatusBarEnabled(Context context, int enable)
    {
    	if (enable == STATUSBAR_DISABLED)
    		send(context, STATUS_BAR_INVALID_OPT);
    	else
    		send(context, STATUS_BAR_VALID_OPT);
    }
       
}
