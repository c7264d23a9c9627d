/*
 * Hosts the purchase web page and connects it to the app. initEvent registers this activity for
 * page callbacks and reads the params, router and type extras. onWebJsNotify handles page events:
 * "initVersionInfo" pushes clear-user, version and params calls into the page; "paddle-close" may
 * post a purchase event with the router and then closes; "close-page" closes. While on a purchase
 * link, Back is handed to the page's own buyGoBack. New-window requests open in a WebDialog that
 * finish dismisses, and onDestroy posts a router-less event through change2Me.
 */
package com.belritra.sixbuses.view.buy;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.belritra.sixbuses.LinkApplication;
import com.belritra.sixbuses.WebActivity;
import com.belritra.sixbuses.dialog.WebDialog;
import com.belritra.sixbuses.web.LinkWebChromeClient;
import com.belritra.sixbuses.web.LinkWebView;
import com.kcode.lib.event.EventBase;
import com.kcode.lib.event.EventBusManager;
import com.kcode.lib.log.L;
import com.kcode.lib.utils.PackageUtils;
import com.kcode.lib.utils.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseActivity extends WebActivity implements LinkWebView.LinkWebViewListener,
        LinkWebChromeClient.NewTabListener, LinkWebView.JsNotifyListener {

    /**
     * One dialog is created per activity and reused for every pop-up window request.
     */
    private WebDialog webDialog;

    private String mParams;

    private int mType;
    private String mRouter;

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        linkWebviewLayout.setWebListener(this);
        linkWebviewLayout.setListener(this);

        mParams = getIntent().getStringExtra("EXTRA_PARAMS");
        mRouter = getIntent().getStringExtra("EXTRA_ROUTER");
        mType = getIntent().getIntExtra("EXTRA_TYPE", -1);

        linkWebviewLayout.setNewTabListener(this);

        webDialog = new WebDialog(PurchaseActivity.this);

        LinkApplication.getApplication().setPurchase(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        linkWebviewLayout.removeJsNotifyListener(this);
        linkWebviewLayout.setNewTabListener(null);
        // Runs on every close, so an event without a router is posted whenever params were given.
        // After a successful purchase, this follows the one with the router sent from paddle-close.
        change2Me(false);
    }


    @Override
    public void onTitleLeft() {
        backPressed();
    }

    @Override
    public void onReceivedTitle(String title) {
        super.onFetched(title);
        // An empty title keeps the current title bar text.
        if (!TextUtils.isEmpty(title)) {
            mTitleView.setTitle(title);
        }
    }

    @Override
    protected void backPressed() {
        // let the purchase page handle its own back navigation
        if (StringUtil.isPurchaseLink(linkWebviewLayout.currentUrl())) {
            // Returning here keeps the activity open; only the page decides whether to navigate
            // back.
            linkWebviewLayout.callJs("window.buyGoBack()");
            return;
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        backPressed();
    }

    @Override
    protected boolean horizentalProgress() {
        return true;
    }

    @Override
    protected boolean immersion() {
        return true;
    }

    @Override
    public void onWebLoadFinished(String url) {
        // Checked on every finished load, so the native title bar hides on purchase pages and
        // comes back when the page moves elsewhere.
        if (StringUtil.isPurchaseLink(url)) {
            mTitleView.setVisibility(View.GONE);
        } else {
            mTitleView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onWebLoadStart() {
    }

    @Override
    public void onWebLoadFailed() {
    }

    @Override
    public void onWebProgressChange(int progress) {
        linkWebviewLayout.showProgress(progress);
    }

    @Override
    public void finish() {
        super.finish();
        // Closing the activity also closes any open pop-up dialog.
        dimissPayPay();
    }

    @Override
    public void onWebJsNotify(String action, String data, LinkWebView webView) {
        L.e("onWebJsNotify", action + "-->" + data);
        // compareTo returning 0 is plain string equality on the action name.
        if (action.compareTo("close-page") == 0) {
            finish();
        } else if (action.compareTo("paddle-close") == 0) {
            try {
                // finish is inside the try, so data that is not valid JSON prints the exception
                // and leaves the page open.
                JSONObject object = new JSONObject(data);
                if (!TextUtils.isEmpty(object.optString("param"))) {
                    if (object.optString("param").equals("success")){
                        change2Me(true);
                    }
                }
                finish();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (action.compareTo("initVersionInfo") == 0) {
            // Nothing is sent when no params were given. mParams is inserted as the raw JavaScript
            // argument, so "{\"p\":\"1\"}" becomes window.purchasePaddle({"p":"1"}). User info is
            // cleared and the version sent before the params call.
            if (!TextUtils.isEmpty(mParams)) {
                final String paddle = String.format("window.purchasePaddle(%s)", mParams);
                final String versionInfo = String.format("window.versionInfo(%d)",
                        PackageUtils.getVersionCode(this));

                linkWebviewLayout.callJs("window.clearUserInfo()");
                linkWebviewLayout.callJs(versionInfo);
                linkWebviewLayout.callJs(paddle);
            }
        }
    }

    /**
     * Copies mParams as a JSON object, adds type, and adds router only on success when one was
     * given. Without mParams no event is sent. If mParams is not a JSON object text, the exception
     * is printed and no event is sent.
     */
    public void change2Me(boolean buySuccess) {
        if (mParams == null) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(mParams);
            jsonObject.put("type", mType);
            if (!TextUtils.isEmpty(mRouter)) {
                if (buySuccess)
                    jsonObject.put("router", mRouter);
            }
            String ex = jsonObject.toString();
            EventBusManager.sendEvent(new EventBase<String>(10020, ex));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreateWindow(final WebView view, final boolean isDialog, final boolean isUserGesture, final Message resultMsg) {
        // The window-creation message goes to the dialog; if the dialog is already showing, the
        // request is ignored.
        showPayPal(resultMsg);
        L.e("onCreateWindow", "onCreateWindow: 新标签中打开网页");
    }


    private void showPayPal(final Message msg) {
        if (!webDialog.isShowing()) {
            webDialog.showDialog(msg);
        }
    }
    private void dimissPayPay(){
        if (webDialog.isShowing()) {
            webDialog.dismiss();
        }
    }
}
