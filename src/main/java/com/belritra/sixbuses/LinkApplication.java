/*
 * Sets up the application process and holds state that screens share through the static
 * getApplication accessor. onCreate stores the instance, configures analytics, registers activity
 * lifecycle callbacks, chains the uncaught-exception handler, sets HTTP timeouts, loads the
 * quality setting and initialises languages, in that order. The lifecycle callbacks bind services
 * on chosen activities and run a delayed clipboard check. They also consume the purchase flag that
 * setPurchase raises, so user info is refreshed once. The remaining fields are plain holders for
 * user, trial and download values that other screens read and write.
 */
package com.belritra.sixbuses;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.TextUtils;

import com.belritra.sixbuses.base.BaseApp;
import com.belritra.sixbuses.entity.user.UserEntity;
import com.belritra.sixbuses.multiLanguage.MultiLanguages;
import com.belritra.sixbuses.share.SharedPreferencesUtils;
import com.belritra.sixbuses.utils.ClipBoardHelper;
import com.belritra.sixbuses.view.base.AbstractLinkActivity;
import com.belritra.sixbuses.view.base.BaseLinkActivity;
import com.belritra.sixbuses.view.buy.PriceSchemaActivity;
import com.belritra.sixbuses.view.buy.PurchaseActivity;
import com.belritra.sixbuses.view.user.HelpCenterActivity;
import com.belritra.sixbuses.view.user.SettingActivity;
import com.belritra.upgrade.LocalFolderUpgrade;
import com.kcode.lib.log.L;
import com.kcode.lib.utils.StringUtil;
import com.kcode.lib.utils.permission.PermissionUtils;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.PosterHandler;

import java.io.File;

public class LinkApplication extends BaseApp implements Thread.UncaughtExceptionHandler {

    /**
     * Text waiting to be put on the clipboard. The delayed clipboard task writes it and clears it
     * only after the write succeeds, so a failed write is tried again on a later check.
     */
    private String copyedStr;
    private boolean reduce = false;
    private long downloadTime;
    private long freeTryStartTime;
    private long freeTryCurrentTime;
    private String guid;
    /**
     * Raised through setPurchase. The next resume of a qualifying activity clears it and refreshes
     * user info, so one raise leads to one refresh.
     */
    private boolean isPurchase;
    /**
     * The handler that was installed before this class replaced it. It may be null, and then
     * uncaughtException only logs.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before anything else so that getApplication returns this instance to everything
        // onCreate calls afterwards. Before this line getApplication returns null.
        application = this;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();
        }

        UMConfigure.preInit(this, "YOUR_UMENG_APPKEY", "UMENG_CHANNEL");
        //友盟初始化
        UMConfigure.init(this, "YOUR_UMENG_APPKEY", "UMENG_CHANNEL", UMConfigure.DEVICE_TYPE_PHONE, null);
        UMConfigure.setLogEnabled(true);
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);

        registoryLifeCycler();
        // Every thread's uncaught exceptions from now on go to uncaughtException below, which
        // hands them on to the handler that was there before.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);

        initHttp();

        initQuality();

        MultiLanguages.init(this);
    }

    /**
     * Runs before onCreate. super receives the context returned by MultiLanguages.attach, so
     * resources resolved through this application come from that wrapped context.
     */
    @Override
    protected void attachBaseContext(Context base) {
        // 绑定语言
        super.attachBaseContext(MultiLanguages.attach(base));
    }

    private void initHttp() {
        NoHttp.initialize(this);
        NoHttp.setEnableCookie(true);

        // One integer resource is used for both the connect timeout and the read timeout.
        int resTimeOut = getResources().getInteger(R.integer.default_time_out);
        NoHttp.setDefaultConnectTimeout(resTimeOut);
        NoHttp.setDefaultReadTimeout(resTimeOut);
    }

    private void registoryLifeCycler() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {

            @Override
            public void onActivityResumed(Activity activity) {
                // Services are bound only when the overlay check passes and the activity is a
                // BaseLinkActivity. MainActivity gets both the float and message services,
                // SettingActivity gets only the message service, and both trigger the clipboard
                // check.
                if (PermissionUtils.hasOverLays(activity) && activity instanceof BaseLinkActivity) {
                    if (activity instanceof MainActivity) {
                        ((AbstractLinkActivity) activity).bindFloatService();
                    }
                    if (activity instanceof MainActivity || activity instanceof SettingActivity) {
                        ((BaseLinkActivity) activity).bindMessageService();
                        sniffer();
                    }
                }
                // The purchase, price-schema, help-center and main screens are excluded, so the
                // refresh waits until another BaseLinkActivity resumes. Clearing the flag first
                // keeps later resumes from repeating the request.
                if (isPurchase && activity instanceof BaseLinkActivity && !(activity instanceof PriceSchemaActivity)
                        && !(activity instanceof PurchaseActivity) && !(activity instanceof MainActivity) &&
                        !(activity instanceof HelpCenterActivity)) {
                    isPurchase = false;
                    L.e("isPurchase", "false");
                    ((BaseLinkActivity) activity).getUserInfoByGuid();
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Stopping the purchase screen resets MainActivity's request-user flag. This needs
                // MainActivity.Instance() to return an instance at that moment.
                if (activity instanceof PurchaseActivity) {
                    MainActivity.Instance().setRequestUser(false);
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }
        });
    }

    /**
     * Does nothing on first use, or when the stored AUTO_POP_PARSE value is not that same string.
     */
    private void sniffer() {
        if (SharedPreferencesUtils.getIsFirstUse(LinkApplication.this)) {
            return;
        }
        if (!SharedPreferencesUtils.getKey(LinkApplication.this, "AUTO_POP_PARSE").
                equals("AUTO_POP_PARSE")) {
            return;
        }
        // The clipboard is read 400 ms after the resume on PosterHandler, not inside the lifecycle
        // callback itself.
        PosterHandler.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {

                String text = ClipBoardHelper.getInstance(getApplicationContext()).getClipText();
                L.e("text", text + ",");
                if (!TextUtils.isEmpty(text)) {
                    String c = text.trim();
                    // The text is trimmed only for the checks, and the broadcast carries the
                    // untrimmed text. setPackage limits delivery to this app's own package. For a
                    // clip of " abc ", the check uses "abc" but EXTRA_URL is " abc ".
                    if (!TextUtils.isEmpty(c) && StringUtil.openUrl(c)) {
                        sendBroadcast(new Intent("android.intent.action.com.amonyshare.sixbuses.action_show_message").setPackage(getPackageName()).putExtra("EXTRA_URL", text));
                    }
                }
                // Runs after the read above, so pending text goes onto the clipboard only after
                // the current clip has been examined.
                if (!TextUtils.isEmpty(getCopyedStr())) {
                    boolean success = ClipBoardHelper.getInstance(getApplicationContext()).setClipData(getCopyedStr());
                    if (success) {
                        setCopyedStr("");
                    }
                }
            }
        }, 400);
    }

    private static LinkApplication application;

    public static LinkApplication getApplication() {
        return application;
    }

    /**
     * Creates the .imgCache folder under LocalFolderUpgrade's local directory when it is missing.
     * The result of mkdirs is not checked.
     */
    public void init() {
        File file = new File(LocalFolderUpgrade.Instance().getLocalDir() + File.separator + ".imgCache");
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    public void loadImageCache(Context context) {
        init();

        String cacheDirPath = LocalFolderUpgrade.Instance().getLocalDir() + File.separator + ".imgCache";
        //初始化okhttp
        Picasso picasso = new Picasso.Builder(context)
                .downloader(new OkHttpDownloader(new File(cacheDirPath)))
                .build();
        // Picasso lets its singleton be set only once. On a second call the exception is printed,
        // the earlier instance stays in use and the new one is dropped.
        try {
            Picasso.setSingletonInstance(picasso);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls BaseApp's finishAll and then restartMainActivity, in that order.
     */
    public void restartApp() {
        finishAll();
        restartMainActivity(LinkApplication.this);
    }

    /**
     * The message is logged, then the exception is handed to the previous default handler, which
     * ends the process.
     */
    @Override
    public void uncaughtException(Thread t, Throwable e) {
        L.e("uncaughtException", e.getMessage());
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(t, e);
        }
    }

    private UserEntity userInfo;

    public UserEntity getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserEntity userInfo) {
        this.userInfo = userInfo;
    }

    public long getDownloadTime() {
        return downloadTime;
    }

    public void setDownloadTime(long downloadTime) {
        this.downloadTime = downloadTime;
    }

    public long getFreeTryStartTime() {
        return freeTryStartTime;
    }

    public void setFreeTryStartTime(long freeTryStartTime) {
        this.freeTryStartTime = freeTryStartTime;
    }

    public long getFreeTryCurrentTime() {
        return freeTryCurrentTime;
    }

    public void setFreeTryCurrentTime(long freeTryCurrentTime) {
        this.freeTryCurrentTime = freeTryCurrentTime;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    /**
     * Returns an empty string rather than null when no user has been stored.
     */
    public String getUserId_2() {
        return userInfo == null ? "" : userInfo.getId();
    }

    /**
     * A missing user counts as not pro. LoadingView uses this to decide whether to load and show
     * its ad area.
     */
    public boolean isPro() {
        return userInfo == null ? false : userInfo.isPro();
    }


    public boolean isPurchase() {
        return isPurchase;
    }

    public void setPurchase(boolean purchase) {
        isPurchase = purchase;
    }

    public boolean isReduce() {
        return reduce;
    }

    public String getCopyedStr() {
        return copyedStr;
    }

    public void setCopyedStr(String copyedStr) {
        this.copyedStr = copyedStr;
    }

    private String defaultQuality;

    /**
     * Fills the field from preferences with the same "2160p" fallback. getDefaultQuality rereads
     * preferences and does not use this field.
     */
    public void initQuality() {
        defaultQuality = SharedPreferencesUtils.getKey(LinkApplication.this, "DEFAULT_QUALITY");
        if (TextUtils.isEmpty(defaultQuality)) {
            defaultQuality = "2160p";
        }
    }

    /**
     * Reads preferences on every call. A missing or empty value yields "2160p".
     */
    public String getDefaultQuality() {
        String value = SharedPreferencesUtils.getKey(LinkApplication.this, "DEFAULT_QUALITY");
        if (TextUtils.isEmpty(value)) {
            value = "2160p";
        }
        return value;
    }

    /**
     * Sets the field and stores the value in preferences, where getDefaultQuality reads it.
     */
    public void setDefaultQuality(String defaultQuality) {
        this.defaultQuality = defaultQuality;
        SharedPreferencesUtils.setKey(LinkApplication.this, "DEFAULT_QUALITY", defaultQuality);
    }

    /**
     * res must name a format string that takes two string arguments, which are filled with
     * home_url and then version_str. For a format "%s/help?v=%s", the result is home_url, then
     * "/help?v=", then version_str.
     */
    public String makeEntireUrl(int res) {
        String baseUrl = getResources().getString(res);
        return String.format(baseUrl, getResources().
                getString(R.string.home_url), getResources().getString(R.string.version_str));
    }

}
