package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.export.SettingsFragment;

import com.srkovnar.mediadatefix.R;

import java.util.ArrayList;

/** Rows of the saved file-name formats; the settings screen edits the list and tells this adapter. */
public final class FormatAdapter extends RecyclerView.Adapter<FormatAdapter.Holder> {
    public final ArrayList<String> formats;

    /** Shows {@code formats}, the list that {@code settings} edits. */
    public FormatAdapter(ArrayList<String> formats, SettingsFragment settings) {
        this.formats = formats;
    }

    public static final class Holder extends RecyclerView.ViewHolder {
        public Holder(View view) {
            super(view);
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_format, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        ((TextView) holder.itemView).setText(formats.get(position));
    }

    @Override
    public int getItemCount() {
        return formats.size();
    }
}
