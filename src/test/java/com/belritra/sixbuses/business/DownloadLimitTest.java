/*
 * Checks that DownloadLimit's ad-download allowance runs out after MAX_ADS_COUNT successful
 * consumeAds calls. It also checks that setEveryDayDownloadLimit, called on the same day, leaves
 * it at zero. initDownloadLimit is called on the shared instance first.
 */
package com.belritra.sixbuses.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadLimitTest {

    @Test
    public void adDownloadsRunOutAndDoNotComeBackTheSameDay() {
        DownloadLimit limit = DownloadLimit.getInstance();
        limit.initDownloadLimit();
        for (int i = 0; i < DownloadLimit.MAX_ADS_COUNT; i++) {
            assertTrue(limit.consumeAds());
        }
        // One call past the limit returns false.
        assertFalse(limit.consumeAds());

        // closing an upsell dialog the same day gives nothing back
        limit.setEveryDayDownloadLimit();
        assertEquals(0, limit.getRestAdsCount());
    }
}
