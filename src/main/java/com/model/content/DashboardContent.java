/*
 * Pairs a dashboard with the rows loaded for it; both references are fixed at construction, though
 * only the rows can be read back.
 */
package com.model.content;

import com.model.DashboardElement;
import com.model.PublicDashboard;

import java.util.List;

/**
 * A dashboard with the rows loaded for it.
 */
public class DashboardContent {
    private final PublicDashboard dashboard;
    private final List<DashboardElement> elements;

    public DashboardContent(PublicDashboard dashboard, List<DashboardElement> elements) {
        this.dashboard = dashboard;
        this.elements = elements;
    }

    public List<DashboardElement> getElements() {
        return elements;
    }
}
