package com.view.fragments;

import androidx.fragment.app.Fragment;

import com.service.ServiceManager;
import com.utils.DataSource;

/**
 * A list of movies; the graph supplies its session and service manager.
 */
public class MovieListFragment extends Fragment {
    DataSource dataSource;
    ServiceManager serviceManager;
}
