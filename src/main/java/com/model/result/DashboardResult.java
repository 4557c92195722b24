/*
 * Success carries the loaded element list and Error carries nothing, so a caller checks the
 * subclass to learn which outcome it got.
 */
package com.model.result;

import com.model.DashboardElement;

import java.util.List;

/**
 * Outcome of loading a dashboard's rows.
 */
public abstract class DashboardResult {

    public static class Success extends DashboardResult {
        private final List<DashboardElement> data;

        public Success(List<DashboardElement> data) {
            this.data = data;
        }

        public List<DashboardElement> getData() {
            return data;
        }
    }

    /**
     * Has no fields, so a failure carries no reason.
     */
    public static class Error extends DashboardResult {
    }
}
