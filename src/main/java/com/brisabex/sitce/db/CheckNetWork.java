/*
 * Answers whether the device has any connected network, or a connected Wi-Fi network, by asking
 * the ConnectivityManager. Each check gives false when the manager or the network info is missing.
 */
package com.brisabex.sitce.db;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Connection checks made before each upload.
 */
public class CheckNetWork
{
	public static boolean isNetworkAvailable(Context context)
	{
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
		return info != null && info.isConnected();
	}

	public static boolean isWiFiActive(Context context)
	{
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Only Wi-Fi is checked, so a connected mobile network still gives false.
		NetworkInfo info = cm != null ? cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI) : null;
		return info != null && info.isConnected();
	}
}
