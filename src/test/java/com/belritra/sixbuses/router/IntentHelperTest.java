package com.belritra.sixbuses.router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.belritra.sixbuses.view.user.HelpCenterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The router starts a screen from a context that is no activity in a new task, from an activity in its own. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IntentHelperTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void helpFromAViewContextOpensANewTask() {
        Application app = RuntimeEnvironment.getApplication();
        IntentHelper.toHelpCenter(app, "http://127.0.0.1/web/help", "Help Center");
        Intent help = shadowOf(app).getNextStartedActivity();
        assertEquals(HelpCenterActivity.class.getName(), help.getComponent().getClassName());
        assertNotEquals(0, help.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        assertEquals("http://127.0.0.1/web/help", help.getStringExtra("EXTRA_URL"));
        assertEquals("Help Center", help.getStringExtra("EXTRA_TITLE"));

        IntentHelper.toHelpCenter(activity, "http://127.0.0.1/web/help", "Help Center");
        assertTrue((shadowOf(activity).getNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0);
    }
}
