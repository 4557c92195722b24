/*
 * Binds the five profile-action cards: the Integer item picks a title string and the value line is
 * left empty.
 */
package com.zenvofen;

import com.olatv.tv.R;
import com.view.fragments.SettingsFragment;

/**
 * The profile actions: 0 change password, 1 channel lists, 2 change PIN, 3 locked channels,
 * 4 log out.
 */
public class ProfilePresenter extends SettingsCardPresenter {
    private static final int[] TITLES = {R.string.settings_change_password, R.string.settings_channel_lists,
            R.string.settings_change_pin, R.string.settings_locked_channels, R.string.settings_logout};

    public ProfilePresenter(SettingsFragment fragment) {
        super(fragment);
    }

    @Override
    void bind(SettingsCardView card, Object item) {
        // Items outside 0 to 4 throw ArrayIndexOutOfBoundsException.
        card.setTitle(card.getContext().getString(TITLES[(Integer) item]));
        card.setValue("");
    }
}
