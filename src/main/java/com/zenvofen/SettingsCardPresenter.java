/*
 * Base of the settings rows. It creates a SettingsCardView for each holder and passes the bound
 * card and its item to the subclass's bind. The fragment is kept so subclasses can read the
 * current user while binding.
 */
package com.zenvofen;

import android.view.ViewGroup;

import androidx.leanback.widget.Presenter;

import com.view.fragments.SettingsFragment;

/**
 * A row of settings cards, one per item; a subclass says what each card shows.
 */
abstract class SettingsCardPresenter extends Presenter {
    /**
     * Read by subclasses during bind, for example to get the current user.
     */
    final SettingsFragment fragment;

    SettingsCardPresenter(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new ViewHolder(new SettingsCardView(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        // The holder's view must be a SettingsCardView, which onCreateViewHolder here and in the
        // shown subclasses guarantees.
        bind((SettingsCardView) viewHolder.view, item);
    }

    abstract void bind(SettingsCardView card, Object item);

    /**
     * Nothing to release, since bind sets every field it shows on the next use.
     */
    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
    }
}
