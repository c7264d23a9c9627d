package com.belritra.sixbuses;

import android.os.Bundle;
import android.text.TextUtils;

import com.belritra.sixbuses.custom.title.CustomTitleView;
import com.belritra.sixbuses.view.base.BaseLinkActivity;
import com.belritra.sixbuses.web.LinkWebView;
import com.belritra.sixbuses.web.LinkWebviewLayout;
import com.kcode.lib.utils.StatusBarUtils;

/**
 * An in-app web page: a title bar over a LinkWebviewLayout that loads EXTRA_URL. The title is
 * EXTRA_TITLE, else the page's own title as it arrives. The title's back button goes to
 * onTitleLeft, its operate button to onTitleRight.
 */
public abstract class WebActivity extends BaseLinkActivity implements CustomTitleView.TitleListener {

    protected CustomTitleView mTitleView;
    protected LinkWebviewLayout linkWebviewLayout;
    protected String url;
    private String fixedTitle;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_web;
    }

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        mTitleView = (CustomTitleView) findViewById(R.id.title_view);
        linkWebviewLayout = (LinkWebviewLayout) findViewById(R.id.web_view);
        if (immersion()) {
            StatusBarUtils.setHeightAndPadding(this, mTitleView.getTitleBar());
        }
        mTitleView.setBack(false);
        mTitleView.setTitleListener(this);
        url = getIntent().getStringExtra("EXTRA_URL");
        fixedTitle = getIntent().getStringExtra("EXTRA_TITLE");
        if (!TextUtils.isEmpty(fixedTitle)) {
            mTitleView.setTitle(fixedTitle);
        }
        linkWebviewLayout.init(this);
        linkWebviewLayout.setFetchTitleListener(new LinkWebView.LinkWebViewFetchTitleListener() {
            @Override
            public void onFetched(String title) {
                onReceivedTitle(title);
            }
        });
        // A horizontal-progress page shows its bar from the start; others once the page starts.
        linkWebviewLayout.showProgress(horizentalProgress() ? 0 : 100);
        if (!TextUtils.isEmpty(url)) {
            linkWebviewLayout.loadUrl(url);
        }
    }

    /** True: the progress bar along the top shows before the page starts loading. */
    protected boolean horizentalProgress() {
        return false;
    }

    /** The loaded page's title arrived. */
    public void onReceivedTitle(String title) {
        onFetched(title);
    }

    /** Shows the page title, unless the screen was opened with a title of its own. */
    public void onFetched(String title) {
        if (TextUtils.isEmpty(fixedTitle) && !TextUtils.isEmpty(title)) {
            mTitleView.setTitle(title);
        }
    }

    /** Back goes to the previous web page first, then closes the screen. */
    protected void backPressed() {
        if (!linkWebviewLayout.backPressed()) {
            finish();
        }
    }

    @Override
    public void onTitleLeft() {
        finish();
    }

    @Override
    public void onTitleRight(int code) {
        // The plain page has no operate button; pages that show one act on it.
    }

    @Override
    protected void onResume() {
        super.onResume();
        linkWebviewLayout.resume();
    }

    @Override
    protected void onPause() {
        linkWebviewLayout.pause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        linkWebviewLayout.destroy();
    }

    @Override
    protected boolean isHome() {
        return false;
    }

    @Override
    protected boolean needTitle() {
        return false;
    }

    @Override
    protected void onInitPresenters() {
    }

    @Override
    public void onPermissionGranted(int requestCode) {
    }

    @Override
    public void onPermissionNotGranted() {
    }
}
