/*
 * Checks that readMessage returns the same list on repeated calls, and that each d line is stored
 * as a timestamp, the tag and the message joined by three dashes.
 */
package com.cyratra.autoreboot.log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EventLogManagerTest {

    @Test
    public void readMessageReturnsTheFilesLinesOnEachCall() {
        EventLog log = EventLogManager.getInstance();
        log.d("EventLogManagerTest", "first message");
        log.d("EventLogManagerTest", "second message");

        // The first result is copied so the comparison can't pass merely because both calls return
        // one shared list object.
        List<String> first = new ArrayList<>(log.readMessage());
        List<String> second = log.readMessage();

        assertEquals(first, second);
        String stamp = "\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}---EventLogManagerTest---";
        assertTrue(second.get(second.size() - 2).matches(stamp + "first message"));
        assertTrue(second.get(second.size() - 1).matches(stamp + "second message"));
    }
}
