/* Stand-in for the FreeWheel ad SDK: see tv.freewheel.ad.AdManager. Holds what the request asks for. */
package tv.freewheel.ad.request.config;

import java.util.ArrayList;
import java.util.List;

/**
 * Nothing reads these fields, because the stub AdManager ignores any configuration it is given.
 */
public class AdRequestConfiguration {
    private final String serverUrl;
    private final String profileId;
    private SiteSectionConfiguration siteSection;
    private VideoAssetConfiguration videoAsset;
    private final List<TemporalSlotConfiguration> slots = new ArrayList<>();

    public AdRequestConfiguration(String serverUrl, String profileId) {
        this.serverUrl = serverUrl;
        this.profileId = profileId;
    }

    public void setSiteSectionConfiguration(SiteSectionConfiguration siteSection) {
        this.siteSection = siteSection;
    }

    public void setVideoAssetConfiguration(VideoAssetConfiguration videoAsset) {
        this.videoAsset = videoAsset;
    }

    public void addSlotConfiguration(TemporalSlotConfiguration slot) {
        slots.add(slot);
    }
}
