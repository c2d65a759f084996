/*
 * Drives MainActivity's date-fix screen under Robolectric. start puts two photos and two videos
 * into the media store, sets the mismatch preference and launches; refresh or a permission answer
 * fills the list, and listed waits for it. The rows are then read back through their MediaHolder
 * bindings at adapter positions 0 to 3. Because controller is set only by start, every test that
 * touches the screen must call start first; the one file-name test does not need it.
 */
package app

import android.content.ContentValues
import android.os.Build
import android.provider.MediaStore
import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import app.TestApp.app
import app.TestApp.jpeg
import app.TestApp.video
import app.databinding.MediaBinding
import app.export.MediaDateFixFragment
import app.export.ResultCallback
import app.media.MediaHolder
import app.model.MediaDate
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.checkbox.MaterialCheckBox
import com.srkovnar.mediadatefix.R
import com.srkovnar.mediadatefix.activities.MainActivity
import config.UserPreferences
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowMediaScannerConnection
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import permissions.PermissionManager
import start.idleUntil

/** The date-fix screen as a user drives it: a folder of two photos and two videos in the media store. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1000dp")
class DateFixTest {
    /**
     * activity, fragment and box are getters, so after controller.recreate() they read the new
     * activity rather than the old one.
     */
    lateinit var controller: ActivityController<MainActivity>
    val activity get() = controller.get()
    /**
     * The cast holds only while the date-fix screen is the one in fragment_container, which is the
     * screen the app opens on.
     */
    val fragment get() = activity.supportFragmentManager.findFragmentById(R.id.fragment_container) as MediaDateFixFragment
    fun <T : View> v(id: Int): T = activity.findViewById(id)
    val box get() = v<MaterialCheckBox>(R.id.MediaDateFixSelectAllCheckbox)
    /**
     * findViewHolderForAdapterPosition gives null for a row that is not bound, and the cast then
     * fails, so the list must have all rows laid out.
     */
    fun row(i: Int) = (v<RecyclerView>(R.id.MediaDateFixListView).findViewHolderForAdapterPosition(i) as MediaHolder).binding
    /**
     * The fixed range 0..3 matches the four files that start adds.
     */
    fun <R> rows(f: (MediaBinding) -> R) = (0..3).map { f(row(it)) }
    /**
     * The only photo given an EXIF date.
     */
    val exifPhoto = "IMG_b.jpg"

    /** Starts the app on a folder whose files are in the media store in another order than by name. */
    fun start(includeMismatch: Boolean = false, grantRead: Boolean = true) {
        // Files are added in an order other than by name, so the name order that the refresh test
        // checks comes from the screen. The EXIF date equals the date in the VID file name.
        jpeg(exifPhoto, exifDate = "2019:03:05 14:22:33")
        video("clip.mp4")
        jpeg("IMG_a.jpg")
        // 125_000 ms of duration is what the row later shows as 2:05.
        video("VID_20190305_142233.mp4", values = ContentValues().apply { put(MediaStore.Video.Media.DURATION, 125_000) })
        // Written before launch so the screen reads it on creation.
        UserPreferences(app).includeMismatch.set(includeMismatch)
        controller = TestApp.launch(grantRead)
    }

    fun refresh() {
        v<Button>(R.id.MediaDateFixRefreshButton).performClick()
        listed()
    }

    /**
     * Both conditions are needed: the save button is enabled again once reading ends, and
     * childCount of 4 means every row is attached.
     */
    fun listed() = idleUntil { v<Button>(R.id.MediaDateFixSaveChangesButton).isEnabled && v<RecyclerView>(R.id.MediaDateFixListView).childCount == 4 }

    @Test
    fun refreshListsEveryImageAndVideoByName() {
        start()
        refresh()
        // Uppercase letters sort before lowercase ones, so clip.mp4 comes last after VID_…
        assertEquals(listOf("IMG_a.jpg", "IMG_b.jpg", "VID_20190305_142233.mp4", "clip.mp4"), rows { it.nameText.text.toString() })
    }

    @Test
    fun refreshWithoutPermissionAsksAndReadsOnGrant() {
        start(grantRead = false)
        v<Button>(R.id.MediaDateFixRefreshButton).performClick()
        // Without the grant the click only requests this API level's read permissions; nothing is
        // listed until they are answered.
        assertEquals(PermissionManager.readPermissions().toList(), shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())
        assertEquals(0, fragment.viewModel.items.size)
        TestApp.answerPermissions(activity, true)
        listed()
    }

    @Test
    fun rowsShowNameThumbnailDatesStatusColourAndDuration() {
        start()
        refresh()
        // 1_600_000_000_000 ms is the time each added file carries, formatted here the way the
        // rows show it.
        val now = SimpleDateFormat("yyyy:MM:dd HH:mm:ss").format(Date(1_600_000_000_000))
        assertEquals(List(4) { now }, rows { it.fileDateText.text.toString() })
        // IMG_a has no date, IMG_b shows its EXIF date, the VID file its name date, and clip.mp4
        // the file time itself.
        assertEquals(listOf("No date", "2019:03:05 14:22:33", "2019:03:05 14:22:33", now), rows { it.takenText.text.toString() })
        // not found, then mismatch drawn as match (the switch is off), then matches
        assertEquals(listOf(0xFF6D6D6D, 0xFF2E7D32, 0xFF2E7D32, 0xFF2E7D32).map { it.toInt() }, rows { it.takenText.currentTextColor })
        // Photos hide the duration; clip.mp4 has no stored duration and shows 0:00.
        assertEquals(listOf(null, null, "2:05", "0:00"), rows { it.durationText.run { if (isShown) text.toString() else null } })
        // Thumbnails load in the background, so the test waits for them.
        idleUntil { row(0).thumbnail.drawable != null && row(1).thumbnail.drawable != null }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun dateTextsShrinkToFitOnceLaidOut() {
        start()
        refresh()
        TestApp.idle()
        // The adapter's fitted size is null until rows are laid out; one size is applied to both
        // date texts of every row.
        val fitted = fragment.mediaAdapter.textSize!!
        assertEquals(true, fitted < row(0).nameText.textSize)
        assertEquals(List(4) { listOf(fitted, fitted) }, rows { listOf(it.fileDateText.textSize, it.takenText.textSize) })
        // the size is scaled linearly, and the font's rounding may leave a pixel over
        assertEquals(true, row(0).takenText.run { paint.measureText("8888:88:88 88:88:88") <= width + 1 })
    }

    @Test
    fun mismatchSwitchDecidesWhetherMismatchedRowsAreSelectable() {
        start()
        refresh()
        val switch = v<View>(R.id.MediaDateFixMismatchSwitch)
        // Rows 1 and 2 are the mismatches: IMG_b's EXIF date and the VID name date both differ
        // from the file time.
        assertEquals(listOf(false, false), listOf(1, 2).map { row(it).checkBox.isEnabled })
        // The click both flips the adapter and saves the preference. The second click turns it off
        // before recreation, so the last check shows that the off state survives.
        switch.performClick()
        TestApp.idle()
        assertEquals(true, UserPreferences(app).includeMismatch.get())
        assertEquals(listOf(true, true), listOf(1, 2).map { row(it).checkBox.isEnabled })
        switch.performClick()
        controller.recreate()
        listed()
        assertEquals(listOf(false, false), listOf(1, 2).map { row(it).checkBox.isEnabled })
    }

    @Test
    fun selectAllCyclesAndTickingARowMakesItIndeterminate() {
        start(includeMismatch = true)
        refresh()
        // Select-all ticks only checkable rows: row 0 has no date and row 3 already matches.
        box.performClick()
        TestApp.idle()
        assertEquals(listOf(false, true, true, false), rows { it.checkBox.isChecked })
        assertEquals(MaterialCheckBox.STATE_CHECKED, box.checkedState)
        // A second click clears every row, so the box cycles between checked and unchecked.
        box.performClick()
        TestApp.idle()
        assertEquals(listOf(false, false, false, false), rows { it.checkBox.isChecked })
        assertEquals(MaterialCheckBox.STATE_UNCHECKED, box.checkedState)
        // One ticked row of two checkable ones makes the box indeterminate, and selectedMedia then
        // holds just that row's item.
        row(1).checkBox.performClick()
        assertEquals(MaterialCheckBox.STATE_INDETERMINATE, box.checkedState)
        assertEquals(listOf(exifPhoto), fragment.selectedMedia.map { it.name })
    }

    @Test
    fun saveWritesTheProposedDatesOfTheSelectedRows() {
        start(includeMismatch = true)
        refresh()
        // A copy taken before saving, so each item's proposed newDate can be compared with the
        // file afterwards.
        val items = fragment.viewModel.items.toList()
        val save = v<Button>(R.id.MediaDateFixSaveChangesButton)
        save.performClick()
        assertEquals("No images selected", ShadowToast.getTextOfLatestToast())
        // An empty selection only toasts; every file keeps the time it was created with.
        assertEquals(List(4) { 1_600_000_000_000 }, items.map { File(it.path(app)!!).lastModified() })

        box.performClick()
        save.performClick()
        val navigation = v<BottomNavigationView>(R.id.bottom_navigation).menu
        // While saving, the save button, the select-all box and the first navigation item are
        // disabled, so the user can neither restart the save nor leave the screen.
        assertEquals(listOf(false, false, false), listOf(save.isEnabled, box.isEnabled, navigation.getItem(0).isEnabled))
        // The save runs in the background; it is done when save is enabled again and row 2 shows
        // the written date.
        idleUntil { save.isEnabled && row(2).fileDateText.text.toString() == "2019:03:05 14:22:33" }
        assertEquals(listOf(true, true), listOf(save.isEnabled, navigation.getItem(0).isEnabled))
        // Select-all had ticked IMG_b and the VID file; each now has its proposed date as file
        // time, and exactly their paths went to the media scanner.
        val written = items.filter { it.name == exifPhoto || it.name!!.startsWith("VID") }
        assertEquals(written.map { it.newDate!!.toTimestamp() }, written.map { File(it.path(app)!!).lastModified() })
        assertEquals(written.map { it.path(app) }.toSet(), ShadowMediaScannerConnection.getSavedPaths())
        assertEquals("2019:03:05 14:22:33", row(1).fileDateText.text.toString())
    }

    @Test
    fun recreationBringsBackListSelectionAndSelectAllState() {
        start(includeMismatch = true)
        refresh()
        row(2).checkBox.performClick()
        // One ticked row must survive recreation together with the indeterminate box and the name
        // order.
        controller.recreate()
        listed()
        assertEquals(listOf(false, false, true, false), rows { it.checkBox.isChecked })
        assertEquals(MaterialCheckBox.STATE_INDETERMINATE, box.checkedState)
        assertEquals("VID_20190305_142233.mp4", row(2).nameText.text)
    }

    /** File-name dates: the saved formats are tried in order; a name that none matches gets the fallback. */
    @Test
    fun fileNameDatesFollowTheSavedFormats() {
        // The formats are the saved defaults read from preferences.
        val formats = UserPreferences(app).formats.get()
        val fallback = MediaDate(2000, 1, 1, 0, 0, 0)
        for ((name, date) in listOf(
            "VID_20190305_142233.mp4" to MediaDate(2019, 3, 5, 14, 22, 33),
            "Screenshot 2021-07-04 09.15.00.png" to MediaDate(2021, 7, 4, 9, 15, 0),
            "PXL-2022-12-31-23-59-58.mp4" to MediaDate(2022, 12, 31, 23, 59, 58),
            "20230102-030405.mov" to MediaDate(2023, 1, 2, 3, 4, 5),
            "holiday.mp4" to fallback,
        )) assertEquals(name, date, MediaDate.fromFileName(name, formats, fallback))
        // A name whose month field is 13 yields the given fallback, here null.
        assertEquals(null, MediaDate.fromFileName("20191305_142233.mp4", formats, null))
    }

    /** A read permission grant reads only when this API level's permissions are in it. */
    @Test
    fun grantReadsOnlyWithThisLevelsPermissions() {
        // start gives the fragment that the callback is created with.
        start()
        val images = "android.permission.READ_MEDIA_IMAGES"
        val video = "android.permission.READ_MEDIA_VIDEO"
        val level = Build.VERSION.SDK_INT
        for ((sdk, grants, reads) in listOf(
            Triple(35, mapOf(images to true, video to true, "android.permission.READ_MEDIA_VISUAL_USER_SELECTED" to true), true),
            Triple(35, mapOf(images to true, video to true), false),
            Triple(33, mapOf(images to true, video to true, "android.permission.READ_MEDIA_AUDIO" to true), true),
            Triple(33, mapOf(images to true, video to true), false),
            Triple(30, mapOf("android.permission.READ_EXTERNAL_STORAGE" to true), true),
            Triple(30, mapOf("android.permission.READ_EXTERNAL_STORAGE" to false), false),
        )) {
            // SDK_INT is faked only around the callback and restored in finally, so the reading
            // that follows runs at the real level.
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
            try {
                // A grant reads only if every read permission of that level is true in it: level
                // 35 needs the user-selected permission, level 33 the audio one, and level 30 only
                // external storage.
                ResultCallback(fragment, 1).onActivityResult(grants)
            } finally {
                ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", level)
            }
            // The refresh button is disabled while a read runs, which is how the test sees that
            // one started; listed then waits for it to end before the next case.
            assertEquals("$sdk $grants", reads, !v<Button>(R.id.MediaDateFixRefreshButton).isEnabled)
            listed()
        }
    }
}
