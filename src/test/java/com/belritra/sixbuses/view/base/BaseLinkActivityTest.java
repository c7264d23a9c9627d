package com.belritra.sixbuses.view.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.belritra.sixbuses.LinkApplication;
import com.belritra.sixbuses.R;
import com.belritra.sixbuses.business.DownloadLimit;
import com.belritra.sixbuses.view.user.AboutActivity;
import com.kcode.lib.event.EventBase;
import com.kcode.lib.net.DownLoadService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The free-download limit gate of BaseLinkActivity for a user who is not pro. */
@RunWith(RobolectricTestRunner.class)
public class BaseLinkActivityTest {

    private final List<Integer> events = new ArrayList<>();
    private BaseLinkActivity activity;

    @Subscribe
    public void onEvent(EventBase event) {
        events.add(event.getCode());
    }

    @Before
    public void setUp() {
        LinkApplication.getApplication().setUserInfo(null);
        EventBus.getDefault().register(this);
        // The about screen binds the update download service.
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, DownLoadService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, DownLoadService.class),
                Robolectric.buildService(DownLoadService.class, intent).create().get().onBind(intent));
        activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void freeDownloadsPassAndAreCounted() {
        int rest = DownloadLimit.getInstance().getRestDownloadCount();
        assertTrue(rest > 0);
        assertFalse(activity.downloadLimit("{\"url\":\"a\"}", "http://127.0.0.1/a", false));
        assertEquals(rest - 1, DownloadLimit.getInstance().getRestDownloadCount());
        assertTrue(activity.mAdsAndProDialog == null || !activity.mAdsAndProDialog.isShowing());
    }

    @Test
    public void downloadOverTheLimitIsHeldAndNotReleasedWithoutAnAd() {
        while (DownloadLimit.getInstance().getRestDownloadCount() > 0) {
            DownloadLimit.getInstance().consumeDownload();
        }
        int restAds = DownloadLimit.getInstance().getRestAdsCount();

        assertTrue(activity.downloadLimit("{\"url\":\"b\"}", "http://127.0.0.1/b", true));
        assertTrue(activity.mAdsAndProDialog.isShowing());
        assertTrue(activity.mAdsAndProDialog.isBatch());

        // Watching an ad is offered, but no ad is ready: the download stays held back.
        activity.mAdsAndProDialog.findViewById(R.id.tv_watch_ads).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(events.contains(20005));
        assertFalse(events.contains(20007));
        assertEquals(restAds, DownloadLimit.getInstance().getRestAdsCount());
        assertTrue(activity.downloadSniffLimit("http://127.0.0.1/c"));
    }
}
