/*
 * Reacts to network broadcasts by asking NetworkUtil for the connection kind and telling the
 * reboot manager when a wired or wifi connection is reported.
 */
package com.cyratra.autoreboot.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cyratra.autoreboot.NetworkUtil;
import com.cyratra.autoreboot.RebootManager;

/**
 * 网络状态改变或网络连接上广播
 */
public class NetWorkReceiver extends BroadcastReceiver {

    /**
     * 无连接
     */
    private static final int NET_NO_CONNECT = 0x00;
    /**
     * wifi连接
     */
    private static final int NET_WIFI = 0x02;
    /**
     * 有线连接
     */
    private static final int NET_ETHERNET = 0x01;

    @Override
    public void onReceive(Context context, Intent intent) {
        //判断网络是否连接
        switch (NetworkUtil.isNetworkAvailable(context)) {
            // No connection does nothing, as does any returned value outside the three constants.
            case NET_NO_CONNECT:
                break;
            // Falls through into the wifi case, so both connection kinds notify the reboot
            // manager.
            case NET_ETHERNET:
            //有线连接与wifi连接做同样处理
            case NET_WIFI:
                RebootManager.getInstance().onNetConnect();
                break;
        }
    }

}
