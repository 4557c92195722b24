package com.model;

/**
 * A named entry of the server's dictionary; documents keep their web address in value.
 */
public class MdwDictionary {
    private String name;
    private String value;

    public String getValue() {
        return value;
    }
}
