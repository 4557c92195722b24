package com.player;

import com.data.DataSource;
import com.managers.epg.EpgManager;
import com.dorraro.AppDatabase;
import com.service.ServiceManager;

public final class VideoPlayerViewSetters {
    /**
     * Each setter only assigns a field of the player view. There is no null check, so passing null
     * clears the field.
     */
    public static void setDatabase(VideoPlayerView videoPlayer, AppDatabase database) {
        videoPlayer.appDatabase = database;
    }
    public static void setTrackingListener(VideoPlayerView videoPlayer, DataSource trackingListener) {
        videoPlayer.trackingListener = trackingListener;
    }

    public static void setEpgManager(VideoPlayerView videoPlayer, EpgManager epgManager) {
        videoPlayer.epgManager = epgManager;
    }

    /**
     * The ServiceManager goes into the serviceManager field, not into a listener list.
     */
    public static void setPlaybackListener(VideoPlayerView videoPlayer, ServiceManager serviceManager) {
        videoPlayer.serviceManager = serviceManager;
    }
}
