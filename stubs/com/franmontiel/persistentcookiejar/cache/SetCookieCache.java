/* Stand-in for the PersistentCookieJar library: see PersistentCookieJar. */
package com.franmontiel.persistentcookiejar.cache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;

/**
 * Keeps one cookie per name, domain and path; a newer one replaces the older.
 */
public class SetCookieCache {
    private final Map<String, Cookie> cookies = new LinkedHashMap<>();

    public void addAll(Collection<Cookie> newCookies) {
        for (Cookie cookie : newCookies) {
            cookies.put(cookie.name() + "|" + cookie.domain() + "|" + cookie.path(), cookie);
        }
    }

    public void remove(Cookie cookie) {
        cookies.remove(cookie.name() + "|" + cookie.domain() + "|" + cookie.path());
    }

    public List<Cookie> getAll() {
        return new ArrayList<>(cookies.values());
    }
}
