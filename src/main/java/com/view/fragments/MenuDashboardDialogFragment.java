/*
 * Reads a dashboard from its arguments, asks the dashboard view model to load that dashboard's
 * content, and lists the carousel titles of its rows.
 */
package com.view.fragments;

import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.ViewModelProviders;

import com.model.DashboardElement;
import com.model.PublicDashboard;
import com.model.content.DashboardContent;
import com.viewmodel.DashboardViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Preview of a dashboard from the drawer: the titles of its rows.
 */
public class MenuDashboardDialogFragment extends MenuPreviewDialogFragment {
    private PublicDashboard dashboard;

    public static MenuDashboardDialogFragment newInstance(PublicDashboard dashboard) {
        MenuDashboardDialogFragment fragment = new MenuDashboardDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable("dashboard", dashboard);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    String getTitle() {
        // getTitle also stores the dashboard. The base class calls it from onCreateView, which
        // runs before onViewCreated, so the field is set when loadDashboard below uses it.
        dashboard = (PublicDashboard) getArguments().getSerializable("dashboard");
        return dashboard.getName();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        DashboardViewModel viewModel = ViewModelProviders.of(this).get(DashboardViewModel.class);
        viewModel.getDashboardContent().observe(getViewLifecycleOwner(), (DashboardContent content) -> {
            List<String> lines = new ArrayList<>();
            // Rows without a carousel, or with an untitled one, are skipped: five rows of which
            // two carry titled carousels give two lines.
            for (DashboardElement element : content.getElements()) {
                if (element.getCarousel() != null && element.getCarousel().getTitle() != null) lines.add(element.getCarousel().getTitle());
            }
            showLines(lines);
        });
        viewModel.loadDashboard(dashboard);
    }
}
