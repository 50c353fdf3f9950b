/*
 * Singleton logger that appends each formatted line to the file and reads the file back line by
 * line. Each write opens, flushes and closes its own append-mode stream, so no stream stays open
 * between calls.
 */
package com.cyratra.autoreboot.log;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

public class EventLogManager extends EventLog {

    /**
     * Built when the class loads, so the base constructor's folder check runs once.
     */
    private static final EventLog instance = new EventLogManager();

    private EventLogManager() {
    }

    public static final EventLog getInstance() {
        return instance;
    }

    @Override
    protected void d(String handleMessage) {
        // Errors are printed and swallowed; finally closes the stream and clears the shared field
        // even when the write fails.
        try {
            //文件输出流写入内容
            fileOutputStream = new FileOutputStream(baseLogFile, true);
            fileOutputStream.write(handleMessage.getBytes());
            fileOutputStream.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                fileOutputStream = null;
            }
        }
    }

    @Override
    public List<String> readMessage() {
        // Cleared first so only the file's current lines are returned; callers get this same
        // shared list, which the next call refills.
        logLines.clear();
        try {
            if (baseLogFile.exists()) {
                InputStreamReader inputStreamReader = new InputStreamReader(
                        new FileInputStream(baseLogFile));
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

                String logContent;
                while ((logContent = bufferedReader.readLine()) != null) {
                    logLines.add(logContent);
                }
                bufferedReader.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return logLines;
    }
}
