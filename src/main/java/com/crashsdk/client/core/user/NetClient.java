package com.crashsdk.client.core.user;

import android.util.Pair;

// Posts a text to a url; the Pair holds the response code and the response body.
public interface NetClient {
    Pair post(String url, String content, int timeoutMs);
}
