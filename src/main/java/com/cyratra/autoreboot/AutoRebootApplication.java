/*
 * Publishes the application object as a process-wide context once onCreate runs; singletons read
 * it in their constructors, and getInstance returns null before that.
 */
package com.cyratra.autoreboot;

import android.app.Application;

public class AutoRebootApplication extends Application {

    private static AutoRebootApplication instance = null;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /**
     * 获取上下文
     *
     * @return
     */
    public static AutoRebootApplication getInstance() {
        return instance;
    }
}
