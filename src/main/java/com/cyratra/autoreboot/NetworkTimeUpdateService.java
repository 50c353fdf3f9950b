/*
 * Sets the device clock from the SNTP server named by the platform setting Settings.Global
 * "ntp_server". systemRunning starts one exchange on its own thread; a failure is logged and the
 * clock is left alone.
 */
package com.cyratra.autoreboot;

import android.content.Context;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;

import com.cyratra.autoreboot.log.EventLogManager;

import org.apache.commons.net.ntp.NTPUDPClient;
import org.apache.commons.net.ntp.TimeInfo;

import java.net.InetAddress;

/**
 * 网络时间同步服务
 */
public class NetworkTimeUpdateService {

    /**
     * The fully qualified class name, used as the tag for both the logcat line and the event log
     * entry in printLog.
     */
    private static final String TAG = NetworkTimeUpdateService.class.getName();
    /**
     * 平台设置中的NTP服务器
     */
    private static final String NTP_SERVER = "ntp_server";
    /**
     * 没有设置时使用的NTP服务器
     */
    private static final String DEFAULT_NTP_SERVER = "time.android.com";
    /**
     * 等待NTP服务器应答的时长
     */
    private static final int NTP_TIMEOUT = 1000 * 5;

    /**
     * Set once in the constructor and only read by the worker thread, to reach the content
     * resolver.
     */
    private Context mContext = null;

    public NetworkTimeUpdateService(Context context) {
        mContext = context;
    }

    /**
     * 在子线程中同步网络时间
     */
    public void systemRunning() {
        // Each call starts a new thread, so the network wait never blocks the caller, and two
        // calls run two independent exchanges.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A missing setting gives null, which falls back to the default server.
                String server = Settings.Global.getString(mContext.getContentResolver(), NTP_SERVER);
                if (server == null) {
                    server = DEFAULT_NTP_SERVER;
                }
                NTPUDPClient client = new NTPUDPClient();
                // The five-second timeout bounds the wait for a reply, so a silent server ends in
                // the catch branch instead of holding the thread.
                client.setDefaultTimeout(NTP_TIMEOUT);
                try {
                    TimeInfo info = client.getTime(InetAddress.getByName(server));
                    // The reply's transmit timestamp, converted to Java milliseconds, becomes the
                    // new clock value directly.
                    long time = info.getMessage().getTransmitTimeStamp().getTime();
                    SystemClock.setCurrentTimeMillis(time);
                    printLog("网络时间同步完成：" + server + " " + time);
                } catch (Exception e) {
                    printLog("网络时间同步失败：" + server + " " + e.toString());
                } finally {
                    // Runs on both paths, so the UDP socket is released whether or not the
                    // exchange worked.
                    client.close();
                }
            }
        }).start();
    }

    /**
     * Each message goes both to logcat and to the app's event log, where the tests look for the
     * outcome text.
     */
    private void printLog(String message) {
        Log.d(TAG, message);
        EventLogManager.getInstance().d(TAG, message);
    }
}
