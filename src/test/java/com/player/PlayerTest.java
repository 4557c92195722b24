/*
 * Drives the app through the Device against the backend server that AppTestRunner starts once for
 * the whole run. Most tests sign in as anna, reach a video through the drawer or the watchlist,
 * and then check the player's state, the tracking and bookmarks on the server, and what the screen
 * shows. The stream-limit tests open a second HTTP session for the same account to register plays
 * from two other boxes, and they stop those plays in finally blocks because the server is shared
 * with later tests.
 */
package com.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.AppTest;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.gson.Gson;
import com.model.AssetVod;
import com.model.epg.ChannelSchedule;
import com.olatv.tv.R;
import com.view.activities.LoginActivity;
import com.view.activities.MainActivity;
import com.view.fragments.OpenVideoFragment;

import org.junit.Test;

import java.io.IOException;
import java.lang.reflect.Field;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/** The player on the video screen: playback, seeking, tracks, the stream limit, ads, episodes. */
public class PlayerTest extends AppTest {

    /**
     * Valid only while the video screen is on top, since screen() is cast to OpenVideoFragment.
     */
    private VideoPlayerView player() {
        return ((OpenVideoFragment) screen()).getControlsView();
    }

    private FWVideoView video() {
        return player().getVideoPlayer();
    }

    /** Home, the first card of "Popular movies": The Long Road, which anna left at 10 minutes. */
    private void openTheLongRoad() {
        // Home, then down and enter on the first card of the first row below, and a settle so the
        // player has time to start.
        startSignedIn("anna", "secret1");
        focusDrawerEntry("Home");
        device.keys("enter");
        device.keys("down enter");
        device.settle(1500);
    }

    @Test
    public void aMovieStartsAfterTheEmptyAdRequestAndPlayPauseIsTracked() throws Exception {
        openTheLongRoad();
        assertTrue(video().getUri().toString().endsWith("/media/vod/1001.mpd"));
        assertTrue(video().isPlaying());
        // The right key brings up the controls, so the play button can take the focus.
        device.keys("right");
        device.focus(R.id.play_button).keys("enter");
        assertFalse(video().isPlaying());
        // The position is in milliseconds and the bookmark in seconds, so the test divides by 1000
        // before comparing.
        int stoppedAt = video().getCurrentPosition() / 1000;
        // Reads the bookmark back with the app's own session, so the pause must have written it to
        // the server.
        assertEquals(stoppedAt, api().getAssetVod(1001).execute().body().getBookmark().getPosition());
        device.keys("enter");
        assertTrue(video().isPlaying());
    }

    @Test
    public void aLiveEventThatHasNotStartedCountsDown() {
        startSignedIn("anna", "secret1");
        // An event one hour ahead, lasting one hour, so the screen shows a countdown rather than
        // playback.
        long inAnHour = System.currentTimeMillis() + 3600_000L;
        ChannelSchedule future = new Gson().fromJson("{\"id\":7,\"channelId\":101,\"title\":\"Cup final\",\"start\":"
                + inAnHour + ",\"end\":" + (inAnHour + 3600_000L) + ",\"catchupUrl\":\"\"}", ChannelSchedule.class);
        ((MainActivity) device.top()).showFragment(OpenVideoFragment.newInstance(new AssetVod(future), false), "OpenVideoFragment");
        device.settle(1500);
        String countdown = ((android.widget.TextView) device.top().findViewById(R.id.live_starts_in_text_view)).getText().toString();
        assertTrue(countdown, countdown.startsWith("Starts in "));
    }

    @Test
    public void aStreamThatCannotBeReadStopsInsteadOfLoadingAgainAndAgain() {
        startSignedIn("anna", "secret1");
        long anHourAgo = System.currentTimeMillis() - 3600_000L;
        // The catchup URL points at an HTML page and ends in a query of .mpd, so the player gets a
        // URL that looks like DASH but cannot be parsed.
        ChannelSchedule past = new Gson().fromJson("{\"id\":8,\"channelId\":101,\"title\":\"Old news\",\"start\":" + anHourAgo
                + ",\"end\":" + (anHourAgo + 1800_000L) + ",\"catchupUrl\":\"" + System.getProperty("olatv.server") + "/web/terms.html?.mpd\"}", ChannelSchedule.class);
        AssetVod asset = new AssetVod(past);
        // Marking it CATCHUP with the URL on its playback details makes the video screen play that
        // URL.
        asset.setVideoType(com.network.requests.TrackingRequest.VideoType.CATCHUP);
        asset.getPlaybackDetails().setCatchupUrl(past.getCatchupUrl());
        ((MainActivity) device.top()).showFragment(OpenVideoFragment.newInstance(asset, true), "OpenVideoFragment");
        device.settle(3000);
        // After 3 seconds the player must be idle, not back in buffering from a retry.
        assertEquals(com.google.android.exoplayer2.Player.STATE_IDLE, video().getPlayer().getPlaybackState());
    }

    @Test
    public void seekButtonsTheSeekBarAndRestart() {
        openTheLongRoad();
        device.keys("right");
        int start = video().getCurrentPosition();
        // ten seconds a press, from the position the seek bar shows
        device.focus(R.id.forward_button).keys("enter");
        // One forward press moves ten seconds; 9 seconds leaves room for playback timing.
        assertTrue(video().getCurrentPosition() >= start + 9_000);
        device.focus(R.id.backward_button).keys("enter enter");
        // Two backward presses take 20 seconds off the 10 gained, so the position ends below where
        // it started.
        assertTrue(video().getCurrentPosition() < start);
        int before = video().getCurrentPosition();
        // A single right key on the seek bar, with 2 seconds to settle, must move by more than 5
        // but less than 20 seconds.
        device.focus(R.id.video_seekbar).keys("right");
        device.settle(2000);
        assertTrue(video().getCurrentPosition() > before + 5_000);
        // one press, one step
        assertTrue(video().getCurrentPosition() < before + 20_000);
        device.focus(R.id.catchup_button).keys("enter");
        // The catchup button restarts the video, so the position falls back near zero.
        assertTrue(video().getCurrentPosition() < 5_000);
    }

    @Test
    public void subtitleAndAudioDialogsListTheStreamsTracks() throws Exception {
        openTheLongRoad();
        device.keys("right");
        device.focus(R.id.video_subtitle).keys("enter");
        assertTrue(device.shows("English"));
        assertTrue(device.shows("Russian"));
        assertTrue(device.shows("Off"));
        // The second option in the subtitle dialog must select the Russian track, reported as
        // "ru".
        device.focus(R.id.radio2).keys("enter");
        device.settle(500);
        assertEquals("ru", video().getSelectedSubtitles());
        device.focus(R.id.video_audio).keys("enter");
        assertTrue(device.shows("Latvian"));
        device.focus(R.id.radio2).keys("enter");
        device.settle(500);
        // nothing here decodes audio: the choice reaches ExoPlayer as the preferred language
        Field selector = FWVideoView.class.getDeclaredField("trackSelector");
        selector.setAccessible(true);
        assertEquals("lv", ((DefaultTrackSelector) selector.get(video())).getParameters().preferredAudioLanguages.get(0));
    }

    /** A client of two other boxes of anna's. */
    private static OkHttpClient annasOtherBoxes(String server) throws IOException {
        // A single list serves as the cookie jar for every URL, so the login's session cookie goes
        // with each later request.
        java.util.List<okhttp3.Cookie> jar = new java.util.ArrayList<>();
        OkHttpClient other = new OkHttpClient.Builder().cookieJar(new okhttp3.CookieJar() {
            public void saveFromResponse(okhttp3.HttpUrl url, java.util.List<okhttp3.Cookie> cookies) {
                jar.addAll(cookies);
            }

            public java.util.List<okhttp3.Cookie> loadForRequest(okhttp3.HttpUrl url) {
                return jar;
            }
        }).build();
        // Signs in by form post; the body is closed at once, since only the cookie is needed.
        other.newCall(new Request.Builder().url(server + "/sb/login?tenantId=1")
                .post(new okhttp3.FormBody.Builder().add("username", "anna").add("password", "secret1").build()).build()).execute().close();
        return other;
    }

    @Test
    public void theStreamLimitPausesAndSaysSo() throws Exception {
        // two other boxes of the same account, already playing
        String server = System.getProperty("olatv.server");
        OkHttpClient other = annasOtherBoxes(server);
        // Two START events, from box-a and box-b, fill the account's streams before the app
        // starts.
        for (String box : new String[]{"box-a", "box-b"}) track(other, server, box, "START");
        try {
            // Live TV starts playing at once, and is refused
            startSignedIn("anna", "secret1");
            // Starting signed in opens live TV, which must be refused and not play.
            assertFalse(((com.view.fragments.ChannelsFragment) screen()).getPlayerView().getVideoPlayer().isPlaying());
            assertTrue(device.shows("Too many streams are playing on this account."));
            assertTrue(device.shows("Back to TV guide"));
            // the other boxes stop: the next channel is let through and the message goes
            for (String box : new String[]{"box-a", "box-b"}) track(other, server, box, "STOP");
            // button1 is the dialog's positive button, which closes the message.
            device.focus(android.R.id.button1).keys("enter");
            device.focus(R.id.epg).keys("down enter");
            assertFalse(device.shows("Too many streams are playing on this account."));
        } finally {
            // The STOPs are sent again so that a failed assert cannot leave two plays on the
            // shared server.
            for (String box : new String[]{"box-a", "box-b"}) track(other, server, box, "STOP");
        }
    }

    @Test
    public void backToTheGuideAfterTheStreamLimitOnAMovieOpensLiveTv() throws Exception {
        startSignedIn("anna", "secret1");
        focusDrawerEntry("Home");
        device.keys("enter");
        String server = System.getProperty("olatv.server");
        OkHttpClient other = annasOtherBoxes(server);
        for (String box : new String[]{"box-a", "box-b"}) track(other, server, box, "START");
        try {
            device.keys("down enter");
            // Waits for the refusal, because the movie is started with the limit already reached.
            assertTrue(device.waitFor("Back to TV guide").shows("Back to TV guide"));
            device.focus(android.R.id.button1).keys("enter");
            // The dialog's button must lead back to live TV, not stay on the movie screen.
            assertTrue(screen() instanceof com.view.fragments.ChannelsFragment);
        } finally {
            for (String box : new String[]{"box-a", "box-b"}) track(other, server, box, "STOP");
        }
    }

    private static void track(OkHttpClient client, String server, String device, String event) throws IOException {
        // Built by hand as JSON for channel 101, with the box name as deviceUuid, so each box
        // counts as its own stream.
        String json = "{\"videoType\":\"CHANNEL\",\"eventType\":\"" + event + "\",\"videoId\":101,\"position\":0,\"deviceUuid\":\"" + device + "\"}";
        client.newCall(new Request.Builder().url(server + "/sb/tracking")
                .post(RequestBody.create(MediaType.parse("application/json"), json)).build()).execute().close();
    }

    @Test
    public void shareFullscreenAndTheControls() {
        openTheLongRoad();
        // The controls stay hidden until a key is pressed.
        assertFalse(player().getBottomLayout().isShown());
        device.keys("right");
        assertTrue(player().getBottomLayout().isShown());
        device.focus(R.id.video_share_menu).keys("enter");
        // The share intent is the last one the device recorded as sent outside the app.
        Intent share = device.outside.get(device.outside.size() - 1);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Watch The Long Road"));
        device.focus(R.id.video_fullscreen_menu).keys("enter");
        assertTrue(player().isFullscreen());
        // The first back only hides the controls; the second one leaves the video screen.
        device.keys("back");
        assertFalse(player().getBottomLayout().isShown());
        device.keys("back");
        assertFalse(screen() instanceof OpenVideoFragment);
    }

    @Test
    public void skipAdsTakesAGuestToTheLoginWithTheAsset() {
        startSignedIn("anna", "secret1");
        focusDrawerEntry("Home");
        device.keys("enter");
        device.keys("down enter");
        // as a guest: no customer
        player().userManager.clear();
        View skip = device.top().findViewById(R.id.video_skip_ads);
        // Clicked directly rather than through focus and keys.
        skip.performClick();
        device.settle(500);
        assertTrue(device.shows("Sign in"));
        device.focus(android.R.id.button1).keys("enter");
        assertEquals(LoginActivity.class, device.top().getClass());
        // The login screen must get the asset in its intent, under the asset_title_extra key.
        assertNotNull(device.top().getIntent().getSerializableExtra("asset_title_extra"));
    }

    @Test
    public void theNextEpisodeFollowsTheEndOfOne() {
        startSignedIn("anna", "secret1");
        playFromWatchlist(210102);
        assertTrue(video().getUri().toString().endsWith("/media/vod/210102.mpd"));
        // Seeks to two seconds before 45 minutes, that is 2698 seconds, so the episode ends almost
        // at once.
        player().seekToSeconds(45 * 60 - 2);
        // Waits up to 50 times 200 ms, 10 seconds in all, for the URI to leave episode 210102.
        for (int wait = 0; wait < 50 && video().getUri().toString().endsWith("/210102.mpd"); wait++) device.settle(200);
        assertTrue(video().getUri().toString(), video().getUri().toString().endsWith("/media/vod/210103.mpd"));
    }
}
