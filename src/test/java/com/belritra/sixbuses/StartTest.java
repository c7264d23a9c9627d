/*
 * Runs the whole app under Robolectric through AppHost, and the test finds and taps views by
 * strings such as "rl_welcome" and "Library". One test walks the splash, the first-run guide, the
 * home feed and the three bottom tabs, and tearDown stops the host after each test.
 */
package com.belritra.sixbuses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.belritra.sixbuses.host.AppHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 1-3: the app starts as Android starts it, shows splash and first-run guide, the home feed, and switches tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * JUnit makes a new test instance per test, so each test gets its own host.
     */
    private final AppHost host = new AppHost();

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void startsShowsGuideAndHomeFeedAndSwitchesTabs() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof LinkApplication);
        host.start();
        assertTrue(host.current() instanceof MainActivity);
        assertTrue(host.find("rl_welcome").isShown());

        // After settling for 1600 the splash view is gone and the guide is shown.
        host.settle(1600);
        assertNull(host.find("rl_welcome"));
        View guide = host.find("guide_view");
        assertNotNull("first-run guide", guide);
        // Four taps page through the guide and close it.
        for (int i = 0; i < 4; i++) {
            host.tap("guide_view");
        }
        assertNull(host.find("guide_view"));

        // home feed from the backend stand-in (stubs/backend/home.json)
        assertNotNull(host.find("Nature Clips"));
        assertNotNull(host.find("mid_discover_vew"));

        host.tap("Library");
        assertNotNull(host.find("mid_library_vew"));
        assertNull(host.find("mid_discover_vew"));

        host.tap("Me");
        assertNotNull(host.find("mid_me_vew"));
        // On a new install all five free downloads are left.
        assertEquals("Free downloads left: 5/5 times", ((android.widget.TextView) host.find("tv_left_download")).getText().toString());

        host.tap("Discover");
        assertNotNull(host.find("Nature Clips"));
        assertTrue(host.current() instanceof MainActivity);
    }
}
