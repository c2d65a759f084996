package app.export

import android.content.Context
import app.model.MediaItem

class MetadataWriteCoroutine(
    private val fragment: ImageHostFragment,
    private val context: Context,
    private val mediaItems: List<MediaItem>,
    private val selectOnly: Boolean
) {
    /**
     * Delegates to filterMedia, returning a new list each call.
     */
    operator fun invoke(): ArrayList<MediaItem> =
        fragment.filterMedia(context, mediaItems, selectOnly)
}
