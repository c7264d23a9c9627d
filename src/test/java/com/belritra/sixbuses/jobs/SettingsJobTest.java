/*
 * Walks the settings-related screens under Robolectric: the switches and pickers in Settings,
 * language, the about screen's update check, help, sharing, feedback and the how-to-download
 * guide. Each test creates and starts its own host, with firstStart or with start followed by
 * firstStart, and tearDown stops it. Checks read views through host.find, stored preferences
 * through pref, intents the app sent outside through host.external, and user state the backend
 * recorded. The helpers at the end poll for toasts, unwrap share choosers and register accounts by
 * posting straight to the backend.
 */
package com.belritra.sixbuses.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import com.belritra.sixbuses.HowDownLoadActivity;
import com.belritra.sixbuses.LinkApplication;
import com.belritra.sixbuses.MainActivity;
import com.belritra.sixbuses.entity.LibraryFileItem;
import com.belritra.sixbuses.host.AppHost;
import com.belritra.sixbuses.share.SharedPreferencesUtils;
import com.belritra.sixbuses.view.activity.CustomWebActivity;
import com.belritra.sixbuses.view.user.AboutActivity;
import com.belritra.sixbuses.view.user.ContactFeedbackActivity;
import com.belritra.sixbuses.view.user.HelpCenterActivity;
import com.belritra.sixbuses.view.user.LanguageActivity;
import com.belritra.sixbuses.view.user.SettingActivity;
import com.belritra.upgrade.LocalFolderUpgrade;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/** Jobs 7, 41-43: settings, language, about and update check, help, feedback, web page and share, how-to-download. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {

    private static final String BASE = "http://127.0.0.1:" + AppHost.BACKEND_PORT;
    /**
     * JUnit builds a new instance for each test, so every test has its own host, which does
     * nothing until the test starts it.
     */
    private final AppHost host = new AppHost();

    @After
    public void tearDown() {
        host.stop();
    }

    /** Job 41: the sniffer asks for the overlay permission; notification, folder, quality, tasks (pro only), cache. */
    @Test
    public void settingsSwitchesFolderQualityTasksAndCache() throws Exception {
        host.firstStart();
        File cache = new File(LibraryFileItem.getLocalSaveTypeDir(LibraryFileItem.SAVE_TYPE_PLAYLIST_CACHE));
        cache.mkdirs();
        // A 2048-byte file in the playlist cache gives the clear-cache step something to delete.
        try (OutputStream out = new FileOutputStream(new File(cache, "list.json"))) {
            out.write(new byte[2048]);
        }
        // With the overlay permission denied, the sniffer switch cannot turn on yet.
        ShadowSettings.setCanDrawOverlays(false);
        host.tap("Me");
        host.tap("tv_settings");
        assertTrue(host.current() instanceof SettingActivity);

        assertFalse(checked("sb_sniffer"));
        host.tap("sb_sniffer");
        assertFalse(checked("sb_sniffer"));
        // The app has sent the user to the system overlay-permission screen instead of turning the
        // switch on.
        Intent asked = host.external.get(host.external.size() - 1);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.getAction());
        ShadowSettings.setCanDrawOverlays(true);
        // Coming back with request code 10 and RESULT_CANCELED still turns the switch on, because
        // the permission is now granted; the result code is not what decides.
        host.returnFromOutside(10, Activity.RESULT_CANCELED);
        assertTrue(checked("sb_sniffer"));
        host.tap("sb_sniffer");
        // Turning the sniffer off is stored as NOT_AUTO_POP_PARSE under AUTO_POP_PARSE.
        assertEquals("NOT_AUTO_POP_PARSE", pref("AUTO_POP_PARSE"));
        host.tap("sb_download");
        assertEquals("NOT_DOWNLOAD_NOTIFY", pref("DOWNLOAD_NOTIFY"));
        host.tap("sb_night_mode");
        assertEquals("NIGHT_MODE", pref("NIGHT_MODE"));

        host.tap("btn_managerFolder");
        // The offered folder is a SixBuses directory under the public Downloads folder; the chosen
        // local dir must start with it.
        String downloads = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "SixBuses")
                .getAbsolutePath();
        host.tap(downloads);
        assertTrue(LocalFolderUpgrade.Instance().getLocalDir().startsWith(downloads));
        assertTrue(host.text("tv_path").endsWith(LocalFolderUpgrade.Instance().getLocalDir()));

        host.tap("btn_quality");
        host.tap("720p");
        // The quality label joins the container and the resolution, and the choice becomes the
        // app's default quality.
        assertEquals("MP4 ,720p", host.text("tv_quality"));
        assertEquals("720p", LinkApplication.getApplication().getDefaultQuality());

        host.tap("btn_max_download_task");
        // A non-pro user asking for several tasks stays at 1 and gets the upgrade offer.
        host.tap("tv_task_multi");
        assertEquals("1", host.text("tv_max_download_task"));
        assertNotNull(host.find("tv_upgrade"));
        host.back();

        host.tap("ll_clean_cache");
        host.tap("tv_submit");
        // Confirming the clear and settling lets the deletion finish; the second tap then finds an
        // empty folder and shows the toast.
        host.settle(1200);
        assertEquals(0, cache.list().length);
        host.tap("ll_clean_cache");
        assertEquals("No cache to clear", ShadowToast.getTextOfLatestToast());
    }

    /** Job 41 for a logged-in pro user: the adult switch is kept by the backend; several tasks may run. */
    @Test
    public void loggedInUserSwitchesAdultContentAndTasks() throws Exception {
        host.firstStart();
        // Creates the account on the backend first, as a sign-up on the web site would.
        post("/api/register", "email=amy%40example.com&password=secret1&user_name=Amy");
        host.backend().user("amy@example.com").isPro = true;
        host.tap("Me");
        host.tap("tv_login");
        host.type("et_login_email", "amy@example.com");
        host.type("et_login_password", "secret1");
        host.tap("tv_login_submit");
        host.tap("tv_settings");

        assertFalse(checked("sb_adult_content"));
        host.tap("sb_adult_content");
        host.settle(500);
        // The adult switch is saved by the backend, which stores "1" in the user's homeAdult
        // field.
        assertEquals("1", host.backend().user("amy@example.com").homeAdult);
        assertTrue(checked("sb_adult_content"));
        host.back();
        host.tap("tv_settings");
        // Reopening Settings reads the switch back, so it must still be on.
        host.settle(500);
        assertTrue(checked("sb_adult_content"));

        host.tap("btn_max_download_task");
        host.tap("tv_task_multi");
        // A pro user gets 3 tasks, and the IS_MULTITHREADING preference is set to "1".
        assertEquals("3", host.text("tv_max_download_task"));
        assertEquals("1", pref("IS_MULTITHREADING"));
        assertNull(host.find("tv_upgrade"));
    }

    /** Job 41: another language is applied to the app, which starts again; Settings names it. */
    @Test
    public void languageChangesTheAppLanguage() {
        host.firstStart();
        host.tap("Me");
        host.tap("tv_settings");
        host.tap("btn_language");
        assertTrue(host.current() instanceof LanguageActivity);
        ((RecyclerView) host.find("rv_language")).scrollBy(0, 2000);
        host.tap("中文繁體");
        // The app restarts to apply the language; 1600 ms lets MainActivity come back.
        host.settle(1600);
        assertTrue(host.current() instanceof MainActivity);
        assertEquals(Locale.TAIWAN, host.current().getResources().getConfiguration().getLocales().get(0));
        host.tap("tab_me");
        host.tap("tv_settings");
        assertEquals("中文繁體", host.text("tv_language"));
        // The settings title now shows in Traditional Chinese, proving the resources were
        // reloaded.
        assertNotNull(host.find("設定"));
    }

    /** Job 42: version shown; "latest version", then a newer one is downloaded and offered for install. */
    @Test
    public void aboutChecksForUpdates() {
        host.firstStart();
        host.tap("Me");
        host.tap("tv_about");
        assertTrue(host.current() instanceof AboutActivity);
        assertEquals("Version 4.4.1", host.text("tv_version"));
        host.tap("tv_check_update");
        waitForToast("You have the latest version");

        // Raising the backend's latest version above the app's makes the next check offer an
        // update.
        host.backend().latestVersionCode = 51;
        host.backend().latestVersionName = "4.5.0";
        host.tap("tv_check_update");
        host.waitFor("Version 4.5.0 is available.");
        host.tap("tv_submit");
        // Polls at most 50 times, 100 ms each, until the download finishes and the install intent
        // leaves the app.
        for (int i = 0; i < 50 && host.external.isEmpty(); i++) {
            host.settle(100);
        }
        Intent install = host.external.get(0);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The package is handed out through the app's file provider, and its file name is built
        // from the version name.
        assertEquals("com.belritra.sixbuses.fileprovider", install.getData().getAuthority());
        assertTrue(new File(LocalFolderUpgrade.Instance().getLocalDir(), "app_4.5.0.apk").isFile());
    }

    /** Job 42: at first start the start-up check and the guide's end both find a newer version; it is offered once. */
    @Test
    public void firstStartOffersAnUpdateOnce() {
        // The host is started before firstStart so the backend's version can be raised before the
        // start-up check and the guide's end both run.
        host.start();
        host.backend().latestVersionCode = 51;
        host.backend().latestVersionName = "4.5.0";
        host.firstStart();
        host.waitFor("Version 4.5.0 is available.");
        host.settle(1500);
        host.tap("tv_cancel");
        // After one cancel no dialog remains, so the two checks produced a single offer.
        assertNull(host.find("Version 4.5.0 is available."));
    }

    /** Job 43: help center, share the app, a web page and its share, feedback (an empty one refused). */
    @Test
    public void helpShareWebPageAndFeedback() {
        host.firstStart();
        host.tap("Me");
        host.tap("tv_helper_center");
        assertTrue(host.current() instanceof HelpCenterActivity);
        // The help page URL carries the app's version as a query parameter.
        assertEquals(BASE + "/web/help?v=4.4.1", ((WebView) host.find("web_link_view")).getUrl());
        host.back();
        host.tap("rl_share");
        assertEquals("Try SixBuses, a free video downloader: https://www.example.com/download", sharedText());

        host.tap("Discover");
        host.waitFor("banner");
        // The banner's first image opens the web page for City Music.
        host.tap(host.firstImage("banner"));
        assertTrue(host.current() instanceof CustomWebActivity);
        assertEquals("City Music", host.text("tv_title"));
        // tv_operate shares the page's own address.
        host.tap("tv_operate");
        assertEquals(BASE + "/site/city-music", sharedText());
        host.back();

        host.tap("Library");
        host.tap("Feedback");
        assertTrue(host.current() instanceof ContactFeedbackActivity);
        // Submitting empty feedback is refused with a toast and the form stays open.
        host.tap("tv_submit");
        assertEquals("Please describe the problem", ShadowToast.getTextOfLatestToast());
        assertTrue(host.current() instanceof ContactFeedbackActivity);
        host.type("edit_detail", "Downloads stop at 99%.");
        host.tap("tv_submit");
        // A sent feedback shows thanks and returns to MainActivity.
        waitForToast("Thanks for your feedback.");
        assertTrue(host.current() instanceof MainActivity);
    }

    /** Job 7: the first "How to download" walks through the four guide pages and closes; later ones go to Discover. */
    @Test
    public void howToDownloadPagesThroughItsGuide() {
        host.firstStart();
        host.tap("Library");
        host.tap("How to download");
        assertTrue(host.current() instanceof HowDownLoadActivity);
        // Three taps stay on the guide and the fourth closes it, so the guide has four pages.
        for (int i = 0; i < 3; i++) {
            host.tap("guide_download");
            assertTrue(host.current() instanceof HowDownLoadActivity);
        }
        host.tap("guide_download");
        assertTrue(host.current() instanceof MainActivity);
        // Once the guide has been seen, the entry switches the home screen to Discover instead of
        // opening the guide.
        host.tap("How to download");
        assertTrue(host.current() instanceof MainActivity);
        assertNotNull(host.find("mid_discover_vew"));
    }

    // ---------------------------------------------------------------- helpers

    private void waitForToast(String text) {
        // Polls at most 50 times, 100 ms each; the final assert reports the actual latest toast if
        // the text never came.
        for (int i = 0; i < 50 && !text.equals(ShadowToast.getTextOfLatestToast()); i++) {
            host.settle(100);
        }
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    private boolean checked(String id) {
        // The found view must be a CompoundButton, or the cast fails the test.
        return ((CompoundButton) host.find(id)).isChecked();
    }

    /** The text of the last share that left the app. */
    private String sharedText() {
        Intent chooser = host.external.get(host.external.size() - 1);
        // A share leaves the app as a chooser, and the text is read from the intent wrapped in its
        // EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    private static String pref(String key) {
        return SharedPreferencesUtils.getKey(RuntimeEnvironment.getApplication(), key);
    }

    /** An account made elsewhere (the web site). */
    private static void post(String path, String form) throws Exception {
        // Reading and closing the response completes the request, and getInputStream throws on an
        // error status, so a failed registration fails the test.
        HttpURLConnection c = (HttpURLConnection) new URL(BASE + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes("UTF-8"));
        }
        c.getInputStream().close();
    }
}
