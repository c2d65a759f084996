/*
 * Each tab selection replaces the container's fragment with a new screen. The media screens call
 * disableNavigation and enableNavigation around their work, which switches every menu item off or
 * on.
 */
package com.srkovnar.mediadatefix.activities

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import app.export.ImageHostFragment2
import app.export.MediaDateFixFragment
import app.export.MetadataFragment
import app.export.SettingsFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.srkovnar.mediadatefix.R

/** Hosts the four screens behind a bottom navigation; the media screens lock it while they work. */
class MainActivity : AppCompatActivity() {

    /**
     * The view is looked up on each access rather than kept.
     */
    private val navigation: BottomNavigationView get() = findViewById(R.id.bottom_navigation)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        navigation.setOnItemSelectedListener { item ->
            show(
                when (item.itemId) {
                    R.id.nav_metadata -> MetadataFragment()
                    R.id.nav_media_store -> ImageHostFragment2()
                    R.id.nav_settings -> SettingsFragment()
                    else -> MediaDateFixFragment()
                }
            )
            true
        }
        // With this empty listener, tapping the current tab again does not rebuild its screen.
        navigation.setOnItemReselectedListener {}
        // The first screen is added only on a fresh start. After recreation, the fragment manager
        // restores the one that was shown.
        if (savedInstanceState == null) show(MediaDateFixFragment())
    }

    private fun show(fragment: Fragment) {
        supportFragmentManager.beginTransaction().replace(R.id.fragment_container, fragment).commit()
    }

    fun disableNavigation() = setNavigationEnabled(false)

    fun enableNavigation() = setNavigationEnabled(true)

    private fun setNavigationEnabled(enabled: Boolean) {
        for (i in 0 until navigation.menu.size()) navigation.menu.getItem(i).isEnabled = enabled
    }
}
