package com.dalrebex.sdd.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWorkChecker {

	/**
	 * -1 when no network is connected, else the ConnectivityManager type of the active network
	 * (ConnectivityManager.TYPE_WIFI for WiFi, TYPE_MOBILE for mobile data).
	 */
	public static int getNetType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return -1;
		}
		return info.getType();
	}
}
