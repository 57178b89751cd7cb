/*
 * Holds one crash report's fields and turns them into a JSON object for sending. The constructor
 * fixes the logcat text, and every setter returns the same object, so calls can be chained in any
 * order before toJson is called. Fields that were never set stay null.
 */
package com.crashreport.sdk.core.report;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ReportData {
    private final String logcat;
    private String category;
    private String subCategory;
    private String detail;
    private JSONArray traceThreads;
    private JSONArray threadStacks;

    public ReportData(String logcat) {
        this.logcat = logcat;
    }

    public ReportData setCategory(String category) {
        this.category = category;
        return this;
    }

    public ReportData setSubCategory(String subCategory) {
        this.subCategory = subCategory;
        return this;
    }

    public ReportData setDetail(String detail) {
        this.detail = detail;
        return this;
    }

    public ReportData setTraceThreads(JSONArray traceThreads) {
        this.traceThreads = traceThreads;
        return this;
    }

    public ReportData setThreadStacks(JSONArray threadStacks) {
        this.threadStacks = threadStacks;
        return this;
    }

    /**
     * org.json's put removes the key when the value is null, so each unset field is left out of
     * the object rather than written as null. For example, after setTraceThreads(null) the result
     * has no "traceThreads" key, and a null logcat drops "logcat" as well.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("logcat", logcat);
        obj.put("category", category);
        obj.put("subCategory", subCategory);
        obj.put("detail", detail);
        obj.put("traceThreads", traceThreads);
        obj.put("threadStacks", threadStacks);
        return obj;
    }
}
