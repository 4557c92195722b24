package com.obrora;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Button;

import com.olatv.tv.R;

/**
 * One key of the on-screen keyboard. A character key carries the text it types (typeText, lower
 * case); function keys are told apart by their id. Every key with an id is listed in
 * Keyboard.keyButtonIds as it is inflated, so the keyboard gives it its listeners.
 */
public class KeyButton extends Button {
    Keyboard keyboard;
    private final String typeText;

    public KeyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.KeyButton);
        typeText = a.getString(R.styleable.KeyButton_typeText);
        a.recycle();
        if (getId() != NO_ID && !Keyboard.keyButtonIds.contains(getId())) {
            Keyboard.keyButtonIds.add(getId());
        }
    }

    public String getTypeText() {
        return typeText;
    }
}
