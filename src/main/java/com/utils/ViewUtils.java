/*
 * Helpers that each act only on the view they are given and keep no state. They hide the soft
 * keyboard, walk a view tree, and paint a focus frame. They also change a view's layout weight,
 * margins, focus and visibility.
 */
package com.utils;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.olatv.tv.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Small view operations shared by the screens.
 */
public class ViewUtils {

    public static void hideKeyboard(Activity activity, View view) {
        // A null activity or view makes the call do nothing.
        if (activity == null || view == null) return;
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Every view below the given one, depth first.
     */
    public static Iterable<View> getAllChildren(View view) {
        List<View> children = new ArrayList<>();
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Each child is added before its own descendants, so a group holding A (with child A1)
            // and then B yields A, A1, B.
            for (int i = 0; i < group.getChildCount(); i++) {
                children.add(group.getChildAt(i));
                for (View child : getAllChildren(group.getChildAt(i))) children.add(child);
            }
        }
        return children;
    }

    /**
     * Frames a focused asset card.
     */
    public static void highlightAsset(View view) {
        // The colour reflects focus at the moment of the call, so it must be called again whenever
        // focus changes.
        view.setBackgroundResource(view.isFocused() ? R.color.red_1 : android.R.color.transparent);
    }

    /**
     * The share of its LinearLayout parent the view takes.
     */
    public static void setWeight(View view, float weight) {
        // The view must already sit in a LinearLayout, or this cast fails; setting the params back
        // makes the parent lay it out again.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        params.weight = weight;
        view.setLayoutParams(params);
    }

    public static void setMargins(View view, int left, int top, int right, int bottom) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.setMargins(left, top, right, bottom);
        view.setLayoutParams(params);
    }

    public static void focus(View view) {
        // requestFocus does nothing on a view that cannot take focus, hence the flag first.
        view.setFocusable(true);
        view.requestFocus();
    }

    public static void showView(View view) {
        view.setVisibility(View.VISIBLE);
    }
}
