package com.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.ApiConfig;

import java.util.Locale;
import java.util.UUID;

/**
 * Settings kept on the device: language and track preferences, the saved credentials used to sign
 * in again (tenant, user name, password), the device id and the mobile-data permission. The
 * application calls init before any activity starts.
 */
public class AppConfig {
    private static SharedPreferences preferences;

    public static void init(Context context) {
        preferences = context.getSharedPreferences("app_config", Context.MODE_PRIVATE);
    }

    /**
     * The app language ("en", "es" ...), or null when none was chosen.
     */
    public static String getLanguage() {
        return preferences == null ? null : preferences.getString("language", null);
    }

    public static void setLanguage(String language) {
        preferences.edit().putString("language", language).apply();
    }

    /**
     * The keyboard layout for the app language: "EN", "ES", "RU" or "UKR".
     */
    public static String getLanguageCode(Context context) {
        String language = getLanguage() != null ? getLanguage() : LocaleHelper.getDeviceLanguage(context);
        if (language.equalsIgnoreCase("uk")) return "UKR";
        return language.toUpperCase(Locale.ROOT);
    }

    public static boolean isLegacyLogin() {
        return preferences.getBoolean("legacy_login", false);
    }

    /**
     * A random id made on first use and kept for the life of the installation.
     */
    public static String getDeviceUuid() {
        String uuid = preferences.getString("device_uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            preferences.edit().putString("device_uuid", uuid).apply();
        }
        return uuid;
    }

    public static void setCredentials(int tenantId, String userName, String password) {
        preferences.edit().putString("tenant_id", String.valueOf(tenantId)).putString("user_name", userName)
                .putString("password", password).apply();
    }

    public static void clearCredentials() {
        preferences.edit().remove("tenant_id").remove("user_name").remove("password").apply();
    }

    public static String getTenantId() {
        return preferences.getString("tenant_id", null);
    }

    public static String getUserName() {
        return preferences.getString("user_name", null);
    }

    public static String getPassword() {
        return preferences.getString("password", null);
    }

    public static String getSubtitlesLanguage() {
        return preferences.getString("subtitles_language", null);
    }

    public static String getAudioLanguage() {
        return preferences.getString("audio_language", null);
    }

    public static String getQuality() {
        return preferences.getString("quality", null);
    }

    public static void setQuality(String quality) {
        preferences.edit().putString("quality", quality).apply();
    }

    public static boolean isMobileDataRestricted() {
        return !preferences.getBoolean("mobile_data_allowed", false);
    }

    public static void setMobileDataAllowed(boolean allowed) {
        preferences.edit().putBoolean("mobile_data_allowed", allowed).apply();
    }

    /**
     * The server that keeps the session alive.
     */
    public static String getVmsServer() {
        return preferences.getString("vms_server", ApiConfig.BASE_URL);
    }
}
