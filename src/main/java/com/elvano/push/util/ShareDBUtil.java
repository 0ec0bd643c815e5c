package com.elvano.push.util;

import android.content.Context;

/**
 * Periods kept in preferences, as JSON {"startHour","startMinute","endHour","endMinute"}: no
 * notification shows in the no-push period, none sounds in the silence period.
 */
public class ShareDBUtil {
    private static final String PREFS = "upush";

    public static String getNoPushTime(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("no_push_time", "");
    }

    public static String getSilenceTime(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("silence_time", "");
    }
}
