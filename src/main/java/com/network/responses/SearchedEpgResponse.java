package com.network.responses;

import com.model.epg.ChannelSchedule;

import java.util.List;

/**
 * One page of programmes found by a search.
 */
public class SearchedEpgResponse {
    private int total;
    private List<ChannelSchedule> schedules;

    public int getTotal() {
        return total;
    }

    public List<ChannelSchedule> getSchedules() {
        return schedules;
    }
}
