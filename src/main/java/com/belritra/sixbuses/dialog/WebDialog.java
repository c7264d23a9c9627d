/*
 * Hosts a new-window WebView inside a dialog with the bottom style. showDialog builds a
 * LinkWebView, attaches it to rl_web and hands it back through the WebView.WebViewTransport
 * carried by the Message, which is how WebView receives a view for a page-opened window. dismiss
 * then detaches and destroys that view. The owning Activity must be a PurchaseActivity, because it
 * receives the page's JS notifications.
 */
package com.belritra.sixbuses.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belritra.sixbuses.R;
import com.belritra.sixbuses.view.buy.PurchaseActivity;
import com.belritra.sixbuses.web.LinkWebView;
import com.kcode.lib.base.dialog.BaseDialog;
import com.kcode.lib.utils.PixelUtils;

public class WebDialog extends BaseDialog implements View.OnClickListener {
    private Activity context;

    private ImageView mIvClose;
    private RelativeLayout rlWeb;
    private LinkWebView mNewWebView;

    public WebDialog(Activity context) {
        super(context, R.style.bottomDialogStyle);
        this.context = context;
    }

    @Override
    protected void init_dialog(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_web, null);
        // The cast to Activity for the screen width means a non-Activity context throws
        // ClassCastException.
        setContentView(view, new ViewGroup.LayoutParams(PixelUtils.getScreenWidth((Activity) context), ViewGroup.LayoutParams.MATCH_PARENT));
        // Back key and outside taps are disabled, so the close icon or outside code must close it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        view.setFocusable(false);
        view.setFocusableInTouchMode(false);
        mIvClose = view.findViewById(R.id.iv_close);
        rlWeb = view.findViewById(R.id.rl_web);

        mIvClose.setOnClickListener(this);
    }

    public void showDialog(Message resultMsg) {
        // A fresh view is built on each call and released again in dismiss.
        mNewWebView = new LinkWebView(context);
        mNewWebView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mNewWebView.init();
        // The context is cast to PurchaseActivity, so any other Activity throws ClassCastException
        // here.
        mNewWebView.setJsNotifyListener((PurchaseActivity) context);
        rlWeb.addView(mNewWebView);
        mNewWebView.setClient(context);
        // resultMsg.obj must be a WebViewTransport. setWebView has to come before sendToTarget,
        // which delivers the message so the waiting WebView loads the new window into mNewWebView.
        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
        transport.setWebView(mNewWebView);
        resultMsg.sendToTarget();
        show();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Each showDialog builds a new web view, so it is detached, destroyed and cleared here.
        // This is skipped if none was created.
        if (mNewWebView != null) {
            rlWeb.removeView(mNewWebView);
            mNewWebView.destroy();
            mNewWebView = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                dismiss();
                // Close only dismisses; no listener is notified.
                break;
        }
    }
}
