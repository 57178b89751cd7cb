/*
 * Tests AnrMonitor under Robolectric: dumps on request, the 10-second limit between reports, the
 * rule that one monitor runs at a time, and the watchdog's choice to dump or stay quiet depending
 * on whether the main looper keeps ticking. Each test polls lastReportTime, which stays 0 until a
 * dump is recorded.
 */
package com.melderen.bwf.kgpeesg.anr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnrMonitorTest {
    private AnrMonitor monitor;

    /**
     * The monitor is stored in the field so tearDown can stop it even when an assertion fails.
     */
    private AnrMonitor started() {
        monitor = new AnrMonitor(RuntimeEnvironment.getApplication());
        monitor.start();
        return monitor;
    }

    // Waits up to ms for a dump, running the main looper's ticks when asked.
    private static long waitForDump(AnrMonitor m, long ms, boolean runMainLooper) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (m.lastReportTime == 0 && System.currentTimeMillis() < end) {
            if (runMainLooper) {
                // Idling the shadow main looper runs its queued tasks, so the watchdog sees the
                // main thread making progress.
                shadowOf(Looper.getMainLooper()).idle();
            }
            Thread.sleep(50);
        }
        return m.lastReportTime;
    }

    @After
    public void tearDown() {
        if (monitor != null) {
            monitor.stop();
        }
        // The enabled flag is static, so it is switched off again to keep one test from affecting
        // the next.
        WatchdogThread.setEnabled(false);
    }

    @Test
    public void dumpsOnRequestOnceIn10sAndRestartsAfterStop() throws Exception {
        AnrMonitor first = started();
        first.requestDump();
        long time = waitForDump(first, 5000, false);
        assertTrue(time > 0);
        // A second dump within 10 s leaves the time unchanged. Moving the last report back by
        // 10001 ms makes it older than the limit, so the next handleDump records a new time.
        first.handleDump();
        assertEquals(time, first.lastReportTime);
        first.lastReportTime = time - 10_001;
        first.handleDump();
        assertNotEquals(time - 10_001, first.lastReportTime);

        AnrMonitor second = new AnrMonitor(RuntimeEnvironment.getApplication());
        second.start();
        second.requestDump();
        // While the first monitor is still running, the second one gets no dump within 500 ms.
        // After first.stop(), restarting the second one makes it dump.
        assertEquals(0, waitForDump(second, 500, false));
        first.stop();
        monitor = second;
        second.start();
        second.requestDump();
        assertTrue(waitForDump(second, 5000, false) > 0);
    }

    @Test
    public void watchdogDumpsWhenMainLooperStalls() throws Exception {
        WatchdogThread.setEnabled(true);
        // The looper is never idled here, so the main thread looks stalled and the watchdog must
        // dump within 8 s.
        assertTrue(waitForDump(started(), 8000, false) > 0);
    }

    @Test
    public void watchdogStaysQuietWhileMainLooperTicks() throws Exception {
        WatchdogThread.setEnabled(true);
        assertEquals(0, waitForDump(started(), 6500, true));
    }

    @Test
    public void disabledWatchdogDoesNotDump() throws Exception {
        // With the watchdog left disabled, even a stalled looper produces no dump in 6.5 s.
        assertEquals(0, waitForDump(started(), 6500, false));
    }
}
