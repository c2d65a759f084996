/*
 * Handles the confirm button of the format dialog by resetting the formats to their defaults. It
 * stores the default set, then compares it with the fragment's shared formatList to find items to
 * drop and items to append. The list is edited one item at a time, with an adapter notification
 * and a preference write after each edit. Finally the defaults are stored again and logged. It
 * needs the fragment's userPreferences, formatList and formatAdapter to be set, and throws
 * UninitializedPropertyAccessException when any of them is null.
 */
package app.export;

import android.content.DialogInterface;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

import androidx.recyclerview.widget.RecyclerView;

import config.UserPreferences;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import preferences.Preference;
import preferences.StringSetPreference;

public final class FormatDialogListener implements DialogInterface.OnClickListener {
    /**
     * Fragment whose preferences, list and adapter are read and changed on each click.
     */
    public final SettingsFragment settings;

    public FormatDialogListener(SettingsFragment settingsFragment) {
        this.settings = settingsFragment;
    }

    // Restores the default formats and brings the list and its adapter in line with them.
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        SettingsFragment settingsFragment = this.settings;
        UserPreferences prefs = settingsFragment.userPreferences;
        if (prefs == null) {
            Intrinsics.throwUninitializedPropertyAccessException("userPreferences");
            throw null;
        }
        StringSetPreference formatsPreference = prefs.formats;
        Set<String> defaults = formatsPreference.defaultValue;
        // The defaults are persisted first. The loops below then overwrite the stored set with the
        // list's contents after every edit, and the final write restores the exact default set.
        formatsPreference.set(defaults);
        Intrinsics.checkNotNullParameter(defaults, "<this>");
        // toAdd starts with every default and loses each one already in the list, while toRemove
        // collects list items that are not defaults. Example: list [A, B, X] with defaults {A, B,
        // C} gives toRemove {X} and toAdd {C}.
        Set<String> toAdd = new LinkedHashSet<>(defaults);
        Set<String> toRemove = new LinkedHashSet<>();
        ArrayList formatList = settingsFragment.formatList;
        if (formatList == null) {
            Intrinsics.throwUninitializedPropertyAccessException("formatList");
            throw null;
        }
        int size = formatList.size();
        int index = 0;
        while (index < size) {
            Object item = formatList.get(index);
            index++;
            String format = (String) item;
            if (defaults.contains(format)) {
                toAdd.remove(format);
                continue;
            }
            toRemove.add(format);
        }
        for (String format : toRemove) {
            ArrayList list = settingsFragment.formatList;
            if (list == null) {
                Intrinsics.throwUninitializedPropertyAccessException("formatList");
                throw null;
            }
            // The position is read before removal because it is the slot the adapter is told has
            // gone. In the example, X at index 2 gives notifyItemRangeRemoved(2, 1).
            int indexOf = list.indexOf(format);
            ArrayList list2 = settingsFragment.formatList;
            if (list2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("formatList");
                throw null;
            }
            list2.remove(format);
            RecyclerView.Adapter adapter = settingsFragment.formatAdapter;
            if (adapter == null) {
                Intrinsics.throwUninitializedPropertyAccessException("formatAdapter");
                throw null;
            }
            adapter.notifyItemRangeRemoved(indexOf, 1);
            UserPreferences prefs2 = settingsFragment.userPreferences;
            if (prefs2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("userPreferences");
                throw null;
            }
            Preference preference = (StringSetPreference) prefs2.formats;
            ArrayList list3 = settingsFragment.formatList;
            if (list3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("formatList");
                throw null;
            }
            // The stored set is rewritten from the list after each single removal, so at every
            // step it matches what the adapter shows.
            preference.set(CollectionsKt.toSet(list3));
        }
        for (String format : toAdd) {
            // Empty default strings are skipped and never appended to the list.
            if (format.length() > 0) {
                ArrayList list = settingsFragment.formatList;
                if (list == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("formatList");
                    throw null;
                }
                list.add(format);
                RecyclerView.Adapter adapter = settingsFragment.formatAdapter;
                if (adapter == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("formatAdapter");
                    throw null;
                }
                ArrayList list2 = settingsFragment.formatList;
                if (list2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("formatList");
                    throw null;
                }
                // New items go to the end, so the inserted position is size minus 1. After X is
                // removed the list is [A, B], and appending C gives position 2.
                int position = list2.size() - 1;
                adapter.notifyItemRangeInserted(position, 1);
                UserPreferences prefs2 = settingsFragment.userPreferences;
                if (prefs2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("userPreferences");
                    throw null;
                }
                Preference preference = (StringSetPreference) prefs2.formats;
                ArrayList list3 = settingsFragment.formatList;
                if (list3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("formatList");
                    throw null;
                }
                preference.set(CollectionsKt.toSet(list3));
            }
        }
        UserPreferences prefs3 = settingsFragment.userPreferences;
        if (prefs3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("userPreferences");
            throw null;
        }
        // Writing the defaults again replaces the mixed sets stored inside the loops with the
        // plain default set.
        prefs3.formats.set(defaults);
        UserPreferences prefs4 = settingsFragment.userPreferences;
        if (prefs4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("userPreferences");
            throw null;
        }
        // Reads the set back from the preference, so the log shows what was actually stored.
        Log.d("MDF", "Formats: " + prefs4.formats.get());
    }
}
