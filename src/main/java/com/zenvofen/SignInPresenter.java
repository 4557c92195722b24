/*
 * Binds one card that titles the sign-in state, showing a guest string when the fragment has no
 * user or a formatted signed-in string with the username otherwise. The item itself is ignored.
 */
package com.zenvofen;

import android.view.ViewGroup;

import com.network.responses.login.User;
import com.olatv.tv.R;
import com.view.fragments.SettingsFragment;

/**
 * Who is signed in, or that nobody is (a guest).
 */
public class SignInPresenter extends SettingsCardPresenter {

    public class SignInViewHolder extends ViewHolder {
        SignInViewHolder(SettingsCardView card) {
            super(card);
        }
    }

    public SignInPresenter(SettingsFragment fragment) {
        super(fragment);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new SignInViewHolder(new SettingsCardView(parent.getContext()));
    }

    @Override
    void bind(SettingsCardView card, Object item) {
        User user = fragment.getUser();
        card.setTitle(card.getContext().getString(R.string.settings_sign_in));
        // The signed-in string is a format resource that takes the username as its single
        // argument.
        card.setValue(user == null ? card.getContext().getString(R.string.settings_guest)
                : card.getContext().getString(R.string.settings_signed_in_as, user.getUsername()));
    }
}
