package app

import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import app.TestApp.jpeg
import app.TestApp.launch
import app.export.MediaDateFixFragment
import app.media.SelectionState
import com.srkovnar.mediadatefix.R
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import start.idleUntil

@RunWith(RobolectricTestRunner::class)
class DateFixTest {
    @Test
    fun saveWritesTheProposedDates() {
        jpeg("IMG_1.jpg", exifDate = "2019:03:05 14:22:33")
        val activity = launch().get()
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.fragment_container) as MediaDateFixFragment
        activity.findViewById<Button>(R.id.MediaDateFixRefreshButton).performClick()
        idleUntil { fragment.viewModel.items.isNotEmpty() && activity.findViewById<Button>(R.id.MediaDateFixSaveChangesButton).isEnabled }
        val item = fragment.viewModel.items.single()
        println(item)
        activity.findViewById<android.widget.CompoundButton>(R.id.MediaDateFixMismatchSwitch).isChecked = true
        TestApp.idle()
        fragment.mediaAdapter.selectAll()
        println((fragment.mediaAdapter.selectionStates[item.id] as SelectionState).selected)
        activity.findViewById<Button>(R.id.MediaDateFixSaveChangesButton).performClick()
        idleUntil { activity.findViewById<Button>(R.id.MediaDateFixSaveChangesButton).isEnabled && fragment.viewModel.items.single().oldDate == item.newDate }
        println(fragment.viewModel.items.single())
        assertEquals(item.newDate!!.toTimestamp(), File(item.path(activity)!!).lastModified())
    }
}
