/*
 * Each public method passes a fixed event name to track, so every event becomes one info line
 * under the AssetTracker tag.
 */
package com.utils;

import com.model.AssetVod;

import tv.freewheel.ad.interfaces.IConstants;

/**
 * Analytics of the player: each event is logged with the asset and the viewing session.
 */
public class AssetTracker {

    /**
     * Builds "event asset=<id> value=<v> session=<start>": a null asset prints "-" and a null
     * value drops the value part. For example, progress of 50 on an asset whose id is 7 logs
     * "progress asset=7 value=50 session=" followed by the session start in milliseconds.
     */
    private static void track(String event, AssetVod asset, Object value) {
        AppLog.log("AssetTracker", event + " asset=" + (asset == null ? "-" : asset.getId())
                + (value == null ? "" : " value=" + value) + " session=" + SessionHelper.getSessionStart());
    }

    public static void trackPlayStart(AssetVod asset) {
        track("play_start", asset, null);
    }

    public static void trackPlayStop(AssetVod asset) {
        track("play_stop", asset, null);
    }

    public static void trackPause(AssetVod asset) {
        track("pause", asset, null);
    }

    public static void trackResume(AssetVod asset) {
        track("resume", asset, null);
    }

    public static void trackContentStart(AssetVod asset) {
        track("content_start", asset, null);
    }

    public static void trackProgress(AssetVod asset, int percent) {
        // percent is boxed to an Integer, so it is never null and always printed.
        track("progress", asset, percent);
    }

    public static void trackShare(AssetVod asset) {
        track("share", asset, null);
    }

    public static void trackFullscreenEnter(AssetVod asset) {
        track("fullscreen_enter", asset, null);
    }

    public static void trackFullscreenExit(AssetVod asset) {
        track("fullscreen_exit", asset, null);
    }

    public static void trackAdStart(AssetVod asset, IConstants.TimePositionClass position) {
        // The position is printed through its string form; a null position drops the value part.
        track("ad_start", asset, position);
    }

    public static void trackAdEnd(AssetVod asset, IConstants.TimePositionClass position) {
        track("ad_end", asset, position);
    }

    public static void trackMidrollStart(AssetVod asset, int index) {
        track("midroll_start", asset, index);
    }

    public static void trackMidrollEnd(AssetVod asset, int index) {
        track("midroll_end", asset, index);
    }
}
