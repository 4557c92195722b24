/*
 * Binds a card for a User item, showing the full name as the title and the username as the value.
 */
package com.zenvofen;

import com.network.responses.login.User;
import com.view.fragments.SettingsFragment;

/**
 * The signed-in user: name and user name.
 */
public class UserSubscriptionPresenter extends SettingsCardPresenter {

    public UserSubscriptionPresenter(SettingsFragment fragment) {
        super(fragment);
    }

    @Override
    void bind(SettingsCardView card, Object item) {
        // The item must be a User, or this cast throws a ClassCastException.
        User user = (User) item;
        card.setTitle(user.getFullName());
        card.setValue(user.getUsername());
    }
}
