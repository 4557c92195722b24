package com.utils;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.olatv.tv.R;

import java.util.Locale;

/**
 * The language the app shows and keys its translations by, and the defaults that come with the
 * build (tenant, profile).
 */
public class LocaleHelper {

    /**
     * A context whose resources use the given language; the context itself when none is given.
     */
    public static Context setLocale(Context context, String language) {
        if (language == null) return context;
        Locale locale = new Locale(language.toLowerCase(Locale.ROOT));
        Locale.setDefault(locale);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }

    public static String getDeviceLanguage(Context context) {
        return context.getResources().getConfiguration().getLocales().get(0).getLanguage();
    }

    /**
     * The key of the current language in translated texts ("en", "es" ...).
     */
    public static String getCurrentLanguage() {
        return AppConfig.getLanguage() != null ? AppConfig.getLanguage() : Locale.getDefault().getLanguage();
    }

    public static int getTenantId(Context context) {
        return context.getResources().getInteger(R.integer.tenant_id);
    }

    public static int getDefaultProfileId(Context context) {
        return context.getResources().getInteger(R.integer.default_profile_id);
    }

    /**
     * 1 for a signed-in user, 0 for a guest.
     */
    public static int getUserType(Application application) {
        return AppConfig.getUserName() != null ? 1 : 0;
    }
}
