package com;

import com.olatv.tv.R;

/**
 * Attribute sets read by custom views. attrIds63: the Keyboard's optional own layout.
 */
public class StyleableAttrIds {
    public static final int[] attrIds63 = {R.attr.keyboardLayout};
}
