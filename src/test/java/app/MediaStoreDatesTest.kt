/*
 * Drives the MediaStore-dates screen of MainActivity under Robolectric. Each test adds files, sets
 * their media-store date columns with dated, and opens the screen through open, which launches the
 * app, sets the mismatch switch on the date-fix screen and then navigates to the media-store
 * screen. read loads the rows, rows reads them back by name, and date and text turn epoch
 * milliseconds into the MediaDate and text the screen shows. Also checks MediaRepository.dates
 * directly and the write-permission request below API 31.
 */
package app

import android.Manifest
import android.content.ContentValues
import android.net.Uri
import android.os.Build
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.TestApp.answerPermissions
import app.TestApp.app
import app.TestApp.idle
import app.TestApp.jpeg
import app.TestApp.launch
import app.TestApp.show
import app.TestApp.video
import app.export.ImageHostFragment2
import app.model.MediaDate
import com.google.android.material.checkbox.MaterialCheckBox
import com.google.android.material.textfield.MaterialAutoCompleteTextView
import com.srkovnar.mediadatefix.R
import com.srkovnar.mediadatefix.activities.MainActivity
import data.MediaRepository
import java.io.File
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import start.idleUntil

/** The MediaStore-dates screen: media-store dates as proposed dates, written as the files' times. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1000dp")
class MediaStoreDatesTest {
    /**
     * Both are set only by open, so every test calls it first.
     */
    private lateinit var activity: MainActivity
    private lateinit var screen: ImageHostFragment2

    /** [uri]'s row with datetaken [taken] (ms), date_added [added] and date_modified [modified] (s). */
    private fun dated(uri: Uri, taken: Long, added: Long, modified: Long) = uri.also {
        // Updates the media-store row that the screen reads, not the file on disk.
        app.contentResolver.update(it, ContentValues().apply {
            put("datetaken", taken); put("date_added", added); put("date_modified", modified)
        }, null, null)
    }

    /**
     * Converted in the system zone, the same way the screen shows dates.
     */
    private fun date(millis: Long) = MediaDate.of(LocalDateTime.ofInstant(Instant.ofEpochMilli(millis), ZoneId.systemDefault()))

    private fun text(millis: Long) = date(millis).format("yyyy:MM:dd HH:mm:ss")

    private fun open(grantRead: Boolean = true, includeMismatch: Boolean = false) {
        activity = launch(grantRead).get()
        // The mismatch switch of the date-fix screen decides whether rows with differing dates can be selected.
        activity.findViewById<CompoundButton>(R.id.MediaDateFixMismatchSwitch).isChecked = includeMismatch
        // show navigates to the given destination and returns its fragment.
        screen = show(activity, R.id.nav_media_store)
    }

    /**
     * Idling after each click lets the click's work on the main looper run.
     */
    private fun click(id: Int) = activity.findViewById<android.view.View>(id).performClick().also { idle() }

    private fun read() {
        click(R.id.select_folder_button)
        // The run button is enabled again only once reading ends, so waiting on items alone could
        // race it.
        idleUntil { screen.viewModel.items.isNotEmpty() && activity.findViewById<Button>(R.id.run_button).isEnabled }
    }

    /** The shown rows: name to (current date, proposed date, checkbox). */
    private fun rows(): Map<String, Triple<String, String, CheckBox>> {
        val list = activity.findViewById<RecyclerView>(R.id.media_list_recycler)
        // Waits until every item has an attached row, so no row is missing from the map.
        idleUntil { list.childCount == screen.viewModel.items.size }
        // associate keeps the list order, which tests rely on when reading values in order.
        return (0 until list.childCount).map { list.getChildAt(it) }.associate {
            it.findViewById<TextView>(R.id.nameText).text.toString() to Triple(
                it.findViewById<TextView>(R.id.fileDateText).text.toString(),
                it.findViewById<TextView>(R.id.takenText).text.toString(), it.findViewById(R.id.checkBox))
        }
    }

    @Test
    fun readListsTheMediaOnceReadIsGranted() {
        // The file time is 1_600_000_000_000 and datetaken carries 123 extra ms; the seconds shown
        // hide those ms.
        jpeg("a.jpg", modified = 1_600_000_000_000).also { dated(it, 1_500_000_000_123, 0, 0) }
        open(grantRead = false)
        click(R.id.select_folder_button)
        // The read starts only after the grant.
        answerPermissions(activity, true)
        idleUntil { screen.viewModel.items.isNotEmpty() }
        assertEquals(mapOf("a.jpg" to Pair(text(1_600_000_000_000), text(1_500_000_000_000))),
            rows().mapValues { (_, row) -> Pair(row.first, row.second) })
    }

    @Test
    fun dropDownPicksTheProposedDate() {
        // All three columns differ, so the picked entry is visible in the proposed date.
        jpeg("a.jpg").also { dated(it, 1_500_000_000_000, 1_400_000_000, 1_300_000_000) }
        open()
        read()
        val dropDown = activity.findViewById<MaterialAutoCompleteTextView>(R.id.format_options)
        dropDown.showDropDown()
        idle()
        // Entry 1 is Date modified, whose seconds value ×1000 becomes the proposed date.
        dropDown.listSelection = 1
        dropDown.performCompletion()
        assertEquals("Date modified", dropDown.text.toString())
        idleUntil { rows().getValue("a.jpg").second == text(1_300_000_000_000) }
    }

    @Test
    fun aRowWithNoDateTakenShowsNoDateAndIsNotSelected() {
        jpeg("a.jpg")
        jpeg("b.jpg").also { dated(it, 1_500_000_000_000, 0, 0) }
        open(includeMismatch = true)
        read()
        click(R.id.select_all_box)
        // a.jpg has no datetaken, shows "No date" and stays unticked by select-all.
        assertEquals(listOf("No date" to false, text(1_500_000_000_000) to true), rows().values.map { it.second to it.third.isChecked })
    }

    @Test
    fun selectAllCycles() {
        jpeg("a.jpg").also { dated(it, 1_500_000_000_000, 0, 0) }
        jpeg("b.jpg").also { dated(it, 1_400_000_000_000, 0, 0) }
        open(includeMismatch = true)
        read()
        val box = activity.findViewById<MaterialCheckBox>(R.id.select_all_box)
        fun state() = listOf(box.checkedState) + rows().values.map { it.third.isChecked }
        click(R.id.select_all_box)
        assertEquals(listOf(MaterialCheckBox.STATE_CHECKED, true, true), state())
        click(R.id.select_all_box)
        assertEquals(listOf(MaterialCheckBox.STATE_UNCHECKED, false, false), state())
        // One ticked row of two makes the box indeterminate.
        rows().getValue("b.jpg").third.performClick()
        idle()
        assertEquals(listOf(MaterialCheckBox.STATE_INDETERMINATE, false, true), state())
        // From indeterminate a click unticks every row rather than ticking all.
        click(R.id.select_all_box)
        assertEquals(listOf(MaterialCheckBox.STATE_UNCHECKED, false, false), state())
    }

    @Test
    fun runWritesTheSelectedFilesDates() {
        val a = jpeg("a.jpg").also { dated(it, 1_500_000_000_000, 0, 0) }
        // Only b gets its own file time, so it can be told apart after the run.
        val b = jpeg("b.jpg", modified = 1_600_000_000_000).also { dated(it, 1_400_000_000_000, 0, 0) }
        open(includeMismatch = true)
        read()
        click(R.id.run_button)
        // Running with no selection only toasts.
        assertEquals("No images selected", ShadowToast.getTextOfLatestToast())
        rows().getValue("a.jpg").third.performClick()
        click(R.id.run_button)
        idleUntil { rows().getValue("a.jpg").first == text(1_500_000_000_000) }
        val path = { uri: Uri -> screen.viewModel.items.first { it.uri == uri }.path(activity)!! }
        // Only the ticked a.jpg gets its datetaken as file time; b keeps 1_600_000_000_000.
        assertEquals(listOf(1_500_000_000_000, 1_600_000_000_000), listOf(a, b).map { File(path(it)).lastModified() })
    }

    @Test
    fun datesOfImagesAndVideosFromEachColumn() {
        val image = dated(jpeg("a.jpg"), 1_500_000_000_123, 1_400_000_000, 1_300_000_000)
        val clip = dated(video("b.mp4"), 1_200_000_000_999, 1_100_000_000, 1_000_000_000)
        val ids = listOf(image, clip).map { it.lastPathSegment!!.toLong() }
        // Index 0 gives date_added, 1 date_modified and 2 datetaken, for images and videos alike;
        // seconds columns are scaled to ms.
        val dates = runBlocking { (0..2).map { MediaRepository(app).dates(it) } }
        // datetaken's ms are dropped: 1_200_000_000_999 comes back as the date of
        // 1_200_000_000_000.
        assertEquals(listOf(
            mapOf(ids[0] to date(1_400_000_000_000), ids[1] to date(1_100_000_000_000)),
            mapOf(ids[0] to date(1_300_000_000_000), ids[1] to date(1_000_000_000_000)),
            mapOf(ids[0] to date(1_500_000_000_000), ids[1] to date(1_200_000_000_000))), dates)
    }

    @Test
    fun runBelowApi31AsksForWriteAccessFirst() {
        jpeg("a.jpg").also { dated(it, 1_500_000_000_000, 0, 0) }
        // Set before open, so the whole flow runs at API 30; finally resets it even if an
        // assertion fails.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 30)
        try {
            open(includeMismatch = true)
            read()
            rows().getValue("a.jpg").third.performClick()
            click(R.id.run_button)
            // The run first asks only for write access, and the file date stays 1_600_000_000_000
            // until it is granted.
            assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).lastRequestedPermission.requestedPermissions.single())
            assertEquals(text(1_600_000_000_000), rows().getValue("a.jpg").first)
            answerPermissions(activity, true)
            idleUntil { rows().getValue("a.jpg").first == text(1_500_000_000_000) }
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 35)
        }
    }
}
