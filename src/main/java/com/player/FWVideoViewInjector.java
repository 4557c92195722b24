package com.player;

import com.service.ServiceManager;

public final class FWVideoViewInjector {
    /**
     * Stores serviceManager in the player's serviceManager field and does nothing else.
     */
    public static void injectServiceManager(FWVideoView videoPlayer, ServiceManager serviceManager) {
        videoPlayer.serviceManager = serviceManager;
    }
}
