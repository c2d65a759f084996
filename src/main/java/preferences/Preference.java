package preferences;

import android.content.SharedPreferences;

/** One value kept in the app's shared preferences under a key, with the value it has before it is set. */
public abstract class Preference<T> {
    public final SharedPreferences store;
    public final String key;
    public final T defaultValue;

    protected Preference(SharedPreferences store, String key, T defaultValue) {
        this.store = store;
        this.key = key;
        this.defaultValue = defaultValue;
    }

    public abstract T get();

    public abstract void set(T value);
}
