/*
 * Replacement of the outside network kit com.bbk.toolloader.net (not served by any registry):
 * the answer of NetRequestUtil.postRequest.
 */
package com.bbk.toolloader.net;

public interface RequestCallback {

    /** The response body of an HTTP 200 answer. */
    void onSuccess(String body);

    /** Why the request failed: a network error or another HTTP status. */
    void onFailure(String message);
}
