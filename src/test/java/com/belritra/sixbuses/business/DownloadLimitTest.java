package com.belritra.sixbuses.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belritra.sixbuses.share.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadLimitTest {

    @Test
    public void freeAndAdDownloadsRunOutAndComeBackOnlyTheNextDay() {
        DownloadLimit limit = DownloadLimit.getInstance();
        limit.initDownloadLimit();
        for (int i = 0; i < DownloadLimit.MAX_DOWNLOAD_COUNT; i++) {
            assertTrue(limit.consumeDownload());
        }
        assertFalse(limit.consumeDownload());
        assertTrue(limit.limitNoParabolaView());
        assertFalse(limit.limit());
        for (int i = 0; i < DownloadLimit.MAX_ADS_COUNT; i++) {
            assertTrue(limit.consumeAds());
        }
        assertFalse(limit.consumeAds());
        assertTrue(limit.limit());

        // closing an upsell dialog the same day gives nothing back
        limit.setEveryDayDownloadLimit();
        assertEquals(0, limit.getRestDownloadCount());

        SharedPreferencesUtils.setKey(RuntimeEnvironment.getApplication(), "DOWNLOAD_LIMIT_DAY", "20000101");
        assertEquals(DownloadLimit.MAX_DOWNLOAD_COUNT, limit.getRestDownloadCount());
        assertEquals(DownloadLimit.MAX_ADS_COUNT, limit.getRestAdsCount());
        assertFalse(limit.limitNoParabolaView());
    }
}
