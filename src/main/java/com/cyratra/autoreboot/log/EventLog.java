/*
 * Formats each tagged message with a timestamp and appends it to one fixed log file, leaving the
 * actual write and read to subclasses. The public d(TAG, msg) builds the line, echoes it to
 * logcat, makes sure the file exists, then calls the abstract d(String). readMessage returns the
 * file's lines through the shared logLines list.
 */
package com.cyratra.autoreboot.log;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 日志抽象类
 */
public abstract class EventLog {

    private static final String logFile = "/storage/extsd/eventLog/EventLog.log"; //日志文件路径
    private static final String pattern = "yyyy-MM-dd HH:mm:ss";//时间格式
    private static final String TAG = EventLog.class.getName(); //tag
    /**
     * When false, the constructor leaves baseLogFile null and d(TAG, msg) only echoes to logcat.
     */
    private boolean isAddLog = true; //写入日志文件开关
    /**
     * 日志文件
     */
    protected File baseLogFile = null;
    /**
     * StringBuffer拼接日志内容
     */
    private StringBuffer buffer = null;
    /**
     * 日志集合
     */
    protected List<String> logLines = new ArrayList<>();

    /**
     * 日志文件输出流
     */
    protected FileOutputStream fileOutputStream = null;

    /**
     * Creates the folder and an empty file only when the parent folder is missing; a missing file
     * in an existing folder is created later by checkFileIsExists. Failures are printed and
     * swallowed.
     */
    public EventLog() {
        if (isAddLog) {
            baseLogFile = new File(logFile);
            try {
                if (!baseLogFile.getParentFile().exists()) {
                    //如果日志文件夹不存在，则创建文件夹和日志文件
                    baseLogFile.getParentFile().mkdirs();  //创建文件夹
                    baseLogFile.createNewFile();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Synchronized because formatting reuses the shared buffer field and subclass writes reuse the
     * shared stream field.
     */
    public synchronized void d(String TAG, String msg) {
        String log = getHandleLogMessage(TAG, msg);
        // The file is recreated here if it was deleted after construction, so the subclass write
        // has a target.
        if (isAddLog) {
            //如果日志文件不存在，则创建文件和父路径
            checkFileIsExists();
            d(log);
        }
    }

    /**
     * 将处理完成的日志写入日志文件
     *
     * @param handleMessage 处理完成的日志内容
     */
    protected abstract void d(String handleMessage);

    /**
     * 读取日志文件内容
     */
    public abstract List<String> readMessage();

    /**
     * 日志处理
     *
     * @param TAG 日志头
     * @param msg 内容
     * @return 处理完成的日志内容 (带有日期和时间的内容)
     */
    private String getHandleLogMessage(String TAG, String msg) {
        buffer = new StringBuffer();
        buffer.append(getCurrentTime());
        buffer.append("---");
        buffer.append(TAG);
        buffer.append("---");
        // For tag T and message hi this gives yyyy-MM-dd HH:mm:ss---T---hi plus a newline, so each
        // call becomes one line for readMessage.
        buffer.append(msg + "\n");

        String handleMessage = buffer.toString();
        Log.d(TAG, "处理完成的日志：" + handleMessage);
        return handleMessage;
    }

    /**
     * 获取当前系统日期时间
     *
     * @return 当前系统时间
     */
    private String getCurrentTime() {
        Date now = new Date(System.currentTimeMillis());//获取当前时间
        // A new formatter on each call, so no SimpleDateFormat instance is shared between threads.
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
        return dateFormat.format(now);
    }

    /**
     * 检查日志文件是否存在
     */
    private void checkFileIsExists() {
        if ((baseLogFile != null) && (!baseLogFile.exists())) {
            try {
                //如果文件不存在，创建日志文件夹和日志文件
                baseLogFile.getParentFile().mkdirs();
                baseLogFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
