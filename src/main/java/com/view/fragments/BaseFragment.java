package com.view.fragments;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.utils.ViewUtils;

/**
 * Base fragment for the app's fragments. Any common logic shared between fragments should be
 * added to this class.
 */
public class BaseFragment extends Fragment {

    /**
     * Empty interface; it declares no methods.
     */
    public interface BaseFragmentCallback {

    }

    /**
     * Hides the keyboard for the given view.
     */
    protected void hideKeyboard(View viewInFocus) {
        ViewUtils.hideKeyboard(getActivity(), viewInFocus);
    }

    /**
     * Fragments that consume and handle the back press event themselves should return true.
     */
    public boolean consumesBackPress() {
        // Returning false leaves the back press for the host to handle.
        return false;
    }
}
