/*
 * Keeps HTTP cookies in an in-memory store for lookups and mirrors each added cookie into private
 * shared preferences, so a later instance can rebuild the set. The constructor replays the saved
 * entries into memory. Add and both removals update memory and preferences together, while the
 * getters read memory only.
 */
package com.startapp.common.cookie;

import android.content.Context;
import android.content.SharedPreferences;

import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.List;

public class ContextCookieStore implements CookieStore {

    private final CookieStore memory = new CookieManager().getCookieStore();
    private final SharedPreferences preferences;

    public ContextCookieStore(Context context) {
        preferences = context.getSharedPreferences("cookies", Context.MODE_PRIVATE);
        for (Object kept : preferences.getAll().values()) {
            String[] field = ((String) kept).split("\n");
            HttpCookie cookie = HttpCookie.parse(field[1]).get(0);
            // Turns the saved absolute expiry back into seconds left. An entry saved to expire at
            // t+60000 ms and read 20 s later gets max-age 40, and an expiry already past becomes
            // 0.
            cookie.setMaxAge(Math.max(0, (Long.parseLong(field[0]) - System.currentTimeMillis()) / 1000));
            memory.add(null, cookie);
        }
    }

    /**
     * Name, domain and path identify a saved entry, so adding the same cookie again overwrites its
     * line.
     */
    private static String key(HttpCookie cookie) {
        return cookie.getName() + ";" + cookie.getDomain() + ";" + cookie.getPath();
    }

    public void add(URI uri, HttpCookie cookie) {
        memory.add(uri, cookie);
        // A negative max-age marks a session cookie, which is saved with Long.MAX_VALUE so it
        // never counts as expired on reload.
        long end = cookie.getMaxAge() < 0 ? Long.MAX_VALUE : System.currentTimeMillis() + cookie.getMaxAge() * 1000;
        preferences.edit().putString(key(cookie), end + "\n" + cookie.getName() + "=" + cookie.getValue() + ";Domain="
                + cookie.getDomain() + ";Path=" + cookie.getPath() + (cookie.getSecure() ? ";Secure" : "")).apply();
    }

    public List<HttpCookie> get(URI uri) {
        return memory.get(uri);
    }

    public List<HttpCookie> getCookies() {
        return memory.getCookies();
    }

    public List<URI> getURIs() {
        return memory.getURIs();
    }

    public boolean remove(URI uri, HttpCookie cookie) {
        preferences.edit().remove(key(cookie)).apply();
        return memory.remove(uri, cookie);
    }

    public boolean removeAll() {
        preferences.edit().clear().apply();
        return memory.removeAll();
    }
}
