/*
 * Holds the signed-in user's e-mail and phone number, read through getters only; a field left
 * unset reads as null.
 */
package com.network.responses.login;

import java.io.Serializable;

/**
 * How the signed-in user is reached.
 */
public class Contact implements Serializable {
    private String email;
    private String phone;

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }
}
