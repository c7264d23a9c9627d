/*
 * Replacement for the private module com.belritra.linkutil (not served by any registry):
 * receives the reply of LinkMobileUtil.parseRemoteUrl on the main thread.
 */
package com.belritra.linkutil.callback;

public interface OnParseRemoteUrlListener {

    /** code is 0 on success, else the HTTP status or -1; json is the reply envelope. */
    void onParseRemoteResponse(int callbackId, int code, String json);
}
