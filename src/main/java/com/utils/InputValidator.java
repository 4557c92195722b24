package com.utils;

import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

/**
 * Password rules of the forms: a password has at least 6 characters, and the repeat matches it.
 * A failed rule shows the field's error layout.
 */
public class InputValidator {
    public static final int MIN_PASSWORD_LENGTH = 6;

    public static boolean validatePassword(EditText field, RelativeLayout errorLayout) {
        boolean valid = field.getText().toString().length() >= MIN_PASSWORD_LENGTH;
        errorLayout.setVisibility(valid ? View.INVISIBLE : View.VISIBLE);
        return valid;
    }

    public static boolean validatePasswordsMatch(EditText password, EditText repeat, RelativeLayout errorLayout) {
        boolean valid = password.getText().toString().equals(repeat.getText().toString());
        errorLayout.setVisibility(valid ? View.INVISIBLE : View.VISIBLE);
        return valid;
    }
}
