/*
 * Drives the app's account flows end to end under Robolectric. Each test starts its own AppHost,
 * taps and types into the real screens, and checks the outcome three ways: the visible views, the
 * backend's stored user record, and the values saved in shared preferences. Accounts made
 * "elsewhere" are created by posting straight to the backend over HTTP, so the app meets them only
 * through its own login. The host is stopped after every test.
 */
package com.belritra.sixbuses.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.belritra.sixbuses.LinkApplication;
import com.belritra.sixbuses.MainActivity;
import com.belritra.sixbuses.host.AppHost;
import com.belritra.sixbuses.share.SharedPreferencesUtils;
import com.belritra.sixbuses.view.user.AccountSettingActivity;
import com.belritra.sixbuses.view.user.ChangePasswordActivity;
import com.belritra.sixbuses.view.user.LoginActivity;
import com.belritra.sixbuses.view.user.SettingActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import backend.BackendServer;

/** Jobs 31-33: log in / register / forgotten password, the account screen, the saved login on a later start. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobTest {

    /**
     * Points at the backend that host.backend() exposes; the helpers below use it to act like
     * another device or a browser.
     */
    private static final String BASE = "http://127.0.0.1:" + AppHost.BACKEND_PORT;
    private final AppHost host = new AppHost();

    @After
    public void tearDown() {
        // Runs after a failed assertion too, so a failing test still stops its host.
        host.stop();
    }

    /** Job 31: a new account from Me; the login screen closes and Me shows the user. */
    @Test
    public void registersFromMe() {
        host.firstStart();
        host.tap("Me");
        host.tap("tv_login");
        // tv_login_switch flips the login screen into register mode, where et_login_name is used.
        // Tapping it again returns to login mode, as logsInFromSettingsAfterErrors does.
        host.tap("tv_login_switch");
        host.type("et_login_name", "Ann");
        host.type("et_login_email", "ann@example.com");
        host.type("et_login_password", "secret1");
        host.tap("tv_login_submit");

        assertTrue(host.current() instanceof MainActivity);
        assertEquals("Ann", host.text("tv_name"));
        assertEquals("ann@example.com", host.text("tv_email"));
        // A new account starts with the full free download allowance, 5 of 5.
        assertEquals("Free downloads left: 5/5 times", host.text("tv_left_download"));
        assertNull(host.find("tv_login"));
        BackendServer.User user = host.backend().user("ann@example.com");
        assertEquals("secret1", user.password);
        // The GUID saved in preferences must be the one the backend assigned, since a later start
        // refreshes the user by it (job 33).
        assertEquals(user.guid, pref("GUID"));
        assertTrue(pref("USER_INFO").contains("ann@example.com"));
    }

    /** Job 31 from Settings, with the checks of the login screen and the server's refusals on the way. */
    @Test
    public void logsInFromSettingsAfterErrors() throws Exception {
        host.firstStart();
        register("bob@example.com", "secret1", "Bob");
        host.tap("Me");
        host.tap("tv_settings");
        // Turning on adult content while logged out shows a prompt instead; its "Log In" link
        // opens the login screen.
        host.tap("sb_adult_content");
        assertNotNull(host.find("Log in to show adult content"));
        host.tap("Log In");
        assertTrue(host.current() instanceof LoginActivity);

        // The refusals come in order: no email, an email the app rejects, then the server's wrong
        // password. Each toast replaces the last, so getTextOfLatestToast sees only the newest.
        host.tap("tv_login_submit");
        assertEquals("Please enter an email", ShadowToast.getTextOfLatestToast());
        host.type("et_login_email", "bob@example");
        host.tap("tv_login_submit");
        assertEquals("Please enter a valid email", ShadowToast.getTextOfLatestToast());
        host.type("et_login_email", "bob@example.com");
        host.type("et_login_password", "wrong12");
        host.tap("tv_login_submit");
        assertEquals("The password is wrong.", ShadowToast.getTextOfLatestToast());

        host.tap("tv_login_switch");
        host.type("et_login_name", "Other Bob");
        host.tap("tv_login_submit");
        assertEquals("This email is already registered.", ShadowToast.getTextOfLatestToast());
        // Registering an email already in use must leave the existing account's name untouched.
        assertEquals("Bob", host.backend().user("bob@example.com").username);
        host.tap("tv_login_switch");

        host.tap("tv_login_forget");
        host.tap("tv_submit");
        assertEquals("Please enter an email", ShadowToast.getTextOfLatestToast());
        host.type("edit_name", "nobody@example.com");
        host.tap("tv_submit");
        assertEquals("No account uses this email.", ShadowToast.getTextOfLatestToast());
        host.type("edit_name", "bob@example.com");
        host.tap("tv_submit");
        assertEquals("We sent password reset instructions to bob@example.com.", ShadowToast.getTextOfLatestToast());
        // The reset dialog closes but the login screen keeps the email typed earlier, so only the
        // password is entered next.
        assertNull(host.find("edit_name"));

        host.type("et_login_password", "secret1");
        host.tap("tv_login_submit");
        // A successful login returns to the screen that opened it, here Settings rather than Me.
        assertTrue(host.current() instanceof SettingActivity);
        assertNotNull(LinkApplication.getApplication().getUserInfo());
        host.back();
        assertEquals("Bob", host.text("tv_name"));
    }

    /** Job 31: a pro account that has no password of its own is welcomed, then asked to set one (/setPassword). */
    @Test
    public void proLoginAsksToSetPassword() throws Exception {
        host.firstStart();
        register("cy@example.com", "secret1", "Cy");
        BackendServer.User user = host.backend().user("cy@example.com");
        // The backend's record is changed before login, so the server reports a pro account with
        // an order notice and pwdType "password"; that brings up the pro welcome and the
        // set-password prompt.
        user.isPro = true;
        user.orderNotice = true;
        user.pwdType = "password";
        logIn("cy@example.com", "secret1");

        assertEquals("Cy", host.text("tv_name_pro"));
        assertNotNull(host.find("tv_start"));
        host.tap("tv_start");
        host.tap("tv_submit");
        assertTrue(host.current() instanceof ChangePasswordActivity);
        // Setting a first password asks for no old one.
        assertNull(host.find("et_old_password"));
        host.type("et_new_password", "newsecret");
        host.tap("tv_password_submit");
        assertTrue(host.current() instanceof MainActivity);
        assertEquals("newsecret", user.password);
        // Once the password is set, the backend clears pwdType to an empty string.
        assertEquals("", user.pwdType);
    }

    /** Job 32: verification mail and check, password and email change, log out. */
    @Test
    public void accountScreenVerifiesChangesAndLogsOut() throws Exception {
        host.firstStart();
        register("dee@example.com", "secret1", "Dee");
        logIn("dee@example.com", "secret1");
        host.tap("rl_msg");
        assertTrue(host.current() instanceof AccountSettingActivity);

        // The verification link is a ClickableSpan inside tv_tip rather than its own view. The
        // first span is clicked directly, then settle(500) lets the mail request finish.
        TextView tip = (TextView) host.find("tv_tip");
        ((Spanned) tip.getText()).getSpans(0, tip.length(), ClickableSpan.class)[0].onClick(tip);
        host.settle(500);
        assertNotNull(host.find("tv_verify"));
        assertTrue(host.text("tv_message").contains("dee@example.com"));
        // Before the mail's link is opened, the check gets the not-verified toast.
        host.tap("tv_verify");
        assertEquals("Your email is not verified yet. Please open the link we sent you.", ShadowToast.getTextOfLatestToast());
        BackendServer.User user = host.backend().user("dee@example.com");
        get("/api/checkEmail?action=check&email=dee%40example.com&token=" + user.emailToken);
        host.tap("tv_verify");
        assertNull(host.find("tv_verify"));
        assertNull(host.find("tv_tip"));
        assertTrue(LinkApplication.getApplication().getUserInfo().isIs_check());

        host.tap("rl_modify_password");
        host.type("et_old_password", "secret1");
        host.type("et_new_password", "secret2");
        host.tap("tv_password_submit");
        assertTrue(host.current() instanceof AccountSettingActivity);
        assertEquals("secret2", user.password);

        host.tap("rl_change_email");
        host.type("et_new_email", "dee@mail.example.com");
        // Changing the email needs the current password, which is secret2 by now.
        host.type("et_email_secret", "secret2");
        host.tap("tv_email_submit");
        assertTrue(host.current() instanceof AccountSettingActivity);
        assertEquals("dee@mail.example.com", host.text("tv_email"));
        assertEquals("dee@mail.example.com", user.email);

        host.tap("tv_logout");
        assertTrue(host.current() instanceof MainActivity);
        assertNotNull(host.find("tv_login"));
        assertNull(host.find("tv_name"));
        assertNull(LinkApplication.getApplication().getUserInfo());
        // Logging out clears the saved user, home data id and security token to empty strings.
        assertEquals("", pref("USER_INFO"));
        assertEquals("", pref("HOME_DATA_ID"));
        assertEquals("", pref("SECURITY_TOKEN"));
    }

    /** Job 33: a later start restores the saved user and refreshes it by GUID (here it became pro meanwhile). */
    @Test
    public void laterStartRestoresAndRefreshesUser() throws Exception {
        host.firstStart();
        register("eve@example.com", "secret1", "Eve");
        logIn("eve@example.com", "secret1");
        assertFalse(LinkApplication.getApplication().isPro());
        // The user becomes pro only on the backend after login, so the app can learn it only by
        // asking again.
        host.backend().user("eve@example.com").isPro = true;

        // a new process: the application keeps nothing in memory, only its preferences
        LinkApplication.getApplication().setUserInfo(null);
        // Clearing the guid along with the user info in memory leaves only the preferences, as a
        // new process would have.
        LinkApplication.getApplication().setGuid(null);
        host.restart();
        // Gives the GUID refresh time to return before the pro state is checked.
        host.settle(1600);
        assertTrue(LinkApplication.getApplication().isPro());
        host.tap("Me");
        assertEquals("Eve", host.text("tv_name_pro"));
        assertEquals("eve@example.com", host.text("tv_email_pro"));
        // The refreshed user is written back, so the saved JSON now carries is_pro true.
        assertTrue(pref("USER_INFO").contains("\"is_pro\":true"));
    }

    // ---------------------------------------------------------------- helpers

    private void logIn(String email, String password) {
        // Expects to start on MainActivity while logged out, since it needs Me's tv_login.
        host.tap("Me");
        host.tap("tv_login");
        host.type("et_login_email", email);
        host.type("et_login_password", password);
        host.tap("tv_login_submit");
        assertTrue(host.current() instanceof MainActivity);
    }

    private static String pref(String key) {
        // Reads through the app's own SharedPreferencesUtils with the Robolectric application; the
        // tests expect "" for cleared keys.
        return SharedPreferencesUtils.getKey(RuntimeEnvironment.getApplication(), key);
    }

    /** An account made elsewhere (another device or the web site). */
    private static void register(String email, String password, String name) throws Exception {
        // setDoOutput makes this a POST with a form body.
        HttpURLConnection c = (HttpURLConnection) new URL(BASE + "/api/register").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            // Only the email is URL-encoded, so callers pass a password and name without spaces,
            // "&" or "=".
            out.write(("email=" + URLEncoder.encode(email, "UTF-8") + "&password=" + password + "&user_name=" + name)
                    .getBytes(StandardCharsets.UTF_8));
        }
        // Reading the response sends the request and waits for the server's answer, so the account
        // exists before the test goes on.
        read(c);
    }

    /** The user opens a link of the mail in a browser. */
    private static void get(String path) throws Exception {
        read((HttpURLConnection) new URL(BASE + path).openConnection());
    }

    private static void read(HttpURLConnection c) throws Exception {
        try (InputStream in = c.getInputStream()) {
            // Drains the body to its end and ignores it. getInputStream throws on an error status,
            // which fails the test.
            while (in.read() != -1) {
                // drain
            }
        }
    }
}
