/*
 * A presenter holder for a settings card that also carries a switched flag beside the view.
 */
package com.zenvofen;

import androidx.leanback.widget.Presenter;

/**
 * A card holding an on/off setting.
 */
public class SwitchViewHolder extends Presenter.ViewHolder {
    public final SettingsCardView switchView;
    public boolean switched;

    public SwitchViewHolder(SettingsCardView switchView) {
        super(switchView);
        this.switchView = switchView;
    }
}
