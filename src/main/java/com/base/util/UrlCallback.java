package com.base.util;

/**
 * Gets the code server's base URL from NetConnect.requestUrl.
 */
public interface UrlCallback {

    /**
     * Runs on the thread that called requestUrl, before requestUrl returns.
     */
    void onUrlReady(String url);
}
