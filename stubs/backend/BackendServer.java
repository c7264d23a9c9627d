/*
 * Stand-in for the app's backend server: the REST API behind R.string.api_url (+ level_2) and
 * api_url2, the update check, its web pages (buy, help, checkout) and files, and the search sites'
 * result pages (sent here as /<host>/<path>?<query>). A plain HTTP server
 * on 127.0.0.1 with accounts in memory and the home data read from stubs/backend/home.json. It
 * sells nothing: no request makes a user pro; only test code may set User.isPro.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers in the envelope {"code":{"error":"00000","msg":..},"data":..}; any other error is a
 * failure the app shows with msg. A login or register answer holds the user with its "guid", the
 * key the app stores (GUID) and sends to GET /api2/getUserInfo?guid=.. to refresh the user.
 */
public class BackendServer {

    /** The data file, relative to the project root (the working directory of tests and the start). */
    public static final String DATA_FILE = "stubs/backend/home.json";

    public static final String OK = "00000";
    public static final String BAD_EMAIL = "10001";
    public static final String BAD_PASSWORD = "10002";
    public static final String EMAIL_TAKEN = "10003";
    public static final String NO_USER = "10004";
    public static final String WRONG_PASSWORD = "10005";
    public static final String LOGIN_EXPIRED = "10006";
    public static final String PASSWORD_EXISTS = "10007";
    public static final String BAD_URL = "10008";
    public static final String BAD_REQUEST = "10009";
    public static final String ALREADY_VERIFIED = "30001";
    public static final String NOT_VERIFIED = "30002";

    private static final int NEWS_PAGE_SIZE = 10;
    private static final int SEARCH_PAGE_SIZE = 3;
    /** The keyword parameters of the search sites' addresses (R.string.*_search_url). */
    private static final String[] KEYWORD_PARAMS = {"search_query", "search", "query", "q", "k"};
    /** The pictures the data file names, relative to the project root. */
    private static final String IMAGES = "stubs/backend/img/";
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    private static final Pattern MEDIA = Pattern.compile("[a-z0-9-]+-(\\d{2,4})(p\\.mp4|k\\.mp3)");
    private static final Pattern APK = Pattern.compile("sixbuses-[0-9.]+\\.apk");

    /** The latest app version the update check offers; tests may raise it. */
    public volatile int latestVersionCode;
    public volatile String latestVersionName;
    /** Feedback forms accepted, oldest first; test code may read them. */
    public final List<Map<String, String>> feedbacks = new CopyOnWriteArrayList<>();
    /** Search-site addresses answered ("/host/path?query"), oldest first; test code may read them. */
    public final List<String> searches = new CopyOnWriteArrayList<>();

    private final HttpServer server;
    private final ExecutorService executor;
    private final String base;
    private final JsonObject data;
    /** Page path ("/site/x") to site name, from the data file. */
    private final Map<String, String> sites = new LinkedHashMap<>();
    /** Accounts by lower-case email. */
    private final Map<String, User> users = new LinkedHashMap<>();
    private final List<String> addedSites = new ArrayList<>();
    private final Map<String, Integer> bannerOpens = new HashMap<>();
    private int nextId = 1001;

    /** An account. The server never sets isPro; test code may. */
    public static class User {
        public final String id;
        public final String guid;
        public String email;
        public String username;
        public String password;
        public boolean isPro;
        /** "password": has to set one; "reset": should change it; "" otherwise. */
        public String pwdType = "";
        public boolean needBind;
        public boolean third;
        public boolean isCheck;
        public boolean orderNotice;
        /** The token of the last verification email, null when none is pending. */
        public String emailToken;
        /** The "home_adult" switch, "1" or "0". */
        public String homeAdult = "0";

        User(String id) {
            this.id = id;
            this.guid = UUID.randomUUID().toString().replace("-", "");
        }
    }

    private BackendServer(HttpServer server, JsonObject data) {
        this.server = server;
        this.data = data;
        this.base = "http://127.0.0.1:" + server.getAddress().getPort();
        JsonObject latest = data.getAsJsonObject("latest_version");
        latestVersionCode = latest.get("version_code").getAsInt();
        latestVersionName = latest.get("version_name").getAsString();
        collectSites(data);
        executor = Executors.newFixedThreadPool(4, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "backend-stand-in");
                thread.setDaemon(true);
                return thread;
            }
        });
        server.setExecutor(executor);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
    }

    /** Binds 127.0.0.1:port and serves; fails when the port is busy or the data file is missing. */
    public static BackendServer start(int port) {
        JsonObject data;
        try {
            String text = new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8);
            data = JsonParser.parseString(text).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("backend: cannot read " + DATA_FILE, e);
        }
        HttpServer server;
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        } catch (IOException e) {
            throw new IllegalStateException("backend: cannot listen on 127.0.0.1:" + port + ": " + e, e);
        }
        BackendServer backend = new BackendServer(server, data);
        server.start();
        return backend;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The account of this email, or null; test code may change it. */
    public synchronized User user(String email) {
        return email == null ? null : users.get(email.trim().toLowerCase(Locale.US));
    }

    // ---- dispatch ----

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/api/") || path.startsWith("/api2/")) {
                JsonObject answer;
                try {
                    answer = api(path, params(exchange));
                } catch (IllegalArgumentException e) {
                    answer = answer(BAD_REQUEST, e.getMessage(), null);
                }
                int status = answer == null ? 404 : 200;
                if (answer == null) {
                    answer = answer("404", "Unknown API " + path, null);
                }
                send(exchange, status, "application/json; charset=UTF-8", answer.toString().getBytes(StandardCharsets.UTF_8));
            } else {
                file(exchange, path, params(exchange));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    /** The answer of an API path, or null when there is none. */
    private synchronized JsonObject api(String path, Map<String, String> p) {
        switch (path) {
            case "/api/register":
                return register(p);
            case "/api/login":
                return login(p);
            case "/api/checkEmail":
                return checkEmail(p);
            case "/api/password/email":
                return forgetPassword(p);
            case "/api/oauthStore":
                return oauthStore(p);
            case "/api/getUserInfo":
                return getUserInfo(p);
            case "/api2/getUserInfo":
                return getUserInfoByGuid(p);
            case "/api/setPassword":
                return setPassword(p);
            case "/api/reset":
                return resetPassword(p);
            case "/api/sendEmailToken":
                return sendEmailToken(p);
            case "/api/changeEmail":
                return changeEmail(p);
            case "/api2/common/userSwitch":
                return userSwitch(p);
            case "/api2/common/setUserSwitch":
                return setUserSwitch(p);
            case "/api2/addSite":
                return addSite(p);
            case "/api/6buses/home/getDesc":
                return siteNews(p);
            case "/api2/home/getHomeData":
                return homeData();
            case "/api2/advertisement/list":
                return answer(OK, "ok", local(data.get("banners")));
            case "/api2/advertisement/addCount":
                return addCount(p);
            case "/api2/app/update":
                return update(p);
            case "/api2/feedback":
                return feedback(p);
            default:
                return null;
        }
    }

    // ---- accounts ----

    private JsonObject register(Map<String, String> p) {
        String email = get(p, "email");
        String password = get(p, "password");
        if (!EMAIL.matcher(email).matches()) {
            return answer(BAD_EMAIL, "Please enter a valid email address.", null);
        }
        if (password.length() < 6) {
            return answer(BAD_PASSWORD, "The password needs at least 6 characters.", null);
        }
        if (user(email) != null) {
            return answer(EMAIL_TAKEN, "This email is already registered.", null);
        }
        User user = newUser(email, get(p, "user_name"));
        user.password = password;
        return answer(OK, "Welcome, " + user.username + ".", userJson(user));
    }

    private JsonObject login(Map<String, String> p) {
        String email = get(p, "email");
        if (!EMAIL.matcher(email).matches()) {
            return answer(BAD_EMAIL, "Please enter a valid email address.", null);
        }
        User user = user(email);
        if (user == null) {
            return answer(NO_USER, "No account uses this email.", null);
        }
        if (user.password == null || !user.password.equals(get(p, "password"))) {
            return answer(WRONG_PASSWORD, "The password is wrong.", null);
        }
        return answer(OK, "Logged in.", userJson(user));
    }

    /**
     * Action "check": answers whether the email is verified, and verifies it when the request
     * carries the token of the verification email. Any other action: whether the email is free.
     */
    private JsonObject checkEmail(Map<String, String> p) {
        String email = get(p, "email");
        if (!EMAIL.matcher(email).matches()) {
            return answer(BAD_EMAIL, "Please enter a valid email address.", null);
        }
        User user = user(email);
        if (!"check".equals(get(p, "action"))) {
            return user == null ? answer(OK, "This email can be used.", null)
                    : answer(EMAIL_TAKEN, "This email is already registered.", null);
        }
        if (user == null) {
            return answer(NO_USER, "No account uses this email.", null);
        }
        if (user.emailToken != null && user.emailToken.equals(get(p, "token"))) {
            user.isCheck = true;
            user.emailToken = null;
        }
        if (!user.isCheck) {
            return answer(NOT_VERIFIED, "Your email is not verified yet. Please open the link we sent you.", null);
        }
        return answer(OK, "Your email is verified.", userJson(user));
    }

    private JsonObject forgetPassword(Map<String, String> p) {
        String email = get(p, "email");
        if (!EMAIL.matcher(email).matches()) {
            return answer(BAD_EMAIL, "Please enter a valid email address.", null);
        }
        if (user(email) == null) {
            return answer(NO_USER, "No account uses this email.", null);
        }
        return answer(OK, "We sent password reset instructions to " + email + ".", new JsonPrimitive(email));
    }

    /** A sign-in through another service: the account of that email, made on first use. */
    private JsonObject oauthStore(Map<String, String> p) {
        String email = get(p, "email");
        if (!EMAIL.matcher(email).matches()) {
            return answer(BAD_EMAIL, "Please enter a valid email address.", null);
        }
        User user = user(email);
        if (user == null) {
            String name = (get(p, "user_name") + " " + get(p, "last_name")).trim();
            user = newUser(email, name);
            user.third = true;
            user.needBind = true;
            user.pwdType = "password";
            user.isCheck = true;
        }
        return answer(OK, "Logged in.", userJson(user));
    }

    private JsonObject getUserInfo(Map<String, String> p) {
        User user = byId(get(p, "user_id"));
        if (user == null || !user.email.equalsIgnoreCase(get(p, "email"))) {
            return answer(NO_USER, "The account was not found.", null);
        }
        return answer(OK, "ok", userJson(user));
    }

    private JsonObject getUserInfoByGuid(Map<String, String> p) {
        String guid = get(p, "guid");
        for (User user : users.values()) {
            if (user.guid.equals(guid)) {
                return answer(OK, "ok", userJson(user));
            }
        }
        return answer(LOGIN_EXPIRED, "Your login has expired. Please log in again.", null);
    }

    /** The first password of an account that has none (made through another service). */
    private JsonObject setPassword(Map<String, String> p) {
        User user = user(get(p, "email"));
        String password = get(p, "password");
        if (user == null) {
            return answer(NO_USER, "No account uses this email.", null);
        }
        if (user.password != null && !user.needBind && !"password".equals(user.pwdType)) {
            return answer(PASSWORD_EXISTS, "A password is already set. Please change it instead.", null);
        }
        if (password.length() < 6) {
            return answer(BAD_PASSWORD, "The password needs at least 6 characters.", null);
        }
        user.password = password;
        user.needBind = false;
        user.pwdType = "";
        return answer(OK, "Your password is set.", userJson(user));
    }

    private JsonObject resetPassword(Map<String, String> p) {
        User user = user(get(p, "email"));
        String password = get(p, "new_password");
        if (user == null) {
            return answer(NO_USER, "No account uses this email.", null);
        }
        if (user.password == null || !user.password.equals(get(p, "password"))) {
            return answer(WRONG_PASSWORD, "The current password is wrong.", null);
        }
        if (password.length() < 6) {
            return answer(BAD_PASSWORD, "The password needs at least 6 characters.", null);
        }
        user.password = password;
        user.pwdType = "";
        return answer(OK, "Your password is changed.", userJson(user));
    }

    /** Records a verification token; the link of the email is printed, as no mail is sent. */
    private JsonObject sendEmailToken(Map<String, String> p) {
        User user = byId(get(p, "user_id"));
        if (user == null || !user.email.equalsIgnoreCase(get(p, "email"))) {
            return answer(NO_USER, "The account was not found.", null);
        }
        if (user.isCheck) {
            return answer(ALREADY_VERIFIED, "Your email is already verified.", null);
        }
        user.emailToken = UUID.randomUUID().toString().replace("-", "");
        System.err.println("backend: verification link for " + user.email + ": " + base + "/api/checkEmail?action=check&email="
                + encode(user.email) + "&token=" + user.emailToken);
        return answer(OK, "We sent a verification email to " + user.email + ".", null);
    }

    /** The password parameter carries the account password or the token of the verification email. */
    private JsonObject changeEmail(Map<String, String> p) {
        User user = byId(get(p, "user_id"));
        String newEmail = get(p, "new_email");
        String secret = get(p, "password");
        if (user == null || !user.email.equalsIgnoreCase(get(p, "email"))) {
            return answer(NO_USER, "The account was not found.", null);
        }
        if (secret.isEmpty() || !(secret.equals(user.password) || secret.equals(user.emailToken))) {
            return answer(WRONG_PASSWORD, "The password is wrong.", null);
        }
        if (!EMAIL.matcher(newEmail).matches()) {
            return answer(BAD_EMAIL, "Please enter a valid email address.", null);
        }
        User other = user(newEmail);
        if (other != null && other != user) {
            return answer(EMAIL_TAKEN, "This email is already registered.", null);
        }
        users.remove(user.email.toLowerCase(Locale.US));
        user.email = newEmail;
        user.isCheck = false;
        user.emailToken = null;
        users.put(newEmail.toLowerCase(Locale.US), user);
        return answer(OK, "Your email is changed.", userJson(user));
    }

    private User newUser(String email, String name) {
        User user = new User(String.valueOf(nextId++));
        user.email = email;
        user.username = name.trim().isEmpty() ? email.substring(0, email.indexOf('@')) : name.trim();
        users.put(email.toLowerCase(Locale.US), user);
        return user;
    }

    private User byId(String id) {
        for (User user : users.values()) {
            if (user.id.equals(id)) {
                return user;
            }
        }
        return null;
    }

    private static JsonObject userJson(User user) {
        JsonObject json = new JsonObject();
        json.addProperty("id", user.id);
        json.addProperty("guid", user.guid);
        json.addProperty("username", user.username);
        json.addProperty("email", user.email);
        json.addProperty("isPro", user.isPro);
        json.addProperty("pwd_type", user.pwdType);
        json.addProperty("needBind", user.needBind);
        json.addProperty("third", user.third);
        json.addProperty("is_check", user.isCheck);
        json.addProperty("order_notice", user.orderNotice);
        return json;
    }

    // ---- settings and sites ----

    private JsonObject userSwitch(Map<String, String> p) {
        User user = byId(get(p, "user_id"));
        if (user == null) {
            return answer(NO_USER, "Please log in first.", null);
        }
        JsonArray list = new JsonArray();
        list.add(switchJson(user));
        return answer(OK, "ok", list);
    }

    private JsonObject setUserSwitch(Map<String, String> p) {
        User user = byId(get(p, "user_id"));
        String value = get(p, "option_value");
        if (user == null) {
            return answer(NO_USER, "Please log in first.", null);
        }
        if (!"home_adult".equals(get(p, "option_key")) || !(value.equals("1") || value.equals("0"))) {
            return answer(BAD_REQUEST, "Unknown option.", null);
        }
        user.homeAdult = value;
        return answer(OK, "Saved.", switchJson(user));
    }

    private static JsonObject switchJson(User user) {
        JsonObject json = new JsonObject();
        json.addProperty("option_key", "home_adult");
        json.addProperty("option_value", user.homeAdult);
        return json;
    }

    /** A site a user asks to have added; kept for review. */
    private JsonObject addSite(Map<String, String> p) {
        String url = get(p, "url");
        String host = null;
        try {
            URI uri = new URI(url.contains("://") ? url : "http://" + url);
            host = uri.getScheme().startsWith("http") ? uri.getHost() : null;
        } catch (URISyntaxException e) {
            // not an address: answered below
        }
        if (host == null || !host.contains(".")) {
            return answer(BAD_URL, "Please enter a valid site address.", null);
        }
        if (addedSites.contains(host.toLowerCase(Locale.US))) {
            return answer(BAD_URL, host + " was already submitted.", null);
        }
        addedSites.add(host.toLowerCase(Locale.US));
        return answer(OK, "Thanks, we will look at " + host + ".", new JsonPrimitive(url));
    }

    /** One page of site news, newest first. */
    private JsonObject siteNews(Map<String, String> p) {
        int page = number(get(p, "page"));
        if (page < 1) {
            throw new IllegalArgumentException("Bad page.");
        }
        JsonArray news = data.getAsJsonArray("news");
        JsonArray items = new JsonArray();
        for (int i = (page - 1) * NEWS_PAGE_SIZE; i < news.size() && i < page * NEWS_PAGE_SIZE; i++) {
            items.add(local(news.get(i)));
        }
        return answer(OK, "ok", items);
    }

    private JsonObject homeData() {
        JsonObject home = new JsonObject();
        for (String key : new String[]{"suggestion", "suggestionNew", "after_the_sites", "siteList"}) {
            home.add(key, local(data.get(key)));
        }
        return answer(OK, "ok", home);
    }

    private JsonObject addCount(Map<String, String> p) {
        String id = get(p, "bannerId");
        if (id.isEmpty()) {
            throw new IllegalArgumentException("No banner.");
        }
        Integer count = bannerOpens.get(id);
        count = count == null ? 1 : count + 1;
        bannerOpens.put(id, count);
        return answer(OK, id + " opened " + count + " times", new JsonPrimitive("ok"));
    }

    private JsonObject update(Map<String, String> p) {
        int current = number(get(p, "version_code"));
        if (current < 0) {
            throw new IllegalArgumentException("Bad version_code.");
        }
        JsonObject update = new JsonObject();
        update.addProperty("version_code", latestVersionCode);
        update.addProperty("version_name", latestVersionName);
        update.addProperty("download_url", base + "/download/sixbuses-" + latestVersionName + ".apk");
        update.addProperty("description", current >= latestVersionCode ? "You have the latest version."
                : data.getAsJsonObject("latest_version").get("description").getAsString());
        return answer(OK, "ok", update);
    }

    private JsonObject feedback(Map<String, String> p) {
        String email = get(p, "email");
        if (!email.isEmpty() && !EMAIL.matcher(email).matches()) {
            return answer(BAD_EMAIL, "Please enter a valid email address.", null);
        }
        if (get(p, "detail").trim().isEmpty() && get(p, "exception").isEmpty()) {
            return answer(BAD_REQUEST, "Please describe the problem.", null);
        }
        feedbacks.add(p);
        return answer(OK, "Thanks for your feedback.", new JsonPrimitive("ok"));
    }

    // ---- pages and files ----

    private void file(HttpExchange exchange, String path, Map<String, String> p) throws IOException {
        String html = null;
        if (path.equals("/web/buy")) {
            html = page("Go Pro", "<p>Pro removes ads and download limits.</p>"
                    + "<p><a href=\"" + base + "/web/checkout?plan=monthly\">Monthly</a></p>"
                    + "<p><a href=\"" + base + "/web/checkout?plan=yearly\">Yearly</a></p>"
                    + "<p>App version " + escape(get(p, "v")) + "</p>");
        } else if (path.equals("/web/checkout")) {
            html = page("Checkout", "<p>Payment is not available here. Nothing was charged and your account is unchanged.</p>");
        } else if (path.equals("/web/help")) {
            html = page("Help Center", "<h3>How do I download?</h3><p>Open a site, play the video, then tap the download button.</p>"
                    + "<h3>Where are my files?</h3><p>In the Library tab and in the download folder set in Settings.</p>");
        } else if (path.equals("/web/help/noresult")) {
            html = page("No results", "<p>Check the address or try other words. If a page still shows nothing, send us feedback.</p>");
        } else if (path.equals("/web/ga")) {
            html = page("", "");
        } else if (path.startsWith("/img/") && Files.isRegularFile(Paths.get(IMAGES, name(path)))) {
            send(exchange, 200, "image/png", Files.readAllBytes(Paths.get(IMAGES, name(path))));
            return;
        } else if (sites.containsKey(path)) {
            String slug = path.substring("/site/".length());
            String media = base + "/media/" + slug;
            html = page(sites.get(path), "<video controls>"
                    + "<source src=\"" + media + "-720p.mp4\" type=\"video/mp4\">"
                    + "<source src=\"" + media + "-360p.mp4\" type=\"video/mp4\"></video>"
                    + "<audio controls><source src=\"" + media + "-128k.mp3\" type=\"audio/mpeg\"></audio>");
        } else {
            html = searchPage(path, exchange.getRequestURI().getRawQuery(), p);
        }
        if (html != null) {
            send(exchange, 200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
            return;
        }
        String name = name(path);
        Matcher media = MEDIA.matcher(name);
        if (path.startsWith("/media/") && media.matches()) {
            boolean video = media.group(2).endsWith("mp4");
            // Size grows with the quality: 720p is 45 KB, 128k is 16 KB.
            send(exchange, 200, video ? "video/mp4" : "audio/mpeg", body(video ? "\0\0\0\u0018ftypisom" : "ID3\u0004",
                    Integer.parseInt(media.group(1)) * (video ? 64 : 128)));
        } else if (path.startsWith("/download/") && APK.matcher(name).matches()) {
            send(exchange, 200, "application/vnd.android.package-archive", body("PK\u0003\u0004", 4096));
        } else {
            send(exchange, 404, "text/html; charset=UTF-8", page("Not found", "<p>" + escape(path) + " is not here.</p>")
                    .getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * A search site's result page: links to the sites whose names hold the keyword, SEARCH_PAGE_SIZE a page
     * ("page", from 1), and a Next link to the same address while more remain. Null when the path names no host
     * or the query no keyword.
     */
    private String searchPage(String path, String query, Map<String, String> p) {
        String host = path.substring(1).split("/")[0];
        String keyword = "";
        for (String key : KEYWORD_PARAMS) {
            if (keyword.isEmpty()) {
                keyword = get(p, key).toLowerCase(Locale.US);
            }
        }
        if (!host.contains(".") || keyword.isEmpty()) {
            return null;
        }
        searches.add(path + "?" + query);
        int page = Math.max(1, number(get(p, "page")));
        List<String> found = new ArrayList<>();
        for (Map.Entry<String, String> site : sites.entrySet()) {
            if (site.getValue().toLowerCase(Locale.US).contains(keyword)) {
                found.add(site.getKey());
            }
        }
        StringBuilder links = new StringBuilder();
        for (int i = (page - 1) * SEARCH_PAGE_SIZE; i < found.size() && i < page * SEARCH_PAGE_SIZE; i++) {
            links.append("<p><a href=\"").append(base).append(found.get(i)).append("\">")
                    .append(escape(sites.get(found.get(i)))).append("</a></p>");
        }
        if (page * SEARCH_PAGE_SIZE < found.size()) {
            String rest = query.replaceAll("(^|&)page=[^&]*", "").replaceFirst("^&", "");
            links.append("<p><a href=\"https:/").append(path).append('?').append(rest).append("&page=").append(page + 1)
                    .append("\">Next</a></p>");
        }
        return page(host + ": " + keyword, links.toString());
    }

    private static String name(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(title) + "</title></head><body>"
                + (title.isEmpty() ? "" : "<h1>" + escape(title) + "</h1>") + body + "</body></html>";
    }

    /** A placeholder file body: the format's first bytes, then filler. */
    private static byte[] body(String magic, int size) {
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) {
            bytes[i] = i < magic.length() ? (byte) magic.charAt(i) : (byte) (i * 31);
        }
        return bytes;
    }

    private void collectSites(JsonElement element) {
        if (element.isJsonArray()) {
            for (JsonElement item : element.getAsJsonArray()) {
                collectSites(item);
            }
        } else if (element.isJsonObject()) {
            JsonObject object = element.getAsJsonObject();
            JsonElement url = object.get("url");
            JsonElement name = object.has("name") ? object.get("name") : object.get("title");
            if (url != null && name != null && url.getAsString().startsWith("/site/")) {
                sites.put(url.getAsString(), name.getAsString());
            }
            for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                collectSites(entry.getValue());
            }
        }
    }

    /** A copy of data-file JSON whose server paths ("/site/x") become full addresses. */
    private JsonElement local(JsonElement element) {
        if (element.isJsonArray()) {
            JsonArray copy = new JsonArray();
            for (JsonElement item : element.getAsJsonArray()) {
                copy.add(local(item));
            }
            return copy;
        }
        if (element.isJsonObject()) {
            JsonObject copy = new JsonObject();
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                copy.add(entry.getKey(), local(entry.getValue()));
            }
            return copy;
        }
        if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString() && element.getAsString().startsWith("/")) {
            return new JsonPrimitive(base + element.getAsString());
        }
        return element;
    }

    // ---- HTTP helpers ----

    private static JsonObject answer(String error, String msg, JsonElement data) {
        JsonObject code = new JsonObject();
        code.addProperty("error", error);
        code.addProperty("msg", msg);
        JsonObject answer = new JsonObject();
        answer.add("code", code);
        answer.add("data", data);
        return answer;
    }

    /** Query parameters, then those of a form or JSON body. */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String body = read(exchange.getRequestBody());
        if (type != null && type.contains("json") && !body.trim().isEmpty()) {
            JsonElement json;
            try {
                json = JsonParser.parseString(body);
            } catch (RuntimeException e) {
                throw new IllegalArgumentException("The body is not JSON.");
            }
            if (!json.isJsonObject()) {
                throw new IllegalArgumentException("The body is not a JSON object.");
            }
            for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject().entrySet()) {
                if (entry.getValue().isJsonPrimitive()) {
                    params.put(entry.getKey(), entry.getValue().getAsString());
                }
            }
        } else {
            parseForm(body, params);
        }
        return params;
    }

    private static void parseForm(String text, Map<String, String> params) throws UnsupportedEncodingException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int at = pair.indexOf('=');
            String key = URLDecoder.decode(at < 0 ? pair : pair.substring(0, at), "UTF-8");
            params.put(key, at < 0 ? "" : URLDecoder.decode(pair.substring(at + 1), "UTF-8"));
        }
    }

    private static String get(Map<String, String> params, String key) {
        String value = params.get(key);
        return value == null ? "" : value.trim();
    }

    /** The number, or -1 when the text is none. */
    private static int number(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
