/*
 * Contract for the reboot scheduler: boot completion, the scheduled reboot, and the first network
 * connection.
 */
package com.cyratra.autoreboot;

public interface IRebootManager {
    /**
     * 广播接受器收到开机完成的广播后调用该方法
     * 1:用于将时间调整成自动调整
     * 2:延时后回调重启完成或开机完成
     */
    void onRebootCompleted();

    /**
     * 当设置的时钟到达了设置的时间后就会调用该方法
     */
    void reboot();

    /**
     * 网络连接成功回调
     */
    void onNetConnect();
}
