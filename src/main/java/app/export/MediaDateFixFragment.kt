/*
 * Builds a list of media items that pairs each file's last-modified time with a date read from its
 * metadata or derived from its file name, then lets the user select items and hands them to
 * MediaRepository.writeFileDates. The base fragment calls the overrides here: convertItems builds
 * the dated items while reporting progress, filterMedia narrows them, and validateSelection and
 * saveChanges act on the selection. Loaded items, the selection and the select-all state live in
 * the view model and are pushed into a fresh adapter each time the view is created.
 */
package app.export

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.Toast
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.media.Callback
import app.media.MediaAdapter
import app.model.ExifMetadataEditor
import app.model.MediaDate
import app.model.MediaItem
import com.google.android.material.checkbox.MaterialCheckBox
import com.google.android.material.materialswitch.MaterialSwitch
import com.srkovnar.mediadatefix.R
import com.srkovnar.mediadatefix.activities.MainActivity
import data.MediaRepository
import java.io.File
import java.time.Instant
import java.time.ZoneId
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MediaDateFixFragment : ImageHostFragment(R.layout.fragment_mediadatefix), Callback {

    override val viewModel: StubFragment by viewModels()

    override lateinit var mediaAdapter: MediaAdapter

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val baseActivity = requireContext()

        // The adapter takes the includeMismatch preference once, at creation; refreshState updates
        // it later.
        mediaAdapter = MediaAdapter(baseActivity, baseActivity.resources.getString(R.string.image_title_selected), this, userPreferences.includeMismatch.get())

        val selectAllCheckbox = view.findViewById<MaterialCheckBox>(R.id.MediaDateFixSelectAllCheckbox)
        // With no stored value yet, the box starts unchecked.
        selectAllCheckbox.checkedState = viewModel.checkState.value ?: MaterialCheckBox.STATE_UNCHECKED
        selectAllCheckbox.setOnClickListener(MultiActionClickListener(0, this))
        viewModel.checkState.observe(viewLifecycleOwner, CheckStateObserver(selectAllCheckbox, this, 0))

        view.findViewById<Button>(R.id.MediaDateFixRefreshButton).setOnClickListener(StorageClickListener(this, baseActivity, 0))

        val mismatchSwitch = view.findViewById<MaterialSwitch>(R.id.MediaDateFixMismatchSwitch)
        mismatchSwitch.isChecked = userPreferences.includeMismatch.get()
        // isChecked is set before this listener is attached, so restoring the saved value neither
        // writes the preference nor triggers a refresh.
        mismatchSwitch.setOnCheckedChangeListener { _, isChecked ->
            userPreferences.includeMismatch.set(isChecked)
            refreshState(baseActivity)
        }

        val mediaListView = view.findViewById<RecyclerView>(R.id.MediaDateFixListView)
        mediaListView.adapter = mediaAdapter
        mediaListView.layoutManager = LinearLayoutManager(baseActivity)

        // Refresh and save share StorageClickListener and differ only by the last argument: 0 for
        // refresh and 1 for save.
        view.findViewById<Button>(R.id.MediaDateFixSaveChangesButton).setOnClickListener(StorageClickListener(this, baseActivity, 1))

        // Items are restored before the selection, so the adapter already holds its list when the
        // selection is applied.
        if (viewModel.items.isNotEmpty()) {
            mediaAdapter.updateItems(viewModel.items)
        }
        if (viewModel.selection.isNotEmpty()) {
            mediaAdapter.restoreSelection(viewModel.selection)
        }
    }

    override suspend fun convertItems(context: Context, media: List<MediaItem>, progress: suspend (Int) -> Unit): ArrayList<MediaItem> {
        val arrayList = ArrayList<MediaItem>()

        // With 25 items, progress is reported as 1, 11, 21 and 25. Indexes 0, 10 and 20 fall on a
        // batch boundary, and index 24 is the last item.
        val batchSize = 10

        media.forEachIndexed { index, item ->
            var modifiedDate: MediaDate? = null
            item.path(context)?.let { path ->
                val seconds = File(path).lastModified() / 1000
                // The fields come from the device's default time zone, so the same file gives
                // different hours on devices set to different zones.
                val date = Instant.ofEpochSecond(seconds).atZone(ZoneId.systemDefault())
                modifiedDate = MediaDate(
                    date.year, date.monthValue, date.dayOfMonth,
                    date.hour, date.minute, date.second
                )
            }

            val resolver = ExifMetadataEditor.open(context, item.uri)
            // When open returns null, the date comes from fromFileName, fed with the display name,
            // the filename patterns and the modified time read above, which may be null.
            val date = if (resolver == null) {
                MediaDate.fromFileName(
                    item.name,
                    userPreferences.formats.get(),
                    modifiedDate
                )
            } else {
                resolver.readDate()
            }
            arrayList.add(MediaItem.withDates(item, modifiedDate, date))
            // Report progress once per batch and for the last item
            if (index % batchSize == 0 || index == media.size - 1) { progress(index + 1) }
        }

        return arrayList
    }

    override fun filterMedia(context: Context, media: List<MediaItem>, mismatchOnly: Boolean): ArrayList<MediaItem> {
        if (mismatchOnly) {
            // An item with no new date is dropped, and so is one whose new date equals its old
            // date. Only items whose dates differ are kept.
            return ArrayList(media.filter { it.newDate != null && it.newDate != it.oldDate })
        }
        return ArrayList(media)
    }

    override suspend fun saveChanges(context: Context, toBeModified: ArrayList<MediaItem>) {
        // Each call builds a new repository and writes a single item.
        val applyDate: suspend (MediaItem) -> Unit = { item -> MediaRepository(context).writeFileDates(listOf(item)) }

        // Items are written one by one in list order on the IO dispatcher. An exception stops the
        // remaining writes.
        withContext(Dispatchers.IO) {
            toBeModified.forEach { applyDate(it) }
        }
    }

    override fun validateSelection(context: Context, toBeModified: ArrayList<MediaItem>): Boolean {
        // The check reads the inherited selectedMedia rather than the toBeModified argument.
        if (selectedMedia.isEmpty()) {
            Toast.makeText(context, "No images selected", Toast.LENGTH_SHORT).show()
            return false
        }
        return true
    }

    override fun disableControls() {
        // When the fragment has no view, the widget updates are skipped, but requireActivity still
        // runs and throws if the fragment is detached.
        view?.apply {
            findViewById<Button>(R.id.MediaDateFixSaveChangesButton)?.isEnabled = false
            findViewById<Button>(R.id.MediaDateFixRefreshButton)?.isEnabled = false
            findViewById<CheckBox>(R.id.MediaDateFixSelectAllCheckbox)?.isEnabled = false
            findViewById<MaterialSwitch>(R.id.MediaDateFixMismatchSwitch)?.isEnabled = false
        }
        (requireActivity() as MainActivity).disableNavigation()
    }

    override fun enableControls() {
        view?.apply {
            findViewById<Button>(R.id.MediaDateFixSaveChangesButton)?.isEnabled = true
            findViewById<Button>(R.id.MediaDateFixRefreshButton)?.isEnabled = true
            findViewById<CheckBox>(R.id.MediaDateFixSelectAllCheckbox)?.isEnabled = true
            findViewById<MaterialSwitch>(R.id.MediaDateFixMismatchSwitch)?.isEnabled = true
        }
        (requireActivity() as MainActivity).enableNavigation()
    }

    override fun notifyChanged() {
        // The value goes to the view model's check state, and the observer registered in
        // onViewCreated pushes it to the select-all box.
        viewModel.setCheckState(2)
    }

    override fun refreshState(context: Context) {
        val includeMismatch = userPreferences.includeMismatch.get()
        mediaAdapter.includeMismatch = includeMismatch
        // The adapter gets a copy of the view model's list. notifyDataSetChanged then rebinds
        // every row, because the changed flag can affect how existing rows are bound.
        mediaAdapter.updateItems(viewModel.items.toMutableList())
        mediaAdapter.notifyDataSetChanged()
    }
}
