/*
 * Checks what the app does on ACTION_BOOT_COMPLETED: automatic time is switched on at once, and
 * ten seconds of main-looper time later the player is told one of two things. After an ordinary
 * boot it hears that the reboot completed; after an auto reboot on Ethernet it hears that the
 * reboot is cancelled, and the stored flag is cleared.
 */
package com.cyratra.autoreboot;

import android.content.Intent;
import android.net.ConnectivityManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

import player.PlayerService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class BootReportTest {

    /** The app's singletons stay bound to the first test's player in this JVM: all share one. */
    private static final PlayerService player = new PlayerService();

    @Before
    public void startDevice() {
        player.register(Device.prepare());
        // The player object is shared, so clearing its calls keeps calls from an earlier test out
        // of this test's asserts.
        player.calls.clear();
    }

    @Test
    public void ordinaryBootSwitchesAutoTimeOnAndReportsTenSecondsLater() throws Exception {
        Device.send(Intent.ACTION_BOOT_COMPLETED);
        assertEquals(1, Device.autoTime());
        // Nine seconds in, nothing has reached the player yet; the tenth second is what delivers
        // the report.
        Device.pass(9);
        assertEquals(Collections.emptyList(), player.calls);
        Device.pass(1);
        assertEquals(Arrays.asList("onRebootComplete"), player.calls);
    }

    @Test
    public void bootAfterAutoRebootOnEthernetCancelsItAndResetsTheFlag() throws Exception {
        Device.network(ConnectivityManager.TYPE_ETHERNET);
        SaveUtils.getInstance().setAutoReboot(true);
        Device.send(Intent.ACTION_BOOT_COMPLETED);
        assertEquals(1, Device.autoTime());
        Device.pass(10);
        assertEquals(Arrays.asList("onCancelAutoReboot"), player.calls);
        assertFalse(SaveUtils.getInstance().isAutoReboot());
    }
}
