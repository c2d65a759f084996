package data

import android.content.Context
import app.export.SortComparator
import app.media2.MediaDateQuery
import app.media2.MediaDateWriter
import app.model.MediaDate
import app.model.MediaItem
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The media store as the media screens use it: the queries of MediaDateQuery and the writes of MediaDateWriter. */
class MediaRepository(@JvmField val context: Context) {

    /** Every image and video, sorted by name. */
    suspend fun execute(): List<MediaItem> {
        val images: ArrayList<MediaItem> = run(Dispatchers.IO, MediaDateQuery(this, null, 3))
        val videos: ArrayList<MediaItem> = run(Dispatchers.IO, MediaDateQuery(this, null, 4))
        return (images + videos).sortedWith(SortComparator(0))
    }

    /** One media-store date of every image and video by id: [variant] 0 date added, 1 modified, 2 taken. */
    suspend fun dates(variant: Int): Map<Long, MediaDate> = run(Dispatchers.IO, MediaDateQuery(this, null, variant))

    /** Sets the file date of each item to its new date; returns the items whose file took it. */
    suspend fun writeFileDates(items: List<MediaItem>): List<MediaItem> =
        run(Dispatchers.IO, MediaDateWriter(items, this, null, 0))

    companion object {
        /** Runs a coroutine body such as MediaDateQuery or MediaDateWriter in [context] and returns its result. */
        @Suppress("UNCHECKED_CAST")
        suspend fun <T> run(context: CoroutineContext, block: Function2<*, *, *>): T =
            withContext(context, block as suspend CoroutineScope.() -> T)
    }
}
