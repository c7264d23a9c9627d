package com.belritra.sixbuses.utils;

import com.kcode.lib.utils.StringUtil;

/**
 * Tells from a duration text whether an item runs longer than 60 minutes.
 */
public class TimeLimitMoreThan60 {

    /**
     * Reads "h:mm:ss", "mm:ss" or plain seconds ("3700"). More than 3600 seconds is true, so
     * "60:00" is not over and "1:00:01" is. Text that is no duration gives false.
     */
    public static boolean isGreaterThan60Minutes(String duration) {
        return StringUtil.timeString2Int(duration) > 3600;
    }
}
