/*
 * Starts MainActivity under Robolectric and walks its bottom navigation through each destination.
 * After every selection it idles the main looper so the fragment change commits, then checks the
 * fragment type in fragment_container and a view only that screen's layout has. The date-fix
 * screen is checked first as the start screen and again last, which also covers navigating back to
 * it.
 */
package app

import android.os.Looper
import androidx.fragment.app.Fragment
import app.export.ImageHostFragment2
import app.export.MediaDateFixFragment
import app.export.MetadataFragment
import app.export.SettingsFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.srkovnar.mediadatefix.R
import com.srkovnar.mediadatefix.activities.MainActivity
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun eachDestinationShowsItsScreen() {
        // setup() runs the activity through create, start and resume, so the first fragment is
        // already attached.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val navigation = activity.findViewById<BottomNavigationView>(R.id.bottom_navigation)
        fun shown(): Fragment? = activity.supportFragmentManager.findFragmentById(R.id.fragment_container)
        assertTrue(shown() is MediaDateFixFragment)
        assertNotNull(activity.findViewById(R.id.MediaDateFixListView))
        for ((item, screen, view) in listOf(
            Triple(R.id.nav_metadata, MetadataFragment::class.java, R.id.mismatch_switch),
            Triple(R.id.nav_media_store, ImageHostFragment2::class.java, R.id.format_options),
            Triple(R.id.nav_settings, SettingsFragment::class.java, R.id.app_version),
            Triple(R.id.nav_date_fix, MediaDateFixFragment::class.java, R.id.MediaDateFixListView),
        )) {
            // Setting selectedItemId acts like tapping the item, which triggers the screen change.
            navigation.selectedItemId = item
            shadowOf(Looper.getMainLooper()).idle()
            assertTrue(screen.isInstance(shown()))
            // A view id of that screen's own layout proves its layout was inflated, not just the
            // fragment created.
            assertNotNull(activity.findViewById(view))
        }
    }
}
