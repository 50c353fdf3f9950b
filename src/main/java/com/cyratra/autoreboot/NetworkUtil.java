/*
 * Tells which kind of network is up, from the active network: 0x01 for a connected Ethernet,
 * 0x02 for a connected Wi-Fi, NET_NOCONNECT for anything else.
 */
package com.cyratra.autoreboot;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络工具类
 */
public class NetworkUtil {

    /**
     * 无连接
     */
    public static final int NET_NOCONNECT = 0x00;

    /**
     * 判断网络连接类型
     *
     * @param context
     * @return 0x01 有线连接, 0x02 wifi连接, NET_NOCONNECT 无连接
     */
    public static int isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            switch (info.getType()) {
                case ConnectivityManager.TYPE_ETHERNET:
                    return 0x01;
                case ConnectivityManager.TYPE_WIFI:
                    return 0x02;
            }
        }
        return NET_NOCONNECT;
    }
}
