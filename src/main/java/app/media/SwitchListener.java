/*
 * Stores the new state before refreshing, because refreshState reads includeMismatch back from the
 * preferences into the adapter. Refreshing first would redraw the rows with the old setting.
 */
package app.media;

import android.content.Context;
import android.widget.CompoundButton;

import app.export.ImageHostFragment;

/** The mismatch switch: stores includeMismatch, then refreshes the screen's list. */
public final class SwitchListener implements CompoundButton.OnCheckedChangeListener {
    public final ImageHostFragment fragment;
    public final Context context;
    public final int kind;

    public SwitchListener(ImageHostFragment fragment, Context context, int kind) {
        this.fragment = fragment;
        this.context = context;
        this.kind = kind;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        fragment.getUserPreferences().includeMismatch.set(isChecked);
        fragment.refreshState(context);
    }
}
