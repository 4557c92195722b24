package com.view.fragments;

import androidx.fragment.app.Fragment;

/**
 * A dashboard screen known by its title.
 */
public class DashboardFragment extends Fragment {

    public String getTitle() {
        return getArguments() == null ? null : getArguments().getString("title");
    }
}
