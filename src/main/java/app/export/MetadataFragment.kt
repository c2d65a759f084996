/*
 * Lets the user pick media files, derives a new date for each from its file name, and writes that
 * date into the file's EXIF DateTime and DateTimeOriginal tags. onViewCreated binds the controls
 * and refills the adapter from viewModel, which keeps items, selection, format and check state
 * across view rebuilds. convertItems pairs each item's stored EXIF date with a parsed file-name
 * date, and filterMedia narrows the list to the items worth writing. On API 30 and above,
 * writeMedia asks the system for write access to the filtered URIs before anything is saved.
 * saveChanges does the EXIF writes, and disableControls and enableControls lock and unlock the UI
 * around the work.
 */
package app.export

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.Toast
import androidx.activity.result.IntentSenderRequest
import androidx.exifinterface.media.ExifInterface
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.model.MediaItem
import app.media.Callback
import app.media.MediaAdapter
import app.media.SwitchListener
import app.model.ExifMetadataEditor
import app.model.MediaDate
import com.google.android.material.checkbox.MaterialCheckBox
import com.google.android.material.materialswitch.MaterialSwitch
import com.google.android.material.textfield.MaterialAutoCompleteTextView
import com.srkovnar.mediadatefix.R
import com.srkovnar.mediadatefix.activities.MainActivity
import kotlinx.coroutines.Job

class MetadataFragment : ImageHostFragment(R.layout.fragment_metadata), Callback {

    /**
     * Assigned in onViewCreated, so refreshState and other adapter users must run after the view
     * exists or the lateinit access throws.
     */
    override lateinit var mediaAdapter: MediaAdapter

    /**
     * Scoped to this fragment by viewModels(), so its state outlives a view that is destroyed and
     * recreated.
     */
    override val viewModel: ExtraFragment by viewModels()

    /** The running re-conversion after a format was chosen; ItemClickHandler cancels it for the next. */
    @JvmField
    var imageUpdateJob: Job? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val context = requireContext()
        mediaAdapter = MediaAdapter(
            context,
            context.resources.getString(R.string.date_format_readable),
            this,
            userPreferences.includeMismatch.get()
        )

        // Bind the check box
        val checkBox: MaterialCheckBox = view.findViewById(R.id.select_all_box)
        // Uses MaterialCheckBox state constants, so 0 is unchecked and notifyChanged's 2 is
        // indeterminate; with no stored value the box starts unchecked.
        checkBox.setCheckedState(viewModel.checkState.value ?: 0)
        checkBox.setOnClickListener(ClickHandler(this, 0))
        viewModel.checkState.observe(viewLifecycleOwner, CheckStateObserver(checkBox, this, 1))

        // Listen to Run button
        val runButton: Button = view.findViewById(R.id.run_button)
        runButton.setOnClickListener(ButtonClickHandler(this, context, 0))

        // Setup the Mismatch Switch
        val mismatchSwitch: MaterialSwitch = view.findViewById(R.id.mismatch_switch)
        // Set before the listener is attached, so restoring the saved value does not fire
        // SwitchListener.
        mismatchSwitch.isChecked = userPreferences.includeMismatch.get()
        mismatchSwitch.setOnCheckedChangeListener(SwitchListener(this, context, 2))

        // Setup the Recycler View
        val recyclerView: RecyclerView = view.findViewById(R.id.media_list_recycler)
        recyclerView.adapter = mediaAdapter
        recyclerView.layoutManager = LinearLayoutManager(context)

        // Populate the input selector
        val formats = mutableListOf(context.resources.getString(R.string.use_manual_format))
        formats.addAll(userPreferences.formats.get())
        val formatSelector: MaterialAutoCompleteTextView = view.findViewById(R.id.format_options)
        formatSelector.setSimpleItems(formats.toTypedArray())
        formatSelector.setOnItemClickListener(ItemClickHandler(this, 0))

        val selectFolderButton: Button = view.findViewById(R.id.select_folder_button)
        selectFolderButton.setOnClickListener(ClickHandler(this, 1))

        // Repopulate the items if available
        if (viewModel.items.isNotEmpty()) {
            // Items are restored before the selection, so the adapter already holds the list that
            // the selection is applied to.
            mediaAdapter.updateItems(viewModel.items)
        }

        // And if a selection was previously made apply the selection
        if (viewModel.selection.isNotEmpty()) {
            mediaAdapter.restoreSelection(viewModel.selection)
        }
    }

    /**
     * From API 30 the system first asks the user to allow writing the rows that need it; ResultCallback
     * kind 0 then writes them (WriteRequestTask).
     */
    override fun writeMedia(context: Context) {
        // MediaStore.createWriteRequest needs API 30, so older versions go straight to the
        // inherited write path.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return super.writeMedia(context)
        if (!validateSelection(context, selectedMedia)) return
        // selectOnly is true, so only items passing filterMedia's date test and EXIF-open check
        // reach the permission request.
        val uris = MetadataWriteCoroutine(this, context, selectedMedia, true)().map { it.uri }
        // When nothing qualifies there is nothing to ask permission for, so the inherited path
        // handles it directly.
        if (uris.isEmpty()) return super.writeMedia(context)
        val request = MediaStore.createWriteRequest(context.contentResolver, uris).intentSender
        writeRequestLauncher.launch(IntentSenderRequest.Builder(request).build())
    }

    /**
     * Fails only when nothing is selected, and shows a toast in that case. The toBeModified
     * argument is not consulted.
     */
    override fun validateSelection(context: Context, toBeModified: ArrayList<MediaItem>): Boolean {
        if (selectedMedia.isEmpty()) {
            Toast.makeText(context, "No images selected", Toast.LENGTH_SHORT).show()
            return false
        }
        return true
    }

    /**
     * Items with no newDate, or whose ExifMetadataEditor cannot be opened, are skipped. Items are
     * written one by one in list order.
     */
    override suspend fun saveChanges(context: Context, mediaItems: ArrayList<MediaItem>) {
        for (item in mediaItems) {
            val documentFile = item.uri
            val date = item.newDate
            if (date != null) {
                val file = ExifMetadataEditor.open(context, documentFile)
                if (file != null) {
                    // EXIF stores dates as colon-separated year, month and day, then a space and
                    // the time.
                    val newDate = date.format("yyyy:MM:dd HH:mm:ss")
                    val uri = file.uri
                    val fileContext = file.context
                    val type = fileContext.contentResolver.getType(uri)
                    Log.d("MDF", "Writing metadata date $date to URI $uri (type $type)...")
                    Log.d("MDF", "ExifMetadataEditor: Using modern method of updating EXIF data")
                    // ExifInterface needs the descriptor opened read-write to save in place. If no
                    // descriptor is returned the item is skipped, and use closes it afterwards. An
                    // IOException from saveAttributes leaves this method and stops the loop.
                    fileContext.contentResolver.openFileDescriptor(uri, "rw")?.use { descriptor ->
                        val exif = ExifInterface(descriptor.fileDescriptor)
                        exif.setAttribute("DateTime", newDate)
                        exif.setAttribute("DateTimeOriginal", newDate)
                        exif.saveAttributes()
                    }
                }
            }
        }
    }

    /**
     * Each lookup goes through view?, so the buttons are skipped once the view is gone, but the
     * activity's navigation is still disabled. enableControls reverses the same set of controls.
     */
    override fun disableControls() {
        view?.findViewById<Button>(R.id.run_button)?.isEnabled = false
        view?.findViewById<Button>(R.id.select_folder_button)?.isEnabled = false
        view?.findViewById<CheckBox>(R.id.select_all_box)?.isEnabled = false
        view?.findViewById<MaterialSwitch>(R.id.mismatch_switch)?.isEnabled = false
        (requireActivity() as MainActivity).disableNavigation()
    }

    override fun enableControls() {
        view?.findViewById<Button>(R.id.run_button)?.isEnabled = true
        view?.findViewById<Button>(R.id.select_folder_button)?.isEnabled = true
        view?.findViewById<CheckBox>(R.id.select_all_box)?.isEnabled = true
        view?.findViewById<MaterialSwitch>(R.id.mismatch_switch)?.isEnabled = true
        (requireActivity() as MainActivity).enableNavigation()
    }

    /**
     * Returns one new item per input, in order. An empty input gives an empty list and no progress
     * calls.
     */
    override suspend fun convertItems(
        context: Context,
        mediaItems: List<MediaItem>,
        update: suspend (Int) -> Unit
    ): ArrayList<MediaItem>? {
        // Set up conversion
        val convertedItems = ArrayList<MediaItem>()
        val total = mediaItems.size
        val frequency = 10 // update every 10 images
        var index = 0

        for (item in mediaItems) {
            // Read the current date from the file's metadata
            val file = ExifMetadataEditor.open(context, item.uri)
            // Null when the file cannot be opened or holds no readable date.
            val oldDate = file?.readDate()

            // Build the updated media item
            val fallbacks = userPreferences.formats.get()
            val newFormat = viewModel.format.value
            val newItem = MediaItem.withDates(
                item = item,
                oldDate = oldDate,
                newDate = when {
                    // Only a selected format that is also in the saved list is used alone.
                    // Anything else, including the manual label, tries every saved format and
                    // passes the item's existing oldDate.
                    !newFormat.isNullOrEmpty() && fallbacks.contains(newFormat) -> MediaDate.fromFileName(
                        item.name,
                        newFormat
                    )

                    else -> MediaDate.fromFileName(item.name, fallbacks, item.oldDate)
                }
            )

            // Add it to the converted list
            convertedItems.add(newItem)

            // Update conversion progress
            if (index % frequency == 0 || index == total - 1) {
                update(index + 1)
            }
            index++
        }
        return convertedItems
    }

    override fun refreshState(context: Context) {
        // Copies the current preference into the adapter before the items are re-sent, so the
        // mismatch setting takes effect in this refresh.
        mediaAdapter.includeMismatch = userPreferences.includeMismatch.get()
        // Hands the adapter a copy of viewModel.items rather than the list itself.
        mediaAdapter.updateItems(ArrayList(viewModel.items))
        mediaAdapter.notifyDataSetChanged()

        // Load in the input menu
        val formatSelector = view?.findViewById<MaterialAutoCompleteTextView>(R.id.format_options)
        val formats = mutableListOf<String>()
        // Rebuilds the format menu the same way as onViewCreated, so newly saved formats appear.
        context.resources?.getString(R.string.use_manual_format)?.let { formats.add(it) }
        formats.addAll(userPreferences.formats.get())
        formatSelector?.setSimpleItems(formats.toTypedArray())
    }

    override fun notifyChanged() {
        Log.d("MDF", "Disrupt select all.")
        // Any change to a single item moves the select-all box to indeterminate.
        viewModel.setCheckState(2) // Indeterminate state
    }

    /**
     * Filters the incoming mediaItems to include only the ones structured for modification
     * and sorts them by file name.
     * @param context The Context from the Fragment
     * @param mediaItems All MediaItems before filtration
     * @return The filtered ArrayList
     */
    override fun filterMedia(
        context: Context,
        mediaItems: List<MediaItem>,
        selectOnly: Boolean
    ): ArrayList<MediaItem> {
        // Include only the items that have been selected for conversion if requested.
        val preselectedItems = when (selectOnly) {
            // With mismatches included, an item whose new date differs from its old one is kept
            // and an equal pair is dropped. Without them, an item that already has an oldDate is
            // dropped even when the dates differ.
            true -> when {
                // If mismatches are included, take items whose new date differs from the old one
                userPreferences.includeMismatch.get() -> mediaItems.filter { it.newDate != null && it.newDate != it.oldDate }

                // Otherwise only get the items with no existing date
                else -> mediaItems.filter { it.newDate != null && it.oldDate == null }
            }

            // Skips the date test completely; the EXIF-open check below still applies.
            false -> mediaItems
        }

        // The open check runs on every candidate, so files that ExifMetadataEditor cannot handle
        // never reach saving. Sorting uses plain String order, which is case-sensitive.
        return preselectedItems
            .filter { item ->
                // Weed out any items that could not be converted.
                return@filter ExifMetadataEditor.open(context, item.uri) != null
            }
            .sortedBy { it.name }
            .let { return@let ArrayList(it) }
    }
}
