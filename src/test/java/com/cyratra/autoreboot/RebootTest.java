package com.cyratra.autoreboot;

import android.net.ConnectivityManager;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowSystem;

import java.util.Arrays;

import player.PlayerService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RebootTest {

    private static final String POWER_OFF = RebootManager.ACTION_TO_POWER_OFF;
    private static final String POWER_ON = RebootManager.ACTION_TO_POWER_ON;

    /** One process: the schedule is made once, then the alarm fires before, at and well after its time. */
    @Test
    public void scheduledRebootPowerCyclesOnlyWhenTheClockFitsTheStoredTime() throws Exception {
        PlayerService player = new PlayerService().register(Device.prepare());
        Device.localHour(1);
        Device.send(ConnectivityManager.CONNECTIVITY_ACTION);
        ScheduledAlarm alarm = Device.alarms().peekNextScheduledAlarm();

        // Its broadcast before the stored time: the player hears of it, the power cycle is blocked.
        alarm.operation.send();
        Device.pass(5);
        assertEquals(Arrays.asList("onAutoReboot"), player.calls);
        assertEquals(0, Device.sent(POWER_OFF));

        SystemClock.setCurrentTimeMillis(alarm.getTriggerAtMs());
        Device.alarms().fireAlarm(alarm);
        Device.pass(0);
        assertEquals(Arrays.asList("onAutoReboot", "onAutoReboot"), player.calls);
        Device.pass(4);
        assertEquals(0, Device.sent(POWER_OFF));
        Device.pass(1);
        assertEquals(1, Device.sent(POWER_OFF));
        assertEquals(ShadowSystem.currentTimeMillis(), SaveUtils.getInstance().getShutDownTime());
        assertTrue(SaveUtils.getInstance().isAutoReboot());
        Device.pass(2);
        assertEquals(0, Device.sent(POWER_ON));
        Device.pass(1);
        assertEquals(1, Device.sent(POWER_ON));

        // Again eight seconds after the stored time: thirteen seconds late when checked.
        alarm.operation.send();
        Device.pass(5);
        assertEquals(1, Device.sent(POWER_OFF));
    }
}
