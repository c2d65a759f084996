package app.media;

import android.widget.CompoundButton;

import app.model.MediaItem;

/** A row's checkbox: selects or deselects its item, then tells the screen that the selection changed. */
public final class CheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final MediaAdapter adapter;
    public final MediaItem item;
    public final int kind;

    public CheckedListener(MediaAdapter adapter, MediaItem item, int kind) {
        this.adapter = adapter;
        this.item = item;
        this.kind = kind;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        SelectionState state = adapter.selectionStates.get(item.id);
        if (state != null) {
            state.selected = isChecked;
        }
        adapter.callback.notifyChanged();
    }
}
