/*
 * Exercises favourite channel lists and locked channels. It creates, fills, reorders, saves and
 * deletes a list in ChannelListEditFragment, and edits locked channels behind the PIN. It also
 * covers the PIN prompt for a locked channel on Live TV and the expiry of an unlock.
 * openProfileCard signs in, opens Settings and steps right along the Profile row to the card at
 * the given index. Results are read from getChannelIds and ParentalLockViewModel as well as from
 * the screen.
 */
package com.view.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.AppTest;
import com.olatv.tv.R;
import com.viewmodel.ParentalLockViewModel;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Date;

/** Favourite channel lists and locked channels, from Settings and on Live TV. */
public class ChannelListsTest extends AppTest {

    /** Settings, then a card of the Profile row: 1 channel lists, 3 locked channels. */
    private void openProfileCard(int index) {
        startSignedIn("anna", "secret1");
        focusDrawerEntry("Settings");
        device.keys("enter");
        device.keys("down down");
        // Index 0 is the row's first card; each step moves one card right.
        for (int i = 0; i < index; i++) device.step("right");
        device.keys("enter");
    }

    private ChannelListEditFragment editor() {
        // Throws ClassCastException if another fragment is in front.
        return (ChannelListEditFragment) screen();
    }

    @Test
    public void aListIsCreatedFilledReorderedSavedAndDeleted() {
        openProfileCard(1);
        assertTrue(screen() instanceof FavoriteListsFragment);
        assertTrue(device.shows("Morning"));
        device.keys("enter");
        device.keys("right enter");
        // Saving with an empty name is refused with a toast, and the editor stays open.
        assertEquals("The list name can not be empty.", ShadowToast.getTextOfLatestToast());
        device.keys("left").type("Evening");
        device.keys("down down enter");
        device.keys("down right enter");
        // Two channels picked from the rows below, 101 and then 105.
        assertEquals(Arrays.asList(101, 105), editor().getChannelIds());
        device.keys("enter right");
        // Enter, then right, swaps the two: [101, 105] becomes [105, 101].
        assertEquals(Arrays.asList(105, 101), editor().getChannelIds());
        // Enter on the selected channel lets it go; Enter and a move off the row take one out
        device.keys("enter");
        device.keys("enter down");
        // One of the two channels is taken out, leaving one.
        assertEquals(1, editor().getChannelIds().size());
        device.keys("up up right enter");
        assertTrue(screen() instanceof FavoriteListsFragment);
        assertTrue(device.shows("Evening"));
        device.keys("right right enter");
        // Reopening Evening shows that the single channel was saved.
        assertEquals(1, editor().getChannelIds().size());
        device.keys("up");
        for (int i = 0; i < 3; i++) device.step("right");
        device.keys("enter");
        // The delete card asks for confirmation; button1 confirms, and Evening is gone from the
        // lists.
        assertTrue(device.shows("Delete this list?"));
        device.focus(android.R.id.button1).keys("enter");
        assertTrue(screen() instanceof FavoriteListsFragment);
        assertFalse(device.shows("Evening"));
    }

    @Test
    public void lockedChannelsAreEditedBehindThePinAndAskForItOnLiveTv() {
        openProfileCard(3);
        assertTrue(device.shows("Enter PIN"));
        device.type("9999").focus(android.R.id.button1).keys("enter");
        // A wrong PIN shows an error; button3 leaves the dialog and returns to Settings, where
        // Enter asks again.
        assertTrue(device.shows("Wrong PIN"));
        device.focus(android.R.id.button3).keys("enter");
        assertTrue(screen() instanceof SettingsFragment);
        device.keys("enter");
        device.type("1234").focus(android.R.id.button1).keys("enter");
        assertTrue(screen() instanceof UpdateProtectedChannelsFragment);
        device.keys("down down right enter");
        device.keys("up up right enter");
        // Channel 104 is stored as locked after the edit.
        assertTrue(new ParentalLockViewModel().getLockedChannels(device.app).getChannelIds().contains(104));

        focusDrawerEntry("Live TV");
        device.keys("enter");
        // Three rows down is channel 104, which asks for the PIN before playing.
        device.focus(R.id.epg).keys("down down down");
        device.keys("enter");
        assertTrue(device.shows("Enter PIN"));
        device.type("0000").focus(android.R.id.button1).keys("enter");
        assertTrue(device.shows("Wrong PIN"));
        device.focus(android.R.id.button3).keys("enter");
        device.keys("enter");
        device.type("1234").focus(android.R.id.button1).keys("enter");
        assertTrue(new ParentalLockViewModel().isUnlocked(104));
    }

    @Test
    public void anOpeningRunsOut() {
        startSignedIn("anna", "secret1");
        ParentalLockViewModel lock = new ParentalLockViewModel();
        // 101 opens for UNLOCK_DURATION from now, and 102 with an end 1 ms in the past; after
        // refresh, only 101 counts as unlocked.
        lock.unlockChannel(101, new Date(System.currentTimeMillis() + ParentalLockViewModel.UNLOCK_DURATION));
        lock.unlockChannel(102, new Date(System.currentTimeMillis() - 1));
        lock.refresh();
        assertTrue(lock.isUnlocked(101));
        assertFalse(lock.isUnlocked(102));
    }
}
