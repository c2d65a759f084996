/*
 * Reads and writes one boolean under key in store; get falls back to defaultValue when the key is
 * absent, and set saves it through apply without waiting for the write.
 */
package preferences;

import android.content.SharedPreferences;

public final class BooleanPreference extends Preference<Boolean> {
    public BooleanPreference(SharedPreferences store, String key, boolean defaultValue) {
        super(store, key, defaultValue);
    }

    @Override
    public Boolean get() {
        return store.getBoolean(key, defaultValue);
    }

    @Override
    public void set(Boolean value) {
        store.edit().putBoolean(key, value).apply();
    }
}
