/*
 * With the local time set to about 1:30, a Wi-Fi connection is expected to arm the reboot alarm
 * for 3 AM the same day, checked through ScheduleTest.assertNextThreeAm.
 */
package com.cyratra.autoreboot;

import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.time.ZoneOffset;

/** Its own JVM: onNetConnect schedules once per process. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleBeforeThreeTest {

    @Test
    public void wifiBeforeThreeSchedulesTodaysReboot() {
        Device.prepare();
        ZoneOffset zone = Device.localHour(1);
        Device.send(ConnectivityManager.CONNECTIVITY_ACTION);
        ScheduleTest.assertNextThreeAm(LocalDate.now(zone), zone);
    }
}
