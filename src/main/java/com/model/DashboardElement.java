package com.model;

import java.io.Serializable;

/**
 * One row of a dashboard: its carousel (first page of elements), the URL that pages it and the
 * size of its cards.
 */
public class DashboardElement implements Serializable {

    public enum ContentSize {MEDIUM, LARGE, BANNER}

    private int id;
    private String url;
    private ContentSize contentSize;
    private Carousel carousel;

    public String getUrl() {
        return url;
    }

    public ContentSize getContentSize() {
        return contentSize;
    }

    public Carousel getCarousel() {
        return carousel;
    }
}
