/*
 * Drives ChannelsFragment, the Live TV screen, through the guide (R.id.epg), fullscreen playback,
 * zapping and typed channel numbers. It also covers the favourite-list chooser, a locked channel,
 * and programmes that end or are no longer loaded. openLiveTv signs in, where Live TV is the first
 * screen, and keeps the fragment in channels. Through that field, epg() and playing() read the
 * EpgManager's channels, selection and playing schedule, and the player's current URI. Tests press
 * keys via device and compare these reads, or the text on screen, with the guide's data. Some
 * tests change the guide's model directly, trimming schedules or ending a programme by reflection,
 * so that time-dependent paths run without waiting.
 */
package com.view.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;

import androidx.recyclerview.widget.RecyclerView;

import com.AppTest;
import com.managers.epg.EpgManager;
import com.model.FavoriteChannelList;
import com.model.epg.Channel;
import com.model.epg.ChannelSchedule;
import com.olatv.tv.R;
import com.view.activities.WebActivity;
import com.viewmodel.ParentalLockViewModel;

import org.joda.time.DateTime;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/** Live TV: the guide, what Enter plays, fullscreen, zapping, favourite lists. */
public class LiveTvTest extends AppTest {
    /**
     * Set by openLiveTv and again whenever a test reopens Live TV from the drawer; reading through
     * an older fragment would look at a screen no longer shown.
     */
    private ChannelsFragment channels;

    private EpgManager epg() {
        return channels.epgDataManager;
    }

    private String playing() {
        // Streams are told apart by their URI: /media/live/101.mpd for channel 101 live, or a
        // /media/catchup/ path for a past programme.
        return channels.playerView.getVideoPlayer().getUri().toString();
    }

    /** The preview names the programme's channel and time. */
    private boolean previewShows(ChannelSchedule schedule) {
        // Example: a News One programme from 20:00 to 21:00 reads "News One  20:00 - 21:00", with
        // two spaces after the name; the times use DateTime's default zone.
        return device.shows(schedule.getChannelName() + "  " + new DateTime(schedule.getStartMillis()).toString("HH:mm")
                + " - " + new DateTime(schedule.getEndMillis()).toString("HH:mm"));
    }

    private void openLiveTv() {
        startSignedIn("anna", "secret1");
        channels = (ChannelsFragment) screen();
    }

    @Test
    public void liveTvLoadsTheGuideAndPlaysTheFirstChannel() {
        openLiveTv();
        // Five channels, and the first, News One, starts playing at once.
        assertEquals(5, epg().getChannels().size());
        assertEquals("News One", epg().getPlayingChannel().getName());
        assertTrue(playing().endsWith("/media/live/101.mpd"));
    }

    @Test
    public void theCursorMovesThroughTheGuideAndUpFromTheTopRowReachesTheChooser() {
        openLiveTv();
        device.focus(R.id.epg);
        ChannelSchedule live = epg().getSelectedSchedule();
        device.keys("right");
        ChannelSchedule next = epg().getSelectedSchedule();
        // Right selects the programme that starts when the live one ends.
        assertEquals(live.getEndMillis(), next.getStartMillis());
        assertTrue(device.shows(next.getName()));
        device.keys("down");
        // Down moves to the second channel, Sport Plus.
        assertEquals("Sport Plus", epg().getEPGData().getChannel(epg().getSelectedChannelIndex()).getName());
        // up from the second row stays in the guide; only up on the top row leaves it
        device.keys("up");
        assertEquals(0, epg().getSelectedChannelIndex());
        assertEquals(R.id.epg, device.focused().getId());
        device.keys("up");
        // Up from the second row stays in the guide; only up from the top row moves the focus to
        // the favourite-list chooser.
        assertEquals(R.id.ll_channel_list, device.focused().getId());
    }

    @Test
    public void enterPlaysLiveOrCatchUpOffersTheChannelForTheFutureAndGoesFullscreenOnThePlayingOne() {
        openLiveTv();
        // Down, then Enter, plays the second channel live; left selects an earlier programme,
        // which plays as catch-up.
        device.focus(R.id.epg).keys("down enter");
        assertTrue(playing().endsWith("/media/live/102.mpd"));
        device.keys("left enter");
        assertTrue(playing(), playing().contains("/media/catchup/"));
        // Three steps right reach a future programme, which only offers its channel; button2
        // declines.
        device.keys("right right right enter");
        assertTrue(device.shows("Watch channel"));
        device.focus(android.R.id.button2).keys("enter");
        device.keys("left left enter");
        // Two lefts return to the live programme. Enter on it leaves the guide showing, and Enter
        // again goes fullscreen, clearing the static eventDataVisible flag.
        assertTrue(ChannelsFragment.eventDataVisible);
        device.keys("enter");
        assertFalse(ChannelsFragment.eventDataVisible);
    }

    @Test
    public void greenGoesFullscreenAndBackReturnsToTheGuide() {
        openLiveTv();
        // the guide has the focus from the start, so green works at once
        device.keys("right right green");
        assertFalse(ChannelsFragment.eventDataVisible);
        // Back may need up to three presses; the loop stops as soon as the guide is back.
        for (int i = 0; i < 3 && !ChannelsFragment.eventDataVisible; i++) device.keys("back");
        assertTrue(ChannelsFragment.eventDataVisible);
        assertEquals(R.id.epg, device.focused().getId());
        // The preview names the programme that plays.
        assertTrue(previewShows(epg().getPlayingSchedule()));
    }

    @Test
    public void zappingInFullscreenShowsTheChannelOverlay() {
        openLiveTv();
        device.focus(R.id.epg).keys("green");
        // In fullscreen, down and up zap to the next and previous channel, each announced as
        // number, two spaces, name.
        device.keys("down");
        assertEquals("Sport Plus", epg().getPlayingChannel().getName());
        assertTrue(device.shows("2  Sport Plus"));
        device.keys("up");
        assertEquals("News One", epg().getPlayingChannel().getName());
        assertTrue(device.shows("1  News One"));
    }

    @Test
    public void aTypedChannelNumberPlaysAfterThePause() {
        openLiveTv();
        device.focus(R.id.epg).keys("green");
        device.keys("1 2");
        // Typed digits show in a four-place field padded with underscores, and the channel does
        // not change until typing pauses.
        assertTrue(device.shows("__12"));
        assertEquals("News One", epg().getPlayingChannel().getName());
        device.settle(3500);
        // After 3.5 s, channel number 12, Nature World, plays its stream 105.
        assertEquals("Nature World", epg().getPlayingChannel().getName());
        assertTrue(playing().endsWith("/media/live/105.mpd"));
        assertTrue(device.shows("12  Nature World"));
        device.settle(6000);
        // Six seconds later the overlay is gone.
        assertFalse(device.shows("12  Nature World"));
    }

    @Test
    public void aFavouriteListFiltersTheGuideAndAllChannelsRestoresIt() {
        openLiveTv();
        // up from the guide's top row to the chooser, then the second list
        device.waitFor("Morning").focus(R.id.epg).keys("up");
        device.keys("right enter");
        // Morning holds two channels; the chooser's first row, all channels, restores the five.
        assertEquals(2, epg().getEPGData().getChannels().size());
        // the guide takes the focus back
        assertEquals(R.id.epg, device.focused().getId());
        device.keys("up left enter");
        assertEquals(5, epg().getEPGData().getChannels().size());
        // a chooser row that showed the chosen list and is bound again for another list, as on
        // scrolling, shows that list unchosen, and no longer counts as the chosen row
        device.keys("up right enter");
        RecyclerView chooser = device.top().findViewById(R.id.channel_list_chooser);
        RecyclerView.ViewHolder morning = chooser.findViewHolderForAdapterPosition(1);
        int chosen = device.app.getColor(R.color.mdtp_button_selected);
        assertEquals(chosen, ((ColorDrawable) morning.itemView.getBackground()).getColor());
        // Binding position 0 (all channels) into Morning's holder, as happens to a recycled row,
        // must reset the chosen background colour.
        chooser.getAdapter().bindViewHolder(morning, 0);
        assertNotEquals(chosen, ((ColorDrawable) morning.itemView.getBackground()).getColor());
    }

    @Test
    public void aFavouriteListOfChannelsNoLongerOfferedLeavesTheGuideEmpty() throws Exception {
        openLiveTv();
        // The list names channel 999, which the guide does not offer; the finally block deletes it
        // so later tests find the server unchanged.
        api().addFavoriteChannels(new FavoriteChannelList(null, "Gone", new ArrayList<>(Arrays.asList(999)))).execute();
        try {
            focusDrawerEntry("Home");
            // Leaving Live TV and opening it again makes the chooser load its lists anew, with
            // Gone as the third row.
            device.keys("enter");
            focusDrawerEntry("Live TV");
            device.keys("enter");
            channels = (ChannelsFragment) screen();
            device.waitFor("Gone").focus(R.id.epg).keys("up right right enter");
            // Choosing Gone leaves no channels; choosing all channels brings the five back.
            assertEquals(0, epg().getEPGData().getChannels().size());
            device.keys("up left left enter");
            assertEquals(5, epg().getEPGData().getChannels().size());
        } finally {
            for (FavoriteChannelList list : api().getFavoriteChannels().execute().body()) {
                if (list.getName().equals("Gone")) api().removeFavoriteChannel(list.getId()).execute();
            }
        }
    }

    @Test
    public void enterWhileNothingPlaysPlaysTheChosenProgramme() {
        // News One is locked and was opened with the PIN
        ParentalLockViewModel lock = new ParentalLockViewModel();
        // Channel 101 is stored as locked and opened for UNLOCK_DURATION, so it plays when Live TV
        // starts.
        lock.saveLockedChannels(device.app, new FavoriteChannelList("-1", "Locked channels", new ArrayList<>(Arrays.asList(101))));
        lock.unlockChannel(101, new Date(System.currentTimeMillis() + ParentalLockViewModel.UNLOCK_DURATION));
        openLiveTv();
        assertTrue(playing().endsWith("/media/live/101.mpd"));
        // the opening runs out while another screen is in front, so nothing plays on return
        lock.unlockChannel(101, new Date(System.currentTimeMillis() - 1));
        device.launch(new Intent(device.app, WebActivity.class).putExtra("EXTRA_WEB_URL", "http://127.0.0.1/web/terms.html"));
        device.top().finish();
        // Opening and then finishing WebActivity brings Live TV back to the front after the unlock
        // has ended, so nothing plays.
        device.settle(500);
        assertNull(epg().getPlayingSchedule());
        device.focus(R.id.epg).keys("down enter");
        // With nothing playing, Enter on the second channel's live programme plays it.
        assertTrue(playing().endsWith("/media/live/102.mpd"));
    }

    @Test
    public void aProgrammeThatEndsGivesWayToTheNext() throws Exception {
        openLiveTv();
        ChannelSchedule current = epg().getPlayingSchedule();
        java.lang.reflect.Field end = ChannelSchedule.class.getDeclaredField("end");
        end.setAccessible(true);
        // Reflection moves the private end of the playing programme 1 ms into the past; the wait
        // lets the fragment notice and switch to the next programme.
        end.set(current, System.currentTimeMillis() - 1);
        device.settle(500);
        assertNotEquals(current.getId(), epg().getPlayingSchedule().getId());
    }

    @Test
    public void liveTvOpenedAgainFromTheDrawerPlaysAndGreenGivesAPlainFullscreen() {
        openLiveTv();
        focusDrawerEntry("Home");
        device.keys("enter");
        focusDrawerEntry("Live TV");
        device.keys("enter");
        channels = (ChannelsFragment) screen();
        assertTrue(playing().endsWith("/media/live/101.mpd"));
        device.focus(R.id.epg).keys("green");
        // Green after reopening gives fullscreen without a "Fullscreen" label, and zapping still
        // works.
        assertFalse(device.shows("Fullscreen"));
        device.keys("down");
        assertEquals("Sport Plus", epg().getPlayingChannel().getName());
    }

    /** Leaves the guide only the programmes that start in more than an hour, as after a long night. */
    private void keepOnlyLaterProgrammes() {
        // Keeps, for every channel, only the schedules starting more than an hour from now, which
        // removes the programme on air.
        for (Channel channel : epg().getChannels()) {
            java.util.List<ChannelSchedule> later = new java.util.ArrayList<>();
            for (ChannelSchedule schedule : channel.getSchedules()) {
                // 3600_000 ms is one hour.
                if (schedule.getStartMillis() > System.currentTimeMillis() + 3600_000L) later.add(schedule);
            }
            channel.setSchedules(later);
        }
    }

    @Test
    public void whatIsOnAirThatIsNoLongerLoadedIsLoadedForBackAndForTheNextLiveTv() {
        openLiveTv();
        keepOnlyLaterProgrammes();
        // Right, then Back, must select the live programme again even though it is no longer
        // loaded, so it is loaded anew.
        device.focus(R.id.epg).keys("right back");
        assertTrue(epg().getSelectedSchedule().isLive());
        keepOnlyLaterProgrammes();
        focusDrawerEntry("Home");
        device.keys("enter");
        focusDrawerEntry("Live TV");
        device.keys("enter");
        channels = (ChannelsFragment) screen();
        // Opening Live TV again after the same trimming also finds the live programme and plays
        // News One.
        assertTrue(epg().getSelectedSchedule().isLive());
        assertTrue(playing().endsWith("/media/live/101.mpd"));
    }

    @Test
    public void movingPastTheLoadedProgrammesReachesTheOneThatFollowsAndYellowComesBackToWhatPlays() {
        openLiveTv();
        Channel news = epg().getEPGData().getChannel(epg().getSelectedChannelIndex());
        int loaded = news.getSchedules().size();
        ChannelSchedule last = news.getSchedules().get(loaded - 1);
        // Steps right from the selected programme's index up to the number loaded, moving past the
        // last loaded programme; the wait lets the next one load.
        for (int i = epg().getSelectedSchedule().getIndex(); i < loaded; i++) device.step("right");
        device.settle(1000);
        // The programme reached starts where the last loaded one ended.
        assertEquals(last.getEndMillis(), epg().getSelectedSchedule().getStartMillis());
        assertTrue(previewShows(epg().getSelectedSchedule()));
        device.keys("yellow");
        // Yellow returns the selection to the playing programme, which is live.
        assertEquals(epg().getPlayingSchedule().getId(), epg().getSelectedSchedule().getId());
        assertTrue(epg().getSelectedSchedule().isLive());
    }
}
