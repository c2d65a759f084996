/*
 * Mirrors a LiveData check state onto a MaterialCheckBox and onto a fragment's media selection.
 * Each change pushes the new state into the box and then clears or fills the adapter's selection.
 * The kind chosen at construction decides which fragment type the owner is cast to. The observer
 * keeps no state of its own beyond the three final fields.
 */
package app.export;

import androidx.lifecycle.Observer;

import com.google.android.material.checkbox.MaterialCheckBox;

public final class CheckStateObserver implements Observer {
    public final MaterialCheckBox checkBox;
    public final ImageHostFragment owner;
    /**
     * Picks the owner's concrete type: 0 casts it to MediaDateFixFragment, 1 to MetadataFragment,
     * and any other value to ImageHostFragment2. An owner of the wrong type throws
     * ClassCastException on the first change.
     */
    public final int kind;

    public CheckStateObserver(MaterialCheckBox checkBox, ImageHostFragment owner, int kind) {
        this.kind = kind;
        this.checkBox = checkBox;
        this.owner = owner;
    }

    @Override
    public final void onChanged(Object value) {
        switch (kind) {
            case 0:
                MediaDateFixFragment mediaDateFixFragment = (MediaDateFixFragment) this.owner;
                Integer checkState = (Integer) value;
                // A null value is ignored, so neither the box nor the selection changes.
                if (checkState != null) {
                    int state = checkState.intValue();
                    this.checkBox.setCheckedState(state);
                    // MaterialCheckBox uses 0 for unchecked, 1 for checked and 2 for
                    // indeterminate. Only 0 and 1 reach the adapter, so 2 updates the box alone
                    // and leaves any partial selection as it is.
                    if (state != 0) {
                        if (state == 1) {
                            mediaDateFixFragment.getMediaAdapter().selectAll();
                        }
                        break;
                    } else {
                        mediaDateFixFragment.getMediaAdapter().clearSelection();
                        break;
                    }
                }
                break;
            case 1:
                // Same steps as kind 0, applied to the MetadataFragment's adapter.
                MetadataFragment metadataFragment = (MetadataFragment) this.owner;
                Integer checkState1 = (Integer) value;
                if (checkState1 != null) {
                    int state2 = checkState1.intValue();
                    this.checkBox.setCheckedState(state2);
                    if (state2 != 0) {
                        if (state2 == 1) {
                            metadataFragment.getMediaAdapter().selectAll();
                        }
                        break;
                    } else {
                        metadataFragment.getMediaAdapter().clearSelection();
                        break;
                    }
                }
                break;
            default:
                // Same steps again, for the ImageHostFragment2's adapter.
                ImageHostFragment2 imageHostFragment2 = (ImageHostFragment2) this.owner;
                Integer checkState2 = (Integer) value;
                if (checkState2 != null) {
                    int state3 = checkState2.intValue();
                    this.checkBox.setCheckedState(state3);
                    if (state3 != 0) {
                        if (state3 == 1) {
                            imageHostFragment2.getMediaAdapter().selectAll();
                        }
                        break;
                    } else {
                        imageHostFragment2.getMediaAdapter().clearSelection();
                        break;
                    }
                }
                break;
        }
    }
}
