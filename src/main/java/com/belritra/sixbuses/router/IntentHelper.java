package com.belritra.sixbuses.router;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.belritra.sixbuses.HowDownLoadActivity;
import com.belritra.sixbuses.MainActivity;
import com.belritra.sixbuses.music.PlayerActivity;
import com.belritra.sixbuses.view.activity.CoverPreviewActivity;
import com.belritra.sixbuses.view.activity.CustomWebActivity;
import com.belritra.sixbuses.view.browser.BrowserHistoryActivity;
import com.belritra.sixbuses.view.browser.DiscoverActivity;
import com.belritra.sixbuses.view.browser.InputUrlActivity;
import com.belritra.sixbuses.view.buy.PriceSchemaActivity;
import com.belritra.sixbuses.view.buy.PurchaseActivity;
import com.belritra.sixbuses.view.library.LibraryActivity;
import com.belritra.sixbuses.view.library.SearchFileActivity;
import com.belritra.sixbuses.view.search.online.SearchActivity;
import com.belritra.sixbuses.view.search.online.SearchBatchActivity;
import com.belritra.sixbuses.view.search.online.SearchResultActivity;
import com.belritra.sixbuses.view.site.MoreSitesActivity;
import com.belritra.sixbuses.view.user.AboutActivity;
import com.belritra.sixbuses.view.user.AccountSettingActivity;
import com.belritra.sixbuses.view.user.ChangePasswordActivity;
import com.belritra.sixbuses.view.user.ContactFeedbackActivity;
import com.belritra.sixbuses.view.user.HelpCenterActivity;
import com.belritra.sixbuses.view.user.LoginActivity;
import com.belritra.sixbuses.view.user.SettingActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's navigation: each method starts the screen it names with the extras that screen reads.
 */
public class IntentHelper {

    /** The price page's marker for "no coupon". */
    private static final String NO_COUPON = "1";

    /** An intent for the screen; the caller adds its extras and starts it. */
    public static Intent dispatch(Context context, Class<?> screen) {
        return new Intent(context, screen);
    }

    /** A context that is not an Activity (a view's or the application's) starts a new task. */
    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    // ******************************* search and browser *******************************

    /** The search screen, with the keyword filled in and hint as the empty box's hint. */
    public static void toSearch(Activity activity, String keyword, String hint) {
        activity.startActivity(dispatch(activity, SearchActivity.class)
                .putExtra("EXTRA_KEYWORD", keyword)
                .putExtra("EXTRA_PARAMS", hint));
    }

    /** From the browser's address bar (from 1): the address screen, with the page's address to edit. */
    public static void toSearch(Activity activity, String keyword, int from) {
        activity.startActivity(dispatch(activity, InputUrlActivity.class).putExtra("EXTRA_PARAMS", keyword));
    }

    public static void toDiscover(Activity activity, String url) {
        activity.startActivity(dispatch(activity, DiscoverActivity.class).putExtra("url_extra", url));
    }

    /** Browser history (type 1) or bookmarks (type 0). */
    public static void toBrowser(Activity activity, int type) {
        activity.startActivity(dispatch(activity, BrowserHistoryActivity.class).putExtra("EXTRA_TYPE", type));
    }

    /**
     * The batch-selection screen for the results of url ("1" a link, "0" a keyword search). It
     * answers request 1000 with EXTRA_BATCH_DOWNLOAD once a batch download was started.
     */
    public static void toSearchBatch(Activity activity, String url, String type) {
        activity.startActivityForResult(dispatch(activity, SearchBatchActivity.class)
                        .putExtra("EXTRA_URL", url)
                        .putExtra("EXTRA_TYPE", type),
                SearchResultActivity.request_batch_download);
    }

    /** The cover of a media item full screen; for YouTube media its large picture. */
    public static void toCoverPreview(Activity activity, String mediaUrl, String cover, int fileId) {
        activity.startActivity(dispatch(activity, CoverPreviewActivity.class)
                .putExtra("EXTRA_URL", mediaUrl)
                .putExtra("EXTRA_PARAMS", cover));
    }

    public static void toMoreSites(Activity activity) {
        activity.startActivity(dispatch(activity, MoreSitesActivity.class));
    }

    // ******************************* library and player *******************************

    public static void toLibrary(Activity activity) {
        activity.startActivity(dispatch(activity, LibraryActivity.class));
    }

    public static void toSearchFile(Activity activity) {
        activity.startActivity(dispatch(activity, SearchFileActivity.class));
    }

    public static void showMusicPlayer(Activity activity) {
        activity.startActivity(dispatch(activity, PlayerActivity.class));
    }

    public static void toHowDownload(Context context, int introduction) {
        start(context, dispatch(context, HowDownLoadActivity.class).putExtra("EXTRA_DOWNLOAD_INTRODUCTION", introduction));
    }

    public static void toMain(Context context) {
        start(context, dispatch(context, MainActivity.class));
    }

    // ******************************* account and help *******************************

    public static void toLogin(Activity activity) {
        activity.startActivity(dispatch(activity, LoginActivity.class));
    }

    public static void toAccountSetting(Activity activity) {
        activity.startActivity(dispatch(activity, AccountSettingActivity.class));
    }

    /** type 1 sets a first password, 2 changes it; the answer comes back as requestCode. */
    public static void toChangePassword(Activity activity, int type, int requestCode) {
        activity.startActivityForResult(dispatch(activity, ChangePasswordActivity.class)
                .putExtra("EXTRA_TYPE", type)
                .putExtra("EXTRA_FLAG", requestCode), requestCode);
    }

    public static void toSetting(Activity activity) {
        activity.startActivity(dispatch(activity, SettingActivity.class));
    }

    public static void toAbout(Activity activity) {
        activity.startActivity(dispatch(activity, AboutActivity.class));
    }

    public static void toHelpCenter(Context context, String url, String title) {
        start(context, dispatch(context, HelpCenterActivity.class)
                .putExtra("EXTRA_URL", url)
                .putExtra("EXTRA_TITLE", title));
    }

    /** The feedback form about a problem of this type (-1 a plain message) with its error code and address. */
    public static void toFeedback(Activity activity, int type, int errorCode, String url) {
        activity.startActivity(dispatch(activity, ContactFeedbackActivity.class)
                .putExtra("EXTRA_TYPE", type)
                .putExtra("EXTRA_FLAG", errorCode)
                .putExtra("EXTRA_URL", url));
    }

    // ******************************* purchase and web *******************************

    /** The price page with a coupon and its discount in percent ("" for none). */
    public static void toPriceSchema(Activity activity, String url, String coupon, String discount, int type) {
        int percent = 0;
        if (!TextUtils.isEmpty(discount)) {
            try {
                percent = Integer.parseInt(discount.trim());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        activity.startActivity(dispatch(activity, PriceSchemaActivity.class)
                .putExtra("EXTRA_PARAMS", coupon)
                .putExtra("EXTRA_COUPON_DISCOUNT", percent));
    }

    /**
     * The checkout page at url for the product JSON; a coupon goes into that JSON, which the page
     * receives through window.purchasePaddle.
     */
    public static void purchaseDirectly(Activity activity, String url, String product, String coupon, String router) {
        String params = product;
        if (!TextUtils.isEmpty(coupon) && !NO_COUPON.equals(coupon)) {
            try {
                params = new JSONObject(product).put("coupon", coupon).toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        activity.startActivity(dispatch(activity, PurchaseActivity.class)
                .putExtra("EXTRA_URL", url)
                .putExtra("EXTRA_PARAMS", params)
                .putExtra("EXTRA_ROUTER", router));
    }

    public static void toWeb(Activity activity, String url) {
        activity.startActivity(dispatch(activity, CustomWebActivity.class).putExtra("EXTRA_URL", url));
    }

    public static void toSystemBrowser(Activity activity, String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
