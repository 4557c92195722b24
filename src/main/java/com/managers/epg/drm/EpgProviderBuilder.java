/*
 * Builds an ExoPlayer DRM session manager whose licence requests go over HTTP to a URL taken from
 * the launching intent or from the API base, with an optional bearer token. Call setSession before
 * build if the token should be sent. Each build call reads the intent, the context and the current
 * session again and returns a new manager.
 */
package com.managers.epg.drm;

import android.content.Context;
import android.content.Intent;

import com.ApiConfig;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.olatv.tv.R;
import com.utils.DataSource;

/**
 * Builds the DRM session manager for protected DASH streams. Licences come from the server's
 * licence URL (or the one the intent names in "drm_license_url"), with the session's token.
 */
public class EpgProviderBuilder {
    private final Intent intent;
    private final Context context;
    /**
     * Optional and may stay null; in that case licence requests go out without an Authorization
     * header.
     */
    private DataSource session;

    public EpgProviderBuilder(Intent intent, Context context) {
        this.intent = intent;
        this.context = context;
    }

    public void setSession(DataSource session) {
        this.session = session;
    }

    public DefaultDrmSessionManager build() {
        // The extra is used only when the key is present. Example: with no intent, or no such
        // extra, the URL is ApiConfig.BASE_URL followed by "sb/drm/license".
        String licenseUrl = intent != null && intent.hasExtra("drm_license_url")
                ? intent.getStringExtra("drm_license_url") : ApiConfig.BASE_URL + "sb/drm/license";
        DefaultHttpDataSource.Factory http = new DefaultHttpDataSource.Factory()
                .setUserAgent(Util.getUserAgent(context, context.getString(R.string.app_name)));
        HttpMediaDrmCallback callback = new HttpMediaDrmCallback(licenseUrl, http);
        // The header is added only when a token exists; key request properties set here go with
        // every licence request made through this callback.
        if (session != null && session.getAuthToken() != null) {
            callback.setKeyRequestProperty("Authorization", "Bearer " + session.getAuthToken());
        }
        // The builder keeps ExoPlayer's defaults, so the DRM scheme and session settings are the
        // library's.
        return new DefaultDrmSessionManager.Builder().build(callback);
    }
}
