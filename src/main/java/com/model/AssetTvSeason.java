package com.model;

import java.io.Serializable;
import java.util.Map;

/**
 * A season of a TV show: its number, names per language and where its episodes are listed.
 */
public class AssetTvSeason implements Serializable {

    public static class Name implements Serializable {
        private String name;

        public String getName() {
            return name;
        }
    }

    private int id;
    private int number;
    private Name title;
    private Map<String, Name> titles;
    private String episodesUrl;
    private int position;

    public int getId() {
        return id;
    }

    public int getNumber() {
        return number;
    }

    public Name getTitle() {
        return title;
    }

    public Map<String, Name> getTitles() {
        return titles;
    }

    public String getEpisodesUrl() {
        return episodesUrl;
    }

    public void setEpisodesUrl(String episodesUrl) {
        this.episodesUrl = episodesUrl;
    }

    /**
     * The tab this season is shown in.
     */
    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
