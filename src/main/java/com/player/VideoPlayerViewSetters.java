/*
 * Static setters that write dependencies straight into VideoPlayerView fields with no checks or
 * other work. Each call overwrites any earlier value, null included.
 */
package com.player;

import com.utils.DataSource;
import com.managers.epg.EpgManager;
import com.dorraro.AppDatabase;
import com.service.ServiceManager;

public final class VideoPlayerViewSetters {
    public static void injectDatabase(VideoPlayerView videoPlayer, AppDatabase database) {
        videoPlayer.database = database;
    }
    public static void injectDataSource(VideoPlayerView videoPlayer, DataSource dataSource) {
        // The DataSource lands in the field named userManager, so whatever reads userManager
        // receives this object.
        videoPlayer.userManager = dataSource;
    }

    public static void injectEpgManager(VideoPlayerView videoPlayer, EpgManager epgManager) {
        videoPlayer.epgManager = epgManager;
    }

    /**
     * The ServiceManager goes into the apiClient field, not into a listener list.
     */
    public static void injectServiceManager(VideoPlayerView videoPlayer, ServiceManager serviceManager) {
        videoPlayer.apiClient = serviceManager;
    }
}
