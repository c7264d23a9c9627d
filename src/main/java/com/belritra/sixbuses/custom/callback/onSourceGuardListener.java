package com.belritra.sixbuses.custom.callback;

/**
 * Told when the user leaves a source guide (TikTok, Instagram) to start the download.
 */
public interface onSourceGuardListener {
    void startDownload();
}
