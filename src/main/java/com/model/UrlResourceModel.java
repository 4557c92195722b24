package com.model;

/**
 * A resource the server describes by its URL.
 */
public class UrlResourceModel {
    private String url;
}
