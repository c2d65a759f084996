/*
 * Reacts to a format picked from a list, with kind choosing how the ImageHostFragment field is
 * cast. Kind 0 casts it to MetadataFragment. It sets the view model format only when the text is a
 * saved format, cancels any running image update job, and launches a FormatUpdateTask on the main
 * dispatcher. The new job is stored so the next pick can cancel it. Any other kind casts to
 * ImageHostFragment2 and sets the format text as it is, with no check and no update.
 */
package app.export;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import java.util.Set;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

/** Item click handlers for format lists. */
public final class ItemClickHandler implements AdapterView.OnItemClickListener {

    public final int kind;
    public final ImageHostFragment fragment;

    public ItemClickHandler(final ImageHostFragment fragment, final int kind) {
        super();
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onItemClick(final AdapterView parent, final View view, final int position, final long id) {
        switch (kind) {
            case 0 -> {
                MetadataFragment metadataFragment = (MetadataFragment) fragment;
                // A null parent gives null, which String.valueOf turns into the text "null".
                Object itemObj = (parent != null) ? parent.getItemAtPosition(position) : null;
                String selectedFormat = String.valueOf(itemObj);

                // Apply the format only if it is a saved one
                Set<String> currentFormats = metadataFragment.getUserPreferences().formats.get();
                // Only a format already saved in preferences is applied; other text clears the
                // view model format, so the update below tries all saved formats.
                if (currentFormats.contains(selectedFormat)) {
                    metadataFragment.getViewModel().format.setValue(selectedFormat);
                } else {
                    metadataFragment.getViewModel().format.setValue(null);
                }

                android.util.Log.d("MDF", "Format string changed, triggering image update sequence");

                Context context = metadataFragment.requireContext();

                // The earlier job is cancelled before the field is replaced, so only the latest
                // pick's job is kept for later cancellation.
                if (metadataFragment.imageUpdateJob != null) {
                    metadataFragment.imageUpdateJob.cancel(null);
                }

                androidx.lifecycle.LifecycleCoroutineScope scope = androidx.lifecycle.LifecycleOwnerKt.getLifecycleScope(metadataFragment);
                kotlinx.coroutines.CoroutineDispatcher dispatcher = kotlinx.coroutines.Dispatchers.getDefault();

                // FormatUpdateTask receives the fragment and the context captured above.
                metadataFragment.imageUpdateJob = BuildersKt.launch(scope, Dispatchers.getMain(), CoroutineStart.DEFAULT, new FormatUpdateTask(metadataFragment, context, null));
            }
            default -> {
                BaseFragment viewModel = ((ImageHostFragment2) this.fragment).getViewModel();
                Object item = (parent != null) ? parent.getItemAtPosition(position) : null;
                // Unlike kind 0, there is no membership check, so any item text becomes the
                // format.
                viewModel.format.setValue(String.valueOf(item));
            }
        }
    }
}
