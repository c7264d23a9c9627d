// Stand-in for NoHttp's Headers (com.yolanda.nohttp), which no registry serves.
package com.yolanda.nohttp;

/** The response headers handed to DownloadListener.onStart; the app reads none of them. */
public class Headers {
}
