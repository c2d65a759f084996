/*
 * Drives the settings screen of MainActivity under Robolectric and checks the version text, the
 * permission rows, the open-source switches and the list of file-name formats. Each test calls
 * open() first, which fills the shared activity field that every view and click helper reads.
 * Formats and switch values are checked twice: on screen, and through UserPreferences read fresh.
 * reopen() shows the screen again after permissions are granted or values change. restoreApiLevel
 * puts SDK_INT back after each test, because one test lowers it.
 */
package app

import android.Manifest
import android.content.DialogInterface
import android.os.Build
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.TestApp.answerPermissions
import app.TestApp.app
import app.TestApp.idle
import app.TestApp.launch
import app.TestApp.show
import app.TestApp.video
import app.export.MediaDateFixFragment
import app.export.MetadataFragment
import app.export.SettingsFragment
import app.model.MediaDate
import com.google.android.material.textfield.MaterialAutoCompleteTextView
import com.srkovnar.mediadatefix.R
import com.srkovnar.mediadatefix.activities.MainActivity
import config.UserPreferences
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import permissions.PermissionManager
import start.idleUntil

/** The settings screen: version, permission rows, open-source switches and the file-name formats. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1000dp")
class SettingsTest {
    /**
     * Set by open(); view, click, row and shownFormats all read it, so a test that skips open()
     * fails with an uninitialised lateinit.
     */
    private lateinit var activity: MainActivity
    /**
     * A getter, so each read builds a new UserPreferences and sees what the screen last saved.
     */
    private val formats get() = UserPreferences(app).formats
    /**
     * Sorted to match shownFormats, which sorts too. Tests index it at 1 and 2, so the resource
     * needs at least three entries.
     */
    private val defaults get() = app.resources.getStringArray(R.array.default_formats).sorted()

    /**
     * The API-30 test writes SDK_INT through reflection, and resetting it here keeps that lowered
     * level from carrying into the next test.
     */
    @After
    fun restoreApiLevel() = ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 35)

    /**
     * With grantRead false no read permission is granted, so the storage row starts unticked with
     * an enabled Grant button.
     */
    private fun open(grantRead: Boolean = true) {
        activity = launch(grantRead).get()
        show<SettingsFragment>(activity, R.id.nav_settings)
    }

    /**
     * Switching to the date-fix screen and back shows the settings screen again, so its rows and
     * switches show permissions granted and values saved since open().
     */
    private fun reopen() {
        show<MediaDateFixFragment>(activity, R.id.nav_date_fix)
        show<SettingsFragment>(activity, R.id.nav_settings)
    }

    private fun <T : View> view(id: Int): T = activity.findViewById(id)

    /**
     * idle() runs the main-looper work the click posted, such as showing a dialog, before the test
     * asserts.
     */
    private fun click(id: Int) = view<View>(id).performClick().also { idle() }

    /**
     * The cast throws if the last dialog shown is not an AlertDialog.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    private fun dialogText() = dialog().findViewById<TextView>(android.R.id.message)!!.text.toString()

    private fun press(button: Int) = dialog().getButton(button).performClick().also { idle() }

    /** The permission row of [box] and [button]: ticked, button enabled, button text. */
    private fun row(box: Int, button: Int) = view<Button>(button).let { listOf(view<CheckBox>(box).isChecked, it.isEnabled, it.text) }

    /** The listed formats, sorted: they are saved as a set, which keeps no order. */
    private fun shownFormats(): List<String> {
        // Only laid-out children are read; the h1000dp qualifier gives a tall enough window for
        // every format row to be attached.
        val list = view<RecyclerView>(R.id.recycler_view)
        return (0 until list.childCount).map { (list.getChildAt(it) as TextView).text.toString() }.sorted()
    }

    private fun addFormat(format: String) {
        view<EditText>(R.id.etCustomFormat).setText(format)
        // On this screen, the button with this id adds the typed text to the formats. The tests
        // show the text saved to the set and the field cleared afterwards.
        click(R.id.btn_restore_formats_defaults)
    }

    @Test
    fun showsTheVersionName() {
        open()
        assertEquals("1.0", view<TextView>(R.id.app_version).text)
    }

    @Test
    fun readPermissionRowAsksThroughTheExplainer() {
        open(grantRead = false)
        assertEquals(listOf(false, true, "Grant"), row(R.id.check_write_storage, R.id.btn_grant_write_storage))
        // At the default API level 35 the all-files row is hidden.
        assertEquals(View.GONE, view<View>(R.id.all_files_access_layout).visibility)
        click(R.id.btn_grant_write_storage)
        assertEquals(app.getString(R.string.storage_explainer), dialogText())
        // The negative button only closes the explainer, and no permission request is made.
        press(DialogInterface.BUTTON_NEGATIVE)
        assertFalse(dialog().isShowing)
        click(R.id.btn_grant_write_storage)
        press(DialogInterface.BUTTON_POSITIVE)
        // The positive button asks for exactly PermissionManager.readPermissions(), in that order.
        assertEquals(PermissionManager.readPermissions().toList(), shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())
        answerPermissions(activity, true)
        // Without reopen() the row would still show the state from before the grant.
        reopen()
        assertEquals(listOf(true, false, "Granted"), row(R.id.check_write_storage, R.id.btn_grant_write_storage))
    }

    @Test
    fun openSourceSwitchesKeepTheirValue() {
        open()
        // Setting isChecked directly fires the switch's listener. The check after reopen() shows
        // the value was saved, while the licenses switch stays off.
        view<CompoundButton>(R.id.switch_open_source_libraries).isChecked = true
        reopen()
        assertEquals(listOf(true, false), listOf(R.id.switch_open_source_libraries, R.id.switch_open_source_licenses)
            .map { view<CompoundButton>(it).isChecked })
        assertEquals(true, UserPreferences(app).openSourceLibraries.get())
    }

    @Test
    fun helpButtonsShowTheDescriptions() {
        open()
        for ((button, text) in listOf(R.id.btn_open_source_settings to R.string.button_content_description_open_source_libraries_settings,
            R.id.btn_open_source_licenses_settings to R.string.button_content_description_open_source_licenses_settings)) {
            click(button)
            assertEquals(app.getString(text), dialogText())
            press(DialogInterface.BUTTON_POSITIVE)
            assertFalse(dialog().isShowing)
        }
    }

    @Test
    fun addAppendsAndSavesTheFormat() {
        open()
        assertEquals(defaults, shownFormats())
        addFormat("dd.MM.yyyy")
        assertEquals((defaults + "dd.MM.yyyy").sorted(), shownFormats())
        assertEquals((defaults + "dd.MM.yyyy").toSet(), formats.get())
        assertEquals("", view<EditText>(R.id.etCustomFormat).text.toString())
    }

    @Test
    fun addingASavedFormatAgainKeepsOneCopy() {
        open()
        // Adding a format already in the set leaves the list equal to defaults, because a set
        // holds one copy. The field is still cleared.
        addFormat(defaults[1])
        assertEquals(defaults, shownFormats())
        assertEquals(defaults.toSet(), formats.get())
        assertEquals("", view<EditText>(R.id.etCustomFormat).text.toString())
    }

    @Test
    fun restoreDialogRestoresTheDefaultFormats() {
        // Saved before open(), so the screen loads with the extra format already listed.
        formats.set((defaults + "extra").toSet())
        open()
        click(R.id.btn_select_formats)
        assertEquals(app.getString(R.string.format_dialog_message), dialogText())
        assertEquals(app.getString(R.string.format_dialog_title), dialog().findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text)
        assertEquals(app.getString(R.string.format_dialog_positive_button), dialog().getButton(DialogInterface.BUTTON_NEGATIVE).text)
        // The negative button leaves "extra" in place, and only the positive one restores the
        // defaults.
        press(DialogInterface.BUTTON_NEGATIVE)
        assertEquals((defaults + "extra").sorted(), shownFormats())
        assertEquals((defaults + "extra").toSet(), formats.get())
        click(R.id.btn_select_formats)
        assertEquals(app.getString(R.string.format_dialog_default_button), dialog().getButton(DialogInterface.BUTTON_POSITIVE).text)
        press(DialogInterface.BUTTON_POSITIVE)
        assertEquals(defaults, shownFormats())
        assertEquals(defaults.toSet(), formats.get())
    }

    @Test
    fun restoreReplacesExtraAndAddsMissingFormats() {
        // Restore turns {"extra", defaults[2]} into exactly defaults: "extra" is dropped and every
        // missing default is added.
        formats.set(setOf("extra", defaults[2]))
        open()
        click(R.id.btn_select_formats)
        press(DialogInterface.BUTTON_POSITIVE)
        assertEquals(defaults, shownFormats())
        assertEquals(defaults.toSet(), formats.get())
    }

    @Test
    fun addedFormatIsUsedByTheOtherScreens() {
        // The name holds 05.03.2019, which only dd.MM.yyyy reads as day 5, month 3, giving
        // MediaDate(2019, 3, 5, 0, 0, 0) below.
        video("clip_05.03.2019.mp4")
        open()
        addFormat("dd.MM.yyyy")
        show<MetadataFragment>(activity, R.id.nav_metadata)
        val offered = view<MaterialAutoCompleteTextView>(R.id.format_options).adapter
        assertTrue((0 until offered.count).any { offered.getItem(it) == "dd.MM.yyyy" })
        val dateFix: MediaDateFixFragment = show(activity, R.id.nav_date_fix)
        click(R.id.MediaDateFixRefreshButton)
        // The date fix works in the background, so idleUntil polls the looper for up to 10 s until
        // items appear.
        idleUntil { dateFix.viewModel.items.isNotEmpty() }
        assertEquals(MediaDate(2019, 3, 5, 0, 0, 0), dateFix.viewModel.items.single().newDate)
    }

    @Test
    fun belowApi31TheAllFilesRowAsksForWriteAccess() {
        // Set before open() so the activity is built at API 30. restoreApiLevel resets it
        // afterwards.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 30)
        open()
        assertEquals("1.0", view<TextView>(R.id.app_version).text)
        assertEquals(listOf(false, true, "Grant"), row(R.id.chk_write_all_files_access, R.id.btn_write_all_files_access))
        click(R.id.btn_write_all_files_access)
        assertEquals(app.getString(R.string.permissions_explainer_handle_all_files_access), dialogText())
        press(DialogInterface.BUTTON_POSITIVE)
        // At API 30 the all-files row asks for both external-storage permissions, read first.
        assertEquals(listOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
            shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())
        answerPermissions(activity, true)
        reopen()
        assertEquals(listOf(true, false, "Granted"), row(R.id.chk_write_all_files_access, R.id.btn_write_all_files_access))
    }
}
