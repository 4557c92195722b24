package com.model;

import java.io.Serializable;

/**
 * How an asset plays: live or on demand, and which ad breaks it carries. An ad schedule lists
 * midroll times in seconds as "name=seconds;name=seconds".
 */
public class AssetVodMetadata implements Serializable {

    public enum ContentType {VOD, LIVE, CATCHUP}

    public enum AdStatus {NO_ADS, ALL_ADS, PREROLL, MIDROLL, POSTROLL}

    private ContentType contentType;
    private AdStatus adStatus;
    private String adSchedule;
    private String content;

    public ContentType getContentType() {
        return contentType;
    }

    public void setContentType(ContentType contentType) {
        this.contentType = contentType;
    }

    public AdStatus getAdStatus() {
        return adStatus;
    }

    public String getAdSchedule() {
        return adSchedule;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
