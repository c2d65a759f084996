package config;

import android.content.Context;
import android.content.SharedPreferences;

import com.srkovnar.mediadatefix.R;

import java.util.Arrays;
import java.util.LinkedHashSet;

import preferences.BooleanPreference;
import preferences.StringSetPreference;

/** The user's settings: saved file-name formats, the mismatch switch and the open-source switches. */
public final class UserPreferences {
    /** File-name date formats; the defaults are res/values/strings.xml's default_formats. */
    public final StringSetPreference formats;
    /** Whether rows whose dates differ may be selected and rewritten. */
    public final BooleanPreference includeMismatch;
    public final BooleanPreference openSourceLibraries;
    public final BooleanPreference openSourceLicenses;

    public UserPreferences(Context context) {
        SharedPreferences store = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        formats = new StringSetPreference(store, "formats",
                new LinkedHashSet<>(Arrays.asList(context.getResources().getStringArray(R.array.default_formats))));
        includeMismatch = new BooleanPreference(store, "includeMismatch", false);
        openSourceLibraries = new BooleanPreference(store, "openSourceLibraries", false);
        openSourceLicenses = new BooleanPreference(store, "openSourceLicenses", false);
    }
}
