/*
 * Keeps the login response both in memory and, as Gson JSON, in a private preferences file. The
 * customer is kept in memory only, so it is lost on restart and must be set again. Each getter
 * reads one of these two fields and returns null when that field is absent.
 */
package com.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.google.gson.Gson;
import com.network.responses.CustomerResponse;
import com.network.responses.login.Contact;
import com.network.responses.login.LoginResponse;
import com.network.responses.login.User;

/**
 * The session of the signed-in user: what the last sign-in returned and the customer loaded after
 * it. The sign-in is kept on the device, so a restart finds it again. Without one the app runs as
 * a guest.
 */
public class DataSource {
    private final SharedPreferences preferences;
    private final Gson gson = new Gson();
    private LoginResponse login;
    private CustomerResponse customer;

    public DataSource(Context context) {
        preferences = context.getSharedPreferences("session", Context.MODE_PRIVATE);
        // With no saved entry, getString gives null and Gson's fromJson of a null string returns
        // null, so login starts as null and the user counts as a guest.
        login = gson.fromJson(preferences.getString("login", null), LoginResponse.class);
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package gives an empty version name rather than an exception.
            return "";
        }
    }

    public void setLogin(LoginResponse login) {
        this.login = login;
        // The field is set before the background write, so reads see the new login at once.
        preferences.edit().putString("login", gson.toJson(login)).apply();
    }

    public void setCustomer(CustomerResponse customer) {
        this.customer = customer;
    }

    /**
     * Forgets the session, as after a logout.
     */
    public void clear() {
        login = null;
        customer = null;
        preferences.edit().remove("login").apply();
    }

    public boolean isLoggedIn() {
        // A login that carries no user still counts as signed out.
        return login != null && login.getUser() != null;
    }

    public LoginResponse getLogin() {
        return login;
    }

    public User getUser() {
        return login == null ? null : login.getUser();
    }

    public Contact getContact() {
        return login == null ? null : login.getContact();
    }

    public LoginResponse.Account getAccount() {
        return login == null ? null : login.getAccount();
    }

    public LoginResponse.Profile getProfile() {
        return login == null ? null : login.getProfile();
    }

    public LoginResponse.Tenant getTenant() {
        return login == null ? null : login.getTenant();
    }

    public String getAuthToken() {
        return login == null ? null : login.getToken();
    }

    public CustomerResponse getCustomer() {
        return customer;
    }

    public String getSubscriptionStatus() {
        // Returns null until setCustomer has been called, which includes the time after every
        // restart.
        return customer == null ? null : customer.getSubscriptionStatus();
    }

    public CustomerResponse.PaymentInfo getPaymentInfo() {
        return customer == null ? null : customer.getPaymentInfo();
    }
}
