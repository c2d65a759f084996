/*
 * Drives the metadata screen of MainActivity under Robolectric over three JPEGs: one with an EXIF
 * date and a different date in its name, one with a date in its name only and one with neither.
 * open adds them, launches and navigates; opened also reads and waits through listed. Tests then
 * use the drop-down, select-all, the mismatch switch and the run button, read EXIF back from the
 * files, or call convertItems and filterMedia directly. Tests that fake SDK_INT rely on restoreSdk
 * to put the real level back after each test.
 */
package app

import android.app.Activity
import android.os.Build
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ListView
import androidx.exifinterface.media.ExifInterface
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.TestApp.answerConsent
import app.TestApp.answerPermissions
import app.TestApp.idle
import app.TestApp.jpeg
import app.TestApp.launch
import app.TestApp.show
import app.export.MetadataFragment
import stubs.DescriptorOs
import app.model.MediaDate
import app.model.MediaItem
import com.google.android.material.checkbox.MaterialCheckBox
import com.google.android.material.textfield.MaterialAutoCompleteTextView
import com.srkovnar.mediadatefix.R
import com.srkovnar.mediadatefix.activities.MainActivity
import java.io.File
import java.time.LocalDateTime
import kotlinx.coroutines.job
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import start.idleUntil

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [DescriptorOs::class])
class MetadataTest {
    /**
     * Read when the test instance is built, before any test changes SDK_INT.
     */
    private val sdk = Build.VERSION.SDK_INT
    private lateinit var controller: ActivityController<MainActivity>

    @After
    fun restoreSdk() = ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)

    /**
     * Parses an ISO local date-time such as 2019-03-05T14:22:33.
     */
    private fun date(text: String) = MediaDate.of(LocalDateTime.parse(text))
    private val named2019 = date("2019-03-05T14:22:33")
    private val named2021 = date("2021-06-07T08:09:10")
    private val exif2018 = date("2018-01-02T03:04:05")

    /** Opens the metadata screen over three files: EXIF date and another in the name; a date in the name only; none. */
    private fun open(grantRead: Boolean = true): Pair<MainActivity, MetadataFragment> {
        // The name date (2019) differs from the EXIF date (2018), which makes this row a mismatch.
        jpeg("IMG_20190305_142233.jpg", exifDate = "2018:01:02 03:04:05")
        jpeg("2021-06-07 08.09.10.jpg")
        jpeg("notes.jpg")
        controller = launch(grantRead)
        return controller.get() to show(controller.get(), R.id.nav_metadata)
    }

    /**
     * Reads through the select-folder button and waits for all three rows.
     */
    private fun opened() = open().also { (activity, fragment) ->
        click(activity, R.id.select_folder_button)
        listed(activity, fragment)
    }

    /**
     * Both conditions matter: the run button is enabled again only once reading ends.
     */
    private fun listed(activity: Activity, fragment: MetadataFragment, count: Int = 3) =
        idleUntil { fragment.viewModel.items.size == count && activity.findViewById<Button>(R.id.run_button).isEnabled }

    private fun click(activity: Activity, id: Int) {
        activity.findViewById<Button>(id).performClick()
        idle()
    }

    /** Picks drop-down entry [position]; the update is left to run. */
    private fun pick(activity: Activity, position: Int) {
        // The drop-down's list lives in the latest popup window; it is populated before the click
        // so the position exists.
        activity.findViewById<MaterialAutoCompleteTextView>(R.id.format_options).showDropDown()
        val list = shadowOf(shadowOf(TestApp.app).latestPopupWindow.contentView as ListView)
        list.populateItems()
        // No idle here, so a caller can look at the update job while it runs.
        list.performItemClick(position)
    }

    private fun MetadataFragment.newDates() = viewModel.items.map { it.newDate }

    private fun MetadataFragment.selected() =
        viewModel.items.map { mediaAdapter.selectionStates[it.id]!!.selected }

    /**
     * Reads the tag from the file on disk, so it shows what a run wrote.
     */
    private fun exif(activity: Activity, fragment: MetadataFragment, index: Int, tag: String) =
        ExifInterface(File(fragment.viewModel.items[index].path(activity)!!)).getAttribute(tag)

    @Test
    fun readAsksForPermissionThenListsExifAndFileNameDates() {
        val (activity, fragment) = open(grantRead = false)
        click(activity, R.id.select_folder_button)
        answerPermissions(activity, true)
        listed(activity, fragment)
        // Rows are in name order: the 2021 file, the IMG file, then notes.jpg. Only the IMG file
        // has an EXIF date.
        assertEquals(listOf(null, exif2018, null), fragment.viewModel.items.map { it.oldDate })
        assertEquals(listOf(named2021, named2019, null), fragment.newDates())
        // The adapter's list is updated later than the view model, so it is waited for.
        idleUntil { fragment.mediaAdapter.currentList == fragment.viewModel.items }
    }

    @Test
    fun choosingFormatsReconvertsTheList() {
        val (activity, fragment) = opened()
        val entries = activity.findViewById<MaterialAutoCompleteTextView>(R.id.format_options).adapter
        assertEquals(listOf("Use manual format") + activity.resources.getStringArray(R.array.default_formats),
            List(entries.count) { entries.getItem(it) })
        pick(activity, 3)
        // Picking again before the first update ends cancels it.
        val first = fragment.imageUpdateJob!!
        pick(activity, 2)
        idleUntil { fragment.imageUpdateJob!!.isCompleted }
        assertTrue(first.isCancelled)
        // Entry 2 is the second default format; only the 2021 name matches it.
        assertEquals("yyyy-MM-dd HH.mm.ss", fragment.viewModel.format.value)
        assertEquals(listOf(named2021, null, null), fragment.newDates())
        // "Use manual format" after a format clears it: all saved formats again.
        pick(activity, 0)
        idleUntil { fragment.imageUpdateJob!!.isCompleted }
        // The manual entry leaves the format null.
        assertNull(fragment.viewModel.format.value)
        assertEquals(listOf(named2021, named2019, null), fragment.newDates())
    }

    @Test
    fun selectAllCyclesAndTheSwitchLetsMismatchesBeSelected() {
        val (activity, fragment) = opened()
        click(activity, R.id.select_all_box)
        // Only row 0 is checkable: the IMG row is a mismatch and notes.jpg has no proposed date.
        assertEquals(listOf(true, false, false), fragment.selected())
        click(activity, R.id.select_all_box)
        assertEquals(listOf(false, false, false), fragment.selected())
        activity.findViewById<CompoundButton>(R.id.mismatch_switch).isChecked = true
        // Setting the switch updates both the saved preference and the adapter.
        assertTrue(fragment.userPreferences.includeMismatch.get() && fragment.mediaAdapter.includeMismatch)
        click(activity, R.id.select_all_box)
        assertEquals(listOf(true, true, false), fragment.selected())
    }

    @Test
    fun runWritesTheProposedDatesIntoExifAfterConsent() {
        val (activity, fragment) = opened()
        click(activity, R.id.run_button)
        assertEquals("No images selected", ShadowToast.getTextOfLatestToast())
        activity.findViewById<CompoundButton>(R.id.mismatch_switch).isChecked = true
        click(activity, R.id.select_all_box)
        click(activity, R.id.run_button)
        // Writing starts only after the consent result comes back as OK.
        answerConsent(activity, Activity.RESULT_OK)
        idleUntil { fragment.mediaAdapter.currentList.all { it.oldDate == it.newDate } }
        // Written rows now hold their proposed date as old date; notes.jpg stays without one.
        assertEquals(listOf(named2021, named2019, null), fragment.viewModel.items.map { it.oldDate })
        for ((index, text) in listOf("2021:06:07 08:09:10", "2019:03:05 14:22:33").withIndex()) {
            // Both EXIF date tags are written, as yyyy:MM:dd HH:mm:ss.
            assertEquals(text, exif(activity, fragment, index, ExifInterface.TAG_DATETIME))
            assertEquals(text, exif(activity, fragment, index, ExifInterface.TAG_DATETIME_ORIGINAL))
        }
    }

    @Test
    fun runWithOnlyRowsExifCannotTakeAsksNothingAndWritesNothing() {
        TestApp.video("VID_20190305_142233.mp4")
        val (activity, fragment) = open()
        click(activity, R.id.select_folder_button)
        listed(activity, fragment, 4)
        val row = fragment.viewModel.items.indexOfFirst { it.name == "VID_20190305_142233.mp4" }
        val list = activity.findViewById<RecyclerView>(R.id.media_list_recycler)
        // Scrolling binds the row's holder so its checkbox can be clicked.
        list.scrollToPosition(row)
        idle()
        list.findViewHolderForAdapterPosition(row)!!.itemView.findViewById<CheckBox>(R.id.checkBox).performClick()
        assertEquals(row, fragment.selected().indexOf(true))
        val file = File(fragment.viewModel.items[row].path(activity)!!)
        click(activity, R.id.run_button)
        idleUntil { activity.findViewById<Button>(R.id.run_button).isEnabled }
        // With only a video selected, no consent request is made.
        assertNull(shadowOf(activity).lastIntentSenderRequest)
        // The video's 16 zero bytes and its file time are unchanged.
        assertEquals(listOf(ByteArray(16).toList(), 1_600_000_000_000L), listOf(file.readBytes().toList(), file.lastModified()))
        assertNull(exif(activity, fragment, 0, ExifInterface.TAG_DATETIME))
        assertTrue(!activity.isFinishing)
    }

    @Test
    fun belowApi31RunAsksForTheWritePermissionFirst() {
        val (activity, _) = opened()
        click(activity, R.id.select_all_box)
        // Faked after reading, so only the run sees API 30.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 30)
        click(activity, R.id.run_button)
        assertEquals("android.permission.WRITE_EXTERNAL_STORAGE", shadowOf(activity).lastRequestedPermission.requestedPermissions.single())
        answerPermissions(activity, false)
        // A refusal toasts and asks for no consent.
        assertEquals("Cannot modify images without write permission", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(activity).lastIntentSenderRequest)
        click(activity, R.id.run_button)
        answerPermissions(activity, true)
        // A second run with the grant goes on to the consent request.
        assertNotNull(shadowOf(activity).lastIntentSenderRequest)
    }

    @Test
    fun aRecreatedActivityShowsTheListSelectionAndSelectAllStateAgain() {
        val (activity, fragment) = opened()
        val list = activity.findViewById<RecyclerView>(R.id.media_list_recycler)
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<CheckBox>(R.id.checkBox).performClick()
        controller.recreate()
        idle()
        val again = controller.get().supportFragmentManager.findFragmentById(R.id.fragment_container) as MetadataFragment
        assertEquals(fragment.viewModel.items, again.mediaAdapter.currentList)
        assertEquals(listOf(true, false, false), again.selected())
        // 2 is MaterialCheckBox.STATE_INDETERMINATE: one of the checkable rows is ticked.
        assertEquals(2, controller.get().findViewById<MaterialCheckBox>(R.id.select_all_box).checkedState)
    }

    @Test
    fun aSavedFormatAloneConvertsElseAllSavedFormats() {
        val (activity, fragment) = opened()
        for ((format, dates) in listOf("yyyyMMdd_HHmmss" to listOf(null, named2019, null),
            "dd.MM.yyyy" to listOf(named2021, named2019, null))) {
            fragment.viewModel.format.value = format
            // The empty lambda passes nothing on during conversion; !! fails if convertItems gives
            // null.
            assertEquals(dates, runBlocking { fragment.convertItems(activity, fragment.viewModel.items) {} }!!.map { it.newDate })
        }
    }

    @Test
    fun filterMediaKeepsRowsWithoutExifDateAndMismatchesOnlyWhenIncluded() {
        val (activity, fragment) = opened()
        // The extra video has a proposed date, yet it appears in none of the results below.
        val clip = MediaItem(9, "clip.mp4", 0, 0, TestApp.video("clip.mp4"), newDate = named2021)
        // The reversed input comes back in name order.
        val items = fragment.viewModel.items.reversed() + clip
        fun names(selectOnly: Boolean) = fragment.filterMedia(activity, items, selectOnly).map { it.name }
        // With selectOnly, only the row without an EXIF date is kept until mismatches are
        // included; without it, notes.jpg is kept too.
        assertEquals(listOf("2021-06-07 08.09.10.jpg"), names(true))
        fragment.userPreferences.includeMismatch.set(true)
        assertEquals(listOf("2021-06-07 08.09.10.jpg", "IMG_20190305_142233.jpg"), names(true))
        assertEquals(listOf("2021-06-07 08.09.10.jpg", "IMG_20190305_142233.jpg", "notes.jpg"), names(false))
    }

    @Test
    fun aRefusedConsentWritesNothing() {
        val (activity, fragment) = opened()
        activity.findViewById<CompoundButton>(R.id.mismatch_switch).isChecked = true
        click(activity, R.id.select_all_box)
        val before = fragment.viewModel.items.toList()
        click(activity, R.id.run_button)
        answerConsent(activity, Activity.RESULT_CANCELED)
        // Waits until the fragment's scope has no running child jobs, so anything the refusal
        // started has finished.
        idleUntil { fragment.lifecycleScope.coroutineContext.job.children.none() }
        assertEquals(before, fragment.viewModel.items)
        assertNull(exif(activity, fragment, 0, ExifInterface.TAG_DATETIME))
        // Row 1 keeps its original EXIF date.
        assertEquals("2018:01:02 03:04:05", exif(activity, fragment, 1, ExifInterface.TAG_DATETIME))
    }
}
