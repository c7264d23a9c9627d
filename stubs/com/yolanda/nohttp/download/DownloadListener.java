// Stand-in for NoHttp's download listener (com.yolanda.nohttp.download), which no registry serves.
package com.yolanda.nohttp.download;

import com.yolanda.nohttp.Headers;

/** Callbacks of one download; "what" is the id the download was started with. Called on the main thread. */
public interface DownloadListener {
    void onDownloadError(int what, Exception exception);

    /** isResume: continues a partial file of rangeSize bytes; allCount: total bytes, 0 when unknown. */
    void onStart(int what, boolean isResume, long rangeSize, Headers responseHeaders, long allCount);

    /** progress in percent (0-100), fileCount: bytes written so far. */
    void onProgress(int what, int progress, long fileCount);

    void onFinish(int what, String filePath);

    void onCancel(int what);

    void onPause(int what);

    void onResume(int what);
}
