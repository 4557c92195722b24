package com.obrora;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * The player's seek bar, in seconds of the content.
 */
public class AdSeekBar extends AppCompatSeekBar {

    public AdSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
