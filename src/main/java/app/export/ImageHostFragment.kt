package app.export

import android.content.Context
import android.os.Bundle
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.media.MediaAdapter
import app.media2.MediaDateWriter
import app.model.MediaItem
import config.UserPreferences
import data.MediaRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import permissions.PermissionManager

/**
 * Base of the three media screens: reads the media store, has each screen work out its items' dates
 * (convertItems), lists them, and writes the selected ones (saveChanges).
 */
abstract class ImageHostFragment(layoutRes: Int) : Fragment(layoutRes) {

    abstract val viewModel: BaseFragment

    abstract var mediaAdapter: MediaAdapter

    val userPreferences by lazy { UserPreferences(requireContext()) }

    val permissionManager by lazy { PermissionManager(requireContext(), 10, false) }

    lateinit var getReadPermissionsThenReadLauncher: ActivityResultLauncher<Array<String>>

    lateinit var getWritePermissionThenWriteLauncher: ActivityResultLauncher<String>

    lateinit var writeRequestLauncher: ActivityResultLauncher<IntentSenderRequest>

    /** The listed items whose rows are selected. */
    val selectedMedia: ArrayList<MediaItem>
        get() = viewModel.items.filterTo(ArrayList()) {
            mediaAdapter.selectionStates[it.id]?.selected == true
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        getReadPermissionsThenReadLauncher = register(ActivityResultContracts.RequestMultiplePermissions(), 1)
        getWritePermissionThenWriteLauncher = register(ActivityResultContracts.RequestPermission(), 2)
        writeRequestLauncher = register(ActivityResultContracts.StartIntentSenderForResult(), 0)
    }

    @Suppress("UNCHECKED_CAST")
    private fun <I, O> register(contract: ActivityResultContract<I, O>, kind: Int) =
        registerForActivityResult(contract, ResultCallback(this, kind) as ActivityResultCallback<O>)

    override fun onDestroyView() {
        super.onDestroyView()
        viewModel.selection.clear()
        for ((id, state) in mediaAdapter.selectionStates) {
            viewModel.selection[id] = state.selected
        }
    }

    /** Lists every image and video of the media store with the dates this screen gives them. */
    fun readMedia(context: Context) {
        lifecycleScope.launch { convertMedia(context) { MediaRepository(context).execute() } }
    }

    /** Writes the selected rows that need it, then shows their dates anew. */
    open fun writeMedia(context: Context) {
        if (validateSelection(context, selectedMedia)) lifecycleScope.launch { writeSelected(context) }
    }

    suspend fun writeSelected(context: Context) = convertMedia(context) {
        saveChanges(context, MetadataWriteCoroutine(this, context, selectedMedia, true)())
        ArrayList(viewModel.items)
    }

    /** With the controls disabled: converts the items that [media] gives and puts them into the list. */
    suspend fun convertMedia(context: Context, media: suspend () -> List<MediaItem>) {
        disableControls()
        try {
            val items = withContext(Dispatchers.IO) { convertItems(context, media()) {} } ?: ArrayList()
            MediaRepository.run<Any>(Dispatchers.Main, MediaDateWriter(this, items, null, 1))
            refreshState(context)
        } finally {
            enableControls()
        }
    }

    /** The items with this screen's current and proposed dates; [update] gets the count done so far. */
    abstract suspend fun convertItems(
        context: Context,
        mediaItems: List<MediaItem>,
        update: suspend (Int) -> Unit
    ): ArrayList<MediaItem>?

    /** The items to write: with [selectOnly], those whose dates need it. */
    abstract fun filterMedia(context: Context, mediaItems: List<MediaItem>, selectOnly: Boolean): ArrayList<MediaItem>

    abstract suspend fun saveChanges(context: Context, mediaItems: ArrayList<MediaItem>)

    /** Shows the view model's items again. */
    abstract fun refreshState(context: Context)

    abstract fun validateSelection(context: Context, toBeModified: ArrayList<MediaItem>): Boolean

    abstract fun disableControls()

    abstract fun enableControls()

    /** A row's selection changed. */
    abstract fun notifyChanged()
}
