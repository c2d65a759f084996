package app.model

import android.content.Context
import android.net.Uri
import androidx.exifinterface.media.ExifInterface
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeParseException

/** The EXIF metadata of the media file at [uri]. */
class ExifMetadataEditor(val context: Context, val uri: Uri) {

    /** DateTimeOriginal, else DateTime; null when the file has neither or it can't be read. */
    fun readDate(): MediaDate? {
        val text = context.contentResolver.openInputStream(uri)?.use { stream ->
            val exif = ExifInterface(stream)
            exif.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL) ?: exif.getAttribute(ExifInterface.TAG_DATETIME)
        } ?: return null
        return try {
            MediaDate.of(LocalDateTime.parse(text, DateTimeFormatter.ofPattern("yyyy:MM:dd HH:mm:ss")))
        } catch (e: DateTimeParseException) {
            null
        }
    }

    companion object {
        /** The editor of [uri], or null where ExifInterface can't read files of its type. */
        @JvmStatic
        fun open(context: Context, uri: Uri): ExifMetadataEditor? {
            val type = context.contentResolver.getType(uri) ?: return null
            return if (ExifInterface.isSupportedMimeType(type)) ExifMetadataEditor(context, uri) else null
        }
    }
}
