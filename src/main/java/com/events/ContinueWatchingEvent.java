/*
 * Carries the opened card's asset id, which is set once in the constructor and only read
 * afterwards.
 */
package com.events;

/**
 * A continue-watching card was opened.
 */
public class ContinueWatchingEvent {
    private final int assetId;

    public ContinueWatchingEvent(int assetId) {
        this.assetId = assetId;
    }

    public int getAssetId() {
        return assetId;
    }
}
