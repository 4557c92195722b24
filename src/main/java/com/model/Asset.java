package com.model;

import java.io.Serializable;
import java.util.List;

/**
 * A TV show: the URLs of its seasons.
 */
public class Asset implements Serializable {
    private int id;
    private String title;
    private List<String> seasonUrls;

    public List<String> getSeasonUrls() {
        return seasonUrls;
    }
}
