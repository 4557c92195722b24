package com.network.responses.login;

import java.io.Serializable;

/**
 * Answer to a sign-in: the user, the account and profile they belong to, and whether the password
 * must be changed before going on. The session itself travels as a cookie.
 */
public class LoginResponse implements Serializable {

    public static class Account implements Serializable {
        private int id;
        private long userId;
        private int tenantId;

        public int getId() {
            return id;
        }

        public long getUserId() {
            return userId;
        }

        public int getTenantId() {
            return tenantId;
        }
    }

    public static class Profile implements Serializable {
        private int id;

        public int getId() {
            return id;
        }
    }

    public static class Tenant implements Serializable {
        private int id;

        public int getId() {
            return id;
        }
    }

    private String token;
    private boolean mustChangePassword;
    private User user;
    private Contact contact;
    private Account account;
    private Profile profile;
    private Tenant tenant;

    public String getToken() {
        return token;
    }

    public boolean isMustChangePassword() {
        return mustChangePassword;
    }

    public User getUser() {
        return user;
    }

    public Contact getContact() {
        return contact;
    }

    public Account getAccount() {
        return account;
    }

    public Profile getProfile() {
        return profile;
    }

    public Tenant getTenant() {
        return tenant;
    }
}
