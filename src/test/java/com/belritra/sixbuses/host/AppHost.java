package com.belritra.sixbuses.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.text.Html;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.webkit.CookieManager;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.BackendServer;

/**
 * Runs the app under Robolectric the way Android does: the manifest's application is already created by
 * Robolectric; this starts the backend stand-in, lets bound and started services really run, launches the
 * launcher activity and follows the activities it starts. Used by the start command (StartApp) and the job tests.
 */
public class AppHost {

    public static final int BACKEND_PORT = 18480;

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Entry> stack = new ArrayList<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private BackendServer backend;
    private long lastTap;

    private static class Entry {
        ActivityController<? extends Activity> controller;
        int requestCode;
    }

    /** Starts the backend stand-in (if not running), the services, and the launcher activity. */
    public AppHost start() {
        routeHttpsToBackend();
        if (backend == null && !backendDown) {
            backend = BackendServer.start(BACKEND_PORT);
        }
        grantPermissions();
        // display frames come only as app time passes (settle), so running animations do not run the clock on
        ShadowChoreographer.setPaused(true);
        // Robolectric's MediaPlayer is the device: every local file plays as a 3-minute track
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(180000, 0);
            }
        });
        registerServices();
        listOwnProcess();
        launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), -1);
        settle(300);
        return this;
    }

    public BackendServer backend() {
        return backend;
    }

    /** This machine reaches no outside host: HTTPS addresses (the search sites) go to the backend, as /host/path?query. */
    private static void routeHttpsToBackend() {
        try {
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL u) throws IOException {
                    return new URL("http://127.0.0.1:" + BACKEND_PORT + "/" + u.getHost() + u.getFile()).openConnection();
                }
            });
        } catch (Error alreadySet) {
            // set once a process
        }
    }

    public void stop() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            try {
                stack.get(i).controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // an activity that already went away
            }
        }
        stack.clear();
        for (ServiceController<? extends Service> sc : services.values()) {
            try {
                sc.destroy();
            } catch (RuntimeException ignored) {
                // a service that already stopped itself
            }
        }
        services.clear();
        if (backend != null) {
            backend.stop();
            backend = null;
        }
    }

    // ---------------------------------------------------------------- the job tests' common steps

    /** A first use: starts the app (unless it runs), waits out the splash and taps through the four guide pages. */
    public AppHost firstStart() {
        if (current() == null) {
            start();
        }
        settle(1600);
        for (int i = 0; i < 4; i++) {
            tap("guide_view");
        }
        settle(500);
        return this;
    }

    /** Lets app time pass until target shows, up to 10 s; fails with the screen when it does not. */
    public void waitFor(String target) {
        for (int i = 0; i < 100 && find(target) == null; i++) {
            settle(100);
        }
        if (find(target) == null) {
            throw new AssertionError("\"" + target + "\" not shown:\n" + dump());
        }
    }

    /** Lets app time pass until done holds, up to 20 s of real time; fails with the screen when it does not. */
    public void waitFor(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + "\n" + dump());
            }
            settle(100);
        }
    }

    /** The text of the visible view target, or null when no text view shows it. */
    public String text(String target) {
        View v = find(target);
        return v instanceof TextView ? ((TextView) v).getText().toString() : null;
    }

    /** The network goes away and comes back (once a test: Picasso 2.5.2 fails a second change on Java 9+). */
    public void reconnect() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo up = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        broadcast(ConnectivityManager.CONNECTIVITY_ACTION, new HashMap<String, String>());
        shadowOf(cm).setActiveNetworkInfo(up);
        broadcast(ConnectivityManager.CONNECTIVITY_ACTION, new HashMap<String, String>());
        settle(500);
    }

    // ---------------------------------------------------------------- later start (AccountJobTest)

    /** Ends the app's activities and services as when its process goes away, then starts it again; the backend stays. */
    public AppHost restart() {
        BackendServer keep = backend;
        backend = null;
        stop();
        backend = keep;
        return start();
    }

    // ---------------------------------------------------------------- backend down (DiscoverJobTest)

    private boolean backendDown;

    /** The backend stand-in stops, as when the server cannot be reached; start() then leaves it stopped. */
    public void backendDown() {
        backendDown = true;
        if (backend != null) {
            backend.stop();
            backend = null;
        }
    }

    /** The backend stand-in runs again. */
    public void backendUp() {
        backendDown = false;
        if (backend == null) {
            backend = BackendServer.start(BACKEND_PORT);
        }
    }

    // ---------------------------------------------------------------- outside screens (SettingsJobTest)

    /** The user comes back from a screen outside the app (system settings) that the top activity opened for requestCode. */
    public void returnFromOutside(int requestCode, int resultCode) {
        ActivityController<? extends Activity> top = stack.get(stack.size() - 1).controller;
        top.pause().stop();
        ReflectionHelpers.callInstanceMethod(Activity.class, top.get(), "onActivityResult",
                ReflectionHelpers.ClassParameter.from(int.class, requestCode),
                ReflectionHelpers.ClassParameter.from(int.class, resultCode),
                ReflectionHelpers.ClassParameter.from(Intent.class, null));
        top.restart().start().resume();
        settle(300);
    }

    /** The user allows what the app asks for: runtime permissions, drawing over apps. */
    private void grantPermissions() {
        try {
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                shadowOf(app).grantPermissions(info.requestedPermissions);
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        ShadowSettings.setCanDrawOverlays(true);
    }

    /** Bound services run for real: each manifest service is created and its binder handed to bindService. */
    private void registerServices() {
        try {
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES);
            if (info.services == null) {
                return;
            }
            for (ServiceInfo si : info.services) {
                Class<? extends Service> cls = Class.forName(si.name).asSubclass(Service.class);
                Intent intent = new Intent(app, cls);
                ServiceController<? extends Service> sc = service(cls, intent);
                IBinder binder = sc.get().onBind(intent);
                if (binder != null) {
                    shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, cls), binder);
                }
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private ServiceController<? extends Service> service(Class<? extends Service> cls, Intent intent) {
        ServiceController<? extends Service> sc = services.get(cls.getName());
        if (sc == null) {
            sc = Robolectric.buildService(cls, intent).create();
            services.put(cls.getName(), sc);
        }
        return sc;
    }

    public <T extends Service> T service(Class<T> cls) {
        ServiceController<? extends Service> sc = services.get(cls.getName());
        return sc == null ? null : cls.cast(sc.get());
    }

    private void launch(Intent intent, int requestCode) {
        Class<? extends Activity> cls;
        try {
            cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // a new task replaces the app's activities (SettingsJobTest: the app restarts in another language)
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0 && !stack.isEmpty()) {
            stack.remove(stack.size() - 1).controller.pause().stop().destroy();
            while (!stack.isEmpty()) {
                stack.remove(stack.size() - 1).controller.destroy();
            }
        }
        Entry top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (top != null && (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) == 0
                && top.controller.get().getClass() == cls
                && (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
            top.controller.newIntent(intent);
            return;
        }
        for (int i = 0; i < stack.size(); i++) {
            Entry e = stack.get(i);
            boolean singleTask = isSingleTask(cls);
            if (e.controller.get().getClass() == cls && (singleTask || (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0)) {
                while (stack.size() > i + 1) {
                    stack.remove(stack.size() - 1).controller.pause().stop().destroy();
                }
                e.controller.newIntent(intent);
                e.controller.restart().start().resume();
                return;
            }
        }
        if (top != null) {
            top.controller.pause();
        }
        Entry entry = new Entry();
        entry.requestCode = requestCode;
        entry.controller = Robolectric.buildActivity(cls, intent).setup();
        stack.add(entry);
        if (top != null) {
            top.controller.stop();
        }
    }

    private boolean isSingleTask(Class<?> cls) {
        try {
            int mode = app.getPackageManager().getActivityInfo(new ComponentName(app, cls.getName()), 0).launchMode;
            return mode == android.content.pm.ActivityInfo.LAUNCH_SINGLE_TASK
                    || mode == android.content.pm.ActivityInfo.LAUNCH_SINGLE_INSTANCE;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    /** Intents that leave the app (browser, share, settings) are printed, not followed. */
    public final List<Intent> external = new ArrayList<>();

    /** Lets the main looper and the app's timers run for ms of app time, while worker threads run in real time. */
    public void settle(long ms) {
        long step = 25;
        for (long t = 0; t <= ms; t += step) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
            follow();
            try {
                Thread.sleep(4);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        follow();
    }

    /** Starts what the app asked for: activities, started services; pops finished activities. */
    private void follow() {
        boolean changed = true;
        while (changed) {
            changed = false;
            Activity cur = current();
            if (cur != null) {
                ShadowActivity.IntentForResult next = shadowOf(cur).getNextStartedActivityForResult();
                if (next != null) {
                    changed = true;
                    Intent in = next.intent;
                    if (in.getComponent() != null && in.getComponent().getPackageName().equals(app.getPackageName())
                            || in.getComponent() != null && in.getComponent().getClassName().startsWith("com.belritra.")) {
                        launch(in, next.requestCode);
                    } else {
                        external.add(in);
                        System.out.println("-> leaves the app: " + in);
                    }
                }
            }
            Intent svc = shadowOf(app).getNextStartedService();
            if (svc != null && svc.getComponent() != null) {
                changed = true;
                try {
                    Class<? extends Service> cls = Class.forName(svc.getComponent().getClassName()).asSubclass(Service.class);
                    service(cls, svc).get().onStartCommand(svc, 0, 1);
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
            if (!stack.isEmpty() && current().isFinishing()) {
                changed = true;
                popFinished();
            }
            if (loadPages()) {
                changed = true;
            }
            if (deliverExplicitBroadcasts()) {
                changed = true;
            }
        }
    }

    private void popFinished() {
        Entry done = stack.remove(stack.size() - 1);
        Activity a = done.controller.get();
        ShadowActivity sa = shadowOf(a);
        done.controller.pause().stop().destroy();
        if (!stack.isEmpty()) {
            Entry prev = stack.get(stack.size() - 1);
            if (done.requestCode >= 0) {
                ReflectionHelpers.callInstanceMethod(Activity.class, prev.controller.get(), "onActivityResult",
                        ReflectionHelpers.ClassParameter.from(int.class, done.requestCode),
                        ReflectionHelpers.ClassParameter.from(int.class, sa.getResultCode()),
                        ReflectionHelpers.ClassParameter.from(Intent.class, sa.getResultIntent()));
            }
            prev.controller.restart().start().resume();
        }
    }

    // ---------------------------------------------------------------- explicit broadcasts (MusicJobTest)

    private int broadcastsSeen;

    /**
     * Android hands a broadcast that names its receiver class (a notification's tap) to that manifest receiver;
     * Robolectric does so only for receivers it registered with actions.
     */
    private boolean deliverExplicitBroadcasts() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        boolean delivered = false;
        while (broadcastsSeen < sent.size()) {
            Intent in = sent.get(broadcastsSeen++);
            if (in.getComponent() == null || !in.getComponent().getPackageName().equals(app.getPackageName())
                    || shadowOf(app).hasReceiverForIntent(in)) {
                continue;
            }
            try {
                app.getPackageManager().getReceiverInfo(in.getComponent(), 0);
                Class<? extends BroadcastReceiver> cls = Class.forName(in.getComponent().getClassName())
                        .asSubclass(BroadcastReceiver.class);
                cls.getConstructor().newInstance().onReceive(app, in);
                delivered = true;
            } catch (PackageManager.NameNotFoundException e) {
                // not in the manifest: Android delivers it nowhere
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return delivered;
    }

    // ---------------------------------------------------------------- web pages (BrowserJobTest; every web view)

    /*
     * Under Robolectric a WebView neither fetches, renders nor runs scripts. The host does the fetching for every
     * web view on screen: what the app asked it to load (loadUrl, reload, back, forward) is fetched over HTTP with
     * the CookieManager's cookies (keeping the ones the site sets, following redirects) and reported to the view's
     * clients as a WebView does: page started, visited history, title, progress 100, page finished; a network
     * error goes to onReceivedError, an error status to onReceivedHttpError.
     */
    private static final Pattern PAGE_TITLE = Pattern.compile("(?is)<title[^>]*>(.*?)</title");
    private final Map<WebView, PageState> pages = new WeakHashMap<>();

    private static class PageState {
        String asked;
        int reloads;
        String shown;
    }

    /** The user follows a link or sends a form (GET) of the page on screen: the visible web view loads url. */
    public void navigate(String url) {
        List<View> ws = windows();
        for (int i = ws.size() - 1; i >= 0; i--) {
            WebView view = webView(ws.get(i));
            if (view != null) {
                view.loadUrl(url);
                settle(300);
                return;
            }
        }
        throw new AssertionError("no web view on " + describeTop());
    }

    private WebView webView(View v) {
        if (v instanceof WebView && v.isShown()) {
            return (WebView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private boolean loadPages() {
        boolean loaded = false;
        for (View root : windows()) {
            loaded |= loadPages(root);
        }
        return loaded;
    }

    private boolean loadPages(View v) {
        if (v instanceof WebView) {
            return loadPage((WebView) v);
        }
        boolean loaded = false;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                loaded |= loadPages(((ViewGroup) v).getChildAt(i));
            }
        }
        return loaded;
    }

    private boolean loadPage(WebView view) {
        ShadowWebView shadow = shadowOf(view);
        PageState state = pages.get(view);
        if (state == null) {
            state = new PageState();
            state.reloads = shadow.getReloadInvocations();
            pages.put(view, state);
        }
        String asked = shadow.getLastLoadedUrl();
        String url = view.getUrl();
        // loadUrl stores its argument; the host leaves a copy in its place, so a later load of the same address is seen
        boolean isNew = asked != null && asked != state.asked;
        boolean reload = !isNew && shadow.getReloadInvocations() != state.reloads;
        if (isNew) {
            state.asked = new String(asked);
            ReflectionHelpers.setField(shadow, "lastUrl", state.asked);
            url = asked;
        } else if (url == null || !reload && url.equals(state.shown)) {
            return false;
        }
        state.reloads = shadow.getReloadInvocations();
        Page page = fetchPage(url, view.getSettings().getUserAgentString());
        if (isNew) {
            shadow.pushEntryToHistory(page.url);
        }
        state.shown = view.getUrl();
        WebViewClient client = shadow.getWebViewClient() != null ? shadow.getWebViewClient() : new WebViewClient();
        WebChromeClient chrome = shadow.getWebChromeClient() != null ? shadow.getWebChromeClient() : new WebChromeClient();
        client.onPageStarted(view, page.url, null);
        if (page.error != null) {
            client.onReceivedError(view, mainFrame(page.url), pageError(page.error));
        } else if (page.status >= 400) {
            client.onReceivedHttpError(view, mainFrame(page.url), new WebResourceResponse("text/html", "utf-8",
                    page.status, "Error", new HashMap<String, String>(), null));
        }
        client.doUpdateVisitedHistory(view, page.url, reload);
        if (page.error == null) {
            chrome.onReceivedTitle(view, page.title);
        }
        chrome.onProgressChanged(view, 100);
        client.onPageFinished(view, page.url);
        return true;
    }

    private static class Page {
        String url;
        int status = 200;
        String title;
        String error;
    }

    /** Fetches a page (the address after redirects, its status and title); pages that are not http(s) are not fetched. */
    private static Page fetchPage(String url, String agent) {
        Page page = new Page();
        page.url = url;
        page.title = url;
        if (!URLUtil.isNetworkUrl(url)) {
            return page;
        }
        CookieManager cookies = CookieManager.getInstance();
        try {
            for (int hop = 0; hop < 10; hop++) {
                HttpURLConnection c = (HttpURLConnection) new URL(page.url).openConnection();
                c.setInstanceFollowRedirects(false);
                c.setConnectTimeout(5000);
                c.setReadTimeout(10000);
                if (agent != null) {
                    c.setRequestProperty("User-Agent", agent);
                }
                String cookie = cookies.getCookie(page.url);
                if (cookie != null && !cookie.isEmpty()) {
                    c.setRequestProperty("Cookie", cookie);
                }
                page.status = c.getResponseCode();
                for (Map.Entry<String, List<String>> h : c.getHeaderFields().entrySet()) {
                    if ("Set-Cookie".equalsIgnoreCase(h.getKey())) {
                        for (String value : h.getValue()) {
                            cookies.setCookie(page.url, value);
                        }
                    }
                }
                String location = c.getHeaderField("Location");
                if (page.status / 100 == 3 && location != null) {
                    page.url = new URL(new URL(page.url), location).toString();
                    c.disconnect();
                    continue;
                }
                InputStream in = page.status >= 400 ? c.getErrorStream() : c.getInputStream();
                ByteArrayOutputStream html = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                for (int n; in != null && html.size() < (1 << 20) && (n = in.read(buf)) > 0; ) {
                    html.write(buf, 0, n);
                }
                c.disconnect();
                Matcher m = PAGE_TITLE.matcher(html.toString("UTF-8"));
                if (m.find() && !m.group(1).trim().isEmpty()) {
                    page.title = Html.fromHtml(m.group(1).trim(), Html.FROM_HTML_MODE_LEGACY).toString();
                }
                return page;
            }
            page.error = "Too many redirects";
        } catch (IOException e) {
            page.error = e.toString();
        }
        return page;
    }

    private static WebResourceRequest mainFrame(final String url) {
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return true;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return new HashMap<>();
            }
        };
    }

    private static WebResourceError pageError(final String description) {
        return new WebResourceError() {
            public int getErrorCode() {
                return WebViewClient.ERROR_CONNECT;
            }

            public CharSequence getDescription() {
                return description;
            }
        };
    }

    // ---------------------------------------------------------------- windows and views

    /** Every window on screen (activities, dialogs, pop-ups, overlays), bottom first. */
    @SuppressWarnings("unchecked")
    private List<View> windows() {
        Object wmg = ReflectionHelpers.callStaticMethod(
                ReflectionHelpers.loadClass(getClass().getClassLoader(), "android.view.WindowManagerGlobal"), "getInstance");
        List<View> all = new ArrayList<>((List<View>) ReflectionHelpers.getField(wmg, "mViews"));
        List<View> shown = new ArrayList<>();
        Activity cur = current();
        for (View root : all) {
            if (!root.isAttachedToWindow() || root.getVisibility() != View.VISIBLE) {
                continue;
            }
            Activity owner = ownerOf(root);
            if (owner == null || owner == cur) {
                shown.add(root);
            }
        }
        return shown;
    }

    /** The activity a window belongs to (its own decor view, or a dialog or pop-up on it); null for overlays. */
    private Activity ownerOf(View root) {
        for (Entry e : stack) {
            Activity a = e.controller.get();
            if (a.getWindow() != null && a.getWindow().peekDecorView() == root) {
                return a;
            }
        }
        return activityOf(root.getContext());
    }

    private static Activity activityOf(Context c) {
        while (c instanceof ContextWrapper) {
            if (c instanceof Activity) {
                return (Activity) c;
            }
            c = ((ContextWrapper) c).getBaseContext();
        }
        return null;
    }

    private String idName(View v) {
        if (v.getId() == View.NO_ID || v.getId() == 0) {
            return null;
        }
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Finds a visible view by its id name, else by its exact text, else by text containing the target; top window first. */
    public View find(String target) {
        List<View> ws = windows();
        for (int pass = 0; pass < 3; pass++) {
            for (int i = ws.size() - 1; i >= 0; i--) {
                View v = find(ws.get(i), target, pass);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    private View find(View v, String target, int pass) {
        if (!v.isShown()) {
            return null;
        }
        if (pass == 0 && target.equals(idName(v))) {
            return v;
        }
        if (pass > 0 && v instanceof TextView) {
            String text = ((TextView) v).getText().toString().trim();
            if (pass == 1 ? text.equalsIgnoreCase(target) : text.toLowerCase().contains(target.toLowerCase())) {
                return v;
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = find(g.getChildAt(i), target, pass);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private View need(String target) {
        View v = find(target);
        if (v == null) {
            throw new AssertionError("no visible view \"" + target + "\" on " + describeTop());
        }
        return v;
    }

    private String describeTop() {
        Activity a = current();
        return a == null ? "(no activity)" : a.getClass().getSimpleName();
    }

    /** Taps a view: the view itself if it takes clicks, else its nearest clickable parent. */
    public void tap(String target) {
        View v = need(target);
        View c = v;
        while (c != null && !c.isClickable() && c.getParent() instanceof View) {
            c = (View) c.getParent();
        }
        if (c == null || !c.isClickable()) {
            c = v;
        }
        passClickGate();
        if (!clickSpan(v, target) && !tapListItem(c, v)) {
            c.performClick();
        }
        settle(300);
    }

    /** Taps a view that has no id or text of its own (a banner's picture, say). */
    public void tap(View v) {
        passClickGate();
        v.performClick();
        settle(300);
    }

    /** xUtils' click gate drops a click that comes within 300 ms real time of the previous one. */
    private void passClickGate() {
        long wait = 320 - (System.currentTimeMillis() - lastTap);
        if (wait > 0) {
            try {
                Thread.sleep(wait);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        lastTap = System.currentTimeMillis();
    }

    /** The first image shown inside the view target (a banner's picture). */
    public View firstImage(String target) {
        return firstImage(need(target));
    }

    private static View firstImage(View v) {
        if (v instanceof ImageView && v.isShown()) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = firstImage(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A link inside a longer text (a ClickableSpan whose text is target) is clicked as that span. */
    private static boolean clickSpan(View v, String target) {
        if (!(v instanceof TextView) || !(((TextView) v).getText() instanceof Spanned)) {
            return false;
        }
        Spanned text = (Spanned) ((TextView) v).getText();
        for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
            if (text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString().trim().equalsIgnoreCase(target)) {
                span.onClick(v);
                return true;
            }
        }
        return false;
    }

    /** Scrolls the list or scroll view target down by one screen (its height); its scroll listeners run. */
    public void scroll(String target) {
        View v = need(target);
        if (v instanceof AbsListView) {
            ((AbsListView) v).scrollListBy(v.getHeight());
        } else {
            v.scrollBy(0, v.getHeight());
        }
        settle(300);
    }

    /** Taps the posted notification whose title (else whose text) holds text: its content intent is sent. */
    public void notification(String text) throws PendingIntent.CanceledException {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (String field : new String[]{Notification.EXTRA_TITLE, Notification.EXTRA_TEXT}) {
            for (Notification n : shadowOf(nm).getAllNotifications()) {
                if (n.contentIntent != null && String.valueOf(n.extras.getCharSequence(field)).toLowerCase().contains(text.toLowerCase())) {
                    n.contentIntent.send();
                    settle(300);
                    return;
                }
            }
        }
        throw new AssertionError("no notification \"" + text + "\"");
    }

    // ---------------------------------------------------------------- list items (SearchJobTest)

    /** A row of a list (an AdapterView, as in a choice dialog) is tapped as the list's item click. */
    private static boolean tapListItem(View list, View v) {
        if (!(list instanceof android.widget.AdapterView) || list == v) {
            return false;
        }
        View row = v;
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        android.widget.AdapterView<?> av = (android.widget.AdapterView<?>) list;
        int position = av.getFirstVisiblePosition() + av.indexOfChild(row);
        return av.performItemClick(row, position, av.getItemIdAtPosition(position));
    }

    public void type(String target, String text) {
        View v = need(target);
        if (!(v instanceof EditText)) {
            throw new AssertionError("\"" + target + "\" is not a text field: " + v.getClass().getName());
        }
        v.requestFocus();
        ((EditText) v).setText(text);
        settle(100);
    }

    /** Presses the keyboard's action key (Go, Search, Done) on a text field. */
    public void enter(String target) {
        View v = need(target);
        if (!(v instanceof TextView)) {
            throw new AssertionError("\"" + target + "\" is not a text field");
        }
        TextView tv = (TextView) v;
        int action = tv.getImeOptions() & EditorInfo.IME_MASK_ACTION;
        tv.onEditorAction(action == EditorInfo.IME_ACTION_UNSPECIFIED || action == EditorInfo.IME_ACTION_NONE
                ? EditorInfo.IME_ACTION_DONE : action);
        settle(300);
    }

    public void back() {
        Dialog d = topDialog();
        if (d != null) {
            d.onBackPressed();
        } else if (current() != null) {
            current().onBackPressed();
        }
        settle(300);
    }

    // ---------------------------------------------------------------- back key (VideoJobTest)

    /** Presses the device's back key on the top screen: key events, as a screen that takes back in onKeyDown sees it. */
    public void backKey() {
        Activity a = current();
        a.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        settle(300);
    }

    // ---------------------------------------------------------------- the app's process (SnifferJobTest)

    /** On a device the app's own process is among the running ones; Robolectric lists none (null). */
    private void listOwnProcess() {
        android.app.ActivityManager.RunningAppProcessInfo own = new android.app.ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), android.os.Process.myPid(), new String[]{app.getPackageName()});
        shadowOf((android.app.ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(java.util.Collections.singletonList(own));
    }

    // ---------------------------------------------------------------- switching apps (SnifferJobTest)

    /** The user switches to another app (to copy a link there, say) and comes back: the top screen stops and resumes. */
    public void leaveAndReturn() {
        ActivityController<? extends Activity> top = stack.get(stack.size() - 1).controller;
        top.pause().saveInstanceState(new android.os.Bundle()).stop();
        top.restart().start().resume();
        settle(300);
    }

    private Dialog topDialog() {
        Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    public void clip(String text) {
        ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("text", text));
        settle(50);
    }

    /** Sends a broadcast; an action that names a manifest receiver's class goes to that receiver alone. */
    public void broadcast(String action, Map<String, String> extras) {
        Intent intent = new Intent(action);
        try {
            app.getPackageManager().getReceiverInfo(new ComponentName(app, action), 0);
            intent = new Intent().setClassName(app, action);
        } catch (PackageManager.NameNotFoundException e) {
            // an action
        }
        for (Map.Entry<String, String> e : extras.entrySet()) {
            intent.putExtra(e.getKey(), e.getValue());
        }
        app.sendBroadcast(intent);
        settle(300);
    }

    private int toastsSeen;

    /** The visible screen as text: current activity, the latest toast since the last dump, then each window with its visible views. */
    public String dump() {
        StringBuilder sb = new StringBuilder();
        Activity a = current();
        sb.append("== activity: ").append(a == null ? "(none)" : a.getClass().getName()).append('\n');
        if (ShadowToast.shownToastCount() > toastsSeen) {
            toastsSeen = ShadowToast.shownToastCount();
            sb.append("== toast: \"").append(ShadowToast.getTextOfLatestToast()).append("\"\n");
        }
        for (View w : windows()) {
            Activity owner = ownerOf(w);
            sb.append("== window: ").append(owner != null && w == owner.getWindow().peekDecorView() ? "activity"
                    : (w.getClass().getSimpleName().contains("Popup") ? "pop-up" : "dialog/overlay")).append('\n');
            dump(w, 1, sb);
        }
        return sb.toString();
    }

    private void dump(View v, int depth, StringBuilder sb) {
        if (!v.isShown()) {
            return;
        }
        String id = idName(v);
        String text = null;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t.length() == 0 && v instanceof EditText && ((EditText) v).getHint() != null) {
                text = "hint: " + ((EditText) v).getHint();
            } else {
                text = t.toString();
            }
            if (v instanceof CompoundButton) {
                text = text + (((CompoundButton) v).isChecked() ? " [on]" : " [off]");
            }
        } else if (v instanceof ImageView && v.getContentDescription() != null) {
            text = v.getContentDescription().toString();
        }
        boolean group = v instanceof ViewGroup;
        if (id != null || (text != null && !text.isEmpty()) || !group) {
            for (int i = 0; i < depth; i++) {
                sb.append("  ");
            }
            sb.append(id == null ? "-" : id).append(' ').append(v.getClass().getSimpleName());
            if (text != null && !text.isEmpty()) {
                sb.append(" \"").append(text.replace('\n', ' ')).append('"');
            }
            sb.append('\n');
        }
        if (group) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), id != null || (text != null && !text.isEmpty()) ? depth + 1 : depth, sb);
            }
        }
    }

    /** Saves the top window as a PNG. */
    public void png(String path) throws Exception {
        List<View> ws = windows();
        if (ws.isEmpty()) {
            throw new AssertionError("nothing on screen");
        }
        View root = ws.get(ws.size() - 1);
        int w = Math.max(1, root.getWidth());
        int h = Math.max(1, root.getHeight());
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File f = new File(path);
        if (f.getParentFile() != null) {
            f.getParentFile().mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(f)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
