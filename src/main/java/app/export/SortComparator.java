/*
 * Compares two objects in one of four ways chosen by kind, and the caller must pass objects that
 * match that kind's cast. Kind 0 orders media items by name with null names first. Kind 3 orders
 * views by top edge, lowest first, and kind 4 orders solver variables by id. Every other kind
 * orders views by Z, highest first.
 */
package app.export;

import androidx.constraintlayout.core.SolverVariable;

import android.view.View;

import java.util.Comparator;

import app.model.MediaItem;

/**
 * Comparators for media items, views and solver variables.
 */
public final class SortComparator implements Comparator {

    public final int kind;

    public SortComparator(final int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(final Object obj, final Object obj2) {
        switch (kind) {
            case 0 -> {
                Object first = ((MediaItem) obj).name;
                Object second = ((MediaItem) obj2).name;
                if (first == null) {
                    // Two null names compare equal, and a single null sorts before any name.
                    return (second != null) ? -1 : 0;
                } else if (second == null) {
                    return 1;
                } else {
                    Comparable<Comparable<Object>> c = (Comparable<Comparable<Object>>) first;
                    return c.compareTo((Comparable<Object>) second);
                }
            }
            case 3 -> {
                // Plain int subtraction of the tops; for example, tops 40 and 100 give -60.
                return ((View) obj).getTop() - ((View) obj2).getTop();
            }
            case 4 -> {
                SolverVariable first = (SolverVariable) obj;
                SolverVariable second = (SolverVariable) obj2;
                // Ids 7 and 3 give 4, so the variable with id 3 sorts first.
                return first.id - second.id;
            }
            default -> {
                float elevation1 = ((View) obj).getZ();
                float elevation2 = ((View) obj2).getZ();
                // Sort in descending order (highest Z first)
                if (elevation1 > elevation2) return -1;
                // Equal Z values, and any comparison involving NaN, return 0.
                if (elevation1 < elevation2) return 1;
                return 0;
            }
        }
    }
}
