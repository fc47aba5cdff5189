/*
 * Answers connectivity questions from the active network that ConnectivityManager reports; no
 * active network, or one that is not connected, counts as offline in every check.
 */
package com.torvero.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态检查
 */
public class RdNetwork {

	private Context context;

	public RdNetwork(Context context) {
		this.context = context;
	}

	private NetworkInfo getActiveInfo() {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return null;
		}
		return cm.getActiveNetworkInfo();
	}

	/**
	 * 是否有可用的网络连接
	 */
	public boolean checkNetwork() {
		NetworkInfo info = getActiveInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 是否连接了wifi
	 */
	public boolean checkWifi() {
		NetworkInfo info = getActiveInfo();
		return info != null && info.isConnected()
				&& info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * 0 无网络，1 wifi，2 移动网络
	 */
	public int checkNetworkNew() {
		NetworkInfo info = getActiveInfo();
		if (info == null || !info.isConnected()) {
			return 0;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return 1;
		}
		return 2;
	}
}
