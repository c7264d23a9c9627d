/*
 * Drives the app end to end under Robolectric through the search flows: the search screen, link
 * and keyword results with paging and the site filter, single and batch downloads, and the
 * library's file search. Each test gets a freshly started host from startApp, and stopApp stops it
 * and releases the shared download queue so no queued task carries into the next test. Tests act
 * through host taps, typing and settle waits. They then check the current activity, the latest
 * toast, the requests the host's backend recorded and the download database as read by library().
 * The search helper opens SearchActivity from the home bar and then hands over to go, so it only
 * works from the home screen.
 */
package com.belritra.sixbuses.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.recyclerview.widget.RecyclerView;

import com.belritra.sixbuses.DataBaseManager;
import com.belritra.sixbuses.MainActivity;
import com.belritra.sixbuses.R;
import com.belritra.sixbuses.business.DownloadLimit;
import com.belritra.sixbuses.download.FileDownloadManager;
import com.belritra.sixbuses.entity.LibraryFileItem;
import com.belritra.sixbuses.host.AppHost;
import com.belritra.sixbuses.music.player.PlayerServicePlus;
import com.belritra.sixbuses.share.SharedPreferencesUtils;
import com.belritra.sixbuses.view.library.SearchFileActivity;
import com.belritra.sixbuses.view.search.online.SearchActivity;
import com.belritra.sixbuses.view.search.online.SearchBatchActivity;
import com.belritra.sixbuses.view.search.online.SearchResultActivity;
import com.belritra.sixbuses.view.user.ContactFeedbackActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Jobs 8-11 and 13 from the app's start: search screen, results (paging, site filter), single and batch downloads,
 * search in the library. The host sends the search sites' HTTPS addresses to the backend stand-in, which lists its
 * sites whose names hold the keyword, three a page.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchJobTest {

    /**
     * Loopback address of the host's backend; tests build request URLs and expected intent extras
     * from it.
     */
    private static final String BASE = "http://127.0.0.1:" + AppHost.BACKEND_PORT;
    /** A search site's result page, typed as a link: the six sites with an "s" in their names, page 1 of 2. */
    private static final String LIST = "https://www.xvideos.com/?k=s";

    /**
     * Replaced before every test, so each test begins from a first-start app rather than the state
     * the last test left.
     */
    private AppHost host;

    @Before
    public void startApp() {
        // firstStart returns an AppHost, and that started host is the one every helper and test
        // uses.
        host = new AppHost().firstStart();
    }

    @After
    public void stopApp() {
        host.stop();
        // as when the process ends: the next test's app builds its own download queue
        FileDownloadManager.releaseManager();
    }

    /** From the home search bar: types text and presses the keyboard's search key. */
    private void search(String text) {
        host.tap("search_text");
        // The home bar must lead to SearchActivity first; otherwise go would type into whatever
        // screen is shown.
        assertTrue(host.current() instanceof SearchActivity);
        go(text);
    }

    /** Types into the search box shown and presses the keyboard's search key. */
    private void go(String text) {
        host.type("search_editText", text);
        host.enter("search_editText");
        // The 2500 ms settle gives the search request and the list time to load before the caller
        // asserts on results.
        host.settle(2500);
    }

    /**
     * Reads downloading items first, then finished audio, then finished video, so the size counts
     * every queued or done download. Index 0 is an in-progress item whenever one exists.
     */
    private List<LibraryFileItem> library() {
        DataBaseManager db = DataBaseManager.Instance(RuntimeEnvironment.getApplication());
        List<LibraryFileItem> items = new ArrayList<>(db.getDownloadingItems());
        items.addAll(db.getFinishedItems(DataBaseManager.MEDIA_AUDIO));
        items.addAll(db.getFinishedItems(DataBaseManager.MEDIA_VIDEO));
        return items;
    }

    // job 8

    @Test
    public void searchScreenRefusesEmptyInputKeepsHistoryAndOpensResults() {
        // as on a device: unbinding a service does not report it disconnected
        shadowOf(RuntimeEnvironment.getApplication()).setUnbindServiceCallsOnServiceDisconnected(false);
        host.tap("search_text");
        // Pressing enter with nothing typed must keep the user on SearchActivity and show the
        // prompt toast.
        host.enter("search_editText");
        assertTrue(host.current() instanceof SearchActivity);
        assertEquals("Please enter a site or URL", ShadowToast.getTextOfLatestToast());

        // A link typed into the box goes straight to the results screen, whose first page holds
        // City Music.
        go(LIST);
        assertTrue(host.current() instanceof SearchResultActivity);
        host.waitFor("City Music");
        // blank text on the results screen searches nothing: the list stays
        go("  ");
        assertNotNull(host.find("City Music"));

        host.back();
        assertTrue(host.current() instanceof MainActivity);
        // the closed results screen no longer hears from the player service
        for (Object listener : (List<?>) ReflectionHelpers.getField(host.service(PlayerServicePlus.class), "mListeners")) {
            // The listener list is read by reflection from the player service's private field, so
            // a rename of that field breaks this check.
            assertFalse(listener instanceof SearchResultActivity);
        }
        host.tap("search_text");
        // The earlier link is now in the search history, so tapping it reopens the results; Old
        // Films on page one confirms they loaded again.
        host.tap(LIST);
        assertTrue(host.current() instanceof SearchResultActivity);
        host.waitFor("Old Films");
    }

    @Test
    public void eachSiteSuggestionRowListsItsOwnSites() {
        // Stores suggestions with two rows of type site, one entry each. Finding both tip paths on
        // the search screen shows that neither row overwrites the other.
        SharedPreferencesUtils.setKey(RuntimeEnvironment.getApplication(), "SEARCH_SUGGESTION", "{\"title\":\"Search\",\"tips\":["
                + "{\"title\":\"Video sites\",\"type\":\"site\",\"content\":[{\"keyWord\":\"Nature Clips\",\"tip\":\"/site/nature-clips\",\"tag\":\"Video\"}]},"
                + "{\"title\":\"Music sites\",\"type\":\"site\",\"content\":[{\"keyWord\":\"Jazz Radio\",\"tip\":\"/site/jazz-radio\",\"tag\":\"Music\"}]}]}");
        host.tap("search_text");
        assertNotNull(host.find("/site/nature-clips"));
        assertNotNull(host.find("/site/jazz-radio"));
    }

    // job 9

    @Test
    public void linkResultsListThePageAndLoadItsNextPage() {
        search(LIST);
        host.waitFor("Nature Clips");
        // Both titles are on page one of the link result; at three a page, the six sites need two
        // pages.
        assertNotNull(host.find("Old Films"));
        // the next page comes as the user scrolls to the end of the list
        ((RecyclerView) host.find("recycler_view")).scrollBy(0, 20000);
        // 80s Hits and Cooking Show only exist on page two, so seeing them proves the next page
        // was appended.
        host.waitFor("80s Hits");
        assertNotNull(host.find("Cooking Show"));
        assertNull("a link search has no site filter", host.find("tv_filter"));
    }

    @Test
    public void pagesOutOfReachOrWithoutMediaShowNoResults() {
        // Nothing listens on loopback port 1, so the request fails and the screen shows its
        // no-results state.
        search("http://127.0.0.1:1/gone");
        host.waitFor("No results found");
        // This page is reachable but holds no media, which selects the URL-check tip rather than a
        // connection error.
        go(BASE + "/web/help/noresult");
        assertEquals("Check the URL, or try a different one", host.text("tv_second_tip"));
        // a second try that finds nothing offers feedback, which opens the feedback form with the address
        host.tap("tv_search_retry");
        host.waitFor("tv_search_feedback");
        host.tap("tv_search_feedback");
        assertTrue(host.current() instanceof ContactFeedbackActivity);
        // The feedback form receives the searched address in its EXTRA_URL extra.
        assertEquals(BASE + "/web/help/noresult", host.current().getIntent().getStringExtra("EXTRA_URL"));
    }

    @Test
    public void siteFilterSearchesTheKeywordOnTheChosenSite() {
        // A plain keyword, not a link, is searched on a default site named in tv_filter, and only
        // names holding the keyword appear; City Music lacks "nature".
        search("nature");
        host.waitFor("Nature Clips");
        assertEquals("Source: Pornhub", host.text("tv_filter"));
        assertNull(host.find("City Music"));

        host.tap("tv_filter");
        host.settle(300);
        host.tap("XVideos");
        host.settle(2000);
        host.waitFor("Nature Clips");
        assertEquals("Source: XVideos", host.text("tv_filter"));
        // The backend keeps every search path it served, so the last entry shows which site and
        // keyword the app asked for.
        List<String> asked = host.backend().searches;
        assertTrue(asked.get(asked.size() - 1), asked.get(asked.size() - 1).startsWith("/www.xvideos.com/?k=nature"));

        // back to the first site: its results come from the cache, without a request
        int count = asked.size();
        host.tap("tv_filter");
        host.settle(300);
        host.tap("Pornhub");
        host.waitFor("Nature Clips");
        assertEquals("Source: Pornhub", host.text("tv_filter"));
        // An unchanged count proves that switching back to the first site made no new request.
        assertEquals(count, asked.size());
    }

    // job 10

    @Test
    public void downloadOneResultInTheChosenFormatNameAndFolder() {
        search(LIST);
        host.waitFor("Old Films");
        // tv_download opens the format sheet for a result, listing its audio and video qualities.
        host.tap("tv_download");
        host.waitFor("360p");
        assertNotNull(host.find("128k"));
        assertNotNull(host.find("720p"));
        // no stream of the default quality (2160p): nothing is chosen, and Download asks for a choice
        host.tap("tip_download");
        assertEquals("Choose a format to download", ShadowToast.getTextOfLatestToast());
        assertTrue(library().isEmpty());
        // Choosing 360p, then renaming, sets the title the queued file will carry.
        host.tap("360p");
        host.tap("tv_rename");
        host.type("edit_name", "Morning Walk");
        host.tap("tv_submit");
        assertEquals("Morning Walk", host.text("tv_title"));
        host.tap("rl_path");
        // Picking the Music folder changes the save path shown in tv_path.
        host.tap("Music/");
        assertTrue(host.text("tv_path").contains("Music"));
        // The remaining-download count is read before queueing so the test can check that one
        // download uses exactly one unit.
        int rest = DownloadLimit.getInstance().getRestDownloadCount();
        host.tap("tip_download");
        host.settle(1500);

        List<LibraryFileItem> items = library();
        // Exactly one library item proves the format sheet queued a single download with the
        // chosen name, quality and folder.
        assertEquals(1, items.size());
        LibraryFileItem item = items.get(0);
        assertEquals("Morning Walk", item.getFileName());
        assertEquals("360p", item.getVideoQuality());
        assertTrue(item.getLocationDir(), item.getLocationDir().contains("Music"));
        assertEquals(rest - 1, DownloadLimit.getInstance().getRestDownloadCount());
    }

    // job 11

    @Test
    public void proUserQueuesSeveralResultsFromTheBatchScreen() throws IOException {
        String email = "batch@example.com";
        // Registers the account by posting the form straight to the backend, as a sign-up outside
        // the app would.
        HttpURLConnection c = (HttpURLConnection) new URL(BASE + "/api/register").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("email=" + email + "&password=secret1&user_name=Batch").getBytes(StandardCharsets.UTF_8));
        assertEquals(200, c.getResponseCode());
        // Pro is set on the backend before login, so the session the app receives already carries
        // it.
        host.backend().user(email).isPro = true;
        host.tap("tab_me");
        host.tap("tv_login");
        host.type("et_login_email", email);
        host.type("et_login_password", "secret1");
        host.tap("tv_login_submit");
        host.settle(1500);
        assertTrue(host.current() instanceof MainActivity);
        host.tap("tab_discover");

        search(LIST);
        host.waitFor("Old Films");
        host.tap("float_menu_ball");
        assertTrue(host.current() instanceof SearchBatchActivity);
        host.waitFor("City Music");
        // Selecting all three results of page one and starting the batch at 720p should queue
        // three downloads.
        host.tap("Select all");
        host.tap("tv_batch_start");
        host.tap("720p");
        host.tap("tv_download");
        host.settle(1000);
        // After the batch starts, the app returns from the batch screen to the results screen.
        assertTrue(host.current() instanceof SearchResultActivity);
        List<LibraryFileItem> items = library();
        assertEquals(3, items.size());
        assertEquals("720p", items.get(0).getVideoQuality());
    }

    @Test
    public void nonProUserKeepsOneResultSelected() {
        search(LIST);
        host.waitFor("Old Films");
        // For a non-pro user the first selection is accepted, with no upgrade offer.
        host.tap("iv_batch");
        assertNull(host.find("tv_upgrade"));
        RecyclerView list = (RecyclerView) host.find("recycler_view");
        // The third row's own batch icon is clicked through its view holder, because a tap by id
        // would hit the first matching view.
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.iv_batch).performClick();
        host.settle(300);
        assertNotNull("the upgrade offer", host.find("tv_upgrade"));
        host.back();

        // the batch screen keeps the same rule
        host.tap("float_menu_ball");
        host.waitFor("City Music");
        host.tap("Nature Clips");
        // A second pick on the batch screen brings the upgrade offer, so only Nature Clips stays
        // selected.
        host.tap("City Music");
        assertNotNull("the upgrade offer", host.find("tv_upgrade"));
        host.back();
        int rest = DownloadLimit.getInstance().getRestDownloadCount();
        host.tap("tv_batch_start");
        host.tap("360p");
        host.tap("tv_download");
        host.settle(1000);
        assertTrue(host.current() instanceof SearchResultActivity);
        List<LibraryFileItem> items = library();
        assertEquals(1, items.size());
        assertEquals("Nature Clips", items.get(0).getFileName());
        // One download queued and one unit used confirm the non-pro limit of a single selection.
        assertEquals(rest - 1, DownloadLimit.getInstance().getRestDownloadCount());
    }

    // job 13

    @Test
    public void searchInLibraryFindsADownloadedFileByName() {
        search(LIST);
        host.waitFor("Old Films");
        host.tap("iv_fast_download");
        // Polls at most 40 times, 250 ms each, so up to 10 s, until a finished video appears in
        // the database.
        for (int i = 0; i < 40 && DataBaseManager.Instance(RuntimeEnvironment.getApplication())
                .getFinishedItems(DataBaseManager.MEDIA_VIDEO).isEmpty(); i++) {
            host.settle(250);
        }
        host.back();
        host.tap("tab_library");
        host.tap("tv_library_search");
        assertTrue(host.current() instanceof SearchFileActivity);
        // The lowercase query still finds "Nature Clips", so the library search matches part of a
        // name regardless of case.
        host.type("search_editText", "clips");
        host.waitFor("Nature Clips");
        host.type("search_editText", "zebra");
        assertNull(host.find("Nature Clips"));
        // A query that matches nothing hides the file and shows the empty view instead.
        assertNotNull(host.find("tv_search_file_empty"));
    }
}
