/*
 * Serializable playback tracking event: what happened, which video, the position and this device's
 * UUID, with the video type defaulting to VOD.
 */
package com.network.requests;

import com.utils.AppConfig;

import java.io.Serializable;

public class TrackingRequest implements Serializable {

	public enum VideoType {VOD, CHANNEL, CATCHUP}

	public enum EventType {PLAYING, STOP, RESUME, START}

	private VideoType videoType;
	private EventType eventType;
	private int videoId;
	private int position;
	private String deviceUuid;

	public TrackingRequest(EventType et, int videoId, int position, VideoType videoType) {
		this.eventType = et;
		this.position = position;
		this.videoId = videoId;
		deviceUuid = AppConfig.getDeviceUuid();
		this.videoType = videoType;
		// A null video type is sent as VOD.
		if ( videoType== null ) {
			this.videoType = VideoType.VOD;
		}
	}
}
