package com.belritra.sixbuses.web;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.belritra.sixbuses.IVideo;

/**
 * Progress and title go to the LinkWebView's listeners, full-screen video to its IVideo, file
 * inputs to a chooser started by the activity (request FILE_CHOOSER_REQUEST), and new windows to
 * the NewTabListener; without one a link meant for a new window opens in the same view.
 */
public class LinkWebChromeClient extends WebChromeClient {

    public static final int FILE_CHOOSER_REQUEST = 10001;

    private final Activity mActivity;
    private final LinkWebView mWebView;
    private final IVideo mVideo;
    private ValueCallback<Uri[]> mFileCallback;

    public LinkWebChromeClient(Activity activity, LinkWebView webView) {
        mActivity = activity;
        mWebView = webView;
        mVideo = webView;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        mWebView.progressChanged(newProgress);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        mWebView.titleReceived(title);
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        NewTabListener listener = mWebView.getNewTabListener();
        if (listener != null) {
            listener.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
            return true;
        }
        WebView.HitTestResult result = view.getHitTestResult();
        if (result != null && result.getExtra() != null) {
            mWebView.loadUrl(result.getExtra());
        }
        return false;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        mVideo.onShowCustomView(view, callback);
    }

    @Override
    public void onHideCustomView() {
        mVideo.onHideCustomView();
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams params) {
        if (mFileCallback != null) {
            mFileCallback.onReceiveValue(null);
        }
        mFileCallback = filePathCallback;
        try {
            mActivity.startActivityForResult(params.createIntent(), FILE_CHOOSER_REQUEST);
        } catch (ActivityNotFoundException e) {
            mFileCallback = null;
            return false;
        }
        return true;
    }

    /** Hands the chosen files (none when cancelled) to the page that asked. */
    public void onImageChooserResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != FILE_CHOOSER_REQUEST || mFileCallback == null) {
            return;
        }
        mFileCallback.onReceiveValue(FileChooserParams.parseResult(resultCode, data));
        mFileCallback = null;
    }

    /** A page asked for a new window; resultMsg.obj is the WebView.WebViewTransport to fill. */
    public interface NewTabListener {
        void onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg);
    }
}
