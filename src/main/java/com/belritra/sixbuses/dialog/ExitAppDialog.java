/*
 * Shows a screen-sized dialog hosting a LinkWebviewLayout that loads a page and can run
 * JavaScript, with either an exit button or a close icon. Callers prepare it with init for the web
 * view, setListener for JS callbacks and reloads, and loadUrl. showExitDialog then picks the mode.
 * In exit mode the exit text dismisses the dialog and finishes the owning Activity; otherwise the
 * close icon just dismisses it. The event and eventClick strings are cleared on every dismissal
 * through onDismiss, as well as in the click paths.
 */
package com.belritra.sixbuses.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belritra.sixbuses.R;
import com.belritra.sixbuses.custom.text.CustomTextView;
import com.belritra.sixbuses.web.LinkWebView;
import com.belritra.sixbuses.web.LinkWebviewLayout;
import com.kcode.lib.base.dialog.BaseDialog;
import com.kcode.lib.utils.PixelUtils;

public class ExitAppDialog extends BaseDialog implements View.OnClickListener, LinkWebView.LinkWebViewListener, DialogInterface.OnDismissListener {
    private Activity mContext;
    private ImageView mIvClose;
    private CustomTextView mExit;
    private LinearLayout rlWeb;
    private LinkWebviewLayout webviewLayout;

    private String event;
    private String eventClick;
    /**
     * Last URL passed to loadUrl, reused when the web layout asks for a reload.
     */
    private String url;
    private boolean autoPop;
    protected boolean exitApp = true;

    public ExitAppDialog(Activity context) {
        super(context, R.style.bottomDialogStyle2);
        mContext = context;
    }

    @Override
    protected void init_dialog(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.exit_app_dialog, null);
        // The content view is sized to the full screen width and height; the context must be an
        // Activity for these casts.
        this.setContentView(view, new ViewGroup.LayoutParams(PixelUtils.getScreenWidth((Activity) context), PixelUtils.getScreenHeight((Activity) context)));
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        view.setFocusable(false);
        view.setFocusableInTouchMode(false);
        mIvClose = (ImageView) view.findViewById(R.id.iv_close);
        mExit = (CustomTextView) view.findViewById(R.id.tv_exit);
        rlWeb = (LinearLayout) view.findViewById(R.id.rl_parent);
        webviewLayout = (LinkWebviewLayout) view.findViewById(R.id.web_view);
        mIvClose.setOnClickListener(this);
        mExit.setOnClickListener(this);
        setOnDismissListener(this);
    }

    public void setListener(LinkWebView.JsNotifyListener listener){
        webviewLayout.setListener(listener);
        // The reload listener reloads the stored url, so loadUrl should have run before any reload
        // request arrives.
        webviewLayout.setReloadListener(new LinkWebviewLayout.ReloadListener() {
            @Override
            public void onReload() {
                webviewLayout.loadUrl(url);
            }
        });
    }

    public void init(){
        webviewLayout.setBackgroundColor(mContext.getResources().getColor(R.color.transparency));
        // Alpha 20 out of 255 leaves the web layout's background mostly see-through.
        webviewLayout.getBackground().setAlpha(20);
        webviewLayout.init(mContext);
        webviewLayout.setWebListener(this);
    }

    public void loadUrl(String url){
        this.url = url;
        webviewLayout.loadUrl(url);
    }

    /**
     * exitApp true shows only the exit text and false shows only the close icon. show is skipped
     * when the dialog is already visible, so a second call just switches the mode.
     */
    public void showExitDialog(boolean exitApp){
        this.exitApp = exitApp;
        if(exitApp){
            mExit.setVisibility(View.VISIBLE);
            mIvClose.setVisibility(View.GONE);
        } else {
            mExit.setVisibility(View.GONE);
            mIvClose.setVisibility(View.VISIBLE);
        }
        if(!isShowing())
            show();
    }

    public void exit(boolean exitApp){
        this.exitApp = exitApp;
    }

    /**
     * After this the web layout is null, and loadJs becomes a no-op because it checks for null.
     */
    public void destory(){
        if(webviewLayout != null){
            webviewLayout.destroy();
        }
        webviewLayout = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_close:
                dismiss();
                event = "";
                eventClick = "";
                break;
            case R.id.tv_exit:
                event = "";
                eventClick = "";
                dismiss();
                // finish runs after dismiss, so the dialog is gone before the Activity closes.
                mContext.finish();
                break;
        }
    }

    /**
     * Load callbacks from the web view are received but ignored.
     */
    @Override
    public void onWebLoadStart() {}

    @Override
    public void onWebLoadFailed() {}

    @Override
    public void onWebLoadFinished(String url) {}

    @Override
    public void onWebProgressChange(int newProgress) {}

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs for every dismissal, including a back-press cancel, so the event strings are reset
        // however the dialog closes.
        event = "";
        eventClick = "";
    }

    public boolean isExitApp() {
        return exitApp;
    }

    public void setExitApp(boolean exitApp) {
        this.exitApp = exitApp;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public String getEventClick() {
        return eventClick;
    }

    public void setEventClick(String eventClick) {
        this.eventClick = eventClick;
    }

    public void autoPop(boolean autoPop){
        this.autoPop = autoPop;
    }

    public void loadJs(String script){
        if(webviewLayout != null){
            webviewLayout.callJs(script);
        }
    }
}
