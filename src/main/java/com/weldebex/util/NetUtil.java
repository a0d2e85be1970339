/*
 * Reports whether the active network is mobile data; Wi-Fi, any other type, or no active network
 * gives false.
 */
package com.weldebex.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtil {

	/**
	 * 当前是否使用移动网络；没有网络时为 false
	 */
	public static boolean checkIsMobile(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
	}
}
