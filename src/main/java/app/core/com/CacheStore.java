/*
 * Wraps one private SharedPreferences file named at construction. Reads return fixed defaults for
 * missing keys. Writes go through apply, so they are queued to disk in the background instead of
 * finishing before the call returns.
 */
package app.core.com;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A named SharedPreferences file.
 */
public class CacheStore {
    private final SharedPreferences preferences;

    public CacheStore(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * "" when absent.
     */
    public String getString(String key) {
        return preferences.getString(key, "");
    }

    /**
     * -1 when absent.
     */
    public long getLong(String key) {
        return preferences.getLong(key, -1L);
    }

    /**
     * Each write opens its own editor, so two puts become two separate apply calls.
     */
    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }
}
