/*
 * Drives the app through the AppHost harness to check the main tabs and title buttons, the
 * Discover home feed and its cache, the More sites directory, and the feed's failure and retry
 * path. Each test starts the app, taps views found by id or text, and then asserts on the current
 * activity, the visible views, or values stored in SharedPreferences. The backend's data is
 * changed by reflection before or between starts, so that one test can cover a missing section.
 * The private helpers read the directory's RecyclerView directly: they scroll it, touch the index
 * bar, and read each row's name and badge visibility.
 */
package com.belritra.sixbuses.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belritra.sixbuses.MainActivity;
import com.belritra.sixbuses.R;
import com.belritra.sixbuses.custom.index.IndexBar;
import com.belritra.sixbuses.custom.index.IndexLayout;
import com.belritra.sixbuses.entity.MoreSiteEntity;
import com.belritra.sixbuses.host.AppHost;
import com.belritra.sixbuses.music.PlayerActivity;
import com.belritra.sixbuses.share.SharedPreferencesUtils;
import com.belritra.sixbuses.view.activity.CustomWebActivity;
import com.belritra.sixbuses.view.browser.DiscoverActivity;
import com.belritra.sixbuses.view.search.online.SearchActivity;
import com.belritra.sixbuses.view.site.MoreSitesActivity;
import com.belritra.sixbuses.view.site.SitesDetailActivity;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.List;

/** Jobs 3, 4 and 20: the main tabs and title buttons, the Discover feed, the More sites directory. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverJobTest {

    /**
     * The base URL under which the backend's site pages are served; expected intent URLs and
     * titles are built by appending a site slug such as "jazz-radio".
     */
    private static final String SITE = "http://127.0.0.1:" + AppHost.BACKEND_PORT + "/site/";

    /**
     * A new harness is created for each test, so no app state is carried from one test to the next
     * except what the harness itself keeps.
     */
    private final AppHost host = new AppHost();

    @After
    public void tearDown() {
        // The app and backend have to be stopped after each test, so the next test does not find a
        // running instance.
        host.stop();
    }

    /** Job 4: the feed shows the backend's sites and broadcast, is cached, and its rows open what they name. */
    @Test
    public void homeFeedShowsSitesAndBroadcastAndIsCached() {
        // Each check that follows depends on the first load having finished, so the test waits for
        // the banner before asserting anything.
        host.firstStart();
        host.waitFor("banner");
        assertShown("Nature Clips");
        assertShown("80s Hits");
        // The feed, its suggestions and its broadcast are each saved under their own preference
        // key, so the cache can be checked apart from what the screen shows.
        assertTrue(pref("HOME_CACHE_NEW").contains("Jazz Radio"));
        assertTrue(pref("SEARCH_SUGGESTION").contains("Popular searches"));
        assertTrue(pref("HOME_ADV_CACHE_NEW").contains("home_broadcast"));

        // The banner's first image is expected to open the in-app web page for the site it
        // advertises.
        host.tap(host.firstImage("banner"));
        assertTrue(host.current() instanceof CustomWebActivity);
        assertEquals(SITE + "city-music", host.current().getIntent().getStringExtra("EXTRA_URL"));
        host.back();
        host.tap("Old Films");
        assertTrue(host.current() instanceof DiscoverActivity);
        // DiscoverActivity shows the URL it opened in its title, so the title is the site's full
        // URL and not its name.
        assertEquals(SITE + "old-films", host.text("tv_title"));
        host.back();
        host.tap("search_text");
        assertTrue(host.current() instanceof SearchActivity);
        host.back();
        host.tap("iv_more_sites");
        assertTrue(host.current() instanceof MoreSitesActivity);
    }

    /** Job 4: a feed without search suggestions still shows and asks for its banners; no suggestion is kept. */
    @Test
    public void homeFeedWithoutSuggestionsStillLoads() {
        // The backend has to be up before its data can be edited; the suggestion list is then
        // replaced with an empty array, so the first start never sees a suggestion.
        host.backendUp();
        ((JsonObject) ReflectionHelpers.getField(host.backend(), "data")).add("suggestion", new JsonArray());
        host.firstStart();
        host.waitFor("banner");
        assertShown("Nature Clips");
        // An unwritten preference reads here as an empty string, so this confirms the empty
        // suggestion list was not stored.
        assertEquals("", pref("SEARCH_SUGGESTION"));
    }

    /** Job 3: the tabs switch the views and the title; its help, player and gift buttons act as coded. */
    @Test
    public void tabsSwitchViewsAndTitleButtonsAct() {
        host.firstStart();
        host.waitFor("banner");
        // The gift icon lives inside the title bar, so its visibility is checked separately from
        // the title's on each tab.
        View title = host.find("player_title");
        View gift = title.findViewById(R.id.iv_present);
        assertTrue(gift.isShown());
        host.tap("tab_library");
        assertShown("mid_library_vew");
        assertFalse(title.isShown());
        host.tap("tab_me");
        assertShown("mid_me_vew");
        assertTrue(title.isShown());
        assertFalse(gift.isShown());
        // The help button has to be absent from the Me tab; find returns null for views that are
        // not visible.
        assertNull(host.find("iv_help"));
        host.tap("tab_discover");
        assertShown("mid_discover_vew");
        assertTrue(gift.isShown());

        host.tap("iv_help");
        // The guide's second child holds its page counter, so "1/4" means the first of four pages.
        assertEquals("1/4", ((TextView) ((ViewGroup) host.find("guide_view")).getChildAt(1)).getText().toString());
        // Four taps move through the remaining three pages and then close the guide, which is why
        // it is gone afterwards.
        for (int i = 0; i < 4; i++) {
            host.tap("guide_view");
        }
        assertNull(host.find("guide_view"));
        host.tap("ll_plat");
        assertTrue(host.current() instanceof PlayerActivity);
        host.back();
        host.tap(gift);
        assertTrue(host.current() instanceof MainActivity);
        // The gift opens its page inside MainActivity's own WebView, so the check reads that
        // view's URL instead of looking for a new activity.
        assertEquals("http://127.0.0.1:" + AppHost.BACKEND_PORT + "/web/buy?v=4.4.1",
                ((WebView) host.find("web_link_view")).getUrl());
    }

    /** Job 20: tabs, index bar, visited sites and clearing them, the site search sheet. */
    @Test
    public void moreSitesTabsIndexHistoryAndSearch() {
        host.firstStart();
        host.tap("tv_forward");
        assertTrue(host.current() instanceof MoreSitesActivity);
        host.waitFor("tab");
        // A fresh install has no visited sites, so the history header must not appear.
        assertNull(host.find("Recently Visited"));

        host.tap("tv_search_site");
        host.type("et_search_site", "JAZZ");
        View sheet = host.find("et_search_site").getRootView();
        // The sheet belongs to a different window from the activity, so its list is found through
        // the search field's root view; the upper-case query "JAZZ" must still match exactly one
        // site.
        assertEquals(1, ((RecyclerView) sheet.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        host.tap("Jazz Radio");
        assertTrue(host.current() instanceof DiscoverActivity);
        assertEquals(SITE + "jazz-radio", host.text("tv_title"));
        host.back();
        // Returning from the opened site is enough to make the history row show, with the site's
        // URL in it.
        assertShown("Recently Visited");
        assertEquals(SITE + "jazz-radio", host.text("tv_history_url"));
        host.tap("tv_forward");
        // The forward button followed by submit clears the history, so the header disappears.
        host.tap("tv_submit");
        assertNull(host.find("Recently Visited"));

        RecyclerView list = (RecyclerView) host.find("recycler_view");
        LinearLayoutManager lm = (LinearLayoutManager) list.getLayoutManager();
        // Scrolling 2000 px down the list is what makes the index layout appear.
        list.scrollBy(0, 2000);
        host.settle(100);
        assertShown("index_layout");
        // Touching at three tenths of the height lands in the middle of the second of five equal
        // bands (0.2 to 0.4), which is J.
        IndexBar bar = ((IndexLayout) host.find("index_layout")).getIndexBar();
        // letters C, J, N, O, #: the second is J
        touch(bar, bar.getHeight() * 3 / 10f);
        host.settle(100);
        assertEquals("Jazz Radio", siteName(list, lm.findFirstVisibleItemPosition()));

        // The video tab has no index bar and no site tags, and it lists only the four video sites
        // in order.
        host.tap("video");
        assertNull(host.find("index_layout"));
        assertNull(host.find("tv_site_tag"));
        assertEquals("Nature Clips,3D Shorts,Cooking Show,Old Films,", siteNames(list));
        host.tap("music");
        // rows are rebound to other sites: each shows its own type's badges (Jazz Radio is type 4, City Music 2)
        assertEquals("HOT NEW ?", badges(list, "Jazz Radio"));
        assertEquals("HOT ?", badges(list, "City Music"));
    }

    /** Job 20 when the home data has no popular-sites row: a visited site shows as history on the next visit. */
    @Test
    public void moreSitesWithoutPopularRowShowsVisitedSites() {
        host.firstStart();
        // The popular-sites row is nulled after the first start, so only the later opening of the
        // directory sees the home data without it.
        ReflectionHelpers.<JsonObject>getField(host.backend(), "data").add("after_the_sites", JsonNull.INSTANCE);
        host.tap("iv_more_sites");
        host.waitFor("tab");
        host.tap("tv_search_site");
        host.type("et_search_site", "JAZZ");
        host.tap("Jazz Radio");
        host.back();
        // Two backs leave the site and then the directory, so the next tap reopens the directory
        // and reloads its history.
        host.back();
        host.tap("iv_more_sites");
        host.waitFor("tab");
        assertShown("Recently Visited");
        assertEquals(SITE + "jazz-radio", host.text("tv_history_url"));
    }

    /** Job 20: a site's release note leads to the add-site form; site news show and then count as read. */
    @Test
    public void moreSitesReleaseNoteAddSiteAndNews() {
        host.firstStart();
        host.tap("tv_forward");
        host.waitFor("tab");
        reveal("iv_question");
        // The news dot is expected before the news page has been opened, and it must be gone after
        // returning from it.
        assertShown("v_sites_news_dot");
        host.tap("iv_question");
        assertEquals("Now with live sets.", host.text("tv_site_detail"));
        host.tap("tv_feedback");
        host.type("edit_name", "example.org");
        host.tap("tv_submit");
        // The thanks toast arrives once the form has been submitted; the loop polls for up to 50
        // steps of 100 ms, that is five seconds, and stops at the first toast.
        for (int i = 0; i < 50 && ShadowToast.getTextOfLatestToast() == null; i++) {
            host.settle(100);
        }
        assertEquals("Thanks, we will look at example.org.", ShadowToast.getTextOfLatestToast());

        host.tap("fl_sites_news");
        assertTrue(host.current() instanceof SitesDetailActivity);
        host.waitFor("Jazz Radio joins the directory.");
        host.back();
        assertNull(host.find("v_sites_news_dot"));
    }

    /**
     * Error path: with the backend down the feed's load fails; unlocking the phone retries and the feed shows its
     * retry panel; once the backend is back a reconnect loads the feed. A later start without the backend shows
     * the cache.
     */
    @Test
    public void failedHomeRequestShowsRetryPanel() {
        // With the backend down before the first start, the feed has nothing to show and no cache
        // to fall back on.
        host.backendDown();
        host.firstStart();
        assertNull(host.find("Nature Clips"));
        // Unlocking the phone is simulated by the user-present broadcast with no extras; this
        // triggers the retry that brings up the panel.
        host.broadcast(Intent.ACTION_USER_PRESENT, new HashMap<String, String>());
        host.waitFor("ll_retry");
        // While the backend is still down, the retry button fails again and the panel comes back.
        host.tap("ll_retry_btn");
        host.waitFor("ll_retry");

        host.backendUp();
        // A reconnect alone has to reload the feed once the backend is back, with no tap on retry.
        host.reconnect();
        host.waitFor("Nature Clips");
        assertNull(host.find("ll_retry"));

        host.backendDown();
        // The restart happens with no backend, so the feed that shows after the 1600 ms settle
        // comes from the cache saved by the earlier load.
        host.restart();
        host.settle(1600);
        host.waitFor("Nature Clips");
        assertNull(host.find("ll_retry"));
    }

    // ---------------------------------------------------------------- helpers

    /** Scrolls the list down until the target shows (the test screen is small). */
    private void reveal(String target) {
        // The list is scrolled 100 px at a time for at most 20 steps, up to 2000 px, and stops as
        // soon as the target is found; if it is still not found, assertShown fails with a view
        // dump.
        RecyclerView list = (RecyclerView) host.find("recycler_view");
        for (int i = 0; i < 20 && host.find(target) == null; i++) {
            list.scrollBy(0, 100);
            host.settle(100);
        }
        assertShown(target);
    }

    private void assertShown(String target) {
        // The failure message includes the harness's dump of the screen, which shows what was
        // visible in place of the target.
        assertNotNull("\"" + target + "\" not shown:\n" + host.dump(), host.find(target));
    }

    private static String pref(String key) {
        // Reads the string stored under the key in the application's preferences through the app's
        // own utility.
        return SharedPreferencesUtils.getKey(RuntimeEnvironment.getApplication(), key);
    }

    /**
     * Sends a down event and then an up event 50 ms later at the same point, centred horizontally,
     * so the view receives a tap at height y.
     */
    private static void touch(View v, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, y, 0);
        v.dispatchTouchEvent(down);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, v.getWidth() / 2f, y, 0);
        v.dispatchTouchEvent(up);
    }

    /** The sites the directory list holds, in order. */
    private static String siteNames(RecyclerView list) {
        // Only SitesBean rows are named; other adapter rows are skipped. Each name is followed by
        // a comma, so four sites give a trailing comma, as the video-tab assertion expects.
        StringBuilder names = new StringBuilder();
        for (Object row : ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData()) {
            if (row instanceof MoreSiteEntity.SitesBean) {
                names.append(((MoreSiteEntity.SitesBean) row).getName()).append(',');
            }
        }
        return names.toString();
    }

    /** The badges (hot, new, question) that the row of the named site shows. */
    private static String badges(RecyclerView list, String name) {
        // Only rows currently attached as children are checked, so a site scrolled off screen
        // yields "<name> not shown" and the assertion fails with that text.
        List<?> rows = ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            int position = list.getChildAdapterPosition(row);
            // A child still being removed has position -1 and is skipped before the data list is
            // indexed.
            if (position >= 0 && rows.get(position) instanceof MoreSiteEntity.SitesBean
                    && ((MoreSiteEntity.SitesBean) rows.get(position)).getName().equals(name)) {
                // The flags are joined in the order HOT, NEW, ? and trimmed, so a row with hot and
                // question only reads "HOT ?".
                return ((row.findViewById(R.id.iv_hot).getVisibility() == View.VISIBLE ? "HOT " : "")
                        + (row.findViewById(R.id.iv_new).getVisibility() == View.VISIBLE ? "NEW " : "")
                        + (row.findViewById(R.id.iv_question).getVisibility() == View.VISIBLE ? "?" : "")).trim();
            }
        }
        return name + " not shown";
    }

    private static String siteName(RecyclerView list, int position) {
        // Looks up the row by adapter position through the layout manager, so the position must be
        // laid out on screen.
        View row = list.getLayoutManager().findViewByPosition(position);
        return ((TextView) row.findViewById(R.id.tv_sites_name)).getText().toString();
    }
}
