package com.model.epg;

import java.io.Serializable;

/**
 * The guide entry behind a search result: when it starts (epoch milliseconds).
 */
public class EpgEvent implements Serializable {
    private long startTime;

    public EpgEvent(long startTime) {
        this.startTime = startTime;
    }

    public long getStartTime() {
        return startTime;
    }
}
