/*
 * Collects breadcrumbs and sends crash reports on a background thread. leaveBreadcrumb stores each
 * message in a shared LRU cache under a rising number. asySendReportToServer turns a ReportData
 * into JSON, adds the current breadcrumbs, and posts it through ReportSender with MODE_FIRST, then
 * with MODE_SECOND only if the first post fails. The shared HttpPostClient is exposed through
 * getNetClient.
 */
package com.melderen.bwf.kgpeesg;

import com.crashreport.sdk.core.report.ReportData;
import com.crashsdk.client.core.user.NetClient;
import com.melderen.bwf.kgpeesg.cache.HttpPostClient;
import com.melderen.bwf.kgpeesg.cache.LruCache;
import com.melderen.bwf.kgpeesg.cache.Mode;
import com.melderen.bwf.kgpeesg.cache.ReportSender;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CrashHandler {
    private static final CrashHandler sInstance = new CrashHandler();
    private static final NetClient sNetClient = new HttpPostClient();
    // The last 20 breadcrumbs, under a running number.
    private static final LruCache sBreadcrumbs = new LruCache();
    /**
     * This is only read and incremented while holding the sBreadcrumbs lock, so every breadcrumb
     * gets its own key. The cache keeps just 20 entries, so older keys drop out.
     */
    private static int sBreadcrumbCount = 0;

    private CrashHandler() {}

    public static CrashHandler getInstance() {
        return sInstance;
    }

    public static NetClient getNetClient() {
        return sNetClient;
    }

    public static void leaveBreadcrumb(String message) {
        synchronized (sBreadcrumbs) {
            sBreadcrumbs.put(sBreadcrumbCount++, message);
        }
    }

    /**
     * Each call starts a new thread and returns at once, so several reports can be in flight
     * together. The caller gets no result.
     */
    public void asySendReportToServer(final ReportData data) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject report = data.toJson();
                    synchronized (sBreadcrumbs) {
                        // The breadcrumbs are copied into the JSONArray while holding the lock, so
                        // a leaveBreadcrumb on another thread cannot change the cache during the
                        // copy.
                        report.put("breadcrumbs", new JSONArray(sBreadcrumbs.values()));
                    }
                    String payload = report.toString();
                    if (!ReportSender.postReport(payload, Mode.MODE_FIRST, false)) {
                        ReportSender.postReport(payload, Mode.MODE_SECOND, false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
