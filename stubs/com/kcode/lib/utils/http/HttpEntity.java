/*
 * Stand-in for the private base library com.kcode.lib (not served by any registry):
 * the HTTP client of the presenters and of file downloads, over HttpURLConnection.
 */
package com.kcode.lib.utils.http;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.kcode.lib.bean.ResponseBean;
import com.kcode.lib.presenter.base.KyoBasePresenter;
import com.yolanda.nohttp.Headers;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.download.DownloadListener;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Sends a presenter's requests off the main thread and hands each answer to
 * presenter.onDataResponse(status, ResponseBean) on the main thread, tagged with the api string.
 * <p>
 * How "data" of the envelope is typed: null stays null; a JSON string (or number/boolean) becomes
 * a String; a JSON object is parsed with Gson into the caller's class; a JSON array becomes a
 * List of the caller's class. When the class is String (or null), and for every sendGetSpecial
 * answer, an object or array is kept as its raw JSON text. A failed request (no connection, an
 * answer that is not the envelope) gives code error "-1", the exception's message, and the
 * exception as data. The extra argument of the send methods is not used.
 */
public class HttpEntity {

    public static final String ERROR_FAILED = "-1";
    private static final Gson GSON = new Gson();
    private static final AtomicInteger DOWNLOAD_IDS = new AtomicInteger();
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "kcode-http");
        thread.setDaemon(true);
        return thread;
    });

    private final KyoBasePresenter presenter;

    public HttpEntity(KyoBasePresenter presenter) {
        this.presenter = presenter;
    }

    public void sendGet(Context context, StringBuilder url, Map<String, String> params, String api, Class clazz, Object extra) {
        send(context, "GET", withQuery(url, params), null, null, api, clazz, false);
    }

    /** A GET whose data is handed back as raw JSON text, whatever the class. */
    public void sendGetSpecial(Context context, StringBuilder url, Map<String, String> params, String api, Class clazz, Object extra) {
        send(context, "GET", withQuery(url, params), null, null, api, clazz, true);
    }

    /** A POST with the JSON object as its body. */
    public void sendPost(Context context, StringBuilder url, JSONObject body, String api, Class clazz, Object extra) {
        send(context, "POST", url.toString(), "application/json; charset=UTF-8", body.toString(), api, clazz, false);
    }

    /** A POST of the parameters as an url-encoded form. */
    public void sendPostByForm(Context context, StringBuilder url, Map<String, String> params, String api, Class clazz, Object extra) {
        send(context, "POST", url.toString(), "application/x-www-form-urlencoded; charset=UTF-8", encode(params), api, clazz, false);
    }

    private void send(final Context context, final String method, final String url, final String contentType,
                      final String body, final String api, final Class clazz, final boolean raw) {
        EXECUTOR.execute(() -> {
            int status = -1;
            ResponseBean bean;
            try {
                HttpURLConnection conn = open(url);
                conn.setRequestMethod(method);
                conn.setRequestProperty("Accept", "application/json");
                if (body != null) {
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", contentType);
                    try (OutputStream out = conn.getOutputStream()) {
                        out.write(body.getBytes("UTF-8"));
                    }
                }
                status = conn.getResponseCode();
                InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
                bean = parse(in == null ? "" : readText(in), status, api, clazz, raw);
            } catch (Exception e) {
                String msg = e.getMessage() == null ? e.toString() : e.getMessage();
                bean = new ResponseBean(new ResponseBean.CodeBean(ERROR_FAILED, msg), e, api);
            }
            final int arg = status;
            final ResponseBean result = bean;
            new Handler(Looper.getMainLooper()).post(() -> {
                // A screen destroyed meanwhile gets nothing.
                if (context instanceof Activity && ((Activity) context).isDestroyed()) {
                    return;
                }
                presenter.onDataResponse(arg, result);
            });
        });
    }

    private static ResponseBean parse(String text, int status, String api, Class clazz, boolean raw) throws IOException {
        JsonElement root;
        try {
            root = JsonParser.parseString(text);
        } catch (RuntimeException e) {
            throw new IOException("HTTP " + status + ": answer is not JSON", e);
        }
        if (!root.isJsonObject() || !root.getAsJsonObject().has("code") || !root.getAsJsonObject().get("code").isJsonObject()) {
            throw new IOException("HTTP " + status + ": answer has no code");
        }
        JsonObject object = root.getAsJsonObject();
        ResponseBean.CodeBean code = GSON.fromJson(object.get("code"), ResponseBean.CodeBean.class);
        return new ResponseBean(code, typeData(object.get("data"), clazz, raw), api);
    }

    private static Object typeData(JsonElement data, Class clazz, boolean raw) {
        if (data == null || data.isJsonNull()) {
            return null;
        }
        if (data.isJsonPrimitive()) {
            return data.getAsString();
        }
        if (raw || clazz == null || clazz == String.class) {
            return data.toString();
        }
        if (data.isJsonArray()) {
            return GSON.fromJson(data, TypeToken.getParameterized(List.class, clazz).getType());
        }
        return GSON.fromJson(data, clazz);
    }

    /**
     * Downloads url to dir/fileName off the main thread and reports to the listener on the main
     * thread with the given what. The file appears only when complete. Returns the download's id
     * (above 0).
     */
    public static int download(Context context, final String url, final String dir, final String fileName,
                               final int what, final DownloadListener listener) {
        final int id = DOWNLOAD_IDS.incrementAndGet();
        final Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(() -> {
            File file = new File(dir, fileName);
            File part = new File(dir, fileName + ".part");
            try {
                HttpURLConnection conn = open(url);
                int status = conn.getResponseCode();
                if (status >= 300) {
                    throw new IOException("HTTP " + status + " for " + url);
                }
                final long total = Math.max(conn.getContentLength(), 0);
                final Headers headers = new Headers();
                main.post(() -> listener.onStart(what, false, 0, headers, total));
                if (!file.getParentFile().isDirectory() && !file.getParentFile().mkdirs()) {
                    throw new IOException("cannot create " + dir);
                }
                long count = 0;
                int percent = 0;
                try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                    byte[] buffer = new byte[16384];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        count += n;
                        int now = total > 0 ? (int) (count * 100 / total) : 0;
                        if (now != percent) {
                            percent = now;
                            final long written = count;
                            main.post(() -> listener.onProgress(what, now, written));
                        }
                    }
                }
                if (!part.renameTo(file)) {
                    throw new IOException("cannot write " + file);
                }
                main.post(() -> listener.onFinish(what, file.getAbsolutePath()));
            } catch (final Exception e) {
                part.delete();
                main.post(() -> listener.onDownloadError(what, e));
            }
        });
        return id;
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(NoHttp.getDefaultConnectTimeout());
        conn.setReadTimeout(NoHttp.getDefaultReadTimeout());
        return conn;
    }

    private static String withQuery(StringBuilder url, Map<String, String> params) {
        String query = encode(params);
        if (query.isEmpty()) {
            return url.toString();
        }
        return url + (url.indexOf("?") >= 0 ? "&" : "?") + query;
    }

    private static String encode(Map<String, String> params) {
        StringBuilder query = new StringBuilder();
        if (params == null) {
            return "";
        }
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (query.length() > 0) {
                    query.append('&');
                }
                String value = entry.getValue() == null ? "" : entry.getValue();
                query.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return query.toString();
    }

    private static String readText(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
