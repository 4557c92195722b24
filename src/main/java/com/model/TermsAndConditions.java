package com.model;

/**
 * Terms and conditions the server lists.
 */
public class TermsAndConditions {
    private String name;
    private String value;
}
