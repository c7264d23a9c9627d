package com.belritra.sixbuses.utils;

import android.text.TextUtils;

/**
 * Tells from a duration text whether an item runs longer than 60 minutes.
 */
public class TimeLimitMoreThan60 {

    /**
     * Reads "h:mm:ss", "mm:ss" or plain seconds ("3700"). More than 3600 seconds is true, so
     * "60:00" is not over and "1:00:01" is. Text that is no duration gives false.
     */
    public static boolean isGreaterThan60Minutes(String duration) {
        if (TextUtils.isEmpty(duration)) {
            return false;
        }
        long seconds = 0;
        for (String part : duration.trim().split(":")) {
            String digits = part.trim();
            if (digits.isEmpty() || !TextUtils.isDigitsOnly(digits) || digits.length() > 9) {
                return false;
            }
            seconds = seconds * 60 + Long.parseLong(digits);
        }
        return seconds > 3600;
    }
}
