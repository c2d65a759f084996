/*
 * Stand-in (not app code) for the system's write consent, which Robolectric's media store lacks. It is a
 * provider for the "media" authority that hands every call on to Robolectric's own FakeMediaProvider, and
 * answers MediaStore.createWriteRequest with a PendingIntent, as the system does. FakeMediaProvider keeps
 * all media in one table and lists all of it for every collection; this provider limits a query of the
 * images or the video collection to its own type, as the system does. Only the start and the tests
 * register it.
 */
package stubs

import android.app.PendingIntent
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import org.robolectric.Robolectric
import org.robolectric.fakes.FakeMediaProvider

class WriteConsentMediaProvider : ContentProvider() {
    private val media = FakeMediaProvider()

    override fun onCreate(): Boolean {
        media.attachInfo(context, null)
        return true
    }

    /** "create_write_request" is what MediaStore.createWriteRequest calls; its answer is under "result". */
    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        if (method != "create_write_request") return media.call(method, arg, extras)
        val consent = Intent(ACTION_WRITE_CONSENT).putExtras(extras ?: Bundle())
        return Bundle().apply {
            putParcelable("result", PendingIntent.getActivity(context, 0, consent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT))
        }
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor? {
        val segments = uri.pathSegments
        val type = if (segments.size == 3 && segments[2] == "media") TYPES[segments[1]] else null
        if (type == null) return media.query(uri, projection, selection, args, sort)
        val typed = "${MediaStore.MediaColumns.MIME_TYPE} LIKE ?" + if (selection == null) "" else " AND ($selection)"
        return media.query(uri, projection, typed, arrayOf("$type/%") + (args ?: emptyArray()), sort)
    }

    override fun getType(uri: Uri): String? = media.getType(uri)

    override fun insert(uri: Uri, values: ContentValues?): Uri? = media.insert(uri, values)

    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = media.delete(uri, selection, args)

    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) =
        media.update(uri, values, selection, args)

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor? = media.openFile(uri, mode)

    override fun shutdown() = media.shutdown()

    companion object {
        const val ACTION_WRITE_CONSENT = "stubs.action.WRITE_CONSENT"
        private val TYPES = mapOf("images" to "image", "video" to "video")

        /** Puts this provider in place of the media store for the running test. */
        fun install(): WriteConsentMediaProvider =
            Robolectric.setupContentProvider(WriteConsentMediaProvider::class.java, MediaStore.AUTHORITY)
    }
}
