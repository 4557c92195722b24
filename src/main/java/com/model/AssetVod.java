/*
 * An AssetVod is built in one of three ways: empty for deserialisation, from a carousel element
 * (ids, image, status and one title), or from an EPG item (a channel or a scheduled programme).
 * The streams, playback details and title info getters create empty holders on first use, so
 * callers can chain calls on them without null checks. The playing URL prefers the on-demand
 * stream over the live one. The resume position and the duration are both in seconds, so a card's
 * progress is getPosition divided by getDuration.
 */
package com.model;

import com.model.epg.Channel;
import com.model.epg.ChannelSchedule;
import com.model.epg.EpgEvent;
import com.model.epg.PlayableItem;
import com.network.requests.TrackingRequest;
import com.utils.TimeUtils;

import org.joda.time.DateTime;
import org.joda.time.Instant;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Something the player can play: a movie or episode from the server, a carousel item, or a
 * channel programme (live, coming or past with catch-up). It carries the stream URLs, the titles
 * per language, the resume position (seconds) and how it is reported to tracking.
 */
public class AssetVod implements Serializable {

    public enum AppVideoType {MOVIES, LIVE, LIVE_REVERSED}

    public enum PlayStatus {MISSING_SUBSCRIPTION, NEW_CUSTOMER, OK}

    /**
     * A title in one language. For programmes it also holds the start and end (ISO-8601).
     */
    public static class TitleInfo implements Serializable {
        private String title;
        private String subtitle;
        private String fullTitle;
        private String alternativeTitle;
        private String startDate;
        private String endDate;

        public String getTitle() {
            return title;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public String getFullTitle() {
            return fullTitle;
        }

        public String getAlternativeTitle() {
            return alternativeTitle;
        }

        public String getStartDate() {
            return startDate;
        }

        public String getEndDate() {
            return endDate;
        }
    }

    /**
     * The live stream, the on-demand (or catch-up) stream and the playback token.
     */
    public static class Streams implements Serializable {
        private String liveUrl;
        private String vodUrl;
        private String token;

        public String getLiveUrl() {
            return liveUrl;
        }

        public String getVodUrl() {
            return vodUrl;
        }

        public void setVodUrl(String vodUrl) {
            this.vodUrl = vodUrl;
        }

        /**
         * The URL that plays: the on-demand one when there is one, else the live one.
         */
        public String getUrl() {
            // An empty string counts as absent. Example: vodUrl "" with liveUrl set returns
            // liveUrl.
            return vodUrl != null && !vodUrl.isEmpty() ? vodUrl : liveUrl;
        }

        public String getToken() {
            return token;
        }
    }

    public static class PlaybackDetails implements Serializable {
        private String catchupUrl;

        public String getCatchupUrl() {
            return catchupUrl;
        }

        public void setCatchupUrl(String catchupUrl) {
            this.catchupUrl = catchupUrl;
        }
    }

    /**
     * Where playback stopped, in seconds.
     */
    public static class Bookmark implements Serializable {
        private int position;

        public Bookmark(int position) {
            this.position = position;
        }

        public int getPosition() {
            return position;
        }

        /**
         * Returns the same stored value as getPosition, because the field already holds seconds.
         */
        public int getPositionSeconds() {
            return position;
        }
    }

    public static class VideoInfo implements Serializable {
        private String duration;

        public String getDuration() {
            return duration;
        }
    }

    public static class Link implements Serializable {
        private String url;

        public String getUrl() {
            return url;
        }
    }

    public static class Details implements Serializable {
        private boolean live;

        public boolean isLive() {
            return live;
        }
    }

    private int id;
    private String customId;
    private int channelId;
    private String channelReference;
    private int programId;
    private TrackingRequest.VideoType videoType;
    private AppVideoType appVideoType;
    private PlayStatus playStatus;
    private String offerType;
    private AssetVodMetadata metadata;
    private Streams streams;
    private PlaybackDetails playbackDetails;
    private TitleInfo titleInfo;
    /**
     * Titles keyed by language code; getTitleInfo holds the single default title.
     */
    private Map<String, TitleInfo> titles;
    private String image;
    private String backgroundImage;
    private String description;
    private List<Integer> seasonIds;
    private Bookmark bookmark;
    private VideoInfo videoInfo;
    private Map<String, String> liveInfo;
    private List<String> catchupList;
    private int watchCount;
    private boolean badge;
    private Link tvShow;
    private Details details;
    private EpgEvent epgEvent;
    private CarouselElement.VisibilityDetails visibilityDetails;
    private CarouselElement carouselElement;
    private DashboardElement.ContentSize contentSize;
    private String searchUrl;
    private String detailsUrl;
    /**
     * Defaults to 0 until ItemRowAdapter sets it.
     */
    private int rowIndex;

    /**
     * Leaves every field null or zero; the lazy getters supply empty streams, playback details and
     * title info.
     */
    public AssetVod() {
    }

    /**
     * Wraps a carousel item; the item stays reachable as getCarouselElement() (also getAsset()).
     */
    public AssetVod(CarouselElement element) {
        // Keeps the source element so the card can open it later.
        carouselElement = element;
        id = element.getId();
        channelId = element.getChannelId();
        channelReference = element.getChannelReference();
        programId = element.getProgramId();
        image = element.getImage();
        playStatus = element.getPlayStatus();
        visibilityDetails = element.getVisibilityDetails();
        // Copied as is and may be null; ItemRowAdapter then fills it from the dashboard element.
        contentSize = element.getContentSize();
        // Only the title and subtitle are set, so the start date stays null and getStartTime
        // returns null for carousel cards.
        titleInfo = new TitleInfo();
        titleInfo.title = element.getTitle();
        titleInfo.subtitle = element.getSubtitle();
    }

    /**
     * A channel plays its live stream. A programme plays its channel's live stream while it is
     * on or still to come, and its catch-up stream once it has ended.
     */
    public AssetVod(PlayableItem item) {
        // These defaults (OK, VISIBLE, LIVE, CHANNEL tracking type) are set before the type check
        // so that channels and programmes share them.
        id = item.getId();
        channelId = item.getChannelId();
        playStatus = PlayStatus.OK;
        visibilityDetails = CarouselElement.VisibilityDetails.VISIBLE;
        appVideoType = AppVideoType.LIVE;
        metadata = new AssetVodMetadata();
        metadata.setContentType(AssetVodMetadata.ContentType.LIVE);
        streams = new Streams();
        playbackDetails = new PlaybackDetails();
        titleInfo = new TitleInfo();
        titleInfo.title = item.getName();
        videoType = TrackingRequest.VideoType.CHANNEL;
        // An item that is neither a Channel nor a ChannelSchedule gets empty streams, with no live
        // URL.
        if (item instanceof Channel) {
            streams.liveUrl = ((Channel) item).getStreamUrl();
        } else if (item instanceof ChannelSchedule) {
            ChannelSchedule schedule = (ChannelSchedule) item;
            streams.liveUrl = schedule.getStreamUrl();
            titleInfo.subtitle = schedule.getChannelName();
            // Instant.toString writes ISO-8601 in UTC, which getStartTime parses back with
            // Instant.parse.
            titleInfo.startDate = new Instant(schedule.getStartMillis()).toString();
            titleInfo.endDate = new Instant(schedule.getEndMillis()).toString();
            epgEvent = new EpgEvent(schedule.getStartMillis());
            detailsUrl = schedule.getDetailsUrl();
            // The programme counts as ended when its end is at or before now. Example: it ended at
            // 10:00, it is now 10:05 and the catch-up URL is "c", so it becomes CATCHUP. If it has
            // ended but the catch-up URL is empty, it stays LIVE and plays the channel stream.
            if (schedule.getEndMillis() <= System.currentTimeMillis() && !schedule.getCatchupUrl().isEmpty()) {
                metadata.setContentType(AssetVodMetadata.ContentType.CATCHUP);
                // Setting vodUrl makes Streams.getUrl return the catch-up stream instead of the
                // live one.
                streams.vodUrl = schedule.getCatchupUrl();
                playbackDetails.catchupUrl = schedule.getCatchupUrl();
            }
        }
    }

    public int getId() {
        return id;
    }

    public String getCustomId() {
        return customId;
    }

    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public String getChannelReference() {
        return channelReference;
    }

    public int getProgramId() {
        return programId;
    }

    public TrackingRequest.VideoType getVideoType() {
        return videoType;
    }

    public void setVideoType(TrackingRequest.VideoType videoType) {
        this.videoType = videoType;
    }

    public AppVideoType getAppVideoType() {
        return appVideoType;
    }

    public PlayStatus getPlayStatus() {
        return playStatus;
    }

    public void setPlayStatus(PlayStatus playStatus) {
        this.playStatus = playStatus;
    }

    public String getOfferType() {
        return offerType;
    }

    public AssetVodMetadata getMetadata() {
        return metadata;
    }

    public Streams getStreams() {
        // Created once and then reused, so the caller and this object share the same Streams and
        // changes made through either are visible to both.
        if (streams == null) streams = new Streams();
        return streams;
    }

    public PlaybackDetails getPlaybackDetails() {
        if (playbackDetails == null) playbackDetails = new PlaybackDetails();
        return playbackDetails;
    }

    public String getCatchupUrl() {
        // Goes through the lazy getter, so it returns null rather than failing when no playback
        // details were set.
        return getPlaybackDetails().getCatchupUrl();
    }

    public TitleInfo getTitleInfo() {
        if (titleInfo == null) titleInfo = new TitleInfo();
        return titleInfo;
    }

    /**
     * Unlike getTitleInfo, this returns the raw field, which may be null, and creates nothing.
     */
    public TitleInfo getDefaultTitle() {
        return titleInfo;
    }

    public Map<String, TitleInfo> getTitles() {
        return titles;
    }

    /**
     * The start of a programme; null for assets without a start date.
     */
    public DateTime getStartTime() {
        String start = getTitleInfo().getStartDate();
        // getTitleInfo never returns null, so only a missing date yields null. The DateTime is
        // built from the millis in the default time zone.
        return start == null ? null : new DateTime(Instant.parse(start).getMillis());
    }

    public String getImage() {
        return image;
    }

    public String getBackgroundImage() {
        return backgroundImage;
    }

    public String getDescription() {
        return description;
    }

    public List<Integer> getSeasonIds() {
        return seasonIds;
    }

    public Bookmark getBookmark() {
        return bookmark;
    }

    public void setBookmark(Bookmark bookmark) {
        this.bookmark = bookmark;
    }

    /**
     * Watched seconds, for the progress bar of a card.
     */
    public int getPosition() {
        // 0 when no bookmark is set, so the card shows no progress.
        return bookmark == null ? 0 : bookmark.getPosition();
    }

    /**
     * Length in seconds, 0 when unknown.
     */
    public int getDuration() {
        // 0 when the video info or its duration string is missing; otherwise
        // TimeUtils.parseDuration converts the string.
        return videoInfo == null || videoInfo.getDuration() == null ? 0 : TimeUtils.parseDuration(videoInfo.getDuration());
    }

    public VideoInfo getVideoInfo() {
        return videoInfo;
    }

    public Map<String, String> getLiveInfo() {
        return liveInfo;
    }

    public List<String> getCatchupList() {
        return catchupList;
    }

    public int getWatchCount() {
        return watchCount;
    }

    public boolean hasBadge() {
        return badge;
    }

    public Link getTvShow() {
        return tvShow;
    }

    public Details getDetails() {
        return details;
    }

    public EpgEvent getEpgEvent() {
        return epgEvent;
    }

    public CarouselElement.VisibilityDetails getVisibilityDetails() {
        return visibilityDetails;
    }

    public CarouselElement getCarouselElement() {
        return carouselElement;
    }

    /**
     * Makes the given asset the item this card opens.
     */
    public void setAsset(AssetVod asset) {
        // Builds a new CarouselElement from this asset's fields and replaces any wrapped element;
        // this asset's own fields don't change.
        carouselElement = new CarouselElement(asset);
    }

    public DashboardElement.ContentSize getContentSize() {
        return contentSize;
    }

    public void setContentSize(DashboardElement.ContentSize contentSize) {
        this.contentSize = contentSize;
    }

    public String getSearchUrl() {
        return searchUrl;
    }

    public void setSearchUrl(String searchUrl) {
        this.searchUrl = searchUrl;
    }

    public String getDetailsUrl() {
        return detailsUrl;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    /**
     * Set by ItemRowAdapter.populate from the row being filled.
     */
    public void setRowIndex(int rowIndex) {
        this.rowIndex = rowIndex;
    }
}
