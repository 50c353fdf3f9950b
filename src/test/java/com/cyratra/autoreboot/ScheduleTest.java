/*
 * Checks when the reboot alarm is armed on connectivity changes. With no network or only mobile
 * data nothing is scheduled, while Wi-Fi at about 17:30 local time arms 3 AM the next day and
 * turns automatic time on. A later connection in the same process, even before 3 AM and with the
 * settings reset, leaves both the alarm and the automatic time setting as they were.
 * assertNextThreeAm is shared with ScheduleBeforeThreeTest.
 */
package com.cyratra.autoreboot;

import android.app.AlarmManager;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.time.LocalDate;
import java.time.ZoneOffset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/** One JVM per class: onNetConnect schedules once per process, so this class holds one connection after 3 AM. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

    @Test
    public void wifiAfterThreeSchedulesTomorrowsRebootOnceAndNothingWithoutIt() throws Exception {
        Device.prepare();
        ZoneOffset zone = Device.localHour(17);
        // A negative type clears the active network, so the first broadcast sees no connection at
        // all.
        Device.network(-1);
        Device.send(ConnectivityManager.CONNECTIVITY_ACTION);
        Device.network(ConnectivityManager.TYPE_MOBILE);
        Device.send(ConnectivityManager.CONNECTIVITY_ACTION);
        assertNull(Device.alarms().peekNextScheduledAlarm());

        Device.network(ConnectivityManager.TYPE_WIFI);
        Device.send(ConnectivityManager.CONNECTIVITY_ACTION);
        ScheduledAlarm alarm = assertNextThreeAm(LocalDate.now(zone).plusDays(1), zone);
        assertEquals(1, Device.autoTime());

        // A second connection in the same process changes nothing.
        Device.settings();
        Device.localHour(1);
        Device.send(ConnectivityManager.CONNECTIVITY_ACTION);
        // assertSame shows the same alarm object still heads the queue, so no new alarm replaced
        // it.
        assertSame(alarm, Device.alarms().peekNextScheduledAlarm());
        assertEquals(0, Device.autoTime());
    }

    /** One exact RTC_WAKEUP alarm for the reboot action at 3 AM of the day, the next reboot a day later. */
    static ScheduledAlarm assertNextThreeAm(LocalDate day, ZoneOffset zone) {
        // For a day at offset +02:00, 03:00 local is 01:00 UTC of that day; the stored next reboot
        // time is this value plus 86,400,000 ms.
        long threeAm = day.atTime(3, 0).toInstant(zone).toEpochMilli();
        assertEquals(1, Device.alarms().getScheduledAlarms().size());
        ScheduledAlarm alarm = Device.alarms().peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // A zero window means an exact alarm rather than an inexact batched one.
        assertEquals(0, alarm.getWindowLengthMs());
        assertEquals(threeAm, alarm.getTriggerAtMs());
        assertEquals(RebootManager.ACTION_RECEIVER_REBOOT, shadowOf(alarm.operation).getSavedIntent().getAction());
        assertEquals(threeAm + 24 * 3600 * 1000, SaveUtils.getInstance().getNextRebootTime());
        return alarm;
    }
}
