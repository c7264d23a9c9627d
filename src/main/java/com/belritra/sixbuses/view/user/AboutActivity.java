/*
 * Shows the about screen: it fills in the title, a version label, a terms line with one underlined
 * clickable link, and social buttons that each open a link in the system browser. initEvent binds
 * to DownLoadService, and the connection callback stores the bound service in downloadService. The
 * update-check click and initUpdateConfig both read that shared field, and onDestroy unbinds
 * through the stored connection. Binding is asynchronous, so until onServiceConnected runs,
 * downloadService is null and the update check goes straight to checkUpdate.
 */
package com.belritra.sixbuses.view.user;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;

import com.belritra.sixbuses.R;
import com.belritra.sixbuses.custom.CustomToast;
import com.belritra.sixbuses.custom.text.CustomTextView;
import com.belritra.sixbuses.custom.title.CustomTitleView;
import com.belritra.sixbuses.router.IntentHelper;
import com.belritra.sixbuses.view.base.BaseLinkActivity;
import com.kcode.lib.net.DownLoadService;
import com.kcode.lib.presenter.base.KyoBasePresenter;
import com.kcode.lib.utils.ColorHelper;
import com.kcode.lib.utils.PackageUtils;
import com.kcode.lib.utils.StatusBarUtils;
import com.kcode.lib.utils.StringUtil;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class AboutActivity extends BaseLinkActivity implements CustomTitleView.TitleListener {

    @ViewInject(R.id.tv_check_update)
    private CustomTextView mTvCheckUpdate;
    @ViewInject(R.id.tv_tearms_of_use)
    private CustomTextView mTvTearmsUse;
    @ViewInject(R.id.tv_version)
    private CustomTextView mTvVersion;
    /**
     * Kept so onDestroy can unbind the same connection object; it stays null if bindService was
     * never called.
     */
    private ServiceConnection mDownloadConnection;
    /**
     * Set when the binder connects and cleared on disconnect, so every reader checks it for null
     * first.
     */
    private DownLoadService downloadService;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_about;
    }

    @Override
    protected boolean isHome() {
        return false;
    }

    @Override
    protected KyoBasePresenter[] getPresenters() {
        // An empty array: this screen registers no presenters.
        return new KyoBasePresenter[0];
    }

    @Override
    protected void onInitPresenters() {

    }

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        mTitle.setTitleListener(this);
        mTitle.setTitle(getResources().getString(R.string.about));

        if (showImmersion()){
            StatusBarUtils.setHeightAndPadding(this,mTitle.getTitleBar());
        }
        // All three setup steps run after the title is configured, and the bind is started last.
        setVersin();
        setUnderLine();
        bindService();
    }

    @Override
    protected boolean isDarkIconEnabled() {
        return false;
    }

    @Override
    protected boolean needTitle() {
        return false;
    }

    @Override
    public void onTitleLeft() {

    }

    @Override
    public void onTitleRight(int position) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check skips unbinding when initEvent never ran bindService.
        if (mDownloadConnection != null){
            unbindService(mDownloadConnection);
        }
    }

    /**
     * The version name is appended straight to the prefix resource, so any spacing between them
     * must be part of that resource.
     */
    private void setVersin() {
        String versionName = PackageUtils.getVersionName(this);
        mTvVersion.setText(getResources().getString(R.string.okmusic_version)+versionName);
    }

    private void setUnderLine() {
        String content = getResources().getString(R.string.visit_belritra);
        String component = getResources().getString(R.string.acekit_com);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // The color is read from the theme attribute on each draw, so the link follows the
                // active theme.
                ds.setColor(ColorHelper.getColorHelper().getColorFromAttr(AboutActivity.this,R.attr.colorPrimary));
                ds.setUnderlineText(true);
            }
            @Override
            public void onClick(View widget) {
                // The click opens belritra_link, which is a separate resource from the acekit_com
                // text the user sees.
                IntentHelper.toSystemBrowser(AboutActivity.this,getResources().getString(R.string.belritra_link));
            }
        };
        // The span covers the first occurrence of component inside content, so the acekit_com text
        // must appear in visit_belritra. For example, at index 6 with length 10 the link spans 6
        // to 16.
        int index = content.indexOf(component);
        mTvTearmsUse.setText(StringUtil.getUnderLineSpannable(clickableSpan,content,index,index+component.length()));
        // Without LinkMovementMethod the TextView does not pass touches to the ClickableSpan.
        mTvTearmsUse.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void bindService() {



        mDownloadConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // The cast assumes DownLoadService returns its own DownLoadBinder from onBind.
                DownLoadService.DownLoadBinder binder = (DownLoadService.DownLoadBinder) service;
                downloadService = binder.getService();

            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                downloadService = null;
            }
        };
        // BIND_AUTO_CREATE starts the service if it is not already running; the result arrives
        // later in onServiceConnected.
        bindService(new Intent(this, DownLoadService.class), mDownloadConnection, BIND_AUTO_CREATE);

    }

    @Override
    protected void initUpdateConfig() {
        super.initUpdateConfig();
        // If the service has not connected yet, the base configuration runs and the background
        // flag is left unchanged.
        if (downloadService != null){
            downloadService.setBackground(false);
        }
    }

    @Event(R.id.tv_check_update)
    private void check4Update(View v){
       // While a download is running, a toast is shown instead of starting a second update check.
       if (downloadService != null && downloadService.isDownloading()){
           CustomToast.showToast(this,getResources().getString(R.string.download_in_background),R.drawable.ic_toast_success);
       }else {
           // The false argument is passed through to the base class's checkUpdate unchanged.
           checkUpdate(getResources().getString(R.string.app_update_url),false);
       }
    }

    @Override
    public void onPermissionGranted(int requestCode) {

    }

    @Override
    public void onPermissionNotGranted() {

    }

    @Event({R.id.image_facebook})
    private void toFaceBook(View view){
        IntentHelper.toSystemBrowser(this,getResources().getString(R.string.link_facebook));
    }

    @Event({R.id.iv_twitter})
    private void toTwitter(View view){
        IntentHelper.toSystemBrowser(this,getResources().getString(R.string.link_twitter));
    }

    @Event({R.id.ll_youtube})
    private void toYoutube(View view){
        IntentHelper.toSystemBrowser(this,getResources().getString(R.string.link_youtube));
    }
}
