package com.network.responses;

/**
 * Answer to a tracking event: how many minutes until the next PLAYING event.
 */
public class TrackingResponse {
    private double intervalMinutes;

    public double getIntervalMinutes() {
        return intervalMinutes;
    }
}
