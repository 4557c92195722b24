package com.utils;

import org.joda.time.DateTime;
import org.joda.time.Instant;

/**
 * Durations ("H:MM:SS" or "MM:SS") and clock times ("HH:mm") of the player.
 */
public class TimeUtils {

    /**
     * "1:32:10" gives 5530 seconds.
     */
    public static int parseDuration(String duration) {
        int seconds = 0;
        for (String part : duration.trim().split(":")) {
            seconds = seconds * 60 + Integer.parseInt(part.trim());
        }
        return seconds;
    }

    public static int toSeconds(int millis) {
        return millis / 1000;
    }

    /**
     * The local clock time of an ISO-8601 instant, "" for none.
     */
    public static String formatTime(String isoDate) {
        if (isoDate == null) return "";
        return new DateTime(Instant.parse(isoDate).getMillis()).toString("HH:mm");
    }

    /**
     * Seconds since midnight of a clock time: "20:00" gives 72000.
     */
    public static int toSeconds(String time) {
        if (time == null || time.isEmpty()) return 0;
        return parseDuration(time) * 60;
    }

    public static long toMillis(String time) {
        return toSeconds(time) * 1000L;
    }
}
