/*
 * Unit-level checks of MediaAdapter's row rules and of helper classes, run under Robolectric
 * without driving a screen. items holds one row for each DateStatus, built by item from an id and
 * the two dates. The adapter tests feed it through updateItems and read selectionStates by id; the
 * rest call SortComparator, IdentityTransform, TextResizer and InsetsCompatHelper directly and
 * compare with platform values.
 */
package app

import android.graphics.Insets
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.view.ContextThemeWrapper
import android.view.View
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.core.SolverVariable
import app.TestApp.app
import app.export.InsetsCompatHelper
import app.export.SortComparator
import app.media.DateStatus
import app.media.MediaAdapter
import app.media.MediaHolder
import app.media.TextResizer
import app.model.MediaDate
import app.model.MediaItem
import app.transform.IdentityTransform
import com.bumptech.glide.load.resource.SimpleResource
import com.srkovnar.mediadatefix.R
import java.security.MessageDigest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules of the media rows (MediaAdapter) and the public helper classes. */
@RunWith(RobolectricTestRunner::class)
class MediaRowsTest {
    /**
     * old and new differ, so a row holding both is a mismatch, and a row holding new twice is a
     * match.
     */
    val old = MediaDate(2020, 1, 2, 3, 4, 5)
    val new = MediaDate(2019, 3, 5, 14, 22, 33)
    fun item(id: Long, oldDate: MediaDate?, newDate: MediaDate?, duration: Int? = null) =
        MediaItem(id, "f$id", 8, 8, Uri.parse("content://media/external/images/media/$id"), duration, oldDate, newDate)

    /** Not found, mismatch, empty and match, in DateStatus order. */
    val items = listOf(item(1, old, null), item(2, old, new), item(3, null, new), item(4, new, new))
    /**
     * Themed context for inflating rows, "No date" as placeholder text and a no-op callback;
     * includeMismatch sets whether mismatches are checkable.
     */
    fun adapter(includeMismatch: Boolean) = MediaAdapter(ContextThemeWrapper(app, R.style.Theme_App), "No date", {}, includeMismatch)
    /**
     * The !! fails if an item has no selection state after updateItems.
     */
    fun MediaAdapter.selected() = items.map { selectionStates[it.id]!!.selected }

    @Test
    fun statusComesFromTheDatesAndDecidesCheckability() {
        val adapter = adapter(false).apply { updateItems(items) }
        val statuses = items.map { adapter.selectionStates[it.id]!!.status }
        // Equality with values() shows that DateStatus has exactly these four values, in this
        // order.
        assertEquals(DateStatus.values().toList(), statuses)
        // Only the empty row is checkable with mismatch off; switching it on adds the mismatch. A
        // null status is never checkable.
        assertEquals(listOf(false, false, true, false, false), (statuses + null).map { adapter.isCheckable(it) })
        adapter.includeMismatch = true
        assertEquals(listOf(false, true, true, false, false), (statuses + null).map { adapter.isCheckable(it) })
    }

    @Test
    fun selectionChangesOnlySelectableOrSelectedRowsAndLastsWhileDatesDiffer() {
        val adapter = adapter(true).apply { updateItems(items) }
        // selectAll ticks just the two checkable rows.
        adapter.selectAll()
        assertEquals(listOf(false, true, true, false), adapter.selected())
        // Restoring ticks id 4 though its row is a match, and ignores id 9, which has no row.
        adapter.restoreSelection(mapOf(4L to true, 9L to true))
        assertEquals(listOf(false, true, true, true), adapter.selected())
        // clearSelection also drops the restored tick on the match row.
        adapter.clearSelection()
        assertEquals(listOf(false, false, false, false), adapter.selected())
        adapter.restoreSelection(mapOf(2L to true, 3L to true))
        // Item 2 now has equal dates and loses its tick; item 3 still differs and keeps it.
        adapter.updateItems(listOf(items[0], item(2, new, new), items[2], items[3]))
        assertEquals(listOf(false, false, true, false), adapter.selected())
    }

    @Test
    fun rowShowsHoursOfDurationAndColoursOfMismatchAndEmptyDates() {
        // 3_725_000 ms is 3725 s, that is 1 h 2 min 5 s, shown as 1:02:05.
        val adapter = adapter(true).apply { updateItems(listOf(item(2, old, new, 3_725_000), item(3, null, new))) }
        val rows = (0..1).map { i ->
            (adapter.onCreateViewHolder(FrameLayout(app), 0) as MediaHolder).apply { adapter.onBindViewHolder(this, i) }.binding
        }
        assertEquals("1:02:05", rows[0].durationText.text.toString())
        // A null old date leaves the file-date text empty.
        assertEquals("", rows[1].fileDateText.text.toString())
        // with includeMismatch, a mismatch is drawn like an empty date
        assertEquals(List(2) { listOf(0xFFC62828, 0xFFFFE0E0).map { it.toInt() } },
            rows.map { listOf(it.takenText.currentTextColor, (it.divider.background as ColorDrawable).color) })
    }

    @Test
    fun textNeverGrowsPastItsSize() {
        // At 14 sp the text already fits 1000 px, so fittingSize returns the current size and
        // never a larger one.
        val text = TextView(app).apply { textSize = 14f; layout(0, 0, 1000, 40) }
        assertEquals(text.textSize, TextResizer.fittingSize(text))
    }

    @Test
    fun identityTransformReturnsTheResourceAndAddsNothingToTheKey() {
        val resource = SimpleResource(Any())
        // The same instance is returned, not a copy.
        assertSame(resource, IdentityTransform.INSTANCE.transform(app, resource, 10, 10))
        val digest = MessageDigest.getInstance("SHA-256")
        IdentityTransform.INSTANCE.updateDiskCacheKey(digest)
        // Digesting nothing else gives the same bytes, so updateDiskCacheKey fed no bytes into the
        // digest.
        assertEquals(MessageDigest.getInstance("SHA-256").digest().toList(), digest.digest().toList())
    }

    @Test
    fun sortComparatorOrdersEachKind() {
        val named = listOf("b", null, "a").mapIndexed { i, name -> item(i.toLong(), null, null).copy(name = name) }
        // Kind 0 orders by name with null first.
        assertEquals(listOf(null, "a", "b"), named.sortedWith(SortComparator(0)).map { it.name })
        // top and translationZ are set equal, so the result does not show which of the two kinds 3
        // and 5 compare; kind 3 orders ascending and kind 5 descending.
        val views = listOf(3f, 1f, 2f).map { View(app).apply { top = it.toInt(); translationZ = it } }
        assertEquals(listOf(1, 2, 3), views.sortedWith(SortComparator(3)).map { it.top })
        assertEquals(listOf(3, 2, 1), views.sortedWith(SortComparator(5)).map { it.top })
        val variables = listOf(2, 1).map { SolverVariable(SolverVariable.Type.UNRESTRICTED, "v").apply { id = it } }
        // Kind 4 orders solver variables by id.
        assertEquals(listOf(1, 2), variables.sortedWith(SortComparator(4)).map { it.id })
    }

    @Test
    fun insetsHelperBuildsBoundsAnimationsInsetsAndLightBars() {
        val (low, high) = Insets.of(1, 2, 3, 4) to Insets.of(5, 6, 7, 8)
        val bounds = InsetsCompatHelper.newBounds(low, high)
        assertEquals(listOf(low, high), listOf(bounds.lowerBound, bounds.upperBound))
        val interpolator = LinearInterpolator()
        // Duration goes in as an Int and comes back as durationMillis, a Long, hence 300L.
        val animation = InsetsCompatHelper.newAnimation(WindowInsets.Type.ime(), interpolator, 300)
        assertEquals(listOf(WindowInsets.Type.ime(), interpolator, 300L), listOf(animation.typeMask, animation.interpolator, animation.durationMillis))
        val builder = WindowInsets.Builder()
        InsetsCompatHelper.setBuilderInsets(builder, WindowInsets.Type.statusBars(), high)
        assertEquals(high, builder.build().getInsets(WindowInsets.Type.statusBars()))
        // A launched activity supplies a real window, whose insets controller these calls need.
        val controller = TestApp.launch().get().window.insetsController!!
        val both = WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS or WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS
        // Cleared first, so the next check shows that setLightSystemBars set the bits; masking
        // with both ignores other appearance bits.
        InsetsCompatHelper.clearLightSystemBars(controller, both)
        InsetsCompatHelper.setLightSystemBars(controller, both)
        assertEquals(both, controller.systemBarsAppearance and both)
        InsetsCompatHelper.clearLightSystemBars(controller, both)
        assertEquals(0, controller.systemBarsAppearance and both)
    }
}
