package com.kcode.lib.presenter.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.os.Looper;

import com.belritra.sixbuses.R;
import com.belritra.sixbuses.presenter.setting.SettingPresenter;
import com.belritra.sixbuses.presenter.setting.SettingView;
import com.belritra.sixbuses.presenter.sites.SitesPresenter;
import com.belritra.sixbuses.presenter.sites.SitesView;
import com.kcode.lib.bean.ResponseBean;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The app's presenters over HttpEntity against a local server: api tag dispatch, data typing, failures. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KyoBasePresenterTest {

    private static final String OK = "{\"code\":{\"error\":\"00000\",\"msg\":\"ok\"},\"data\":";

    /** Stands for the app's SettingAdultEntity. */
    public static class Switch {
        String option_key;
        String option_value;
    }

    /** A screen that records what reaches it, and on which thread. */
    static class Screen implements SettingView<ResponseBean>, SitesView<ResponseBean> {
        final List<String> calls = new CopyOnWriteArrayList<>();
        final List<ResponseBean> beans = new CopyOnWriteArrayList<>();

        private void record(String call, ResponseBean bean) {
            assertTrue("delivered on the main thread", Looper.myLooper() == Looper.getMainLooper());
            calls.add(call);
            beans.add(bean);
        }

        public void onGetSwitchInfo(ResponseBean model) {
            record("onGetSwitchInfo", model);
        }

        public void onUpdateAdultSwitch(ResponseBean model) {
            record("onUpdateAdultSwitch", model);
        }

        public void onAddedSites(ResponseBean model) {
            record("onAddedSites", model);
        }

        public void onSitesDetail(ResponseBean model) {
            record("onSitesDetail", model);
        }
    }

    private HttpServer server;
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private Context context;
    private final Screen screen = new Screen();

    @Before
    public void setUp() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::answer);
        server.start();
        final String root = "http://127.0.0.1:" + server.getAddress().getPort();
        Application app = RuntimeEnvironment.getApplication();
        Resources base = app.getResources();
        // The backend address strings point at this test's server.
        final Resources resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
            @Override
            public String getString(int id) {
                if (id == R.string.api_url) {
                    return root;
                }
                if (id == R.string.api_url2) {
                    return root + "/api2";
                }
                return super.getString(id);
            }
        };
        context = new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return resources;
            }
        };
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        requests.add(exchange.getRequestMethod() + " " + path + "?" + query + " " + body);
        int status = 200;
        String reply;
        if (path.equals("/api2/common/userSwitch")) {
            reply = query.equals("user_id=7")
                    ? OK + "[{\"option_key\":\"home_adult\",\"option_value\":\"1\"}]}"
                    : "{\"code\":{\"error\":\"10001\",\"msg\":\"no such user\"},\"data\":null}";
        } else if (path.equals("/api2/common/setUserSwitch")) {
            String value = body.replaceAll(".*\"option_value\":\"(\\d)\".*", "$1");
            reply = OK + "{\"option_key\":\"home_adult\",\"option_value\":\"" + value + "\"}}";
        } else if (path.equals("/api/6buses/home/getDesc")) {
            reply = OK + "[{\"date\":\"2024-05-01\"}]}";
        } else {
            status = 500;
            reply = "<html>server error</html>";
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private ResponseBean await(int count) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (screen.beans.size() < count) {
            if (System.currentTimeMillis() > deadline) {
                fail("no answer reached the screen");
            }
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        return screen.beans.get(count - 1);
    }

    @Test
    public void answersReachTheScreenByApiTagTypedAsTheCallersRead() throws Exception {
        SettingPresenter<ResponseBean> setting = new SettingPresenter<>(screen);
        SitesPresenter<ResponseBean> sites = new SitesPresenter<>(screen);

        // GET with a query; a JSON array with an entity class becomes a list of that class.
        setting.getUserSwitchInfo(context, Switch.class, "7");
        ResponseBean bean = await(1);
        assertEquals("onGetSwitchInfo", screen.calls.get(0));
        assertEquals("/common/userSwitch", bean.getApi());
        assertEquals("00000", bean.getCode().getError());
        List<?> list = (List<?>) bean.getData();
        assertEquals("1", ((Switch) list.get(0)).option_value);

        // POST of a JSON body; a JSON object becomes the entity class.
        setting.updateUserSwitchInfo(context, Switch.class, "7", "0");
        bean = await(2);
        assertEquals("onUpdateAdultSwitch", screen.calls.get(1));
        assertTrue(requests.get(1), requests.get(1).startsWith("POST /api2/common/setUserSwitch"));
        assertEquals("0", ((Switch) bean.getData()).option_value);

        // sendGetSpecial keeps the array as its JSON text, which MoreSitesActivity reads.
        sites.getSiteDetail(context, 1, Switch.class);
        bean = await(3);
        assertEquals("onSitesDetail", screen.calls.get(2));
        assertEquals("GET /api/6buses/home/getDesc?page=1 ", requests.get(2));
        assertEquals("[{\"date\":\"2024-05-01\"}]", bean.getData());

        // The server's own error code and message pass through.
        setting.getUserSwitchInfo(context, Switch.class, "");
        bean = await(4);
        assertEquals("10001", bean.getCode().getError());
        assertEquals("no such user", bean.getCode().getMsg());

        // An answer that is no envelope (here HTTP 500 with a page) still reaches the screen
        // under its tag, as error "-1" with the exception as data.
        sites.addSite(context, "https://example.com", String.class);
        bean = await(5);
        assertEquals("onAddedSites", screen.calls.get(4));
        assertTrue(requests.get(4), requests.get(4).endsWith(" url=https%3A%2F%2Fexample.com"));
        assertEquals("/addSite", bean.getApi());
        assertEquals("-1", bean.getCode().getError());
        assertTrue(bean.getData() instanceof Exception);
    }
}
