package com.model;

import java.io.Serializable;
import java.util.Map;

/**
 * A dashboard of the navigation drawer. Server dashboards carry the URL of their elements; the
 * app adds local entries (search, settings, exit) with only a type and a name.
 */
public class PublicDashboard implements Serializable {
    private String id;
    private String name;
    private String type;
    private String elementsUrl;
    private Map<String, String> translations;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getElementsUrl() {
        return elementsUrl;
    }

    public Map getTranslations() {
        return translations;
    }
}
