package app

import android.app.Activity
import android.app.Application
import android.content.ContentValues
import android.content.pm.PackageManager
import android.os.Looper
import android.provider.MediaStore
import androidx.exifinterface.media.ExifInterface
import androidx.fragment.app.Fragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.srkovnar.mediadatefix.R
import com.srkovnar.mediadatefix.activities.MainActivity
import java.awt.image.BufferedImage
import java.io.File
import java.nio.file.Files
import javax.imageio.ImageIO
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.util.ReflectionHelpers
import permissions.PermissionManager
import start.insertMedia
import stubs.WriteConsentMediaProvider

/** Shared steps of the tests: media files, the activity, and the user's answers given through Robolectric. */
object TestApp {
    val app get() = RuntimeEnvironment.getApplication()
    private val folder: File by lazy { Files.createTempDirectory("media").toFile() }

    /** A small JPEG named [name] in the media store, with EXIF DateTime [exifDate] if given and the file time [modified]. */
    fun jpeg(name: String, exifDate: String? = null, modified: Long = 1_600_000_000_000, values: ContentValues = ContentValues()) =
        insertMedia(mediaStore(), File(folder, name).apply {
            ImageIO.write(BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", this)
            if (exifDate != null) ExifInterface(this).run { setAttribute(ExifInterface.TAG_DATETIME, exifDate); saveAttributes() }
            setLastModified(modified)
        }, values)

    /** A file that is no image, put into the video collection by its name. */
    fun video(name: String, modified: Long = 1_600_000_000_000, values: ContentValues = ContentValues()) =
        insertMedia(mediaStore(), File(folder, name).apply { writeBytes(ByteArray(16)); setLastModified(modified) }, values)

    /** The app, once the media store of this test is the write-consent stand-in. */
    fun mediaStore(): Application {
        val client = app.contentResolver.acquireContentProviderClient(MediaStore.AUTHORITY)
        if (client?.localContentProvider !is WriteConsentMediaProvider) WriteConsentMediaProvider.install()
        client?.close()
        return app
    }

    /** Starts MainActivity, with the write-consent stand-in as the media store. */
    fun launch(grantRead: Boolean = true): ActivityController<MainActivity> {
        mediaStore()
        if (grantRead) shadowOf(app).grantPermissions(*PermissionManager.readPermissions())
        return Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Opens the screen behind bottom-navigation item [item] and returns it. */
    fun <T : Fragment> show(activity: MainActivity, item: Int): T {
        activity.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = item
        idle()
        @Suppress("UNCHECKED_CAST")
        return activity.supportFragmentManager.findFragmentById(R.id.fragment_container) as T
    }

    /** Answers the last permission request: [granted] grants every permission it asked for. */
    fun answerPermissions(activity: Activity, granted: Boolean) {
        val request = shadowOf(activity).lastRequestedPermission
        if (granted) shadowOf(app).grantPermissions(*request.requestedPermissions)
        val result = if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        // As the system's dispatch does, end the request so that the activity may ask again.
        ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { result })
        idle()
    }

    /** Answers the system's write consent, as the user would, with [resultCode]. */
    fun answerConsent(activity: Activity, resultCode: Int) {
        shadowOf(activity).callOnActivityResult(shadowOf(activity).lastIntentSenderRequest.requestCode, resultCode, null)
        idle()
    }
}
