package com.obrora;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.olatv.tv.R;

/**
 * Frames the text field the on-screen keyboard types into; the frame shows while the field is the
 * keyboard's current one.
 */
public class KeyEditWrapper extends FrameLayout {

    public KeyEditWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        setForeground(selected ? getContext().getDrawable(R.drawable.field_selected_frame) : null);
    }
}
