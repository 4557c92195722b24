/*
 * Plays DASH streams, with DRM when MainActivity holds a session manager, or HLS streams, resuming
 * at the asset's bookmark and reporting playback to a tracking service. The constructor builds the
 * player once; loadVideo prepares a source, marks a start as pending and sends START, and the
 * first ready state seeks to the bookmark. Stored track selections let the audio, subtitle and
 * quality getters map choices to labels, with renderer 0 for video, 1 for audio and 2 for text. A
 * successful START or PLAYING reply schedules the next PLAYING event while playing; a 403 reply
 * pauses playback and shows a limit notice.
 */
package com.player;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.service.ServiceManager;
import com.service.api.ApiService;
import com.di.AppComponentHolder;
import com.events.EpgDataReadyEvent;
import com.events.EpgRefreshEvent;
import com.events.HttpErrorEvent;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.model.AssetVod;
import com.model.AssetVodMetadata;
import com.network.requests.TrackingRequest;
import com.network.responses.TrackingResponse;
import com.olatv.tv.R;
import com.utils.AppLog;
import com.utils.DialogHelper;
import com.utils.TimeUtils;
import com.view.activities.MainActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import tv.freewheel.ad.interfaces.IAdContext;
import tv.freewheel.ad.interfaces.IConstants;

/**
 * Registered as the player's own listener in setupPlayer, so state, track and error callbacks all
 * arrive here.
 */
public class FWVideoView extends PlayerView implements Player.EventListener {

	/**
	 * Notified when the user presses the button of the stream-limit dialog shown after a 403
	 * tracking reply.
	 */
	public interface OpenEpgListener {
		void onOpenEpg();
	}

	interface PlayPauseListener {
	}

	private SimpleExoPlayer player;
	/**
	 * Set by loadVideo and cleared on the first STATE_READY after it; while set, onPlayerError
	 * does not reload the source.
	 */
	private boolean startPending;
	protected String userAgent;
	private DefaultTrackSelector trackSelector;
	/**
	 * Latest selections from onTracksChanged, read by index: 0 video, 1 audio, 2 text; null until
	 * the first track change.
	 */
	com.google.android.exoplayer2.trackselection.TrackSelectionArray trackSelections;
	private IAdContext adContext = null;
	private IConstants adConstants = null;
	private Uri videoUri;
	private AssetVod asset;
	private PlayPauseListener playPauseListener = null;
	private boolean flag = false;
	/**
	 * True after setupPlayer and after the auto quality label is chosen; while true,
	 * getSelectedQuality returns null.
	 */
	private boolean autoQuality = false;
	/**
	 * Built in setupPlayer and rebuilt on each loadVideo; only HLS sources read it.
	 */
	private DataSource.Factory dataSourceFactory;
	private BandwidthMeter bandwidthMeter;
	/**
	 * Injected in initPlayer; sendTrackingEvent builds the tracking service from it.
	 */
	@Inject ServiceManager serviceManager;
	/**
	 * Together with trackingRunnable it holds the pending repeat of the PLAYING event;
	 * sendTrackingEvent cancels it on every call and replaces both after a successful START or
	 * PLAYING reply.
	 */
	private Handler handler = new Handler();
	private Runnable trackingRunnable;
	/**
	 * Set by a 403 tracking reply; nothing in this view clears it.
	 */
	public boolean streamLimitReached;
	/**
	 * Limits the stream-limit dialog to one showing per view, however many 403 replies arrive.
	 */
	private boolean limitDialogShown;
	/**
	 * Created on the first tracking call and reused, so the same overlay is added on refusal and
	 * removed on success.
	 */
	private TextView limitTextView;
	/**
	 * The view's root, set in initPlayer; the limit overlay is added to it and removed from it.
	 */
	public FrameLayout rootLayout;
	public OpenEpgListener openEpgListener;

	public boolean isFlag() {
		return flag;
	}


	public FWVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPlayer();
	}

	private void initPlayer() {
		// Binding and injection come first, because serviceManager must be set before any tracking
		// call; setupPlayer then runs the ads branch, so MainActivity initialises DRM here.
		ButterKnife.bind(this);
		AppComponentHolder.getComponent().injectFWVideoView(this);
		setupPlayer(true);
		// getRootView is cast directly, so a root that is not a FrameLayout throws
		// ClassCastException.
		rootLayout = (FrameLayout) super.getRootView();
	}

	/**
	 * getContext() must be a MainActivity, or the casts here and in loadVideo throw. Both branches
	 * build the player the same way. The ads branch first has MainActivity initialise the DRM
	 * session manager that loadVideo later reads as drmSessionManager.
	 */
	public void setupPlayer(boolean withAds) {
		// Kept for the DASH data source that loadVideo builds.
		userAgent = Util.getUserAgent(getContext(), "Sample Player");
		requestFocus();
		autoQuality = true;
		bandwidthMeter = new DefaultBandwidthMeter();
		// loadVideo replaces this factory before any source reads it; the bandwidth meter is
		// passed as the transfer listener so it observes the transfers.
		dataSourceFactory = new com.google.android.exoplayer2.upstream.DefaultDataSourceFactory(getContext(),
			Util.getUserAgent(getContext(), "mediaPlayerSample"), (TransferListener) bandwidthMeter);
		DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(getContext());
		if (withAds) {
			com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory adaptiveTrackSelectionFactory = new com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory();
			trackSelector = new DefaultTrackSelector(adaptiveTrackSelectionFactory);
			((MainActivity) getContext()).initDrm();
			player = new SimpleExoPlayer.Builder(getContext(), renderersFactory)
				.setTrackSelector(trackSelector).build();
		} else {
			com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory adaptiveTrackSelectionFactory = new com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory();
			trackSelector = new DefaultTrackSelector(adaptiveTrackSelectionFactory);
			player = new SimpleExoPlayer.Builder(getContext(), renderersFactory)
				.setTrackSelector(trackSelector).build();
		}
		// Attaches the player to this view and registers this view as its listener, which
		// onTracksChanged, onPlayerStateChanged and onPlayerError depend on.
		setPlayer(player);
		player.addListener(this);
	}

	public void setPlayPauseListener(PlayPauseListener playPauseListener) {
		this.playPauseListener = playPauseListener;
	}

	public void loadVideo(Uri uri, final AssetVod asset) {
		// Kept so onPlayerError can reload the same stream, and so the tracking, seek and duration
		// methods can read the asset.
		videoUri = uri;
		this.asset = asset;

		dataSourceFactory = new com.google.android.exoplayer2.upstream.DefaultDataSourceFactory(getContext(), Util
			.getUserAgent(getContext(), getContext().getString(R.string.app_name)),
				(TransferListener) bandwidthMeter);
		// A null value here makes DASH play without DRM.
		DefaultDrmSessionManager drmProvider = (((MainActivity) getContext()).drmSessionManager);
		// DASH requests use the userAgent from setupPlayer, HLS uses the app-name factory above.
		// Any URI whose text contains .mpd, even in its query, goes to DASH; one ending in .m3u8
		// goes to HLS.
		com.google.android.exoplayer2.upstream.DefaultDataSourceFactory dashDataSourceFactory = new com.google.android.exoplayer2.upstream.DefaultDataSourceFactory(getContext(), userAgent);
		// DASH streams use DRM when a session manager is available, everything else is played as HLS
		BaseMediaSource mediaSource =
			(uri.toString().contains(".mpd")) ?
			(drmProvider != null) ?
			new DashMediaSource.Factory(dashDataSourceFactory).setDrmSessionManager(drmProvider).createMediaSource(uri) :
				new DashMediaSource.Factory(dashDataSourceFactory).createMediaSource(uri) :

				new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
		// Must be set before the source is loaded, so the first ready state in
		// onPlayerStateChanged seeks to the bookmark.
		startPending = true;
		// The flags reset the position and keep the player's other state; the bookmark seek
		// follows on the first ready state.
		player.prepare(mediaSource, true, false);
		// START reports the bookmark position, and its success reply schedules PLAYING repeats
		// only if playback is running by the time the reply arrives.
		sendTrackingEvent(TrackingRequest.EventType.START);
	}

	public String getSelectedAudio() {
		// Null until tracks are known. A missing audio selection yields the no label, and a
		// language that matches no list label yields null.
		if (trackSelections != null && trackSelections.length > 0) {
			TrackSelection selection = trackSelections.get(1);
			if (selection != null) {
				List<String> audios = getAudiosList();
				String audio = null;
				for (int i = 0; i < audios.size(); i += 1) {
					// Labels that the list rewrote, empty or containing digits, never match the
					// raw language, so such a selection returns null.
					if (audios.get(i).equals(String.valueOf(selection.getFormat(0).language))) {
						audio = audios.get(i);
					}
				}
				return audio;
			}
			return this.getContext().getString(R.string.dialog_video_settings_no);
		}
		return null;
	}

	public List<String> getAudiosList() {
		com.google.android.exoplayer2.trackselection.MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
		List<String> list = new ArrayList<>();
		if (mappedTrackInfo != null) {
			// Tracks of every audio group are flattened in group order, one label per track, with
			// duplicates kept.
			TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(1);
			for (int i = 0; i < trackGroups.length; i += 1) {
				TrackGroup group = trackGroups.get(i);
				for (int i2 = 0; i2 < group.length; i2 += 1) {
					String language;
					if (group.getFormat(i2) != null && group.getFormat(i2).language != null) {
						language = group.getFormat(i2).language;
					} else {
						// A missing language becomes an empty label rather than being skipped, so
						// the list keeps one entry per track.
						language = "";
					}
					// a language containing digits is shown as unknown
					if (language.matches(".*\\d+.*")) {
						language = getContext().getString(R.string.player_unknown_language);
					}
					list.add(language);
				}
			}
		}
		return list;
	}

	public String getSelectedSubtitles() {
		if (trackSelections != null && trackSelections.length > 0) {
			// Selection 2 is the text renderer; the match ignores case, and an unmatched language
			// returns null.
			TrackSelection selection = trackSelections.get(2);
			if (selection != null) {
				List<String > subtitles = getSubtitlesList();
				String subtitle = null;
				for (int i = 0; i < subtitles.size(); i += 1) {
					if (subtitles.get(i).equalsIgnoreCase(String.valueOf(selection.getFormat(0).language))) {
						subtitle = subtitles.get(i);
					}
				}
				return subtitle;
			}
		}
		return null;
	}

	public List<String> getSubtitlesList() {
		TrackGroupArray trackGroups;
		// Returns an empty list after releasePlayer has nulled the selector; when no tracks are
		// mapped yet, the empty array below also gives an empty list.
		if (trackSelector == null) {
			return new ArrayList<>();
		}
		com.google.android.exoplayer2.trackselection.MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
		if (mappedTrackInfo != null) {
			trackGroups = mappedTrackInfo.getTrackGroups(2);
		} else {
			trackGroups = new TrackGroupArray();
		}
		List<String> list = new ArrayList<>();
		for (int i = 0; i < trackGroups.length; i += 1) {
			TrackGroup group = trackGroups.get(i);
			for (int i2 = 0; i2 < group.length; i2 += 1) {
				// Skips tracks without a language and any language containing the digit 1; for
				// example, en is listed and en1 is not.
				if (group.getFormat(i2) != null && group.getFormat(i2).language != null && !group.getFormat(i2).language.contains("1")) {
					list.add(group.getFormat(i2).language);
				}
			}
		}
		return list;
	}

	public void setSubtitleTrack(String value){
		// The no label turns the text renderer off instead of picking a track.
		if (value.equals(getContext().getText(R.string.dialog_video_settings_no).toString())) {
			disableSubtitles();
			return;
		}
		// Used only to check that the label is listed; an unlisted label leaves the selection
		// unchanged.
		int textRendererIndex = getSubtitlesList().indexOf(value);
		if (trackSelector == null) {
			return;
		}
		com.google.android.exoplayer2.trackselection.MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
		if (mappedTrackInfo == null) {
			return;
		}
		TrackGroupArray textTrackGroups = mappedTrackInfo.getTrackGroups(2);
		if (textTrackGroups == null) {
			return;
		}
		// The list is flat and leaves labels out, so its index is not a group's: the label's own
		// group and track are looked up.
		int trackIndex = 0;
		if (textRendererIndex != -1) {
			textRendererIndex = -1;
			// Example: groups [en] and [fr, de] list as en, fr, de; for de the list index is 2,
			// but the search finds group 1, track 1. The break leaves the inner loop, and the
			// outer condition then stops the outer one.
			for (int i = 0; i < textTrackGroups.length && textRendererIndex == -1; i += 1) {
				for (int i2 = 0; i2 < textTrackGroups.get(i).length; i2 += 1) {
					if (value.equals(textTrackGroups.get(i).getFormat(i2).language)) {
						textRendererIndex = i;
						trackIndex = i2;
						break;
					}
				}
			}
		}
		if (textTrackGroups.length != 0 && textTrackGroups.length > textRendererIndex && textRendererIndex != -1) {
			DefaultTrackSelector.SelectionOverride selectionOverride = new DefaultTrackSelector.SelectionOverride(textRendererIndex, trackIndex);
			DefaultTrackSelector.ParametersBuilder parameters = trackSelector.buildUponParameters();
			// Re-enables the renderer in case disableSubtitles turned it off.
			parameters.setRendererDisabled(2, false);
			parameters.setSelectionOverride(2, textTrackGroups, selectionOverride);
			trackSelector.setParameters(parameters);
		}
	}

	public void disableSubtitles() {
		if (trackSelector != null) {
			// Only the renderer flag changes and any earlier override stays in the parameters;
			// setSubtitleTrack re-enables the renderer.
			trackSelector.setParameters(trackSelector.buildUponParameters().setRendererDisabled(2, true));
		}
	}

	public Map<String, String> getShortAudiosList() {
		// Keys and values are both the track language, so tracks sharing a language collapse into
		// one entry. Returns null when no tracks are mapped.
		Map<String, String> audios = new HashMap<>();
		com.google.android.exoplayer2.trackselection.MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
		if (mappedTrackInfo != null) {
			TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(1);
			for (int i = 0; i < trackGroups.length; i += 1) {
				TrackGroup group = trackGroups.get(i);
				for (int i2 = 0; i2 < group.length; i2 += 1) {
					audios.put(group.getFormat(i2).language, group.getFormat(i2).language);
				}
			}
			return audios;
		}
		return null;
	}

	public void setAudioTrack(String value){
		if (this.trackSelector == null) {
			return;
		}
		Map<String, String> audios = getShortAudiosList();
		if (audios == null) {
			return;
		}
		// A value that is not a key, such as the unknown-language label from getAudiosList, gives
		// null here, and that null is passed on as the preferred language.
		String audio = audios.get(value);
		// Sets a language preference, not a fixed track, so the selector picks among the tracks of
		// that language.
		DefaultTrackSelector.Parameters parameters = this.trackSelector.getParameters().buildUpon().setPreferredAudioLanguage(audio).build();
		trackSelector.setParameters(parameters);
	}

	public List<String> getQualitiesList() {
		com.google.android.exoplayer2.trackselection.MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
		List<String> list = new ArrayList<>();
		// Auto is always first, so each track's entry sits one past its flat position across the
		// video groups.
		list.add(getContext().getString(R.string.dialog_video_settings_auto));
		if (mappedTrackInfo != null) {
			if (mappedTrackInfo.getTrackGroups(0) == null) {
				return list;
			}
			TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(0);
			for (int i = 0; i < trackGroups.length; i += 1) {
				TrackGroup group = trackGroups.get(i);
				for (int i2 = 0; i2 < group.length; i2 += 1) {
					// Example: height 720 and bitrate 2500000 give 720p (2500kpbs); the integer
					// division drops the remainder.
					list.add(String.valueOf(
						group.getFormat(i2).height
							+ "p (" +
						group.getFormat(i2).bitrate / 1000
							+ "kpbs)"
					));
				}
			}
		}
		return list;
	}

	public String getSelectedQuality() {
		// While auto quality is on, no label is reported, even though the player has a selected
		// track.
		if (!autoQuality) {
			if (trackSelections != null && trackSelections.length > 0) {
				TrackSelection selection = trackSelections.get(0);
				if (selection != null) {
					List<String> qualities = getQualitiesList();
					for (int i = 0; i < qualities.size(); i += 1) {
						// Built from the selected format the same way getQualitiesList builds each
						// entry, so the first matching entry is returned.
						String startWithString = String.valueOf(selection.getFormat(0).height + "p (" + selection.getFormat(0).bitrate / 1000 + "kpbs)");
						if (qualities.get(i).startsWith(startWithString)) {
							return qualities.get(i);
						}
					}
				}
			}
			return null;
		}
		return null;
	}

	public void setQualityTrack(String qualityString) {
		// Converts the list index to a track index by skipping the auto entry; auto itself gives
		// -1, which becomes 0. For example, list index 2 selects track 1 of group 0, which matches
		// the list only while all video tracks sit in the first group.
		int videoRendererIndex = getQualitiesList().indexOf(qualityString) - 1 != -1 ?
			getQualitiesList().indexOf(qualityString) - 1 : 0;
		com.google.android.exoplayer2.trackselection.MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
		TrackGroupArray trackGroups = null;
		if (mappedTrackInfo != null) {
			trackGroups = mappedTrackInfo.getTrackGroups(0);
		}
		DefaultTrackSelector.SelectionOverride override = new DefaultTrackSelector.SelectionOverride(0, videoRendererIndex);
		DefaultTrackSelector.ParametersBuilder builder = trackSelector.buildUponParameters();
		// Auto clears the override and asks for the highest supported bitrate; a fixed choice sets
		// the override and turns that forcing off.
		if (qualityString.equals(getContext().getString(R.string.dialog_video_settings_auto))) {
			autoQuality = true;
			builder.clearSelectionOverride(0, trackGroups);
			builder.setForceLowestBitrate(false);
			builder.setForceHighestSupportedBitrate(true);
		}  else {
			autoQuality = false;
			builder.setRendererDisabled(0, false);
			builder.setSelectionOverride(0, trackGroups, override);
			builder.setForceHighestSupportedBitrate(false);
		}
		trackSelector.setParameters(builder);
	}

	public boolean isPlaying(){
		return player != null && player.isPlaying();
	}

	/**
	 * True once the current stream has played to its end.
	 */
	public boolean isPlaybackCompleted() {
		return player != null && player.getPlaybackState() == Player.STATE_ENDED;
	}

	public void startPlayback() {
		// START is sent only when not already playing, so calls made during playback do not
		// restart tracking.
		if (!isPlaying()) {
			sendTrackingEvent(TrackingRequest.EventType.START);
		}
		if (player != null) {
			player.setPlayWhenReady(true);
		}
	}

	public void pausePlayback(){
		// STOP is sent only while playing; sendTrackingEvent cancels the PLAYING repeat for it.
		if (isPlaying()) {
			sendTrackingEvent(TrackingRequest.EventType.STOP);
		}
		if (player != null) {
			player.setPlayWhenReady(false);
		}
	}

	public AssetVod getAssetVod() {
		return asset;
	}

	public Uri getUri() {
		return videoUri;
	}

	public void releasePlayer() {
		if (player != null) {
			// Once released, isPlaying is false, getDuration and getCurrentPosition return 0, and
			// the subtitle methods return empty results or do nothing.
			player.release();
			player = null;
			trackSelector = null;
		}
	}

	/**
	 * Seeks only content with a non-LIVE content type, or with a non-empty catch-up URL. A target
	 * beyond getDuration() is ignored, and one before the start seeks to the start.
	 */
	public void seekTo(int timeMillis) {
		Log.d("VPW", "seekTo(int timeMillis)");
		// A known non-LIVE content type or a non-empty catch-up URL allows seeking. LIVE content,
		// or a null content type, without a catch-up URL reaches only the final log.
		if ((asset.getMetadata().getContentType() != null && asset.getMetadata().getContentType() != AssetVodMetadata.ContentType.LIVE) || (asset.getCatchupUrl() != null && !asset.getCatchupUrl().equals(""))) {
			if (player != null) {
				// C.TIME_UNSET stands while the duration is unknown.
				if (player.getDuration() != C.TIME_UNSET) {
					// Negative targets are clamped to 0 only once the player knows the duration.
					timeMillis = Math.max(0, timeMillis);
				}
				// getDuration prefers the asset's duration, so the limit can differ from the
				// stream's own. For example, with 600000 ms a target of 700000 is dropped, while
				// -5000 becomes 0 when the duration is known.
				if (getDuration() < timeMillis) {
					Log.d("VPW", "getDuration() < timeMillis) " + (getDuration() < timeMillis));
					return;
				}
				Log.d("VPW", "timeMillis " + timeMillis + " getDuration() " + getDuration());
				player.seekTo((long) timeMillis);
			}
			return;
		}
		Log.d("VPW", "timeMillis return");
	}

	public int getDuration() {
		long time = 0;
		// The asset's duration text is parsed by TimeUtils and scaled by 1000.
		if (this.asset != null && this.asset.getVideoInfo() != null && this.asset.getVideoInfo().getDuration() != null) {
			time = TimeUtils.parseDuration(this.asset.getVideoInfo().getDuration()) * 1000;
		}
		// Example: if the asset gives 0 and the player reports 90000 ms, the result is 90000.
		long playerTime = 0;
		if (this.player != null && this.player.getDuration() != C.TIME_UNSET) {
			playerTime = (long) ((int) this.player.getDuration());
		}
		// the asset's own duration wins over the player's
		if (time <= 0) {
			time = playerTime;
		}
		// Without a player the result is 0, even when the asset states a duration.
		if (this.player == null) {
			return 0;
		}
		return (int) time;
	}

	public int getCurrentPosition() {
		// Reports 0 while the duration is unknown, for example before the source has loaded; the
		// position is narrowed to int.
		if (this.player == null || this.player.getDuration() == C.TIME_UNSET) {
			return 0;
		}
		return (int) this.player.getCurrentPosition();
	}

	/**
	 * Does nothing without an asset. Each call cancels any pending PLAYING repeat and sends one
	 * event asynchronously; the reply decides whether the repeat is rescheduled or the stream
	 * limit is applied.
	 */
	public void sendTrackingEvent(TrackingRequest.EventType eventType) {
		if (this.asset != null) {
			boolean isLive;
			boolean isVod;
			boolean useChannelId;
			int videoId;
			int playPos;
			if (this.handler != null && this.trackingRunnable != null) {
				this.handler.removeCallbacks(this.trackingRunnable);
				this.handler.removeMessages(0);
			}
			// CHANNEL assets count as live.
			if (this.asset.getVideoType() == null || this.asset.getVideoType() != TrackingRequest.VideoType.CHANNEL) {
				isLive = false;
			} else {
				isLive = true;
			}
			// A VOD asset with a non-zero channel id is reported like a channel.
			if (this.asset.getChannelId() == 0 || this.asset.getVideoType() != TrackingRequest.VideoType.VOD) {
				isVod = false;
			} else {
				isVod = true;
			}
			if (isLive || isVod) {
				useChannelId = true;
			} else {
				useChannelId = false;
			}
			// Example: a VOD asset with channel id 12 and id 345 is sent as video 12 of type
			// CHANNEL, and the asset keeps CHANNEL for later events. With channel id 0 it is sent
			// as 345 of type VOD. A null type sends the asset id, which TrackingRequest labels
			// VOD.
			if (useChannelId) {
				videoId = this.asset.getChannelId();
				this.asset.setVideoType(TrackingRequest.VideoType.CHANNEL);
			} else {
				videoId = this.asset.getId();
			}
			// START reports the bookmark position. onPlayerStateChanged multiplies the same value
			// by 1000 to seek, so it is in seconds, matching toSeconds for the other events.
			if (eventType == TrackingRequest.EventType.START) {
				if (this.asset.getBookmark() != null) {
					playPos = this.asset.getBookmark().getPosition();
				} else {
					playPos = 0;
				}
			} else {
				// Current position converted to seconds, or 0 while the duration is unknown.
				playPos = TimeUtils.toSeconds(getCurrentPosition());
			}
			if (eventType == TrackingRequest.EventType.STOP && this.trackingRunnable != null) {
				Log.i("MDW Tracking", "MDW - remove callback");
				this.handler.removeCallbacks(this.trackingRunnable);
				this.handler.removeMessages(0);
			}
			// One limit text is kept for the view, so a success removes the one a refusal added.
			if (limitTextView == null) limitTextView = getLimitTextView();
			TextView finalText = limitTextView;
			// The request carries the asset's type, which may have just been changed to CHANNEL
			// above; Retrofit delivers the reply to the callback on Android's main thread, where
			// the view is changed.
			this.serviceManager.createService(ApiService.class).sendTracking(new TrackingRequest(eventType, videoId, playPos, this.asset.getVideoType())).enqueue(new Callback<TrackingResponse>() {

				@Override
				public void onResponse(Call<TrackingResponse> call, Response<TrackingResponse> response) {
					// Only a 200 reply with a body counts as success; any other code except 403 is
					// ignored.
					if (response.code() == 200 && response.body() != null) {
						// Removing a view that is not attached has no effect, so this runs on
						// every success.
						FWVideoView.this.rootLayout.removeView(finalText);
						Log.i("MDW Tracking", "MDW - AZDIO EVENT - " + eventType + "  time: " + System.currentTimeMillis());
						if (eventType == TrackingRequest.EventType.PLAYING || eventType == TrackingRequest.EventType.START) {
							// A reply that arrives while the player is not playing schedules
							// nothing, which ends the PLAYING chain until the next START.
							if (!isPlaying()) {
								return;
							}
							// repeat the PLAYING event at the interval given by the server, in minutes
							FWVideoView.this.handler = new Handler();
							FWVideoView.this.trackingRunnable = new Runnable() {
								@Override
								public void run() {
									sendTrackingEvent(TrackingRequest.EventType.PLAYING);
								}
							};
							// Example: an interval of 5 minutes posts the next PLAYING after
							// 300000 ms.
							FWVideoView.this.handler.postDelayed(FWVideoView.this.trackingRunnable, (long) (response.body().getIntervalMinutes() * 1000 * 60));
						} else if (eventType == TrackingRequest.EventType.STOP) {
							Log.i("MDW Tracking", "MDW - remove callback second");
							// Also cancels a repeat scheduled by an earlier reply after this STOP
							// was sent.
							FWVideoView.this.handler.removeCallbacks(FWVideoView.this.trackingRunnable);
							FWVideoView.this.handler.removeMessages(0);
						}
					} else if (response.code() == 403) {
						// A 403 marks the limit and pauses, which sends STOP if the player was
						// playing.
						FWVideoView.this.streamLimitReached = true;
						FWVideoView.this.pausePlayback();
						// The overlay is added only when it has no parent, so repeated refusals do
						// not add it twice.
						if (finalText.getParent() == null) FWVideoView.this.rootLayout.addView(finalText);
						if (!FWVideoView.this.limitDialogShown) {
							FWVideoView.this.limitDialogShown = true;
							// The context is cast to Activity for the dialog; its button closes
							// the dialog and, when a listener is set, asks it to open the EPG.
							DialogHelper.showDialog((Activity) FWVideoView.this.getContext(), R.string.fragment_open_video_maximum_account_stream, R.string.fragment_open_video_maximum_account_stream_button,
								(dialog, which) -> {
									dialog.dismiss();
									if (FWVideoView.this.getOpenEpgListener() != null) {
										FWVideoView.this.getOpenEpgListener().onOpenEpg();
									}
								});
						}
					}
				}

				@Override
				public void onFailure(Call<TrackingResponse> call, Throwable t) {
					// Failures are only logged and no repeat is scheduled, so PLAYING events stop
					// after a failed request.
					AppLog.error("FWVideoView", "Send tracking Request Failed.", t);
				}
			});
		}
	}

	/**
	 * The large top padding pushes the text down inside the full-size view.
	 */
	public TextView getLimitTextView() {
		// The text fills its parent, so it covers the video until a successful tracking reply
		// removes it.
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		layoutParams.gravity = Gravity.CENTER_VERTICAL;
		TextView floatingText = new TextView(this.getContext());
		floatingText.setLayoutParams(layoutParams);
		floatingText.setText(this.getContext().getResources().getString(R.string.fragment_open_video_maximum_account_stream));
		floatingText.setBackgroundColor(Color.BLACK);
		floatingText.setTextColor(Color.RED);
		floatingText.setPadding(5, 150, 5, 5);
		floatingText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
		return floatingText;
	}

	/**
	 * The argument is ignored and nothing is kept.
	 */
	public void setGemiusManager(PlayerPlaceholder gemiusManager) {
	}

	/**
	 * From here on, listener callbacks either do nothing or defer to the interface defaults,
	 * except onPlayerStateChanged, onTracksChanged and onPlayerError.
	 */
	@Override
	public void onSeekProcessed() {
	}

	@Override
	public void onMediaItemTransition(MediaItem mediaItem, int reason) {
		Player.EventListener.super.onMediaItemTransition(mediaItem, reason);
	}

	@Override
	public void onAvailableCommandsChanged(Player.Commands availableCommands) {
		Player.EventListener.super.onAvailableCommandsChanged(availableCommands);
	}

	@Override
	public void onTimelineChanged(Timeline timeline, int reason) {
		Player.EventListener.super.onTimelineChanged(timeline, reason);
	}

	@Override
	public void onPlaybackStateChanged(int state) {
		Player.EventListener.super.onPlaybackStateChanged(state);
	}

	@Override
	public void onPlayWhenReadyChanged(boolean playWhenReady, int playbackState) {
		Player.EventListener.super.onPlayWhenReadyChanged(playWhenReady, playbackState);
	}

	@Override
	public void onMediaMetadataChanged(MediaMetadata mediaMetadata) {
		Player.EventListener.super.onMediaMetadataChanged(mediaMetadata);
	}

	@Override
	public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

	}

	@Override
	public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
	}

	@Override
	public void onRepeatModeChanged(int repeatMode) {
	}

	@Override
	public void onEvents(Player player, Player.Events events) {
		Player.EventListener.super.onEvents(player, events);
	}

	@Override
	public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
		Player.EventListener.super.onPositionDiscontinuity(oldPosition, newPosition, reason);
	}

	@Override
	public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {
		Player.EventListener.super.onPlaybackSuppressionReasonChanged(playbackSuppressionReason);
	}

	@Override
	public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
		// Only STATE_READY and STATE_ENDED are handled; all other states are ignored.
		if (playbackState != Player.STATE_READY) {
			if (playbackState != Player.STATE_ENDED) {
				return;
			}
			// Set only through setFwContext; the ad context is told the content has finished.
			if (this.adContext != null) {
				this.adContext.setVideoState(IConstants.VideoState.COMPLETED);
			}
			// Subscribers receive an EPG refresh request first and the video-ended event second.
			org.greenrobot.eventbus.EventBus.getDefault().post(new EpgRefreshEvent());
			org.greenrobot.eventbus.EventBus.getDefault().post(new com.events.VideoEndedEvent());
		} else if (this.startPending) {
			// first ready state after loading: seek to the saved position
			org.greenrobot.eventbus.EventBus.getDefault().post(new EpgDataReadyEvent());
			// The bookmark is in seconds, so 95 seeks to 95000 ms; without a bookmark the player
			// seeks to where it already is.
			int timestamp = this.asset.getBookmark() != null ? this.asset.getBookmark().getPosition() * 1000 : (int) this.player.getCurrentPosition();
			this.player.seekTo((long) timestamp);
			// Cleared so that later ready states, after seeks or rebuffering, do not seek again,
			// and so that source errors reload the stream from now on.
			this.startPending = false;
		}
	}

	@Override
	public void onLoadingChanged(boolean loading) {

	}

	@Override
	public void onPositionDiscontinuity(int reason) {

	}

	@Override
	public void onIsPlayingChanged(boolean isPlaying) {
		Player.EventListener.super.onIsPlayingChanged(isPlaying);
	}

	@Override
	public void onStaticMetadataChanged(List list) {
		Player.EventListener.super.onStaticMetadataChanged(list);
	}

	/**
	 * Stores the ad context that is marked COMPLETED when playback ends.
	 */
	public void setFwContext(IAdContext context) {
		this.adContext = context;
	}

	public void setOpenEpgListener(OpenEpgListener listener) {
		this.openEpgListener = listener;
	}

	@Override
	public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
	}

	@Override
	public void onTracksChanged(TrackGroupArray trackGroups, com.google.android.exoplayer2.trackselection.TrackSelectionArray trackSelections) {
		// Kept for getSelectedAudio, getSelectedSubtitles and getSelectedQuality, which index it
		// by renderer.
		this.trackSelections = trackSelections;
	}

	@Override
	public void onPlayerError(ExoPlaybackException error) {
		error.printStackTrace();
		// HTTP status failures are reported by event with their code. Other source errors reload
		// the same URI and asset, once it had become ready since it was loaded: a source that
		// fails again before that stays stopped.
		if (error.getCause() instanceof HttpDataSource.InvalidResponseCodeException) {
			org.greenrobot.eventbus.EventBus.getDefault().post(new HttpErrorEvent(((HttpDataSource.InvalidResponseCodeException) error.getCause()).responseCode));
		} else if (error.type == ExoPlaybackException.TYPE_SOURCE && !startPending) {
			// Reloading sends START again and, once ready, seeks to the bookmark or stays at the
			// reset position, not at the position where playback failed.
			loadVideo(videoUri, asset);
		}
	}

	@Override
	public void onIsLoadingChanged(boolean isLoading) {
		Player.EventListener.super.onIsLoadingChanged(isLoading);
	}

	public OpenEpgListener getOpenEpgListener() {
		return openEpgListener;
	}
}
