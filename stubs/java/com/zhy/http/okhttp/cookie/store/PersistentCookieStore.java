// Stand-in for okhttputils (com.zhy.http.okhttp): cookies kept in SharedPreferences.
package com.zhy.http.okhttp.cookie.store;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class PersistentCookieStore implements CookieStore {
    private static final String PREFS_NAME = "CookiePrefsFile";
    private static final String KEYS = "cookie_keys";
    private static final String COOKIE_PREFIX = "cookie_";

    private final SharedPreferences prefs;
    private final Map<String, Cookie> cookies = new LinkedHashMap<>();

    public PersistentCookieStore(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        Set<String> keys = prefs.getStringSet(KEYS, new HashSet<String>());
        for (String key : keys) {
            Cookie cookie = decode(prefs.getString(COOKIE_PREFIX + key, null));
            if (cookie != null) {
                cookies.put(key, cookie);
            }
        }
    }

    @Override
    public synchronized void add(HttpUrl url, List<Cookie> newCookies) {
        long now = System.currentTimeMillis();
        SharedPreferences.Editor editor = prefs.edit();
        for (Cookie cookie : newCookies) {
            String key = keyOf(cookie);
            if (cookie.expiresAt() <= now) {
                // an expired cookie deletes the stored one
                cookies.remove(key);
                editor.remove(COOKIE_PREFIX + key);
            } else {
                cookies.put(key, cookie);
                editor.putString(COOKIE_PREFIX + key, encode(cookie));
            }
        }
        editor.putStringSet(KEYS, new HashSet<>(cookies.keySet()));
        editor.apply();
    }

    @Override
    public synchronized List<Cookie> get(HttpUrl url) {
        long now = System.currentTimeMillis();
        List<Cookie> result = new ArrayList<>();
        for (Cookie cookie : cookies.values()) {
            if (cookie.expiresAt() > now && cookie.matches(url)) {
                result.add(cookie);
            }
        }
        return result;
    }

    private static String keyOf(Cookie cookie) {
        return cookie.name() + "@" + cookie.domain() + cookie.path();
    }

    /**
     * Stores each cookie as JSON here; okhttputils stores serialized cookies as hex strings.
     */
    private static String encode(Cookie cookie) {
        try {
            JSONObject json = new JSONObject();
            json.put("name", cookie.name());
            json.put("value", cookie.value());
            json.put("expiresAt", cookie.expiresAt());
            json.put("domain", cookie.domain());
            json.put("path", cookie.path());
            json.put("secure", cookie.secure());
            json.put("httpOnly", cookie.httpOnly());
            json.put("hostOnly", cookie.hostOnly());
            json.put("persistent", cookie.persistent());
            return json.toString();
        } catch (JSONException e) {
            return null;
        }
    }

    private static Cookie decode(String text) {
        if (text == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(text);
            Cookie.Builder builder = new Cookie.Builder()
                    .name(json.getString("name"))
                    .value(json.getString("value"))
                    .path(json.getString("path"));
            if (json.getBoolean("persistent")) {
                builder.expiresAt(json.getLong("expiresAt"));
            }
            if (json.getBoolean("hostOnly")) {
                builder.hostOnlyDomain(json.getString("domain"));
            } else {
                builder.domain(json.getString("domain"));
            }
            if (json.getBoolean("secure")) {
                builder.secure();
            }
            if (json.getBoolean("httpOnly")) {
                builder.httpOnly();
            }
            return builder.build();
        } catch (Exception e) {
            return null;
        }
    }
}
