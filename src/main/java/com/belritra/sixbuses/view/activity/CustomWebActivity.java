/*
 * Web page screen built on WebActivity with a white title bar, black text, a black back icon and a
 * share icon on the right. The page's title replaces the bar title as it arrives. The title's back
 * button and the system back key both call backPressed. The share button sends the current url as
 * text with request code 124. Load callbacks from the web view are received but do nothing.
 */
package com.belritra.sixbuses.view.activity;

import android.os.Bundle;

import com.belritra.sixbuses.R;
import com.belritra.sixbuses.WebActivity;
import com.belritra.sixbuses.utils.share.ShareUtils;
import com.belritra.sixbuses.web.LinkWebView;

public class CustomWebActivity extends WebActivity implements LinkWebView.LinkWebViewListener {

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        // Registered after super.initEvent, which is where the web view and title view are used.
        linkWebviewLayout.setWebListener(this);
        mTitleView.setTitleBackgroundColor(getResources().getColor(android.R.color.white));
        mTitleView.setTitleColor(getResources().getColor(android.R.color.black));
        mTitleView.setBackIcon(R.drawable.ic_back_black, 0, 0, 0);
        mTitleView.setOperateIcon(0, 0, R.drawable.ic_share, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onTitleLeft() {
        backPressed();
    }

    @Override
    public void onTitleRight(int tag) {
        super.onTitleRight(tag);
        // The parent's right-title handling runs first, then the url is shared.
        ShareUtils.shareText(this, "Share", url, 124);
    }

    @Override
    public void onBackPressed() {
        // The system back key takes the same path as the title's back button instead of the
        // default activity back.
        backPressed();
    }


    @Override
    protected boolean immersion() {
        return true;
    }

    @Override
    public void onReceivedTitle(String title) {
        super.onReceivedTitle(title);
        // Each title from the page is shown in the bar, after the parent has handled it.
        mTitleView.setTitle(title);
    }

    @Override
    public void onWebLoadFailed() {
    }

    @Override
    public void onWebLoadFinished(String url) {
    }

    @Override
    public void onWebProgressChange(int progress) {
    }

    @Override
    public void onWebLoadStart() {
    }
}
