package com.network.requests;

import java.io.Serializable;

/**
 * Body of a settings change; only the settings given are changed.
 */
public class UpdateUserSettingsRequest implements Serializable {
    private final String language;
    private final String quality;
    private final String plan;

    public UpdateUserSettingsRequest(String language, String quality, String plan) {
        this.language = language;
        this.quality = quality;
        this.plan = plan;
    }
}
