/*
 * Lazily creates one helper bound to the first Context passed in, and starts ZTOService at most
 * once through it. Later startService calls find the stored intent and do nothing. Both checks use
 * double-checked locking.
 */
package com.brivitro.service;

import android.content.Context;
import android.content.Intent;

public class ZTOServiceHelper {
	
	private static ZTOServiceHelper mInstance;
	
	private Context mContext;
	
	private Intent mServiceIntent;

	private ZTOServiceHelper(Context context) {
		mContext = context;		
	}
	
	public static ZTOServiceHelper getInstance(Context context) {
		if (mInstance == null) {
			synchronized (ZTOServiceHelper.class) {
				if (mInstance == null) {
					mInstance = new ZTOServiceHelper(context);
				}
			}
		}
		return mInstance;
	}
	
	
	public void startService() {
		if (mServiceIntent == null) {
			synchronized (this) {
				if (mServiceIntent == null) {
					mServiceIntent = new Intent(mContext, ZTOService.class);
					mContext.startService(mServiceIntent);
				}
			}
		}
	}

}
