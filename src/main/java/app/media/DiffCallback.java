package app.media;

import androidx.recyclerview.widget.DiffUtil;

import app.model.MediaItem;

/** Rows are the same item when their media ids are equal, and unchanged when all their fields are. */
public final class DiffCallback extends DiffUtil.ItemCallback<MediaItem> {
    public final int kind;

    public DiffCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public boolean areItemsTheSame(MediaItem oldItem, MediaItem newItem) {
        return oldItem.id == newItem.id;
    }

    @Override
    public boolean areContentsTheSame(MediaItem oldItem, MediaItem newItem) {
        return oldItem.equals(newItem);
    }
}
