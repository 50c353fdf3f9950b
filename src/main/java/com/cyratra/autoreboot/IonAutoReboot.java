/*
 * Three reboot events forwarded to an external listener: scheduled reboot, its cancellation, and
 * boot completion.
 */
package com.cyratra.autoreboot;

public interface IonAutoReboot {
    /**
     * 重启广播
     */
    void onAutoReboot();

    /**
     * 取消重启广播
     */
    void onCancelAutoReboot();

    /**
     * 开机完成广播
     */
    void onRebootComplete();
}
