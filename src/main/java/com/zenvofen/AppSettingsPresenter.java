/*
 * Binds the four app-settings cards, where the item is an Integer position. Position 0 shows the
 * current language, 1 the picture quality, 2 the user's plan, and any other number a switch shown
 * as off. The user comes from the fragment on each bind and may be null.
 */
package com.zenvofen;

import android.view.ViewGroup;

import com.network.responses.login.User;
import com.olatv.tv.R;
import com.utils.AppConfig;
import com.utils.LocaleHelper;
import com.view.fragments.SettingsFragment;

/**
 * The app settings: 0 language, 1 picture quality, 2 plan, 3 a switch.
 */
public class AppSettingsPresenter extends SettingsCardPresenter {

    /**
     * All four view fields point to the same card that was passed in, so they are just different
     * names for one view.
     */
    public class SettingsViewHolder extends ViewHolder {
        public final SettingsCardView languageView;
        public final SettingsCardView qualityView;
        public final SettingsCardView planView;
        public final SettingsCardView toggleView;
        public boolean toggled;

        SettingsViewHolder(SettingsCardView card) {
            super(card);
            languageView = card;
            qualityView = card;
            planView = card;
            toggleView = card;
        }
    }

    public AppSettingsPresenter(SettingsFragment fragment) {
        super(fragment);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        // Wraps a new card in this presenter's own holder type, not the base class's plain holder.
        return new SettingsViewHolder(new SettingsCardView(parent.getContext()));
    }

    @Override
    void bind(SettingsCardView card, Object item) {
        User user = fragment.getUser();
        // The item must be an Integer, or this cast throws a ClassCastException.
        switch ((Integer) item) {
            case 0:
                card.setTitle(card.getContext().getString(R.string.settings_language));
                card.setValue(LocaleHelper.getCurrentLanguage());
                break;
            case 1:
                card.setTitle(card.getContext().getString(R.string.settings_quality));
                // AppConfig's quality comes first, then the user's, then an empty string. For
                // example, with no stored quality and no user, the card shows "".
                card.setValue(AppConfig.getQuality() != null ? AppConfig.getQuality() : user != null ? user.getQuality() : "");
                break;
            case 2:
                card.setTitle(card.getContext().getString(R.string.settings_plan));
                card.setValue(user != null ? user.getPlan() : "");
                break;
            // Every position other than 0 to 2 lands here, and the switch is drawn off on every
            // bind.
            default:
                card.setTitle(card.getContext().getString(R.string.settings_switch));
                card.setSwitched(false);
        }
    }
}
