/*
 * Checks the price page, the web checkout, the sharing coupon and the download limits. Each test
 * starts the app through an AppHost and uses a local HttpServer on port 18491 that serves a
 * one-video page for any duration in its path. setUp registers this instance on the default
 * EventBus, so onEvent records every EventBase posted during a test, and sent and downloads count
 * those records by code. The page helper plays the checkout page by calling the WebView's
 * JavaScript interface through reflection, and web reads that WebView from the current activity,
 * so both need the purchase screen on top. tearDown undoes the registration and stops both the
 * host and the server.
 */
package com.belritra.sixbuses.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.belritra.sixbuses.LinkApplication;
import com.belritra.sixbuses.MainActivity;
import com.belritra.sixbuses.R;
import com.belritra.sixbuses.business.DownloadLimit;
import com.belritra.sixbuses.business.SpeedUp;
import com.belritra.sixbuses.host.AppHost;
import com.belritra.sixbuses.share.SharedPreferencesUtils;
import com.belritra.sixbuses.view.buy.PriceSchemaActivity;
import com.belritra.sixbuses.view.buy.PurchaseActivity;
import com.belritra.sixbuses.web.LinkWebView;
import com.kcode.lib.event.EventBase;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Jobs 34-40: price page, web checkout, coupon, free-download, seven-day and 60-minute limits, pro. */
@RunWith(RobolectricTestRunner.class)
public class ProLimitsJobTest {

    /**
     * The address the purchase screen is expected to load; one test also passes it as EXTRA_URL.
     */
    private static final String CHECKOUT = "http://127.0.0.1:18480/web/checkout";
    /** "/v/SECONDS": a page with one video of that duration. */
    private static final String PAGES = "http://127.0.0.1:18491/v/";

    /**
     * JUnit creates a new instance for each test, so each test gets a new host and an empty event
     * list.
     */
    private final AppHost host = new AppHost();
    private final List<EventBase> events = new ArrayList<>();
    private HttpServer pages;

    /**
     * EventBus delivers every posted EventBase, and its subclasses, to this method on the posting
     * thread.
     */
    @Subscribe
    public void onEvent(EventBase event) {
        events.add(event);
    }

    @Before
    public void setUp() throws IOException {
        // Registered before the app starts, so no event from startup is missed.
        EventBus.getDefault().register(this);
        // A fixed port matching PAGES; create throws if the port is already taken.
        pages = HttpServer.create(new InetSocketAddress("127.0.0.1", 18491), 0);
        pages.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                String path = ex.getRequestURI().getPath();
                // The last path segment, e.g. "600" for /v/600.
                String s = path.substring(path.lastIndexOf('/') + 1);
                // Paths ending in .mp4 get 2048 zero bytes; any other path gets an HTML page
                // titled "Clip 600" with og:video:duration 600 and a video source
                // /media/clip600-360p.mp4, which this same handler serves.
                byte[] body = path.endsWith(".mp4") ? new byte[2048]
                        : ("<html><head><title>Clip " + s + "</title><meta property=\"og:video:duration\" content=\"" + s
                        + "\"></head><body><video src=\"/media/clip" + s + "-360p.mp4\"></video></body></html>")
                        .getBytes(StandardCharsets.UTF_8);
                ex.getResponseHeaders().set("Content-Type", path.endsWith(".mp4") ? "video/mp4" : "text/html");
                // The exact body length, so the response is not chunked.
                ex.sendResponseHeaders(200, body.length);
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        pages.start();
    }

    @After
    public void tearDown() {
        // The default bus is static, so a registration left in place would keep this instance and
        // its list subscribed.
        EventBus.getDefault().unregister(this);
        host.stop();
        pages.stop(0);
    }

    /** Opens the results of one clip; its download dialog opens by itself and is closed. */
    private void results(int seconds) {
        host.tap("search_text");
        host.type("search_editText", PAGES + seconds);
        host.enter("search_editText");
        // Three seconds for the page to load and its video to be found.
        host.settle(3000);
    }

    private int sent(int code) {
        int n = 0;
        // Counts recorded events by code; the tests assert on the count, not on the order.
        for (EventBase e : events) {
            n += e.getCode() == code ? 1 : 0;
        }
        return n;
    }

    private int downloads() {
        // The number of events carrying either code 20005 or code 20007.
        return sent(20005) + sent(20007);
    }

    /** What the checkout page does: LinkJs.onWebJsNotify(action, data). */
    private void page(String action, String data) throws Exception {
        // The object registered on the WebView under LinkWebView.JS_INTERFACE, read through
        // Robolectric's shadow.
        Object js = shadowOf(web()).getJavascriptInterface(LinkWebView.JS_INTERFACE);
        Method m = js.getClass().getMethod("onWebJsNotify", String.class, String.class);
        // Lets the call through even when the interface's class is not public.
        m.setAccessible(true);
        m.invoke(js, action, data);
        host.settle(300);
    }

    private WebView web() {
        // The current activity's own WebView; null when the purchase screen is not on top.
        return (WebView) host.current().findViewById(R.id.web_link_view);
    }

    @Test
    public void pricePageAndCheckout() throws Exception {
        host.firstStart();
        host.tap("Me");
        host.tap("tv_upgrade");
        assertTrue(host.current() instanceof PriceSchemaActivity);
        assertEquals("$18.99", host.text("tv_price1"));
        assertEquals("$2.99", host.text("tv_price2"));
        host.tap("Is the app safe?");
        assertNotNull(host.find("tv_faq_content"));
        // Choosing the second plan swaps the tip below the prices.
        host.tap("ll_price2");
        assertEquals("Billed monthly, cancel any time.", host.text("tv_schema_tip"));

        host.tap("btn_buy_now");
        assertTrue(host.current() instanceof PurchaseActivity);
        // The purchase screen loads the checkout address.
        assertEquals(CHECKOUT, shadowOf(web()).getLastLoadedUrl());
        page("initVersionInfo", "{}");
        // The app answers initVersionInfo by running the purchase script with the chosen plan's
        // product.
        assertEquals("window.purchasePaddle({\"p\":\"744463\",\"s\":\"300866841\"})", shadowOf(web()).getLastEvaluatedJavascript());
        host.back();
        // Back on the purchase screen is handed to the page as a script call while the screen
        // stays open.
        assertEquals("window.buyGoBack()", shadowOf(web()).getLastEvaluatedJavascript());
        assertTrue(host.current() instanceof PurchaseActivity);

        // The page reports a successful close, and the app returns to the price screen.
        page("paddle-close", "{\"param\":\"success\"}");
        assertTrue(host.current() instanceof PriceSchemaActivity);
        // one for the purchase, one that every close of the page sends
        assertEquals(2, sent(10020));
        host.back();
        assertTrue(host.current() instanceof MainActivity);
        // A success reported by the page alone does not make the app pro; the pro test marks the
        // backend account first.
        assertFalse(LinkApplication.getApplication().isPro());
    }

    @Test
    public void checkoutOpenedWithoutAProductClosesQuietly() throws Exception {
        host.firstStart();
        Activity main = host.current();
        // Opened with only a URL and no plan chosen on a price screen.
        main.startActivity(new Intent(main, PurchaseActivity.class).putExtra("EXTRA_URL", CHECKOUT));
        host.settle(300);
        assertTrue(host.current() instanceof PurchaseActivity);
        page("close-page", "{}");
        assertTrue(host.current() instanceof MainActivity);
        // No event with code 10020 is posted on this path.
        assertEquals(0, sent(10020));
    }

    @Test
    public void sharingGivesACouponForThePricePage() throws Exception {
        host.firstStart();
        host.tap("Me");
        host.tap("rl_share");
        Activity main = host.current();
        // the user comes back from the share sheet
        shadowOf(main).receiveResult(host.external.get(host.external.size() - 1), Activity.RESULT_OK, null);
        host.settle(300);
        assertEquals("SHARING", host.text("tv_coupon"));
        assertEquals("20%", host.text("tv_coupon_percent"));

        host.tap("tv_copy");
        assertTrue(host.current() instanceof PriceSchemaActivity);
        // 20% off $18.99 is 18.99 × 0.8 = 15.192, shown as $15.19, with the full price beside it.
        assertEquals("$15.19", host.text("tv_price1"));
        assertEquals("$18.99", host.text("tv_coupon_price"));
        assertTrue(host.text("tv_schema_tip").startsWith("Save 20%"));

        host.tap("btn_buy_now");
        page("initVersionInfo", "{}");
        // With the coupon, the purchase script carries it as an extra field.
        assertEquals("window.purchasePaddle({\"p\":\"744462\",\"s\":\"300866841\",\"coupon\":\"SHARING\"})",
                shadowOf(web()).getLastEvaluatedJavascript());
        page("close-page", "{}");
        assertTrue(host.current() instanceof PriceSchemaActivity);
        host.back();
        host.settle(600);
        // the sniffer puts the copied code on the clipboard once the main screen is back
        ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("SHARING", cm.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void freeDownloadsRunOutAndComeBackTheNextDay() {
        host.firstStart();
        results(600);
        host.tap("iv_close");
        // Spends every free download; each tap is counted through downloads.
        for (int i = 0; i < DownloadLimit.MAX_DOWNLOAD_COUNT; i++) {
            host.tap("iv_fast_download");
        }
        host.settle(500);
        assertEquals(DownloadLimit.MAX_DOWNLOAD_COUNT, downloads());
        assertEquals(0, DownloadLimit.getInstance().getRestDownloadCount());

        // at zero the download is held by the limit dialog; no ad can be watched, so it stays held
        host.tap("iv_fast_download");
        assertNotNull(host.find("tv_watch_ads"));
        host.tap("tv_watch_ads");
        host.settle(500);
        // No ad can be loaded, so the dialog closes with a toast and no download starts.
        assertEquals("Failed to get the ad", ShadowToast.getTextOfLatestToast());
        assertNull(host.find("tv_watch_ads"));
        assertEquals(DownloadLimit.MAX_DOWNLOAD_COUNT, downloads());
        host.back();
        host.tap("Me");
        // The Me tab shows no downloads left out of the daily five.
        assertTrue(host.text("tv_left_download").contains("0/5"));

        // the next day
        SharedPreferencesUtils.setKey(RuntimeEnvironment.getApplication(), "DOWNLOAD_LIMIT_DAY", "20000101");
        host.tap("Discover");
        results(600);
        host.tap("iv_close");
        host.tap("iv_fast_download");
        host.settle(500);
        assertEquals(DownloadLimit.MAX_DOWNLOAD_COUNT + 1, downloads());
        // One download after the refill leaves MAX_DOWNLOAD_COUNT - 1.
        assertEquals(DownloadLimit.MAX_DOWNLOAD_COUNT - 1, DownloadLimit.getInstance().getRestDownloadCount());
    }

    @Test
    public void sevenDayCountdownShowsUntilItIsOver() {
        host.firstStart();
        results(600);
        // Just under seven days remain at first start, shown as 6 days and 23 whole hours.
        assertEquals("6", host.text("tv_day"));
        assertEquals("23", host.text("tv_hours"));
        assertTrue(host.current().findViewById(R.id.ll_down_count).isShown());
        // The offer picture behind the countdown opens the offer's page: in the download dialog,
        // then on the results screen under it.
        for (int i = 0; i < 2; i++) {
            host.tap("iv_banner_img");
            assertEquals("http://127.0.0.1:" + AppHost.BACKEND_PORT + "/web/buy?v=4.4.1",
                    ((WebView) host.find("web_link_view")).getUrl());
            host.back();
            host.back();
        }

        // The start is moved back 8 × 24 × 3600 × 1000 = 691,200,000 ms, past the seven days.
        SharedPreferencesUtils.setKey(RuntimeEnvironment.getApplication(), "SEVEN_DAY_START",
                String.valueOf(System.currentTimeMillis() - 8L * 24 * 3600 * 1000));
        results(600);
        // Over a second more, so the countdown updates at least once.
        host.settle(1100);
        assertNull(host.find("tv_day"));
        assertFalse(host.current().findViewById(R.id.ll_down_count).isShown());
    }

    @Test
    public void offerPictureWithNoOfferCachedOpensNothing() {
        host.firstStart();
        // the cached ads hold no seven banner (as before the home feed's first answer)
        SharedPreferencesUtils.setKey(RuntimeEnvironment.getApplication(), "HOME_ADV_CACHE_NEW", "");
        results(600);
        assertEquals("6", host.text("tv_day"));
        host.tap("iv_banner_img");
        assertNotNull(host.find("tv_day"));
        // The tap leaves the countdown up and opens no web page.
        assertNull(host.find("web_link_view"));
    }

    @Test
    public void overSixtyMinutesQuickDownloadAsksForPro() {
        host.firstStart();
        // 4000 seconds is more than 60 minutes (3600 s).
        results(4000);
        host.tap("iv_close");
        host.tap("iv_fast_download");
        assertEquals("Upgrade to Pro for unlimited downloads", host.text("tv_title"));
        assertEquals(0, downloads());
        // The prompt neither starts a download nor uses one of the free ones.
        assertEquals(DownloadLimit.MAX_DOWNLOAD_COUNT, DownloadLimit.getInstance().getRestDownloadCount());
        host.tap("tv_upgrade");
        assertTrue(host.current() instanceof PriceSchemaActivity);
    }

    @Test
    public void proUnlocksLongAndUncountedDownloads() throws Exception {
        host.firstStart();
        host.tap("Me");
        host.tap("tv_login");
        // Switches the form to sign-up, so submitting creates a backend account.
        host.tap("tv_login_switch");
        host.type("et_login_name", "Ann");
        host.type("et_login_email", "ann@example.com");
        host.type("et_login_password", "secret12");
        host.tap("tv_login_submit");
        host.settle(1500);
        assertTrue(host.current() instanceof MainActivity);
        // Signed in but not yet pro.
        assertFalse(LinkApplication.getApplication().isPro());

        // paid at checkout: only test code makes the account pro
        host.tap("tv_upgrade");
        host.tap("btn_buy_now");
        // Set before the page reports success, so the account is already pro when the app checks
        // after checkout.
        host.backend().user("ann@example.com").isPro = true;
        page("paddle-close", "{\"param\":\"success\"}");
        host.back();
        // Time for the app to read the account again after returning to the main screen.
        host.settle(1500);
        assertTrue(LinkApplication.getApplication().isPro());
        assertTrue(host.find("me_top_pro") != null);
        // Speed-up is switched on along with pro.
        assertTrue(SpeedUp.getInstance().isSpeedUp());

        host.tap("Discover");
        results(4000);
        host.tap("iv_close");
        host.tap("iv_fast_download");
        host.settle(500);
        // Over 60 minutes, the clip still downloads for a pro user.
        assertEquals(1, downloads());
        // The free count stays full, so pro downloads are not counted.
        assertEquals(DownloadLimit.MAX_DOWNLOAD_COUNT, DownloadLimit.getInstance().getRestDownloadCount());
    }
}
