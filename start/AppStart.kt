package start

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.media.MediaAdapter
import com.srkovnar.mediadatefix.R
import com.srkovnar.mediadatefix.activities.MainActivity
import java.io.File
import java.net.URLConnection
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import permissions.PermissionManager
import stubs.WriteConsentMediaProvider

/**
 * The app's start: MainActivity under Robolectric, with the files of the folder -Dapp.media put into the
 * media store and read permission granted. It reads them on the date-fix screen, prints the texts the
 * screen shows and writes a PNG of the window to target/app-window.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        val folder = File(System.getProperty("app.media") ?: error("name the folder with -Dapp.media=<folder>"))
        val app = RuntimeEnvironment.getApplication()
        val mediaStore = WriteConsentMediaProvider.install()
        val files = folder.listFiles()!!.filter { it.isFile }.sortedBy { it.name }
        files.forEach { insertMedia(app, it) }
        shadowOf(app).grantPermissions(*PermissionManager.readPermissions())

        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<Button>(R.id.MediaDateFixRefreshButton).performClick()
        val root = activity.window.decorView
        // Draws once every row is listed and its date texts have the size MediaAdapter gives them.
        val list = activity.findViewById<RecyclerView>(R.id.MediaDateFixListView)
        val adapter = list.adapter as MediaAdapter
        fun sized(row: View) = listOf(R.id.fileDateText, R.id.takenText).all { row.findViewById<TextView>(it).textSize == adapter.textSize }
        idleUntil {
            activity.findViewById<Button>(R.id.MediaDateFixSaveChangesButton).isEnabled && adapter.itemCount == files.size &&
                !root.isLayoutRequested && (0 until list.childCount).all { sized(list.getChildAt(it)) }
        }
        texts(root).forEach(::println)
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/app-window.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("window: target/app-window.png")
        mediaStore.shutdown()
    }

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotEmpty() -> listOf(view.text.toString())
        else -> emptyList()
    }
}

/** Puts [file] into the media store, as the system's scanner would: a row, the bytes, the file's time. */
fun insertMedia(context: Context, file: File, values: ContentValues = ContentValues()): Uri {
    val type = URLConnection.guessContentTypeFromName(file.name) ?: "video/mp4"
    val collection = if (type.startsWith("video/")) MediaStore.Video.Media.EXTERNAL_CONTENT_URI
    else MediaStore.Images.Media.EXTERNAL_CONTENT_URI
    values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.name)
    values.put(MediaStore.MediaColumns.MIME_TYPE, type)
    val resolver = context.contentResolver
    val uri = resolver.insert(collection, values)!!
    resolver.openOutputStream(uri)!!.use { out -> file.inputStream().use { it.copyTo(out) } }
    val path = resolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)!!.use {
        it.moveToFirst()
        it.getString(0)
    }
    File(path).setLastModified(file.lastModified())
    return uri
}

/** Runs the main looper, and lets the app's background work go on, until [done] holds (at most 10 s). */
fun idleUntil(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(10)
    }
}
