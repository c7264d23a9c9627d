package com.belritra.sixbuses.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.belritra.sixbuses.CommonNotificationReceiver;
import com.belritra.sixbuses.DataBaseManager;
import com.belritra.sixbuses.MainActivity;
import com.belritra.sixbuses.R;
import com.belritra.sixbuses.business.DownloadLimit;
import com.belritra.sixbuses.host.AppHost;
import com.belritra.sixbuses.service.MessageService;
import com.belritra.sixbuses.view.buy.PriceSchemaActivity;
import com.belritra.sixbuses.view.search.online.SearchResultActivity;
import com.belritra.sixbuses.view.user.SettingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

/** Jobs 19, 44, 45: the clipboard link sniffer, the notification receiver and file provider, the parser runtime. */
@RunWith(RobolectricTestRunner.class)
public class SnifferJobTest {

    private static final String PAGE = "http://127.0.0.1:18480/site/nature-clips";
    private static final String PLAYLIST = "https://www.youtube.com/playlist?list=PLsea";
    private static final String VIDEO_IN_LIST = "https://www.youtube.com/watch?v=wave1&list=PLsea";

    private final Application app = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost();
    private ProxySelector proxies;

    /** Sites other than this machine cannot be reached: their requests are refused at once. */
    @Before
    public void setUp() {
        proxies = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList("127.0.0.1".equals(uri.getHost()) ? Proxy.NO_PROXY
                        : new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 9)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
    }

    @After
    public void tearDown() {
        host.stop();
        ProxySelector.setDefault(proxies);
    }

    /** Job 19 (single page) and the file provider of job 44: the copied page is offered, parsed and downloaded. */
    @Test
    public void copiedPageIsOfferedParsedAndDownloaded() throws Exception {
        host.firstStart();
        copyElsewhere(PAGE);
        accept(PAGE);
        // the copied link went to this app alone
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (Intent offer : sent) {
            if (MessageService.ACTION_SHOW_MESSAGE.equals(offer.getAction())) {
                assertEquals(app.getPackageName(), offer.getPackage());
            }
        }
        host.tap("tv_sniff_download");
        assertEquals(DownloadLimit.MAX_DOWNLOAD_COUNT - 1, DownloadLimit.getInstance().getRestDownloadCount());

        host.tap("Library");
        host.tap("library_videobtn");
        host.waitFor("the download", () -> host.find("Nature Clips") != null);
        DataBaseManager db = DataBaseManager.Instance(app);
        File file = new File(db.getAllLibraryItems(DataBaseManager.MEDIA_VIDEO, true).get(0).mPath);
        assertEquals(720 * 64, file.length());

        // the folder screen hands the file to another app through the provider, which serves it
        View row = host.find("Nature Clips");
        while (row.findViewById(R.id.iv_more) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.iv_more).performClick();
        host.settle(300);
        host.tap("Open folder");
        host.tap(file.getName());
        Intent view = host.external.get(host.external.size() - 1);
        assertEquals("com.belritra.sixbuses.fileprovider", view.getData().getAuthority());
        assertArrayEquals(Files.readAllBytes(file.toPath()), read(view.getData()));
    }

    /** Non-URL text is not offered; a link accepted over Settings waits for the main screen; a list link asks. */
    @Test
    public void plainTextIgnoredAndPendingListLinkReplayed() {
        host.firstStart();
        copyElsewhere("Meet at the station at noon");
        host.settle(500);
        assertNull(host.find("service_message_open"));

        host.clip(VIDEO_IN_LIST);
        host.tap("Me");
        host.tap("tv_settings");
        assertTrue(host.current() instanceof SettingActivity);
        host.settle(500);
        host.tap("service_message_open");
        host.back();
        assertTrue(host.current() instanceof MainActivity);
        host.waitFor("the sniff dialog", () -> host.find("tv_sniff_download") != null);
        host.tap("tv_sniff_download");
        host.tap("tv_sniff_list");
        assertTrue(host.current() instanceof SearchResultActivity);
        assertEquals(VIDEO_IN_LIST, host.current().getIntent().getStringExtra("EXTRA_KEYWORD"));
        assertTrue(host.current().getIntent().getBooleanExtra("EXTRA_FLAG", false));
        assertEquals(DownloadLimit.MAX_DOWNLOAD_COUNT, DownloadLimit.getInstance().getRestDownloadCount());
    }

    /** A playlist opens the search results; with no free downloads left a page link offers Pro and queues nothing. */
    @Test
    public void playlistOpensSearchAndNoDownloadsLeftOffersPro() {
        host.firstStart();
        copyElsewhere(PLAYLIST);
        accept(PLAYLIST);
        host.tap("tv_sniff_download");
        assertTrue(host.current() instanceof SearchResultActivity);
        assertEquals(PLAYLIST, host.current().getIntent().getStringExtra("EXTRA_KEYWORD"));
        assertFalse(host.current().getIntent().getBooleanExtra("EXTRA_FLAG", true));
        host.back();

        for (int i = 0; i < DownloadLimit.MAX_DOWNLOAD_COUNT; i++) {
            DownloadLimit.getInstance().consumeDownload();
        }
        copyElsewhere(PAGE);
        accept(PAGE);
        host.tap("tv_sniff_download");
        host.tap("tv_upgrade");
        assertTrue(host.current() instanceof PriceSchemaActivity);
        assertTrue(DataBaseManager.Instance(app).getAllLibraryItems(DataBaseManager.MEDIA_ALL, false).isEmpty());
    }

    /** Job 45 and the receivers of job 44: runtime files copied at start and on reconnect, a notification tap. */
    @Test
    public void runtimeHandedOverAndNotificationOpensMain() throws Exception {
        // a notification tap that starts the process (no main screen yet) opens the launcher entry
        ReflectionHelpers.setStaticField(MainActivity.class, "sMainActity", null);
        new CommonNotificationReceiver().onReceive(app, new Intent(app, CommonNotificationReceiver.class));
        assertEquals(Intent.ACTION_MAIN, shadowOf(app).getNextStartedActivity().getAction());
        host.firstStart();
        File zip = new File(app.getCacheDir(), "python3.zip");
        File pem = new File(app.getCacheDir(), "cacert.pem");
        assertArrayEquals(asset("python3.zip"), Files.readAllBytes(zip.toPath()));
        assertArrayEquals(asset("cacert.pem"), Files.readAllBytes(pem.toPath()));

        // the network comes back: the runtime check runs again and copies what went missing
        assertTrue(zip.delete() && pem.delete());
        host.reconnect();
        host.waitFor("the runtime copies", () -> zip.isFile() && pem.isFile());

        // a notification tap from another screen brings the main screen back with the push data
        host.tap("Me");
        host.tap("tv_settings");
        app.sendBroadcast(new Intent(app, CommonNotificationReceiver.class).putExtra("EXTRA_GOOGLE_PUSH_DATA", "{\"id\":1}"));
        host.settle(500);
        assertTrue(host.current() instanceof MainActivity);
        assertEquals("{\"id\":1}", host.current().getIntent().getStringExtra("EXTRA_GOOGLE_PUSH_DATA"));
    }

    // ---------------------------------------------------------------- helpers

    /** The user copies text in another app and comes back to the app. */
    private void copyElsewhere(String text) {
        host.clip(text);
        host.leaveAndReturn();
        host.settle(500);
    }

    /** The message service offers the link; accepting opens the sniff dialog on it. */
    private void accept(String link) {
        host.waitFor("the offer", () -> host.find("service_message_open") != null);
        assertEquals(link, ((TextView) host.find("service_message_url")).getText().toString());
        host.tap("service_message_open");
        assertNull(host.find("service_message_open"));
        host.waitFor("the sniff dialog", () -> host.find("tv_sniff_download") != null);
    }

    private byte[] asset(String name) throws IOException {
        try (InputStream in = app.getAssets().open(name)) {
            return bytes(in);
        }
    }

    /** What another app reads from the content URI (left open: closing it needs java.io opened to Robolectric). */
    private byte[] read(Uri uri) throws IOException {
        return bytes(app.getContentResolver().openInputStream(uri));
    }

    private static byte[] bytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
