/*
 * A CarouselElement is mostly deserialised data, plus a constructor that builds one from an
 * AssetVod; AssetVod.setAsset uses it to turn a loaded asset back into an openable item. Apart
 * from the content size, the fields have getters and no setters.
 */
package com.model;

import java.io.Serializable;
import java.util.Map;

/**
 * One item of a dashboard carousel: a pointer to a movie, a series, a VOD category, a channel
 * programme or a web page (banners). Titles, subtitles and images are keyed by language code or
 * image name.
 */
public class CarouselElement implements Serializable {

    /**
     * AssetVod's EPG constructor always uses VISIBLE; the carousel constructor copies whatever the
     * element holds.
     */
    public enum VisibilityDetails {VISIBLE, MISSING_SUBSCRIPTION, SUSPENDED_NONPAYMENT}

    public enum Type {VOD_CATEGORY, TV_SERIES}

    private int id;
    private Type type;
    private String title;
    private String subtitle;
    private Map<String, String> titles;
    private Map<String, String> subtitles;
    private String image;
    private Map<String, String> images;
    private String url;
    private String link;
    private String startDate;
    private int categoryId;
    private String assetsUrl;
    /**
     * Kept as a string; when built from an asset it is the name of the asset's
     * TrackingRequest.VideoType.
     */
    private String videoType;
    private int channelId;
    private String channelReference;
    private int programId;
    private String price;
    private String offerType;
    private String purchase;
    private AssetVod.PlayStatus playStatus;
    private VisibilityDetails visibilityDetails;
    private DashboardElement.ContentSize contentSize;
    /**
     * Read through isViewAll; false unless the data sets it.
     */
    private boolean viewAll;

    /**
     * Leaves every field null, zero or false.
     */
    public CarouselElement() {
    }

    /**
     * An element pointing at a loaded asset, so the asset can be opened like any carousel item.
     */
    public CarouselElement(AssetVod asset) {
        id = asset.getId();
        // getTitleInfo never returns null, though the title inside it may be null. Type, url, the
        // title and image maps and the channel fields are not copied and stay unset.
        title = asset.getTitleInfo().getTitle();
        image = asset.getImage();
        // Null-safe. Example: CHANNEL becomes the string "CHANNEL"; with no video type the field
        // stays null.
        videoType = asset.getVideoType() == null ? null : asset.getVideoType().name();
        offerType = asset.getOfferType();
        playStatus = asset.getPlayStatus();
        // Copied so a wrapped asset keeps the card size of the row it came from.
        contentSize = asset.getContentSize();
    }

    public int getId() {
        return id;
    }

    public Type getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public Map<String, String> getTitles() {
        return titles;
    }

    public Map<String, String> getSubtitles() {
        return subtitles;
    }

    public String getImage() {
        return image;
    }

    public Map<String, String> getImages() {
        return images;
    }

    public String getUrl() {
        return url;
    }

    public String getLink() {
        return link;
    }

    public String getStartDate() {
        return startDate;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public String getAssetsUrl() {
        return assetsUrl;
    }

    public String getVideoType() {
        return videoType;
    }

    public int getChannelId() {
        return channelId;
    }

    public String getChannelReference() {
        return channelReference;
    }

    public int getProgramId() {
        return programId;
    }

    public String getPrice() {
        return price;
    }

    public String getOfferType() {
        return offerType;
    }

    public String getPurchase() {
        return purchase;
    }

    public AssetVod.PlayStatus getPlayStatus() {
        return playStatus;
    }

    public VisibilityDetails getVisibilityDetails() {
        return visibilityDetails;
    }

    public DashboardElement.ContentSize getContentSize() {
        return contentSize;
    }

    public void setContentSize(DashboardElement.ContentSize contentSize) {
        this.contentSize = contentSize;
    }

    public boolean isViewAll() {
        return viewAll;
    }
}
