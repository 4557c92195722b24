/*
 * Exercises the video library through the Device harness: the see-all grid and its paging, series
 * details with seasons and episodes, resuming playback from the local continue-watching store, and
 * adding to or removing from the server's watchlist. Playback checks read the player through
 * player(), which needs an OpenVideoFragment on top. The watchlist tests call the API themselves
 * to check the server's state and then restore it, so other tests find the watchlist unchanged.
 */
package com.view.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.leanback.widget.ArrayObjectAdapter;

import com.AppTest;
import com.dorraro.AppDatabase;
import com.dorraro.ContinueWatchingMovie;
import com.google.gson.Gson;
import com.model.PublicDashboard;
import com.obrora.TvShowEpisodesView;
import com.olatv.tv.R;
import com.player.VideoPlayerView;
import com.network.requests.FavoriteAssetRequest;
import com.service.api.ApiService;
import com.view.activities.MainActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The video library: "see all" grids, series details and episodes, continue watching, the watchlist. */
public class VodLibraryTest extends AppTest {

    private VideoPlayerView player() {
        // Casts the current screen, so calling this while another fragment is shown throws
        // ClassCastException.
        return ((OpenVideoFragment) screen()).getControlsView();
    }

    @Test
    public void seeAllLoadsTheNextPageNearTheEndAndOpensWhatItMay() {
        startSignedIn("anna", "secret1");
        focusDrawerEntry("Movies");
        device.keys("enter");
        // Twenty moves right walk to the end of the row, where Enter must lead to the
        // AssetGridFragment checked below.
        for (int i = 0; i < 20; i++) device.step("right");
        device.keys("enter");
        // the row brought 20; the selection, near their end, brought the rest
        AssetGridFragment grid = (AssetGridFragment) screen();
        // 26 items means six more were appended to the first twenty: 20 + 6.
        assertEquals(26, ((ArrayObjectAdapter) grid.getAdapter()).size());
        // Blue Note, the sixth card, may only be previewed
        grid.setSelectedPosition(5);
        device.keys("enter");
        assertTrue(device.shows("Premium content"));
        // Dismissing the premium notice with its positive button leaves the grid to select from
        // again.
        device.focus(android.R.id.button1).keys("enter");
        grid.setSelectedPosition(0);
        device.keys("enter");
        assertTrue(screen() instanceof OpenVideoFragment);
    }

    private void openHarbourLights() {
        startSignedIn("anna", "secret1");
        focusDrawerEntry("Home");
        device.keys("enter");
        // Two moves down, then Enter, must land on the series' details page.
        device.keys("down down enter");
        assertTrue(screen() instanceof MediaItemDetailsFragment);
    }

    @Test
    public void seriesDetailsListEverySeasonAndAnEpisodePlays() {
        openHarbourLights();
        assertTrue(device.shows("Life in a small fishing town."));
        assertTrue(device.shows("Season 1"));
        device.keys("down down");
        assertTrue(device.shows("Season 2"));
        // the episode's selection replaced the background image; the one it cleared, which may be
        // recycled, is no longer drawn
        Drawable background = screen().getView().getBackground();
        assertFalse(background instanceof BitmapDrawable && ((BitmapDrawable) background).getBitmap().isRecycled());
        device.keys("enter");
        assertTrue(screen() instanceof OpenVideoFragment);
        // The regex accepts any two digits after 2102, so whichever of those episodes plays, its
        // stream must be an .mpd file under /media/vod/.
        assertTrue(player().getVideoPlayer().getUri().toString().matches(".*/media/vod/2102\\d\\d\\.mpd"));
    }

    @Test
    public void anEpisodeShowsItsSeasonsAndShowAllOpensThemAll() {
        startSignedIn("anna", "secret1");
        playFromWatchlist(210102);
        assertTrue(screen() instanceof OpenVideoFragment);
        assertTrue(device.shows("Season 1"));
        assertTrue(device.shows("Season 2"));
        device.focus(R.id.show_all).keys("enter");
        // The failure message is the screen's class name, which names what opened instead.
        assertTrue(screen().getClass().getSimpleName(), screen() instanceof EpisodesFragment);
        assertTrue(device.shows("S1 E1 Arrival"));
        assertTrue(device.shows("S2 E1 Return"));
    }

    @Test
    public void aGuestResumesWhereTheyLeftAndTheEndClearsIt() {
        // Two dashboards, Home and Continue watching, are parsed from JSON and handed straight to
        // MainActivity, so the app starts without the sign-in steps the other tests use.
        PublicDashboard[] dashboards = new Gson().fromJson("[{\"id\":\"1\",\"name\":\"Home\",\"type\":\"HOME\","
                + "\"elementsUrl\":\"/sb/dashboard/1/elements?deviceType=STB\"},"
                + "{\"id\":\"5\",\"name\":\"Continue watching\",\"type\":\"CONTINUE_WATCHING\"}]", PublicDashboard[].class);
        device.launch(new Intent(device.app, MainActivity.class)
                .putExtra("public_dashboard_list_extra", new ArrayList<>(Arrays.asList(dashboards)))
                .putExtra("dashboard_elements_list_extra", new ArrayList<>()));
        device.settle(1000);
        focusDrawerEntry("Home");
        device.keys("enter");
        device.keys("down enter");
        // Fifteen seconds of settle let playback advance before the position is read.
        device.settle(15_000);
        // The position is cut to whole seconds: 15400 ms gives 15. This is why the stored value is
        // allowed to differ by one.
        int position = player().getVideoPlayer().getCurrentPosition() / 1000;
        device.keys("back");
        List<ContinueWatchingMovie> rows = AppDatabase.getInstance(device.app).continueWatchingDao().getByMovieId(1001);
        assertEquals(1, rows.size());
        assertTrue(Math.abs(rows.get(0).getWatchedSeconds() - position) <= 1);

        focusDrawerEntry("Continue watching");
        device.keys("enter");
        assertTrue(device.shows("The Long Road"));
        device.keys("enter");
        device.settle(1000);
        // Resuming must start at or after the stored position, compared in milliseconds.
        assertTrue(player().getVideoPlayer().getCurrentPosition() >= position * 1000);
        // 95 × 60 − 2 = 5698 s, two seconds before the 95-minute mark. The test expects the
        // following four seconds to reach the end, which deletes the stored row.
        player().seekToSeconds(95 * 60 - 2);
        device.settle(4000);
        assertTrue(AppDatabase.getInstance(device.app).continueWatchingDao().getByMovieId(1001).isEmpty());
    }

    @Test
    public void theWatchlistOffersPlayAndRemoveWhichTheServerForgets() throws Exception {
        startSignedIn("anna", "secret1");
        openInWatchlist(1002);
        assertTrue(device.shows("Silent Harbour"));
        assertTrue(device.shows("Play"));
        device.keys("down enter");
        assertFalse(device.shows("Silent Harbour"));
        ApiService api = api();
        try {
            // Any entry with id 1002 fails the test. The finally block re-adds it whatever
            // happens, so the server's watchlist is left as it was.
            for (com.model.AssetVod asset : api.getFavoriteAssets(0).execute().body()) assertFalse(asset.getId() == 1002);
        } finally {
            api.addFavoriteAsset(new FavoriteAssetRequest(1002)).execute();
        }
    }

    @Test
    public void aSignedInUserContinuesFromTheServersBookmarksAndAddsToTheWatchlistFromThePlayer() throws Exception {
        startSignedIn("anna", "secret1");
        focusDrawerEntry("Continue watching");
        device.keys("enter");
        assertTrue(device.shows("The Long Road"));
        device.keys("enter");
        assertTrue(screen() instanceof OpenVideoFragment);
        device.keys("right");
        player().getAddToWatchlistVideoButton().performClick();
        device.settle(500);
        ApiService api = api();
        boolean listed = false;
        // The result is collected before the removal and asserted after it, so the watchlist is
        // cleaned up even when the movie wasn't listed.
        for (com.model.AssetVod asset : api.getFavoriteAssets(0).execute().body()) listed |= asset.getId() == 1001;
        api.removeFavoriteAssets("1001").execute();
        assertTrue(listed);
    }
}
