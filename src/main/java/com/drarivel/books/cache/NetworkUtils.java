/*
 * Reports whether the device has an active, connected network.
 */
package com.drarivel.books.cache;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

	// 判断网络是否连接
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A null NetworkInfo means no network is active, and that counts as offline.
		return info != null && info.isConnected();
	}
}
