/*
 * Drives one full cycle of the app under Robolectric and prints what happens, asserting nothing.
 * It runs a boot with a local SNTP server answering, a connectivity change that arms the reboot
 * alarm, the alarm firing at its own time, and the boot that follows. The event log lines written
 * during the run are printed at the end.
 */
package com.cyratra.autoreboot;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;

import com.cyratra.autoreboot.log.EventLogManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowSystem;

import java.util.Date;
import java.util.List;

import player.PlayerService;
import sntp.SntpServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start on its host: Robolectric loads it from its manifest, and this class plays the
 * device around it, nothing more. Run with mvn -B test -Dtest=DeviceRun; a plain mvn -B test
 * leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceRun {

    @Test
    public void run() throws Exception {
        // Try-with-resources closes the UDP socket when the run ends, even after a failure.
        try (SntpServer sntp = new SntpServer()) {
            Application application = Device.settings();
            new PlayerService().register(application);
            // Remembers how many event log lines already exist, so that only this run's lines are
            // printed.
            int logged = EventLogManager.getInstance().readMessage().size();

            Device.send(Intent.ACTION_BOOT_COMPLETED);
            // Polls up to 100 times at 100 ms, about ten seconds, for the sync thread to bring the
            // device clock within a minute of the machine's clock. The clock starts more than a
            // minute behind, as NetworkTimeUpdateServiceTest checks.
            for (int i = 0; i < 100 && ShadowSystem.currentTimeMillis() < new Date().getTime() - 60_000; i++) {
                Thread.sleep(100);
            }
            System.out.println("device clock after the time sync: " + new Date(ShadowSystem.currentTimeMillis()));
            Device.send(ConnectivityManager.CONNECTIVITY_ACTION);
            Device.pass(10);

            ScheduledAlarm alarm = Device.alarms().peekNextScheduledAlarm();
            System.out.println("alarm armed for: " + new Date(alarm.getTriggerAtMs()));
            // Moves the device clock to the trigger time before firing, so the app sees the alarm
            // at its due time.
            SystemClock.setCurrentTimeMillis(alarm.getTriggerAtMs());
            Device.alarms().fireAlarm(alarm);
            // Five seconds reach the power-off broadcast and three more reach the power-on, the
            // delays that RebootTest checks.
            Device.pass(5);
            Device.pass(3);

            // The boot after the power cycle.
            Device.send(Intent.ACTION_BOOT_COMPLETED);
            Device.pass(10);

            for (Intent intent : shadowOf(application).getBroadcastIntents()) {
                // Only broadcasts whose action starts with com.cyratra.music are printed.
                if (intent.getAction().startsWith("com.cyratra.music")) {
                    System.out.println("app sent broadcast: " + intent.getAction());
                }
            }
            List<String> lines = EventLogManager.getInstance().readMessage();
            System.out.println("event log lines of this run:");
            lines.subList(logged, lines.size()).forEach(System.out::println);
        }
    }
}
