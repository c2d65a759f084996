/*
 * Copies a switch's checked state into a BooleanPreference on each change.
 */
package app.export;

import android.widget.CompoundButton;

import kotlin.jvm.internal.Intrinsics;
import preferences.BooleanPreference;
import preferences.Preference;

/**
 * Kind 0 writes the switch state straight into the BooleanPreference held as target.
 */
public final class SwitchCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final Object target;

    public SwitchCheckedListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Any kind other than 0 leaves the preference untouched.
        switch (kind) {
            case 0: {
                Preference preference = (BooleanPreference) this.target;
                // A null button fails this check with an exception before the preference is
                // written.
                Intrinsics.checkNotNullParameter(compoundButton, "<unused var>");
                preference.set(isChecked);
                return;
            }
        }
    }
}
