/*
 * Holds the signed-in user with the language, quality and plan settings kept for them, read
 * through getters only.
 */
package com.network.responses.login;

import java.io.Serializable;

/**
 * The signed-in user and the settings kept on the server for them.
 */
public class User implements Serializable {
    private long id;
    private String username;
    private String firstName;
    private String lastName;
    private boolean pinEnabled;
    private String language;
    private String quality;
    private String plan;

    public long getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    /**
     * Treats a null name as empty, joins both with a space and trims, so first "X" with last null
     * gives "X", and both null give "".
     */
    public String getFullName() {
        return ((firstName == null ? "" : firstName) + " " + (lastName == null ? "" : lastName)).trim();
    }

    public boolean isPinEnabled() {
        return pinEnabled;
    }

    public String getLanguage() {
        return language;
    }

    public String getQuality() {
        return quality;
    }

    public String getPlan() {
        return plan;
    }
}
