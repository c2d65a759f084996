package app.export

import android.content.Context
import app.model.MediaItem

class MetadataWriteCoroutine constructor(
    private val fragment: ImageHostFragment,
    private val context: Context,
    private val mediaItems: List<MediaItem>,
    private val selectOnly: Boolean
) {
    /**
     * Delegates to filterMedia, returning a new name-sorted list each call.
     */
    operator fun invoke(): ArrayList<MediaItem> =
        fragment.filterMedia(context, mediaItems, selectOnly)
}
