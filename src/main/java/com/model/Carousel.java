package com.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * A titled list of carousel elements; also one page of a carousel URL.
 */
public class Carousel implements Serializable {
    private String title;
    private Map<String, String> localizedTitles;
    private List<CarouselElement> elements;

    public String getTitle() {
        return title;
    }

    public Map getLocalizedTitles() {
        return localizedTitles;
    }

    public List<CarouselElement> getElements() {
        return elements;
    }
}
