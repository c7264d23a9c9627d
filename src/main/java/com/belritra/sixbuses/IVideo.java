/*
 * Callbacks for entering and leaving fullscreen web video, plus a query of its state.
 */
package com.belritra.sixbuses;

import android.view.View;
import android.webkit.WebChromeClient;

public interface IVideo {
	void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback);
	void onHideCustomView();
	boolean isVideoState();
}
