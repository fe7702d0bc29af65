/*
 * Keeps app settings in one private SharedPreferences file named configs, reached through a lazily
 * created shared instance. Each save overload stores one typed value and commits it at once, so
 * the write reaches disk before the call returns. Each getValue overload reads a key and returns
 * the given default when the key is absent.
 */
package com.brivavio.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

public class Configs {

    /**
     * Built on the first getInstance call from the context passed then; contexts passed in later
     * calls are not used.
     */
    private static Configs mConfigs;
    private SharedPreferences mSPConfig = null;
    private SharedPreferences.Editor mEdtConfigs;
    private static final String CONFIG_NAME = "configs";

    // ==============================Start构造器==============================
    private Configs(Context context) {
        mSPConfig = context.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE);
        // One editor is kept and reused by every save call.
        mEdtConfigs = mSPConfig.edit();
    }

    public static synchronized Configs getInstance(Context context) {
        if (mConfigs == null) {
            mConfigs = new Configs(context);
        }

        return mConfigs;
    }
    // ==============================End构造器==============================

    // ==============================Start持久化数据==============================
    // 持久化key->value操作
    public void save(String key, boolean value) {
        mEdtConfigs.putBoolean(key, value);
        // commit writes synchronously and returns a success flag, which is not used here.
        mEdtConfigs.commit();
    }

    public void save(String key, float value) {
        mEdtConfigs.putFloat(key, value);
        mEdtConfigs.commit();
    }

    public void save(String key, int value) {
        mEdtConfigs.putInt(key, value);
        mEdtConfigs.commit();
    }

    public void save(String key, long value) {
        mEdtConfigs.putLong(key, value);
        mEdtConfigs.commit();
    }

    public void save(String key, String value) {
        mEdtConfigs.putString(key, value);
        mEdtConfigs.commit();
    }

    public void save(String key, Set<String> value) {
        mEdtConfigs.putStringSet(key, value);
        mEdtConfigs.commit();
    }
    // ==============================End持久化数据==============================

    // ==============================Start获取数据==============================
    public int getValue(String key, int defaultValue) {
        // Reading a key with a getter of a different type than it was saved with throws
        // ClassCastException.
        return mSPConfig.getInt(key, defaultValue);
    }

    public boolean getValue(String key, boolean defaultValue) {
        return mSPConfig.getBoolean(key, defaultValue);
    }

    public long getValue(String key, long defaultValue) {
        return mSPConfig.getLong(key, defaultValue);
    }

    public String getValue(String key, String defaultValue) {
        return mSPConfig.getString(key, defaultValue);
    }

    public Set<String> getValue(String key, Set<String> defaultValue) {
        return mSPConfig.getStringSet(key, defaultValue);
    }

    public float getValue(String key, float defaultValue) {
        return mSPConfig.getFloat(key, defaultValue);
    }
    // ==============================End获取数据==============================
}
