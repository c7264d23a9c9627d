/*
 * Replacement for the private module com.belritra.linkutil (not served by any registry):
 * a Handler bound to the main looper.
 */
package com.belritra.linkutil;

import android.os.Handler;
import android.os.Looper;

public class PostHandler extends Handler {

    public PostHandler() {
        super(Looper.getMainLooper());
    }
}
