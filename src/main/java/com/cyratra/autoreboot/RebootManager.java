/*
 * Schedules a daily 3 AM restart and reports boot events to the external player through
 * IonAutoReboot. On the first network connection it enables automatic time, clears stored times
 * and arms an exact alarm for ACTION_RECEIVER_REBOOT. When reboot() is called, the listener is
 * told. Five seconds later onHandleReboot checks the clock, saves the shutdown state, broadcasts
 * power-off and, three seconds after that, power-on. After boot, onRebootCompleted waits ten
 * seconds and reports either a cancelled auto reboot or a plain boot, based on the saved flag. All
 * delayed steps run as messages on one Handler.
 */
package com.cyratra.autoreboot;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;

import com.cyratra.autoreboot.log.EventLog;
import com.cyratra.autoreboot.log.EventLogManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 重启管理
 */
public class RebootManager implements IRebootManager {

    /**
     * 网络未同步前的假数据
     */

    private static final String START_TIME = "2021-04-15";
    /**
     * 重启频率
     */
    private static final int REBOOT_FREQUENCY = 1;
    /**
     * 日志的TAG
     */
    private static final String TAG = RebootManager.class.getName();
    /**
     * 没联网工作的简陋模式的开机时间
     */
    private final static int START_DEVICE_COMPLETE = 65000;
    /**
     * 是否已经处理过网络连接
     */
    private boolean netWorkIsConnect = false;
    /**
     * 日历实例
     */
    private Calendar mCalendar = null;
    /**
     * 保存工具类
     */
    private SaveUtils mSaveUtils = null;
    /**
     * 设置定时器的Manager
     */
    private AlarmManager alarmManager = null;
    /**
     * 外部播放器的回调接口
     */
    private IonAutoReboot mIonAutoReboot = null;
    /**
     * 上下文
     */
    private Context mContext = null;
    /**
     * 日志记录器
     */
    private EventLog mEventLog = null;
    /**
     * 网络时间同步服务
     */
    private NetworkTimeUpdateService timeUpdateService = null;
    /**
     * 定时重启的action
     */
    public static final String ACTION_RECEIVER_REBOOT = "com.cyratra.action.AUTO_REBOOT";
    /**
     * 关机的action
     */
    public static final String ACTION_TO_POWER_OFF = "com.cyratra.music.POWER_OFF";

    /**
     * 开机的action
     */
    public static final String ACTION_TO_POWER_ON = "com.cyratra.music.POWER_ON";
    /**
     * 开机完成后延时处理回调的时长
     */
    private static final int CHECK_NET_TIME_DELAYED = 1000 * 10;
    /**
     * 检查时间
     */
    private static final int TRY_CHECK_TIME = 3;
    /**
     * 重启的int标志位
     */
    private static final int REBOOT_FLAG = 0;
    /**
     * 释放完重启广播到发送重启广播的延时
     */
    private static final int REBOOT_DELAYED = 1000 * 5;
    /**
     * 检查时间的int标志位
     */
    private static final int CHECK_TIME_FLAG = 1;
    /**
     * 重启的int标志位
     */
    private static final int POWER_ON_FLAG = 2;
    /**
     * 静态的更新实例
     */
    private static IRebootManager instance = new RebootManager();

    /**
     * Builds all collaborators once, so AutoRebootApplication, SaveUtils and EventLogManager must
     * be usable when this class first loads; obtaining AutoReboot here starts its service bind if
     * that class was not loaded before.
     */
    private RebootManager() {
        mContext = AutoRebootApplication.getInstance();
        mCalendar = Calendar.getInstance();
        mSaveUtils = SaveUtils.getInstance();
        mIonAutoReboot = AutoReboot.getInstance();
        alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        mEventLog = EventLogManager.getInstance();
        timeUpdateService = new NetworkTimeUpdateService(mContext);
    }

    /**
     * 静态的获取实例
     *
     * @return
     */
    public static final IRebootManager getInstance() {
        return instance;
    }

    /**
     * 日期时间格式
     */
    private final static String pattern = "yyyy-MM-dd HH:mm:ss";

    /**
     * 整点时间的小时单位的默认值
     */
    private final static int HOUR = 3;

    /**
     * 整点时间的分钟单位的默认值
     */
    private final static int MINUTE = 0;

    /**
     * 整点时间的秒单位的默认值
     */
    private final static int SECOND = 0;

    /**
     * 整点时间的毫秒单位的默认值
     */
    private final static int MILLISECOND = 0;

    private final static int REBOOT_NEXT_FREQUENCY = 1;

    /**
     * 处理重启完成回调的Handler
     */
    private Handler mHandler = new Handler(Looper.myLooper()) {
        // Runs on the looper of the thread that constructs this singleton; the what codes 0 to 3
        // (REBOOT_FLAG, CHECK_TIME_FLAG, POWER_ON_FLAG, TRY_CHECK_TIME) must stay distinct.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case REBOOT_FLAG:
                    // 更新的播放器收到了重启广播，5秒后系统将会重启
                    printLog("Handler中执行重启");
                    onHandleReboot();
                    break;
                case CHECK_TIME_FLAG:
                    // 处理开机完成的回调
                    handleRebootComplete();
                    break;
                case POWER_ON_FLAG:
                    powerON();
                    break;
                // Retry path for a clock that was still at its unsynced date: the schedule is
                // recomputed with no date check this time. calculateRebootTime must run before
                // calculateNextRebootTime, because the latter reads the time the former stores.
                case TRY_CHECK_TIME:
                    // 重新计算重启时间
                    long rebootTime = calculateRebootTime();
                    long nextRebootTime = calculateNextRebootTime();
                    printTime(rebootTime, "5秒后重新计算时间");
                    printTime(nextRebootTime, "下一次重启的时间为");
                    String formatTime = formatTime(rebootTime);
                    printLog(formatTime);
                    addRebootTask(rebootTime);
                    mSaveUtils.setNextRebootTime(nextRebootTime);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 重启完成的回调
     */
    private void handleRebootComplete() {
        // The shutdown time is only logged here; the choice between the two callbacks rests solely
        // on the saved auto-reboot flag.
        long shutDownTime = mSaveUtils.getShutDownTime();
        long currentTime = System.currentTimeMillis();
        if (shutDownTime == 0) {
            printLog("关机时间为默认时间0");
        } else {
            printTime(shutDownTime, "关机时间为");
        }
        printTime(currentTime, "当前时间为");
        // 判断开机完成广播是重启还是非重启
        if (mSaveUtils.isAutoReboot()) {
            // The previous shutdown came from onHandleReboot, so the listener gets
            // onCancelAutoReboot and the flag is reset so that the next ordinary boot reports as
            // normal.
            printLog("回调自动重启的逻辑0");
            if (mIonAutoReboot != null) {
                printLog("回调自动重启的逻辑1");
                mIonAutoReboot.onCancelAutoReboot();
                mSaveUtils.setAutoReboot(false);
            }
        } else {
            // 非预定重启
            printLog("回调开机完成的逻辑0");
            if (mIonAutoReboot != null) {
                printLog("回调开机完成的逻辑1");
                mIonAutoReboot.onRebootComplete();
            }
        }
    }

    /**
     * 开机完成的回调
     */
    @Override
    public void onRebootCompleted() {
        // 1:用于将时间改为自动调整
        setAutoSetTime();
        // handleRebootComplete runs ten seconds (CHECK_NET_TIME_DELAYED) after this call, on the
        // handler's thread.
        mHandler.sendEmptyMessageDelayed(CHECK_TIME_FLAG, CHECK_NET_TIME_DELAYED);
    }

    /**
     * 当设置的时钟到达了设置的时间后就会调用该方法
     */
    @Override
    public void reboot() {
        // Index 1 of a fresh stack trace is the direct caller of reboot(), logged to show where
        // the request came from.
        StackTraceElement[] stackTraceElements = new Exception().getStackTrace();
        String detail = stackTraceElements[1].getClassName() + "." + stackTraceElements[1].getMethodName();
        printLog("收到重启广播,5秒后系统将会重启:" + detail);
        if (mIonAutoReboot != null) {
            mIonAutoReboot.onAutoReboot();
        }
        // The power cycle waits five seconds (REBOOT_DELAYED) after the listener is told, and
        // onHandleReboot then rechecks the clock.
        mHandler.sendEmptyMessageDelayed(REBOOT_FLAG, REBOOT_DELAYED);
    }

    @Override
    public void onNetConnect() {
        // Guarded by netWorkIsConnect, so only the first connection in this process sets up the
        // schedule; later connections are ignored.
        if (!netWorkIsConnect) {
            printLog("网络连接成功");
            // 1:用于将时间改为自动调整
            setAutoSetTime();
            // Zeroing both stored times here means setRebootTask below always takes its first-boot
            // branch when reached from this method.
            mSaveUtils.clearData();
            setRebootTask();
            netWorkIsConnect = true;
        }
    }

    /**
     * 处理重启
     */
    private void onHandleReboot() {
        // Allows the power cycle only when now is later than the stored reboot time by at most ten
        // seconds. Example: an alarm at 03:00:00.0, reboot() at 03:00:00.2 and this check at
        // 03:00:05.2 give 5200 ms, so it proceeds; a clock that jumped a day gives about
        // 86,400,000 ms and is blocked.
        long currentTimeMillis = System.currentTimeMillis();
        long currentRebootTime = mSaveUtils.getCurrentRebootTime();
        // 重启时间应该小于当前时间
        if (currentTimeMillis > currentRebootTime) {
            // 时间差小于10秒钟才能重启，排除时间判定出错
            if (currentTimeMillis - currentRebootTime <= 1000 * 10) {
                // 将关机时间保存到本地
                mSaveUtils.setShutDownTime(System.currentTimeMillis());
                // 保存本次关机或重启为自动
                mSaveUtils.setAutoReboot(true);
                // The shutdown time and the auto flag are saved before this broadcast, so
                // handleRebootComplete after the next boot can tell this restart from an ordinary
                // one.
                printLog("发送重启广播");
                Intent intent = new Intent(ACTION_TO_POWER_OFF);
                mContext.sendBroadcast(intent);
                // 3秒后开机就是为了短暂关机一下
                mHandler.sendEmptyMessageDelayed(POWER_ON_FLAG, 1000 * 3);
            } else {
                long difference = currentTimeMillis - currentRebootTime;
                printLog("时间计算出错,时间戳太大：" + difference);
            }
        } else {
            printLog("时间对不上,不能重启,已拦截重启事件");
        }
    }

    /**
     * 开机
     */
    private void powerON() {
        // Sent three seconds after the power-off broadcast, through the POWER_ON_FLAG message.
        printLog("执行重启");
        Intent intent = new Intent(ACTION_TO_POWER_ON);
        mContext.sendBroadcast(intent);
    }

    /**
     * 设置时钟
     */
    private void setRebootTask() {
        // Zero means no stored schedule, which is also the state onNetConnect leaves after
        // clearData.
        long nextRebootTime = mSaveUtils.getNextRebootTime();
        if (nextRebootTime == 0) {
            // 第一次开机的情况,计算一个今天或第二天的定时器和下一次的定时器
            long rebootTime = calculateRebootTime();
            // Must follow calculateRebootTime, since the next time is derived from the current
            // reboot time just stored.
            long nextTime = calculateNextRebootTime();
            printTime(rebootTime, "当前重启的时间为nextRebootTime==0");
            printTime(nextTime, "下一次重启的时间为");
            String formatTime = formatTime(rebootTime);
            if (formatTime.contains(START_TIME)) {
                // 时间日期错误
                if (NetworkUtil.isNetworkAvailable(mContext) != NetworkUtil.NET_NOCONNECT) {
                    // A formatted date containing START_TIME marks a clock not yet set from the
                    // network. Instead of scheduling, a TRY_CHECK_TIME retry is posted five
                    // seconds later, and only when a network is available; otherwise nothing is
                    // scheduled.
                    mHandler.sendEmptyMessageDelayed(TRY_CHECK_TIME, 1000 * 5);
                }
            } else {
                addRebootTask(rebootTime);
                mSaveUtils.setNextRebootTime(nextTime);
            }
        } else {
            // A saved next time already in the past is discarded, and a fresh pair is computed
            // from the next 3 AM.
            long millis = System.currentTimeMillis();
            if (millis > nextRebootTime) {
                // 保存的时间已过期，重新计算
                long rebootTime = calculateRebootTime();
                long nextTime = calculateNextRebootTime();
                addRebootTask(rebootTime);
                mSaveUtils.setNextRebootTime(nextTime);
                printTime(rebootTime, "时间不符合规则，重新计算的重启时间");
                printTime(nextTime, "时间不符合规则，重新计算的下一次重启时间");
            } else {
                // 闹钟之前是正确的
                mSaveUtils.setCurrentRebootTime(nextRebootTime);
                // Example: a saved next time of D+1 03:00, checked on day D at 14:00, becomes the
                // current time. The new next time is D+2 03:00, and the alarm is set for D+1
                // 03:00.
                long nextTime = calculateNextRebootTime();
                mSaveUtils.setNextRebootTime(nextTime);
                printTime(nextRebootTime, "当前重启的时间为nextRebootTime!=0");
                printTime(nextTime, "下一次重启的时间为");
                addRebootTask(nextRebootTime);
            }
        }
    }

    /**
     * 添加时钟
     *
     * @param timeInMillis
     */
    private void addRebootTask(long timeInMillis) {
        // Times not later than now are ignored without an alarm.
        long currentTimeMillis = System.currentTimeMillis();
        printTime(timeInMillis, "设置的重启任务");
        printTime(currentTimeMillis, "当前的时间");
        if (timeInMillis > currentTimeMillis) {
            // Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier PendingIntent for this
            // action, so only the most recent alarm stays live.
            Intent intent = new Intent(ACTION_RECEIVER_REBOOT);
            // 获取广播
            PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            // 在设定的时间发送重启广播
            if (alarmManager != null) {
                // RTC_WAKEUP fires on wall-clock time and wakes the device; setExact avoids the
                // batching that inexact alarms allow.
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, timeInMillis, pendingIntent);
            }
        }
    }

    /**
     * 取消时钟
     */
    private void cancelRebootTask() {
        // Rebuilds the same action and request code 0 that addRebootTask uses, so the alarm
        // manager matches and removes that alarm.
        Intent intent = new Intent(ACTION_RECEIVER_REBOOT);
        // 获取广播
        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        if (alarmManager != null) {
            alarmManager.cancel(pendingIntent);
            printLog("取消了重启的任务");
        }
    }

    /**
     * 美化输出Data
     *
     * @param timeStamp
     */
    private void printTime(long timeStamp, String message) {
        // Formats in the default time zone with the pattern yyyy-MM-dd HH:mm:ss;
        // SimpleDateFormat.format accepts the long as a Number.
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        String data = sdf.format(timeStamp);
        message = message + "--->:" + data;
        printLog(message);
    }

    /**
     * 格式化时间
     *
     * @param timeStamp
     */
    private String formatTime(long timeStamp) {
        // Same format as printTime; setRebootTask matches this output against START_TIME.
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.format(timeStamp);
    }

    /**
     * 打印日志事件
     *
     * @param message
     */
    private void printLog(String message) {
        // Every message goes to both logcat and the persistent event log.
        Log.d(TAG, message);
        mEventLog.d(TAG, message);
    }

    /**
     * 计算第一个时间
     */
    private long calculateRebootTime() {
        // Yields the next 03:00:00.000 AM in the default zone: today's, or the next day's when
        // today's is not later than now (at 14:00 on day D it returns D+1 03:00). The result is
        // also stored as the current reboot time, which calculateNextRebootTime reads.
        mCalendar = Calendar.getInstance();
        mCalendar.set(Calendar.HOUR, RebootManager.HOUR);
        mCalendar.set(Calendar.MINUTE, RebootManager.MINUTE);
        mCalendar.set(Calendar.MILLISECOND, RebootManager.MILLISECOND);
        mCalendar.set(Calendar.SECOND, RebootManager.SECOND);
        mCalendar.set(Calendar.AM_PM, Calendar.AM);
        if (mCalendar.getTimeInMillis() <= System.currentTimeMillis()) {
            mCalendar.add(Calendar.DATE, 1);
        }
        // 存储默认时间
        long timeInMillis = mCalendar.getTimeInMillis();
        mSaveUtils.setCurrentRebootTime(timeInMillis);
        return timeInMillis;
    }

    /**
     * 计算后一个时间
     */
    private long calculateNextRebootTime() {
        // 获取当前时间
        mCalendar = Calendar.getInstance();
        // With a stored current time, the result is that time plus REBOOT_FREQUENCY days (D 03:00
        // gives D+1 03:00); with zero stored, it is simply now.
        long currentRebootTime = mSaveUtils.getCurrentRebootTime();
        if (currentRebootTime != 0) {
            mCalendar.setTimeInMillis(currentRebootTime);
            mCalendar.add(Calendar.DATE, RebootManager.REBOOT_FREQUENCY);
        }
        return mCalendar.getTimeInMillis();
    }

    /**
     * 自动更新时间
     */
    private void setAutoSetTime() {
        // Reading AUTO_TIME throws SettingNotFoundException if the setting is absent, which is
        // caught and logged.
        try {
            // 获取当前 auto_time的状态
            int autoTime = Settings.Global.getInt(AutoRebootApplication.getInstance().getContentResolver(),
                    Settings.Global.AUTO_TIME);
            printLog("是否打开自动调整时间：" + autoTime);
            // Automatic time is switched on only when a network is available and the setting is
            // off; systemRunning on NetworkTimeUpdateService is called right after the switch.
            if (NetworkUtil.isNetworkAvailable(mContext) != NetworkUtil.NET_NOCONNECT) {
                if (autoTime == 0) {
                    Settings.Global.putInt(AutoRebootApplication.getInstance().getContentResolver(),
                            Settings.Global.AUTO_TIME, 1);
                    timeUpdateService.systemRunning();
                    printLog("开始同步网络上的时间");
                }
            }
        } catch (Settings.SettingNotFoundException e) {
            printLog("同步网络上的时间出错：" + e.toString());
            e.printStackTrace();
        }
    }
}
