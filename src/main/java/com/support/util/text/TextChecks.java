/*
 * A null-safe string check; a string of only spaces is not empty.
 */
package com.support.util.text;

public class TextChecks {

    public static boolean isNullOrEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
