/*
 * Keeps a set of strings under key. Both directions wrap the set in a new LinkedHashSet, so a
 * caller's later changes to the set it passed in or got back never reach the stored value; set
 * saves through apply.
 */
package preferences;

import android.content.SharedPreferences;

import java.util.LinkedHashSet;
import java.util.Set;

public final class StringSetPreference extends Preference<Set<String>> {
    public StringSetPreference(SharedPreferences store, String key, Set<String> defaultValue) {
        super(store, key, defaultValue);
    }

    /** A copy: the set that SharedPreferences returns must not be changed. */
    @Override
    public Set<String> get() {
        return new LinkedHashSet<>(store.getStringSet(key, defaultValue));
    }

    @Override
    public void set(Set<String> value) {
        store.edit().putStringSet(key, new LinkedHashSet<>(value)).apply();
    }
}
