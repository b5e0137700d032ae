/*
 * Answers two connectivity questions through ConnectivityManager: whether any network is active,
 * and whether the Wi-Fi network is connected.
 */
package us.renbenix.mix.modules.settings.push.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/*
* describe：工具类
*/
public class NetWorkHelper {
	/**
	 * cmwap 网络
	 */
	public final static int TYPE_CMWAP = 0x10001;
	/**
	 * Distinct int codes alongside TYPE_CMWAP; neither method in this class returns or reads them.
	 */
	public final static int TYPE_CTWAP = 0x10002;
	public final static int TYPE__777 = 0x10003;

	/**
	 * [是否连接上网络]
	 * 
	 * @param p_oContext
	 * @return
	 */
	public static boolean hasInternet(Context p_oContext) {
		ConnectivityManager mConnectivity = (ConnectivityManager) p_oContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = mConnectivity.getActiveNetworkInfo();
		// A network that is still connecting also counts as having internet; no active network
		// returns false.
		if (info == null || !info.isConnectedOrConnecting()) {
			return false;
		}
		return true;
	}

	/**
	 * [判断wifi网络是否是打开的]
	 * 
	 * @param p_oContext
	 * @return if wifi is connected, return true, else return false
	 */
	public static boolean isWIFI(Context p_oContext) {
		NetworkInfo info;
		ConnectivityManager connectivity = (ConnectivityManager) p_oContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		info = connectivity
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// Only a fully connected Wi-Fi network returns true, and a missing Wi-Fi NetworkInfo
		// returns false.
		if (info != null) {
			boolean tag1 = info.isConnected();
			tag1 = tag1 && info.isConnected();
			return tag1;
		}
		return false;
	}
}
