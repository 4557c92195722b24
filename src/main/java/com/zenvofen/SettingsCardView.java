/*
 * A vertical card with a white title above a grey value line. It is always measured at 220 dp
 * wide, and the value line shows either free text or an on/off string.
 */
package com.zenvofen;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.olatv.tv.R;

/**
 * A settings card: a title over a value, or over an on/off state for a switch.
 */
public class SettingsCardView extends LinearLayout {
    private final TextView title;
    private final TextView value;
    /**
     * Fixed width in pixels, worked out once from the density in the constructor.
     */
    private final int width;

    public SettingsCardView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        float density = getResources().getDisplayMetrics().density;
        // 220 dp becomes 440 px at density 2; the padding is 16 dp, or 32 px.
        width = Math.round(220 * density);
        int padding = Math.round(16 * density);
        setPadding(padding, padding, padding, padding);
        setBackgroundResource(R.drawable.card_background);
        setFocusable(true);
        setFocusableInTouchMode(true);
        title = new TextView(context);
        title.setTextColor(Color.WHITE);
        title.setTextSize(18);
        value = new TextView(context);
        value.setTextColor(getResources().getColor(R.color.gray_1));
        value.setTextSize(15);
        addView(title);
        addView(value);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Forces the fixed width whatever the parent offers, while the height is still left to the
        // parent's spec.
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
    }

    public void setTitle(CharSequence text) {
        title.setText(text);
    }

    public void setValue(String text) {
        value.setText(text);
    }

    /**
     * Returns whatever the value line shows, including the on/off text after setSwitched.
     */
    public String getValue() {
        return value.getText().toString();
    }

    public void setSwitched(boolean switched) {
        // The int overload of setText takes a string resource id, so the shown text follows the
        // app's locale.
        value.setText(switched ? R.string.switch_on : R.string.switch_off);
    }
}
