package com.cyratra.autoreboot;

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
        Device.send(ScheduleTest.CONNECTIVITY_CHANGE);
        ScheduleTest.assertNextThreeAm(LocalDate.now(zone), zone);
    }
}
