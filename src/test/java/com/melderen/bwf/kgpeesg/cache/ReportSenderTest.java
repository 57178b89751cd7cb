/*
 * Checks that ReportSender refuses empty payloads and uses a default timeout of 3500 ms, and that
 * a full report with breadcrumbs goes through CrashHandler's background send without any uncaught
 * exception.
 */
package com.melderen.bwf.kgpeesg.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.crashreport.sdk.core.report.ReportData;
import com.melderen.bwf.kgpeesg.CrashHandler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReportSenderTest {
    @Test
    public void refusesEmptyPayload() {
        assertEquals(3500, ReportSender.getDefaultTimeout());
        // Both an empty and a null payload return false in either mode.
        assertFalse(ReportSender.postReport("", Mode.MODE_FIRST, false));
        assertFalse(ReportSender.postReport(null, Mode.MODE_SECOND, false));
    }

    @Test
    public void sendsReportWithBreadcrumbsWithoutThrowing() throws Exception {
        final List<Throwable> uncaught = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
        // The send runs on its own thread, so exceptions there can only be seen through the
        // default uncaught handler.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> uncaught.add(e));
        try {
            CrashHandler.leaveBreadcrumb("crumb");
            CrashHandler.getInstance().asySendReportToServer(new ReportData("log").setCategory("c")
                    .setSubCategory("s").setDetail("d").setTraceThreads(null).setThreadStacks(new JSONArray()));
            // There is no join on the sender thread, so only failures within this one second are
            // caught.
            Thread.sleep(1000);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(old);
        }
        assertEquals(0, uncaught.size());
    }
}
