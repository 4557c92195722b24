package com.network.requests;

import java.io.Serializable;

/**
 * Body of a password change: the current password and the new one.
 */
public class UpdatePasswordRequest implements Serializable {
    private final String oldPassword;
    private final String newPassword;

    public UpdatePasswordRequest(String oldPassword, String newPassword) {
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
    }
}
