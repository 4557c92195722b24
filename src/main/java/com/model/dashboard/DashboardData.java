package com.model.dashboard;

import com.model.DashboardElement;
import com.model.PublicDashboard;

import java.util.ArrayList;

/**
 * What the main screen starts with: the drawer's dashboards and the rows of the first one.
 */
public class DashboardData {
    private final ArrayList<PublicDashboard> publicDashboards;
    private final ArrayList<DashboardElement> dashboardElements;

    public DashboardData(ArrayList<PublicDashboard> publicDashboards, ArrayList<DashboardElement> dashboardElements) {
        this.publicDashboards = publicDashboards;
        this.dashboardElements = dashboardElements;
    }

    public ArrayList<PublicDashboard> getPublicDashboards() {
        return publicDashboards;
    }

    public ArrayList<DashboardElement> getDashboardElements() {
        return dashboardElements;
    }
}
