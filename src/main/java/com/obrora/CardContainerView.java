/*
 * Wraps every child added through the one-argument addView in its own FrameLayout, giving card and
 * wrapper the same background color, then hands the wrapper to BaseCardView; the other addView
 * overloads are not overridden.
 */
package com.obrora;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import androidx.leanback.widget.BaseCardView;

import com.olatv.tv.R;

public class CardContainerView extends BaseCardView {
    Context context;
    public CardContainerView(Context context) {
        super(context);
        this.context = context;
        this.setBackground(context.getDrawable(R.color.fragment_settings_base_card_background));
    }

    @Override
    public void addView(View child) {
        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.addView(child);
        frameLayout.setBackground(context.getDrawable(R.color.fragment_settings_base_card_background));
        super.addView(frameLayout);
    }
}
