package com.player;

import com.service.ServiceManager;

public final class VideoViewBinder {
    /**
     * Stores serviceManager in the player's serviceFactory field and does nothing else.
     */
    public static void setVideoListener(FWVideoView videoPlayer, ServiceManager serviceManager) {
        videoPlayer.serviceFactory = serviceManager;
    }
}
