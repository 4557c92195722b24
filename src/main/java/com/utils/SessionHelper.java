package com.utils;

/**
 * The viewing session: it starts when the main screen opens and again whenever Live TV is
 * restarted. Analytics events carry its start.
 */
public class SessionHelper {
    private static long sessionStart = System.currentTimeMillis();

    public static void reset() {
        sessionStart = System.currentTimeMillis();
    }

    public static long getSessionStart() {
        return sessionStart;
    }
}
