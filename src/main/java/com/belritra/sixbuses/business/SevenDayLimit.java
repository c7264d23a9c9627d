package com.belritra.sixbuses.business;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.belritra.sixbuses.LinkApplication;
import com.belritra.sixbuses.share.SharedPreferencesUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The seven days that start with the app's first start. While they run, registered listeners
 * are called every second to show the rest time; once they are over, once more.
 */
public class SevenDayLimit {

    public static final long PERIOD = 7L * 24 * 60 * 60 * 1000;

    private static final String KEY_START = "SEVEN_DAY_START";

    private static final SevenDayLimit INSTANCE = new SevenDayLimit();

    private final List<SevenDayListener> mListeners = new CopyOnWriteArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            for (SevenDayListener listener : mListeners) {
                listener.onSevenDayCountDown();
            }
            if (!mListeners.isEmpty() && !TimeOver()) {
                mHandler.postDelayed(this, 1000);
            }
        }
    };

    public static SevenDayLimit getInstance() {
        return INSTANCE;
    }

    private Context context() {
        return LinkApplication.getApplication();
    }

    /** Stores the start time on the first call; later calls keep it. */
    public void initSevenDay() {
        if (TextUtils.isEmpty(SharedPreferencesUtils.getKey(context(), KEY_START))) {
            SharedPreferencesUtils.setKey(context(), KEY_START, String.valueOf(System.currentTimeMillis()));
        }
    }

    /** Milliseconds left; the whole period while it has not started. */
    public long getRestTime() {
        String start = SharedPreferencesUtils.getKey(context(), KEY_START);
        if (TextUtils.isEmpty(start)) {
            return PERIOD;
        }
        return Math.max(0, Long.parseLong(start) + PERIOD - System.currentTimeMillis());
    }

    public boolean TimeOver() {
        return getRestTime() <= 0;
    }

    /** One part of the rest time: whole days, then the hours, minutes and seconds beyond them. */
    public long getDetailRestTime(Date unit) {
        long seconds = getRestTime() / 1000;
        switch (unit) {
            case DAYS:
                return seconds / 86400;
            case HOUR:
                return seconds % 86400 / 3600;
            case MIN:
                return seconds % 3600 / 60;
            default:
                return seconds % 60;
        }
    }

    public void addSevenDayListener(SevenDayListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
        mHandler.removeCallbacks(mTick);
        mHandler.post(mTick);
    }

    public void removeSevenDayListener(SevenDayListener listener) {
        mListeners.remove(listener);
        if (mListeners.isEmpty()) {
            mHandler.removeCallbacks(mTick);
        }
    }

    public enum Date {
        DAYS, HOUR, MIN, SEC
    }

    public interface SevenDayListener {
        void onSevenDayCountDown();
    }
}
