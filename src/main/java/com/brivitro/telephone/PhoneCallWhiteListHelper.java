/*
 * Keeps a process-wide list of allowed phone numbers, loaded once from Configs as a
 * comma-separated value and saved back the same way after each change. setWhiteList splits its
 * argument on commas and then, by mode, adds numbers not yet present, removes the listed ones, or
 * replaces the whole list. An unknown mode leaves the list unchanged but still rewrites the stored
 * value. The enable flag is only saved here, never read.
 */
package com.brivitro.telephone;

import android.content.Context;
import android.text.TextUtils;

import com.brivavio.common.Configs;
import com.brivavio.common.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;


public class PhoneCallWhiteListHelper {

	public static final String MODE_ADD = "add";
	public static final String MODE_REMOVE = "remove";
	public static final String MODE_REPLACE = "replace";

	private final String KEY_CONFIG_WHITELIST = "phone_whitelist";
	private final String KEY_CONFIG_WHITELIST_ENABLE = "phone_whitelist_enable";

	private static PhoneCallWhiteListHelper mInstance;
	/**
	 * Loaded from Configs when the singleton is built.
	 */
	private List<String> mWhiteList;

	private Configs mConfigs;

	private PhoneCallWhiteListHelper(Context context) {
		mConfigs = Configs.getInstance(context);
		// TextUtils.split of an empty stored value gives an empty array, so with nothing stored
		// the list starts empty.
		mWhiteList = new ArrayList<String>(Arrays.asList(TextUtils.split(mConfigs.getValue(KEY_CONFIG_WHITELIST, ""), ",")));
	}

	public static synchronized PhoneCallWhiteListHelper getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new PhoneCallWhiteListHelper(context);
		}
		return mInstance;
	}

	/**
	 * Returns the live list, so a caller's changes affect it directly but are only saved on the
	 * next setWhiteList.
	 */
	public List<String> getWhiteList() {
		return mWhiteList;
	}
	
	public void setWhiteList(String whiteList, String oper) {
		if (TextUtils.isEmpty(whiteList))
			return;
		List<String> phoneList = Arrays.asList(whiteList.split(","));
		
		if (phoneList.size() > 0) {
			if (MODE_ADD.equals(oper)) {
				for (String phoneNumber : phoneList) {
					if (!mWhiteList.contains(phoneNumber))
						mWhiteList.add(phoneNumber);
				}
			} else if (MODE_REMOVE.equals(oper)) {
				for (String phoneNumber : phoneList) {
					if (mWhiteList.contains(phoneNumber))
						mWhiteList.remove(phoneNumber);
				}
			} else if(MODE_REPLACE.equals(oper)) {
				mWhiteList = new ArrayList<String>(phoneList);
			}
			
			mConfigs.save(KEY_CONFIG_WHITELIST, StringUtils.join(mWhiteList.toArray(), ','));
		}
	}
	
	public void setWhiteListEnable(boolean enable) {
		mConfigs.save(KEY_CONFIG_WHITELIST_ENABLE, enable);
	}

}
