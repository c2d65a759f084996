/*
 * Wraps one row's MediaBinding and hands its root view to RecyclerView as the row.
 */
package app.media;

import androidx.recyclerview.widget.RecyclerView;

import app.databinding.MediaBinding;

public final class MediaHolder extends RecyclerView.ViewHolder {
    public final MediaBinding binding;

    public MediaHolder(MediaBinding binding) {
        super(binding.root);
        this.binding = binding;
    }
}
