package app.model

import android.content.Context
import android.net.Uri
import android.provider.MediaStore

/**
 * One image or video of the media store. [oldDate] is its current date and [newDate] the proposed one; what
 * each means depends on the screen.
 */
data class MediaItem @JvmOverloads constructor(
    @JvmField val id: Long,
    @JvmField val name: String?,
    @JvmField val width: Int,
    @JvmField val height: Int,
    @JvmField val uri: Uri,
    @JvmField val duration: Int? = null,
    @JvmField val oldDate: MediaDate? = null,
    @JvmField val newDate: MediaDate? = null
) {
    /** The file's path, from the media store's data column; null when it has none. */
    fun path(context: Context): String? =
        context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)?.use {
            if (it.moveToFirst()) it.getString(0) else null
        }

    companion object {
        @JvmStatic
        fun withDates(item: MediaItem, oldDate: MediaDate?, newDate: MediaDate?) =
            item.copy(oldDate = oldDate, newDate = newDate)
    }
}
