// Stand-in for NoHttp's PosterHandler (com.yolanda.nohttp), which no registry serves.
package com.yolanda.nohttp;

import android.os.Handler;
import android.os.Looper;

/** One Handler on the main thread, shared by everyone who posts results to the UI. */
public class PosterHandler extends Handler {
    private static PosterHandler instance;

    private PosterHandler() {
        super(Looper.getMainLooper());
    }

    public static synchronized PosterHandler getInstance() {
        if (instance == null) {
            instance = new PosterHandler();
        }
        return instance;
    }
}
