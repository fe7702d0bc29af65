/*
 * Wraps a native touch-controller library loaded from ctp_jni. The single instance opens the
 * device once and keeps the returned int handle, which every getter and setter passes to its
 * native call. Setters turn a native return of 0 into true and anything else into false. Disabling
 * touch also broadcasts a lock event before the native call, and the handle is closed only when
 * the instance is finalized.
 */
package com.brivavio.touch;

import android.content.Context;
import android.content.Intent;

public class TouchService {

	private static final String TAG = "TouchService";
	private static final boolean DEBUG = false;
	
	public static final int MODE_GLOVE_ON = 0x01;
	public static final int MODE_GLOVE_OFF = 0x00;
	
	public static final int TOUCH_ENABLED_ON = 0x01;
	public static final int TOUCH_ENABLED_OFF = 0x00;
	
	/**
	 * Bit masks for setVirKeyDisabled that combine with OR; for example 0x01 | 0x04 disables keys
	 * 1 and 3, and 0x07 sets all three bits.
	 */
	public static final int VKEY1_DISABLE_MASK = 0x01;
	public static final int VKEY2_DISABLE_MASK = 0x02;
	public static final int VKEY3_DISABLE_MASK = 0x04;
	public static final int VKEY_ALL_DISABLE_MASK = 0x07;
	
	private static final String TOUCH_LOCK_EVENT = "com.android.touch.lock";
	
	private static TouchService touchService;
	
	/**
	 * Handle returned by the native open, set once in the constructor and passed as the first
	 * argument to every native method.
	 */
	private int mNativeDevPtr;
	
	static {
		System.loadLibrary("ctp_jni");
	}
	
	public static TouchService getInstance()
	{
		if (touchService == null)
			touchService = new TouchService();
		
		return touchService;
	}
	
	private TouchService() {
        mNativeDevPtr = open();
	}
	
	public String getTouchVersion() {
        return GetCtpVer(mNativeDevPtr);
    }
	
	public int getGloveMode() {
        return GetGloveMode(mNativeDevPtr);
    }
	
	public boolean setGloveMode(int mode) {
		if (SetGloveMode(mNativeDevPtr, mode) == 0)
			return true;
		else
			return false;
    }
	
	public int getTouchEnabled()
	{
		return GetTouchEnable(mNativeDevPtr);
	}
	
	/**
	 * The extra is named unlock but carries true when touch is being turned off with
	 * TOUCH_ENABLED_OFF, and false for any other value. With a null context no broadcast is sent
	 * and only the native call runs.
	 */
	public boolean setTouchEnabled(int enable, Context context)
	{
		boolean lock = false;
		if (enable == TOUCH_ENABLED_OFF)
			lock = true;
			
        if (context != null) {
			Intent intent = new Intent(TOUCH_LOCK_EVENT);
			intent.putExtra("unlock", lock);
			context.sendBroadcast(intent);
        }

        if (SetTouchEnable(mNativeDevPtr, enable) == 0) 
			return true;
		else
			return false;
	}
	
	public int getVirKeyDisabled()
	{
		return GetVirKeyDisabled(mNativeDevPtr);
	}
	
	public boolean setVirKeyDisabled(int disableMask)
	{
		if (SetVirKeyDisabled(mNativeDevPtr, disableMask) == 0) 
			return true;
		else
			return false;
	}
	
	@Override
	protected void finalize() throws Throwable {
		close(mNativeDevPtr);

		super.finalize();
	}

	private static native int open();
    private static native void close(int ptr);
    private static native String GetCtpVer(int ptr);
    private static native int GetGloveMode(int ptr);
    private static native int SetGloveMode(int ptr, int mode);
    private static native int GetTouchEnable(int ptr);
    private static native int SetTouchEnable(int ptr, int enable);
    private static native int GetVirKeyDisabled(int ptr);
    private static native int SetVirKeyDisabled(int ptr, int disableMask);
}
