package app.export;

import compat.ViewSupport;

import android.view.View;

import java.util.Comparator;
import java.util.WeakHashMap;

/**
 * Comparators for media entries, list items, views and solver variables.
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
                // Null names sort first and two nulls are equal; non-null names must be mutually
                // Comparable or compareTo throws ClassCastException.
                Object first = ((media.MediaEntry) obj).name;
                Object second = ((media.MediaEntry) obj2).name;
                if (first == null) {
                    return (second != null) ? -1 : 0;
                } else if (second == null) {
                    return 1;
                } else {
                    Comparable<Comparable<Object>> c = (Comparable<Comparable<Object>>) first;
                    return c.compareTo((Comparable<Object>) second);
                }
            }
            case 1 -> {
                recycler.DiffSegment first = (recycler.DiffSegment) obj;
                recycler.DiffSegment second = (recycler.DiffSegment) obj2;
                // Ascending by start.
                return first.start - second.start;
            }
            case 2 -> {
                recycler.PrefetchTask first = (recycler.PrefetchTask) obj;
                recycler.PrefetchTask second = (recycler.PrefetchTask) obj2;
                // Order: tasks with a view before those without, immediate before not, then higher
                // viewVelocity first, then smaller distanceToItem.
                if ((first.view == null) != (second.view == null)) {
                    return (first.view == null) ? 1 : -1;
                } else if (first.immediate == second.immediate) {
                    int diff = second.viewVelocity - first.viewVelocity;
                    if (diff != 0) return diff;
                    int d = first.distanceToItem - second.distanceToItem;
                    if (d != 0) return d;
                    return 0;
                } else {
                    return first.immediate ? -1 : 1;
                }
            }
            case 3 -> {
                // Ascending by top edge.
                return ((View) obj).getTop() - ((View) obj2).getTop();
            }
            case 4 -> {
                solver.Variable first = (solver.Variable) obj;
                solver.Variable second = (solver.Variable) obj2;
                // Ascending by id.
                return first.id - second.id;
            }
            default -> {
                WeakHashMap viewMap = ViewSupport.viewMap;
                // getZ is elevation plus translationZ, so both count in the order.
                float elevation1 = ((View) obj).getZ();
                float elevation2 = ((View) obj2).getZ();
                // Sort in descending order (highest Z first)
                if (elevation1 > elevation2) return -1;
                if (elevation1 < elevation2) return 1;
                // NaN is neither greater nor less, so it ties with every value.
                return 0;
            }
        }
    }
}
