/*
 * Binds a subscription card: the item's string form is the title and a fixed subscription string
 * is the value.
 */
package com.zenvofen;

import com.olatv.tv.R;
import com.view.fragments.SettingsFragment;

/**
 * A subscription of the customer.
 */
public class SubscriptionPresenter extends SettingsCardPresenter {

    public SubscriptionPresenter(SettingsFragment fragment) {
        super(fragment);
    }

    @Override
    void bind(SettingsCardView card, Object item) {
        // String.valueOf turns a null item into the text "null" and does not throw.
        card.setTitle(String.valueOf(item));
        card.setValue(card.getContext().getString(R.string.settings_subscription));
    }
}
