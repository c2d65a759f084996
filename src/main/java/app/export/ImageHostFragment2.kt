/*
 * The base's convertMedia calls convertItems here, then refreshState, with the screen locked by
 * disableControls and enableControls around the work. The view model keeps the items, selection,
 * check state and format, and onViewCreated rebuilds the adapter and puts them back.
 */
package app.export

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.Toast
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.media.Callback
import app.media.MediaAdapter
import app.model.MediaDate
import app.model.MediaItem
import com.google.android.material.checkbox.MaterialCheckBox
import com.google.android.material.textfield.MaterialAutoCompleteTextView
import com.srkovnar.mediadatefix.R
import com.srkovnar.mediadatefix.activities.MainActivity
import data.MediaRepository
import java.io.File
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import kotlinx.coroutines.launch

/**
 * The MediaStore-dates screen: each row's current date is its file's last-modified time, and its proposed
 * date the media-store date chosen in the drop-down (date added, modified or taken; taken until one is
 * chosen). Run writes the proposed dates as the files' last-modified times.
 */
class ImageHostFragment2 : ImageHostFragment(R.layout.fragment_mediastore_dates), Callback {

    override val viewModel: PlaceholderImpl by viewModels()

    /**
     * This is rebuilt in every onViewCreated. The base's selectedMedia and onDestroyView read it,
     * so neither may run before a view exists.
     */
    override lateinit var mediaAdapter: MediaAdapter

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val context = requireContext()
        mediaAdapter = MediaAdapter(
            context, getString(R.string.image_title_selected), this, userPreferences.includeMismatch.get()
        )

        val checkBox: MaterialCheckBox = view.findViewById(R.id.select_all_box)
        checkBox.checkedState = viewModel.checkState.value ?: MaterialCheckBox.STATE_UNCHECKED
        checkBox.setOnClickListener(ToggleOrRequestClickListener(this, 0))
        viewModel.checkState.observe(viewLifecycleOwner, CheckStateObserver(checkBox, this, 2))

        val recyclerView: RecyclerView = view.findViewById(R.id.media_list_recycler)
        recyclerView.adapter = mediaAdapter
        recyclerView.layoutManager = LinearLayoutManager(context)

        val dateSelector: MaterialAutoCompleteTextView = view.findViewById(R.id.format_options)
        dateSelector.setSimpleItems(R.array.media_store_dates)
        dateSelector.setOnItemClickListener(ItemClickHandler(this, 1))
        // LiveData gives the latest format to each new observer. So after the view is recreated,
        // with a format set and items listed, the items are converted again. With no items yet,
        // nothing is queried.
        viewModel.format.observe(viewLifecycleOwner) {
            if (viewModel.items.isNotEmpty()) {
                lifecycleScope.launch { convertMedia(context) { ArrayList(viewModel.items) } }
            }
        }

        view.findViewById<Button>(R.id.select_folder_button).setOnClickListener(ToggleOrRequestClickListener(this, 1))
        view.findViewById<Button>(R.id.run_button).setOnClickListener(ButtonClickHandler(this, context, 3))

        if (viewModel.items.isNotEmpty()) {
            mediaAdapter.updateItems(viewModel.items)
        }
        if (viewModel.selection.isNotEmpty()) {
            mediaAdapter.restoreSelection(viewModel.selection)
        }
    }

    override suspend fun convertItems(
        context: Context,
        mediaItems: List<MediaItem>,
        update: suspend (Int) -> Unit
    ): ArrayList<MediaItem> {
        // indexOf gives -1 while no format is set, which falls back to 2, the taken date.
        // Otherwise the entry's index goes straight to dates, so the array must list added,
        // modified, taken in that order.
        val variant = context.resources.getStringArray(R.array.media_store_dates).indexOf(viewModel.format.value)
        val dates = MediaRepository(context).dates(if (variant < 0) 2 else variant)
        return mediaItems.mapTo(ArrayList()) { item ->
            val modified = item.path(context)?.let {
                MediaDate.of(LocalDateTime.ofInstant(Instant.ofEpochMilli(File(it).lastModified()), ZoneId.systemDefault()))
            }
            MediaItem.withDates(item, modified, dates[item.id])
        }
    }

    /**
     * With selectOnly, an item is kept only if its proposed date is non-null and differs from its
     * current one. Without it, every item passes.
     */
    override fun filterMedia(context: Context, mediaItems: List<MediaItem>, selectOnly: Boolean): ArrayList<MediaItem> =
        mediaItems.filterTo(ArrayList()) { !selectOnly || (it.newDate != null && it.newDate != it.oldDate) }

    override suspend fun saveChanges(context: Context, mediaItems: ArrayList<MediaItem>) {
        MediaRepository(context).writeFileDates(mediaItems)
    }

    /**
     * includeMismatch is read again on each refresh, so the value SwitchListener stored reaches
     * the adapter before every row is redrawn.
     */
    override fun refreshState(context: Context) {
        mediaAdapter.includeMismatch = userPreferences.includeMismatch.get()
        mediaAdapter.updateItems(ArrayList(viewModel.items))
        mediaAdapter.notifyDataSetChanged()
    }

    override fun validateSelection(context: Context, toBeModified: ArrayList<MediaItem>): Boolean {
        val selected = selectedMedia.isNotEmpty()
        if (!selected) Toast.makeText(context, "No images selected", Toast.LENGTH_SHORT).show()
        return selected
    }

    /**
     * This also locks navigation, so no other screen replaces this one mid-work. convertMedia's
     * finally block unlocks both.
     */
    override fun disableControls() {
        setControlsEnabled(false)
        (requireActivity() as MainActivity).disableNavigation()
    }

    override fun enableControls() {
        setControlsEnabled(true)
        (requireActivity() as MainActivity).enableNavigation()
    }

    /**
     * view is null once the view is gone, so a finally block running after that changes nothing.
     */
    private fun setControlsEnabled(enabled: Boolean) {
        for (id in intArrayOf(R.id.run_button, R.id.select_folder_button, R.id.select_all_box, R.id.format_options)) {
            view?.findViewById<View>(id)?.isEnabled = enabled
        }
    }

    /**
     * Any single row change marks the select-all box indeterminate (2), and the check-state
     * observer passes this to the box.
     */
    override fun notifyChanged() {
        viewModel.setCheckState(2)
    }
}
