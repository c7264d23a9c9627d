/*
 * Wraps a LinkWebView with a progress bar and a retry view inflated from one layout, and passes
 * loading, navigation, lifecycle and listener calls through to the web view. The constructor
 * installs its own LinkWebViewListener on the inner view. That listener updates the bar and the
 * retry view first, then forwards each callback to the listener given to setWebListener, if one is
 * set. Calls that open a page (loadUrl, reload, backPressed, forwardPressed, retry) hide the retry
 * view before they act, and a failed load shows it again. init hands the host activity to the web
 * view, and destroy ends its use.
 */
package com.belritra.sixbuses.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.belritra.sixbuses.R;

/**
 * A LinkWebView with a progress bar and a load-failed view (web_link_layout). Tapping the failed
 * view asks the url listener to refresh, else the reload listener, else reloads the page.
 */
public class LinkWebviewLayout extends FrameLayout {

    private final LinkWebView mWebView;
    private final ProgressBar mProgress;
    private final View mRetryView;
    /**
     * Outer listener set by setWebListener; it may be null, and every forwarding call below checks
     * for that.
     */
    private LinkWebView.LinkWebViewListener mWebListener;
    /**
     * Read only by retry, and only when the web view's refreshUrl returns false.
     */
    private ReloadListener mReloadListener;

    public LinkWebviewLayout(Context context) {
        this(context, null);
    }

    public LinkWebviewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this as root attaches the layout's children directly, so the findViewById
        // calls must come after it, and the ids must exist in web_link_layout or
        // setOnClickListener below throws on null.
        LayoutInflater.from(context).inflate(R.layout.web_link_layout, this);
        mWebView = findViewById(R.id.web_link_view);
        mProgress = findViewById(R.id.web_progress);
        mRetryView = findViewById(R.id.web_retry);
        mRetryView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                retry();
            }
        });
        // The layout's own views are updated before the outer listener is called, so the outer
        // listener sees the bar and retry view already in their new state.
        mWebView.setWebListener(new LinkWebView.LinkWebViewListener() {
            @Override
            public void onWebLoadStart() {
                mRetryView.setVisibility(GONE);
                // A new load resets the bar to 0, which showProgress makes visible, and clears any
                // earlier failure view.
                showProgress(0);
                if (mWebListener != null) {
                    mWebListener.onWebLoadStart();
                }
            }

            @Override
            public void onWebLoadFailed() {
                // The bar is hidden directly rather than through showProgress, so its progress
                // value stays where the failed load stopped.
                mProgress.setVisibility(GONE);
                mRetryView.setVisibility(VISIBLE);
                if (mWebListener != null) {
                    mWebListener.onWebLoadFailed();
                }
            }

            @Override
            public void onWebLoadFinished(String url) {
                // The bar is hidden even if progress never reached 100; the retry view is left as
                // it was.
                mProgress.setVisibility(GONE);
                if (mWebListener != null) {
                    mWebListener.onWebLoadFinished(url);
                }
            }

            @Override
            public void onWebProgressChange(int progress) {
                // Progress of 100 already hides the bar through showProgress, which can happen
                // before onWebLoadFinished arrives.
                showProgress(progress);
                if (mWebListener != null) {
                    mWebListener.onWebProgressChange(progress);
                }
            }
        });
    }

    /**
     * init runs on the web view before setClient receives the activity; onImageChooserResult later
     * reaches the chrome client only if getChromeClient returns non-null.
     */
    public void init(Activity activity) {
        mWebView.init();
        mWebView.setClient(activity);
    }

    public void setWebListener(LinkWebView.LinkWebViewListener listener) {
        mWebListener = listener;
    }

    /**
     * Named setListener but forwards to setJsNotifyListener; removeJsNotifyListener below undoes
     * it.
     */
    public void setListener(LinkWebView.JsNotifyListener listener) {
        mWebView.setJsNotifyListener(listener);
    }

    public void removeJsNotifyListener(LinkWebView.JsNotifyListener listener) {
        mWebView.removeJsNotifyListener(listener);
    }

    public void setNewTabListener(LinkWebChromeClient.NewTabListener listener) {
        mWebView.setNewTabListener(listener);
    }

    public void setUrlListener(LinkWebView.LinkWebViewUrlListener listener) {
        mWebView.setUrlListener(listener);
    }

    public void setFetchTitleListener(LinkWebView.LinkWebViewFetchTitleListener listener) {
        mWebView.setFetchTitleListener(listener);
    }

    public void setPageFinishListener(PageFinishListener listener) {
        mWebView.setPageFinishListener(listener);
    }

    /**
     * Not called on a failed load, only when the user taps the retry view and refreshUrl declines.
     */
    public void setReloadListener(ReloadListener listener) {
        mReloadListener = listener;
    }

    /**
     * Colours only the retry view, not the page or this layout.
     */
    public void setRetryBgColor(int color) {
        mRetryView.setBackgroundColor(color);
    }

    /** The page shows through this colour too (a see-through dialog page). */
    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
        mWebView.setBackgroundColor(color);
    }

    /** See LinkWebView.setFilterError. */
    public void filterError(boolean filterError) {
        mWebView.setFilterError(filterError);
    }

    public void setEnableLeftRightMove(boolean enable) {
        mWebView.setEnableLeftRightMove(enable);
    }

    /** 0 to 99 shows the bar at that value, 100 hides it. */
    public void showProgress(int progress) {
        // The >= check makes any value from 100 up hide the bar; for example 42 shows the bar at
        // 42, while 100 or 120 sets the value and hides it.
        mProgress.setProgress(progress);
        mProgress.setVisibility(progress >= 100 ? GONE : VISIBLE);
    }

    public void loadUrl(String url) {
        // TextUtils.isEmpty covers null as well as "", and in both cases nothing is hidden or
        // loaded.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        mRetryView.setVisibility(GONE);
        mWebView.loadUrl(url);
    }

    public void reload() {
        mRetryView.setVisibility(GONE);
        mWebView.reload();
    }

    /** The address of the page shown, "" before any. */
    public String currentUrl() {
        // getUrl can be null before any page has loaded, so it is mapped to the empty string.
        String url = mWebView.getUrl();
        return url == null ? "" : url;
    }

    public void callJs(String script) {
        mWebView.callJs(script);
    }

    /** Leaves full-screen video, else goes back a page; false when there is nothing to go back to. */
    public boolean backPressed() {
        // Full-screen video comes before history, so one back press only leaves the video and
        // returns true without changing the page.
        if (mWebView.isVideoState()) {
            mWebView.onHideCustomView();
            return true;
        }
        if (mWebView.canGoBack()) {
            // The retry view is hidden because the previous page loads again and reports its own
            // result.
            mRetryView.setVisibility(GONE);
            mWebView.goBack();
            return true;
        }
        return false;
    }

    public void forwardPressed() {
        // With no forward history this does nothing, and unlike backPressed it reports no result.
        if (mWebView.canGoForward()) {
            mRetryView.setVisibility(GONE);
            mWebView.goForward();
        }
    }

    public void onImageChooserResult(int requestCode, int resultCode, Intent data) {
        // The result is dropped when the web view has no chrome client.
        if (mWebView.getChromeClient() != null) {
            mWebView.getChromeClient().onImageChooserResult(requestCode, resultCode, data);
        }
    }

    public void pause() {
        mWebView.onPause();
    }

    public void resume() {
        mWebView.onResume();
    }

    public void pauseTimers() {
        mWebView.pauseTimers();
    }

    public void resumeTimers() {
        mWebView.resumeTimers();
    }

    public void clearHistory() {
        mWebView.clearHistory();
    }

    public void destroy() {
        // Loading stops, the web view is detached from this layout, then destroyed; mWebView is
        // final, so any later call on this layout reaches the destroyed view.
        mWebView.stopLoading();
        removeView(mWebView);
        mWebView.destroy();
    }

    private void retry() {
        // Hiding the view first means a retry that fails again gets it back through
        // onWebLoadFailed; a true from refreshUrl ends the retry without either fallback.
        mRetryView.setVisibility(GONE);
        if (mWebView.refreshUrl()) {
            return;
        }
        if (mReloadListener != null) {
            mReloadListener.onReload();
        } else {
            mWebView.reload();
        }
    }

    /** Page start and finish, with the page's address. */
    public interface PageFinishListener {
        void onLoading(String url);

        void loadFinish(String url);
    }

    /** The user tapped the load-failed view. */
    public interface ReloadListener {
        void onReload();
    }
}
