/*
 * Routes broadcasts to the reboot manager: the custom reboot action is logged and triggers a
 * reboot, and boot completion reports the finished reboot.
 */
package com.cyratra.autoreboot.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cyratra.autoreboot.RebootManager;
import com.cyratra.autoreboot.log.EventLogManager;

public class AutoRebootReceiver extends BroadcastReceiver {

    private final static String TAG = AutoRebootReceiver.class.getName();

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any action other than these two matches no case and is ignored.
        switch (intent.getAction()) {
            case RebootManager.ACTION_RECEIVER_REBOOT:
                EventLogManager.getInstance().d(TAG, "收到重启广播：" + intent.getAction());
                RebootManager.getInstance().reboot();
                break;
            case Intent.ACTION_BOOT_COMPLETED:
                RebootManager.getInstance().onRebootCompleted();
                break;
        }
    }
}
