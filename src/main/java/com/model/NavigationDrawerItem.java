package com.model;

/**
 * An entry of the navigation drawer: its title, the dashboard id and its icon.
 */
public class NavigationDrawerItem {
    private String id;
    private String title;
    private String imageUrl;
    private int imageResId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getImageResId() {
        return imageResId;
    }

    public void setIcon(int imageResId) {
        this.imageResId = imageResId;
    }
}
