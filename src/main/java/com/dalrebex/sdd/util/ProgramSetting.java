package com.dalrebex.sdd.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's SharedPreferences file (Constant.SPF_NAME). init must run first, from
 * BaseApplication.onCreate, for the static save and remove methods.
 */
public class ProgramSetting {

	private static Context mContext;

	public static void init(Context context) {
		mContext = context.getApplicationContext();
	}

	public static SharedPreferences getPreference(Context context) {
		return context.getSharedPreferences(Constant.SPF_NAME, Context.MODE_PRIVATE);
	}

	public static void saveStringData(String key, String value) {
		getPreference(mContext).edit().putString(key, value).commit();
	}

	public static void saveLongData(String key, long value) {
		getPreference(mContext).edit().putLong(key, value).commit();
	}

	/**
	 * Removes the key whatever type its value has.
	 */
	public static void removeStringData(String key) {
		getPreference(mContext).edit().remove(key).commit();
	}
}
