/*
 * Wraps a WebView with its settings, a bridge from page to app, and forwarding of events to
 * listeners. init sets the settings and adds JsBridge. setClient installs LinkWebViewClient and
 * LinkWebChromeClient, which turn page events into the pageStarted, pageFinished, pageFailed,
 * progressChanged and titleReceived calls that forward to whichever listeners are set. JavaScript
 * notices and callJs are moved onto the main thread through runOnMain. A full-screen video is
 * added to the activity's decor view and tracked in mCustomView, which also answers isVideoState.
 */
package com.belritra.sixbuses.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belritra.sixbuses.IVideo;

import java.net.URISyntaxException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's web view. Page start, progress, title, finish and failure go to the listeners; a page
 * notifies the app with {@code LinkJs.onWebJsNotify(action, data)} (JS_INTERFACE), which reaches
 * every JsNotifyListener on the main thread. A page's full-screen video covers the activity.
 */
public class LinkWebView extends WebView implements IVideo {

    /** Name of the object pages call: LinkJs.onWebJsNotify("close-page", "{}"). */
    public static final String JS_INTERFACE = "LinkJs";

    /**
     * Bound to the main looper, so posted runnables run on the UI thread whichever thread posts
     * them.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write, so a listener can add or remove listeners while onWebJsNotify is iterating.
     */
    private final List<JsNotifyListener> mJsNotifyListeners = new CopyOnWriteArrayList<>();
    private LinkWebViewListener mWebListener;
    private LinkWebViewUrlListener mUrlListener;
    private LinkWebViewFetchTitleListener mFetchTitleListener;
    private LinkWebviewLayout.PageFinishListener mPageFinishListener;
    private LinkWebChromeClient.NewTabListener mNewTabListener;
    private LinkWebChromeClient mChromeClient;
    /**
     * Set only by setClient; while it is null, onShowCustomView refuses full-screen video.
     */
    private Activity mActivity;
    /**
     * False by default, so an HTTP error on the main frame counts as a failure.
     */
    private boolean mFilterError;
    /**
     * Null unless setEnableLeftRightMove(true) was called.
     */
    private GestureDetector mGestureDetector;
    /**
     * Non-null exactly while a full-screen video is shown, with mCustomViewCallback set alongside
     * it.
     */
    private View mCustomView;
    private WebChromeClient.CustomViewCallback mCustomViewCallback;

    public LinkWebView(Context context) {
        super(context);
    }

    public LinkWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** JavaScript, storage and new windows on; the LinkJs object added for the page. */
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public void init() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportMultipleWindows(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setMediaPlaybackRequiresUserGesture(false);
        // A JavaScript interface takes effect from the next page load, so init needs to run before
        // the first loadUrl.
        addJavascriptInterface(new JsBridge(), JS_INTERFACE);
    }

    /** Installs the clients; the activity starts file choosers and hosts full-screen video. */
    public void setClient(Activity activity) {
        mActivity = activity;
        setWebViewClient(new LinkWebViewClient());
        // Kept so getChromeClient can return this same instance, for example to pass a file
        // chooser result to onImageChooserResult.
        mChromeClient = new LinkWebChromeClient(activity, this);
        setWebChromeClient(mChromeClient);
    }

    LinkWebChromeClient getChromeClient() {
        return mChromeClient;
    }

    public void setJsNotifyListener(JsNotifyListener listener) {
        // A listener added twice is kept once, so it hears each notice once.
        if (!mJsNotifyListeners.contains(listener)) {
            mJsNotifyListeners.add(listener);
        }
    }

    public void removeJsNotifyListener(JsNotifyListener listener) {
        mJsNotifyListeners.remove(listener);
    }

    /**
     * What a page's LinkJs.onWebJsNotify(action, data) does; Java may call it too. Listeners run on
     * the main thread (a page calls from the JavaBridge thread).
     */
    public void onWebJsNotify(final String action, final String data) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // The iterator works on a snapshot, so a listener removed during the loop still
                // gets this notice.
                for (JsNotifyListener listener : mJsNotifyListeners) {
                    listener.onWebJsNotify(action, data, LinkWebView.this);
                }
            }
        });
    }

    /** Runs a script in the page, e.g. "window.buyGoBack()". */
    public void callJs(final String script) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // The script's result is dropped. evaluateJavascript must run on the UI thread,
                // which is why runOnMain is used.
                evaluateJavascript(script, null);
            }
        });
    }

    private void runOnMain(Runnable runnable) {
        // On the main thread the runnable runs at once, in order with the caller's code; from any
        // other thread it is queued.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mHandler.post(runnable);
        }
    }

    public void setWebListener(LinkWebViewListener listener) {
        mWebListener = listener;
    }

    public void setUrlListener(LinkWebViewUrlListener listener) {
        mUrlListener = listener;
    }

    public void setFetchTitleListener(LinkWebViewFetchTitleListener listener) {
        mFetchTitleListener = listener;
    }

    public void setPageFinishListener(LinkWebviewLayout.PageFinishListener listener) {
        mPageFinishListener = listener;
    }

    public void setNewTabListener(LinkWebChromeClient.NewTabListener listener) {
        mNewTabListener = listener;
    }

    LinkWebChromeClient.NewTabListener getNewTabListener() {
        return mNewTabListener;
    }

    /** True: HTTP error pages (a site's own 404 page) count as loaded; only network errors fail. */
    public void setFilterError(boolean filterError) {
        mFilterError = filterError;
    }

    /** True: a horizontal fling goes back (to the right) or forward (to the left). */
    public void setEnableLeftRightMove(boolean enable) {
        // Passing false drops the detector, so onTouchEvent stops watching for flings.
        mGestureDetector = !enable ? null : new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // e1 can be null when the start of the gesture was not seen.
                if (e1 == null) {
                    return false;
                }
                float dx = e2.getX() - e1.getX();
                float dy = e2.getY() - e1.getY();
                // A fling counts only when it spans at least a third of the width and is at least
                // three times wider than tall. For example, on a 900 px view, dx 400 with dy 100
                // passes (400 ≥ 300 and 400 ≥ 300), while dx 250 does not.
                if (Math.abs(dx) < getWidth() / 3f || Math.abs(dx) < 3 * Math.abs(dy)) {
                    return false;
                }
                // A rightward fling (dx > 0) goes back and a leftward one goes forward, each only
                // when history allows; otherwise the fling is not consumed.
                if (dx > 0 && canGoBack()) {
                    goBack();
                    return true;
                } else if (dx < 0 && canGoForward()) {
                    goForward();
                    return true;
                }
                return false;
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mGestureDetector != null) {
            // The detector only watches and its result is ignored, so the WebView still handles
            // every touch and scrolling keeps working.
            mGestureDetector.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

    // ---- page events, from the clients ----

    void pageStarted(String url) {
        // Both listeners are optional, and each event goes to whichever ones are set.
        if (mWebListener != null) {
            mWebListener.onWebLoadStart();
        }
        if (mPageFinishListener != null) {
            mPageFinishListener.onLoading(url);
        }
    }

    void pageFinished(String url) {
        if (mWebListener != null) {
            mWebListener.onWebLoadFinished(url);
        }
        if (mPageFinishListener != null) {
            mPageFinishListener.loadFinish(url);
        }
    }

    void pageFailed() {
        if (mWebListener != null) {
            mWebListener.onWebLoadFailed();
        }
    }

    void progressChanged(int progress) {
        if (mWebListener != null) {
            mWebListener.onWebProgressChange(progress);
        }
    }

    void titleReceived(String title) {
        // A null title is not forwarded.
        if (mFetchTitleListener != null && title != null) {
            mFetchTitleListener.onFetched(title);
        }
    }

    /** Asks the host to load the page again; false when no url listener takes it. */
    boolean refreshUrl() {
        // Returning false tells the caller that nobody reloaded the page.
        if (mUrlListener == null) {
            return false;
        }
        mUrlListener.onRefreshUrl();
        return true;
    }

    // ---- full-screen video ----

    @Override
    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        // A second video while one is showing, or no activity from setClient, is refused by
        // telling the page that the view is already hidden.
        if (mCustomView != null || mActivity == null) {
            callback.onCustomViewHidden();
            return;
        }
        mCustomView = view;
        mCustomViewCallback = callback;
        // The black background covers the page underneath wherever the video does not fill the
        // screen.
        view.setBackgroundColor(Color.BLACK);
        ((ViewGroup) mActivity.getWindow().getDecorView()).addView(view,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onHideCustomView() {
        // A repeated hide does nothing. mActivity is set here, because a view was only ever shown
        // once setClient had run.
        if (mCustomView == null) {
            return;
        }
        ((ViewGroup) mActivity.getWindow().getDecorView()).removeView(mCustomView);
        mCustomView = null;
        // The fields are cleared before the callback is called, so a hide that the callback
        // triggers finds nothing to do and returns.
        WebChromeClient.CustomViewCallback callback = mCustomViewCallback;
        mCustomViewCallback = null;
        callback.onCustomViewHidden();
    }

    @Override
    public boolean isVideoState() {
        return mCustomView != null;
    }

    /** The object a page calls as LinkJs. */
    private class JsBridge {
        @JavascriptInterface
        public void onWebJsNotify(String action, String data) {
            LinkWebView.this.onWebJsNotify(action, data);
        }
    }

    private class LinkWebViewClient extends WebViewClient {

        /** Web pages load here; other schemes (market:, mailto:, intent apps) open in their app. */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();
            // These schemes stay in the WebView; for example, an http or https page loads here,
            // while a mailto: link goes to an app.
            if (URLUtil.isNetworkUrl(url) || URLUtil.isAboutUrl(url) || URLUtil.isDataUrl(url)
                    || URLUtil.isJavaScriptUrl(url) || URLUtil.isFileUrl(url)) {
                return false;
            }
            try {
                // An intent: URL is parsed into its own Intent; any other scheme becomes
                // ACTION_VIEW on the URL.
                Intent intent = url.startsWith("intent:") ? Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                        : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // NEW_TASK is needed because getContext() may not be an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
            } catch (ActivityNotFoundException | URISyntaxException e) {
                // no app for this link: the page stays
            }
            // Returns true even when no app opened the link, so the WebView never tries to load
            // the scheme itself.
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            pageStarted(url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            pageFinished(url);
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            // Reloads are skipped, so only a real change of address is reported.
            if (mUrlListener != null && !isReload) {
                mUrlListener.onWebLoadUrlChanged(url);
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Errors from subresources such as images or scripts are ignored; only the main
            // document fails the page.
            if (request.isForMainFrame()) {
                pageFailed();
            }
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            // With mFilterError true, a site's HTTP error page is shown as loaded.
            if (request.isForMainFrame() && !mFilterError) {
                pageFailed();
            }
        }
    }

    /** A page's notice through LinkJs: action names what happened, data is its text (often JSON). */
    public interface JsNotifyListener {
        void onWebJsNotify(String action, String data, LinkWebView webView);
    }

    public interface LinkWebViewListener {
        void onWebLoadStart();

        void onWebLoadFailed();

        void onWebLoadFinished(String url);

        void onWebProgressChange(int progress);
    }

    public interface LinkWebViewUrlListener {
        /** The user asked to load the page again (the retry view). */
        void onRefreshUrl();

        /** The page's address changed (a new page, or the page's own history change). */
        void onWebLoadUrlChanged(String url);
    }

    public interface LinkWebViewFetchTitleListener {
        void onFetched(String title);
    }
}
