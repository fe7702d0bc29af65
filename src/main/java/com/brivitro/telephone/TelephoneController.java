package com.brivitro.telephone;

import android.content.Context;

import com.brivavio.common.Configs;

/**
 * Holds call-restriction settings, read from Configs when the singleton is built and saved there on change.
 */
public class TelephoneController {

    public static final String KEY_CONFIG_TYPE = "type";
    public static final String KEY_CONFIG_ENABLE = "enable";
    public static final String TYPE_ALL = "all";
    public static final String TYPE_IN = "in";
    public static final String TYPE_OUT = "out";

    private boolean mIsEnable = true;
    private String mCurrentType = TYPE_ALL;

    private static TelephoneController mInstance;

    private Context mContext;
    private Configs mConfigs;
    
    private TelephoneController(Context context) {
        // The application context is kept so the singleton does not hold an activity.
        mContext = context.getApplicationContext();
        mConfigs = Configs.getInstance(mContext);
        mIsEnable = mConfigs.getValue(KEY_CONFIG_ENABLE, true);
        mCurrentType = mConfigs.getValue(KEY_CONFIG_TYPE, TYPE_ALL);
    }

    public static synchronized TelephoneController getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new TelephoneController(context);
        }
        return mInstance;
    }

    /**
     * Saves the type and the switch under KEY_CONFIG_TYPE and KEY_CONFIG_ENABLE, and caches both.
     */
    public void setPhoneCallEnable(String type, boolean enable) {
        mCurrentType = type;
        mIsEnable = enable;
        mConfigs.save(KEY_CONFIG_TYPE, type);
        mConfigs.save(KEY_CONFIG_ENABLE, enable);
    }

    public boolean isPhoneCallEnable() {
        return mIsEnable;
    }


    /**
     * Returns the cached type, one of the TYPE_ values or whatever was stored.
     */
    public String getTelephoneEnableType() {
        return mCurrentType;
    }
}
