package com.belritra.sixbuses.business;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.belritra.sixbuses.LinkApplication;
import com.belritra.sixbuses.share.SharedPreferencesUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Faster downloads: each watched speed-up ad opens a SPEED_UP_TIME window, at most
 * MAX_SPEED_UP_ADS a day; pro users are always sped up. The window end and today's count are
 * kept in preferences. Listeners get the rest time every second and a call when it ends.
 */
public class SpeedUp {

    public static final long SPEED_UP_TIME = 30 * 60 * 1000L;
    public static final int MAX_SPEED_UP_ADS = 3;

    private static final String KEY_END = "SPEED_UP_END";
    private static final String KEY_DAY = "SPEED_UP_DAY";
    private static final String KEY_COUNT = "SPEED_UP_COUNT";

    private static final SpeedUp INSTANCE = new SpeedUp();

    private boolean mAllSpeedUp;
    private final List<SpeedUpListener> mListeners = new CopyOnWriteArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            long rest = getCountDownTime();
            if (mAllSpeedUp || rest > 0) {
                for (SpeedUpListener listener : mListeners) {
                    listener.onSpeedUpCountDown(rest);
                }
                if (!mAllSpeedUp) {
                    mHandler.postDelayed(this, 1000);
                }
            } else {
                for (SpeedUpListener listener : mListeners) {
                    listener.onCountDownFinish();
                }
            }
        }
    };

    public static SpeedUp getInstance() {
        return INSTANCE;
    }

    private Context context() {
        return LinkApplication.getApplication();
    }

    /** Takes the pro state and resumes a window that is still open. */
    public void initSpeedUp() {
        mAllSpeedUp = LinkApplication.getApplication().isPro();
        if (getCountDownTime() > 0) {
            restartTick();
        }
    }

    /** Pro on: always sped up. Pro off: back to the ad windows. Listeners are told at once. */
    public void allSpeedUp(boolean all) {
        mAllSpeedUp = all;
        restartTick();
    }

    public boolean isSpeedUp() {
        return mAllSpeedUp || getCountDownTime() > 0;
    }

    /** Milliseconds left in the current window, 0 when none is open. */
    public long getCountDownTime() {
        String end = SharedPreferencesUtils.getKey(context(), KEY_END);
        return TextUtils.isEmpty(end) ? 0 : Math.max(0, Long.parseLong(end) - System.currentTimeMillis());
    }

    /** True while today's speed-up ads are not used up. */
    public boolean canLoadSpeedAds() {
        return usedToday() < MAX_SPEED_UP_ADS;
    }

    /** Opens a new window for a watched ad, if today's count allows it. */
    public void onDownSpeedUpAdsWatched() {
        int used = usedToday();
        if (used >= MAX_SPEED_UP_ADS) {
            return;
        }
        SharedPreferencesUtils.setKey(context(), KEY_COUNT, String.valueOf(used + 1));
        SharedPreferencesUtils.setKey(context(), KEY_END, String.valueOf(System.currentTimeMillis() + SPEED_UP_TIME));
        restartTick();
    }

    public void addSpeedUpListener(SpeedUpListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeSpeedUpListener(SpeedUpListener listener) {
        mListeners.remove(listener);
    }

    private void restartTick() {
        mHandler.removeCallbacks(mTick);
        mHandler.post(mTick);
    }

    private int usedToday() {
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        if (!today.equals(SharedPreferencesUtils.getKey(context(), KEY_DAY))) {
            SharedPreferencesUtils.setKey(context(), KEY_DAY, today);
            SharedPreferencesUtils.setKey(context(), KEY_COUNT, "0");
        }
        String count = SharedPreferencesUtils.getKey(context(), KEY_COUNT);
        return TextUtils.isEmpty(count) ? 0 : Integer.parseInt(count);
    }

    public interface SpeedUpListener {
        void onSpeedUpCountDown(long millis);

        void onCountDownFinish();
    }
}
