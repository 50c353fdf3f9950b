/*
 * Checks how the app's binding to the player copes with timing. A boot sent before the player's
 * service exists still reaches it within ten seconds. After every connection is told of a
 * disconnect, the next boot binds once more and reports again.
 */
package com.cyratra.autoreboot;

import android.app.Application;
import android.content.Intent;
import android.content.ServiceConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;

import player.PlayerService;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayerLinkTest {

    @Test
    public void bootReportWaitsForThePlayerAndRebindsAfterADisconnect() {
        Application application = Device.prepare();
        // The player's service is not there yet when the app first binds.
        Device.send(Intent.ACTION_BOOT_COMPLETED);
        PlayerService player = new PlayerService().register(application);
        Device.pass(10);
        assertEquals(Arrays.asList("onRebootComplete"), player.calls);

        for (ServiceConnection connection : new HashSet<>(shadowOf(application).getBoundServiceConnections())) {
            connection.onServiceDisconnected(PlayerService.COMPONENT);
        }
        // Counting before the second boot lets the assert look for exactly one new bind rather
        // than a fixed total.
        int binds = shadowOf(application).getBoundServiceConnections().size();
        Device.send(Intent.ACTION_BOOT_COMPLETED);
        Device.pass(10);
        assertEquals(binds + 1, shadowOf(application).getBoundServiceConnections().size());
        assertEquals(Arrays.asList("onRebootComplete", "onRebootComplete"), player.calls);
    }
}
