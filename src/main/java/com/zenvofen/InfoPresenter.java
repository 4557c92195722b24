/*
 * Binds the document cards, where the Integer item indexes a fixed list of four title strings and
 * the value line is left empty.
 */
package com.zenvofen;

import android.view.ViewGroup;

import com.olatv.tv.R;
import com.view.fragments.SettingsFragment;

/**
 * The documents: 0 terms, 1 privacy, 2 cookie policy, 3 FAQ.
 */
public class InfoPresenter extends SettingsCardPresenter {
    private static final int[] TITLES = {R.string.settings_terms, R.string.settings_privacy,
            R.string.settings_cookies, R.string.settings_faq};

    public class InfoViewHolder extends ViewHolder {
        InfoViewHolder(SettingsCardView card) {
            super(card);
        }
    }

    public InfoPresenter(SettingsFragment fragment) {
        super(fragment);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new InfoViewHolder(new SettingsCardView(parent.getContext()));
    }

    @Override
    void bind(SettingsCardView card, Object item) {
        // The item must be an Integer from 0 to 3; any other index throws
        // ArrayIndexOutOfBoundsException.
        card.setTitle(card.getContext().getString(TITLES[(Integer) item]));
        // Cleared on every bind, so a reused card shows no leftover value.
        card.setValue("");
    }
}
