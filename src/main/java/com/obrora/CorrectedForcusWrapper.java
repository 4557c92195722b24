package com.obrora;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Wraps a grid and decides where the D-pad leaves it: up, right or down to the view with the id
 * given for that direction, instead of wherever the framework would search.
 */
public class CorrectedForcusWrapper extends FrameLayout {
    private int nextFocusUp = NO_ID;
    private int nextFocusRight = NO_ID;
    private int nextFocusDown = NO_ID;

    public CorrectedForcusWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNextFocusUp(int id) {
        nextFocusUp = id;
    }

    public void setNextFocusRight(int id) {
        nextFocusRight = id;
    }

    public void setNextFocusDown(int id) {
        nextFocusDown = id;
    }

    @Override
    public View focusSearch(View focused, int direction) {
        View found = super.focusSearch(focused, direction);
        if (found != null && isDescendant(found)) return found;
        int target = direction == FOCUS_UP ? nextFocusUp : direction == FOCUS_RIGHT ? nextFocusRight
                : direction == FOCUS_DOWN ? nextFocusDown : NO_ID;
        if (target != NO_ID) {
            View view = getRootView().findViewById(target);
            if (view != null && view.getVisibility() == VISIBLE) return view;
        }
        return found;
    }

    private boolean isDescendant(View view) {
        for (Object parent = view.getParent(); parent instanceof View; parent = ((View) parent).getParent()) {
            if (parent == this) return true;
        }
        return false;
    }
}
