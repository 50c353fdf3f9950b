/*
 * Runs NetworkTimeUpdateService against the SNTP server on this machine, or with none listening.
 * Because systemRunning returns before the exchange ends, the test waits on the worker thread
 * through the event log. With a reply, the device clock moves from over a minute behind to within
 * ten seconds of the machine's clock; without one, it stays unchanged.
 */
package com.cyratra.autoreboot;

import android.app.Application;

import com.cyratra.autoreboot.log.EventLogManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystem;

import java.util.Date;
import java.util.List;

import sntp.SntpServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NetworkTimeUpdateServiceTest {

    private Application application;

    @Before
    public void pointAtThisMachine() {
        application = Device.settings();
    }

    @Test
    public void systemRunningSetsTheDeviceClockToTheServersTime() throws Exception {
        try (SntpServer server = new SntpServer()) {
            long serverTime = new Date().getTime();
            // Guards the test's premise: a clock already near the machine's time would let the
            // later check pass without any sync.
            assertTrue(ShadowSystem.currentTimeMillis() < serverTime - 60_000);
            runAndAwaitLog("网络时间同步完成");
            assertTrue(Math.abs(ShadowSystem.currentTimeMillis() - serverTime) < 10_000);
        }
    }

    @Test
    public void withNothingAnsweringTheClockStays() throws Exception {
        long before = ShadowSystem.currentTimeMillis();
        runAndAwaitLog("网络时间同步失败");
        assertEquals(before, ShadowSystem.currentTimeMillis());
    }

    /** Runs systemRunning and waits for its thread to log a line holding the given outcome. */
    private void runAndAwaitLog(String outcome) throws InterruptedException {
        // Only lines written after this count are searched, so an outcome logged by an earlier
        // test can't satisfy this one.
        int logged = EventLogManager.getInstance().readMessage().size();
        new NetworkTimeUpdateService(application).systemRunning();
        // Gives up after 100 polls of 100 ms, about ten seconds, which covers the five-second
        // reply timeout.
        for (int i = 0; i < 100; i++) {
            List<String> lines = EventLogManager.getInstance().readMessage();
            for (String line : lines.subList(logged, lines.size())) {
                if (line.contains(outcome)) {
                    return;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no log line: " + outcome);
    }
}
