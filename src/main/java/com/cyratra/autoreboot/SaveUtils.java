/*
 * Keeps the reboot scheduler's state in a private SharedPreferences file named AutoReboot. It
 * holds the current and next reboot times and the last shutdown time, all in epoch milliseconds,
 * plus whether the last restart was automatic. One instance holds a single Editor reused by every
 * setter, and each setter except setShutDownTime commits synchronously. Getters return 0 or false
 * for missing keys, which RebootManager reads as no stored schedule or an ordinary boot.
 */
package com.cyratra.autoreboot;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 全局SharedPreferences用来做数据存储
 */
public class SaveUtils {


    private static final String TAG = SaveUtils.class.getName();
    // 存储名
    private static final String NAME = "AutoReboot";

    // 下次重启的时间
    private static final String NEXT_REBOOT_TIME = "next_reboot_time";
    // 存储定时器的时间
    private static final String CURRENT_REBOOT_TIME = "reboot_time";
    // 关机时间
    private static final String SHUTDOWN_TIME = "shutdown_time";
    // 是否是自动重启
    private static final String IS_AUTO_REBOOT = "is_auto_reboot";

    private Context mContext = null;
    private static final SaveUtils instance = new SaveUtils();
    private SharedPreferences preferences = null;
    /**
     * Shared by all setters; values put on it stay pending until some commit on this same editor
     * runs.
     */
    private SharedPreferences.Editor editor = null;

    private SaveUtils() {
        mContext = AutoRebootApplication.getInstance();
        preferences = mContext.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    /**
     * 获取SaveUtils实例
     *
     * @return instance
     */
    public static SaveUtils getInstance() {
        return instance;
    }

    /**
     * 获取下次重启的时间
     *
     * @return
     */
    public long getNextRebootTime() {
        if (preferences != null) {
            return preferences.getLong(NEXT_REBOOT_TIME, 0L);
        }
        return 0L;
    }

    /**
     * 储存下次重启的时间
     *
     * @param timeMillseconds
     */
    public void setNextRebootTime(long timeMillseconds) {
        if (editor != null) {
            // commit writes synchronously on the calling thread and returns only after the file is
            // updated.
            editor.putLong(NEXT_REBOOT_TIME, timeMillseconds).commit();
        }
    }

    /**
     * 获取本次定时器时间
     * 用来获取定时器的重启方案
     *
     * @return
     */
    public long getCurrentRebootTime() {
        if (preferences != null) {
            return preferences.getLong(CURRENT_REBOOT_TIME, 0L);
        }
        return 0L;
    }

    /**
     * 储存本次定时器时间
     *
     * @param timeMillseconds
     */
    public void setCurrentRebootTime(long timeMillseconds) {
        if (editor != null) {
            editor.putLong(CURRENT_REBOOT_TIME, timeMillseconds).commit();
        }
    }

    /**
     * 开机了清除时间
     */
    public void clearData() {
        // Zeroes both schedule keys rather than removing them; the getters return 0 either way,
        // which RebootManager treats as no schedule.
        if (editor != null) {
            editor.putLong(CURRENT_REBOOT_TIME, 0L).commit();
            editor.putLong(NEXT_REBOOT_TIME, 0L).commit();
        }
    }

    /**
     * 保存关机时间
     *
     * @param timeMillseconds
     */
    public void setShutDownTime(long timeMillseconds) {
        if (editor != null) {
            // Puts the value without committing; it is written by the next commit on the shared
            // editor, as when onHandleReboot calls setAutoReboot right after.
            editor.putLong(SHUTDOWN_TIME, timeMillseconds);
        }
    }


    /**
     * 获取关机时间
     *
     * @return
     */
    public long getShutDownTime() {
        if (preferences != null) {
            return preferences.getLong(SHUTDOWN_TIME, 0);
        }
        return 0;
    }

    /**
     * 设置是否为自动重启
     *
     * @param isAutoReboot
     */
    public void setAutoReboot(boolean isAutoReboot) {
        if (editor != null) {
            editor.putBoolean(IS_AUTO_REBOOT, isAutoReboot).commit();
        }
    }

    /**
     * 是否是自动重启
     *
     * @return
     */
    public boolean isAutoReboot() {
        // Defaults to false, so a device with no recorded auto restart reports an ordinary boot.
        return preferences.getBoolean(IS_AUTO_REBOOT, false);
    }

}
