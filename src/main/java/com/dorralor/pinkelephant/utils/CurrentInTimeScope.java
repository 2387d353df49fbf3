/*
 * Converts now and both bounds to minutes since midnight and compares inclusively: 9:30 to 18:00
 * is 570 to 1080, so 18:00 matches, while 22:00 to 2:00 never matches.
 */
package com.dorralor.pinkelephant.utils;

import java.util.Calendar;

public class CurrentInTimeScope {

    /**
     * 当前时间是否在 [beginHour:beginMin, endHour:endMin] 之内（同一天）
     */
    public static boolean isCurrentInTimeScope(int beginHour, int beginMin, int endHour, int endMin) {
        Calendar now = Calendar.getInstance();
        int minutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        return minutes >= beginHour * 60 + beginMin && minutes <= endHour * 60 + endMin;
    }
}
