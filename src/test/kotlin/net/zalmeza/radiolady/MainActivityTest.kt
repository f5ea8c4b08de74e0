/*
 * Robolectric tests of MainActivity's drawer, its switching between sections, and the full-screen
 * player mode. content reads the fragment in flContent, which is null when no section is shown.
 */
package net.zalmeza.radiolady

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.google.android.material.navigation.NavigationView

import net.zalmeza.radiolady.ui.activities.MainActivity
import net.zalmeza.radiolady.ui.fragments.OnAirFragment
import net.zalmeza.radiolady.ui.fragments.PodcastsFragment
import net.zalmeza.radiolady.ui.fragments.StationsFragment
import net.zalmeza.radiolady.ui.fragments.VODFragment
import net.zalmeza.radiolady.ui.fragments.WebViewFragment

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @After
    fun tearDown() = stopPlayerService()

    @Test
    fun drawerHoldsTheMenuWithItsIconsAndTheStationHeader() {
        val activity = launchMain().get()
        val navView = activity.findViewById<NavigationView>(R.id.nav_view)

        val menu = navView.menu
        // The drawer shows the five labels in order, each with an icon, and the first item is
        // checked at launch.
        assertEquals(listOf("On air", "Stations", "Podcasts", "Shows", "About us"), (0 until menu.size()).map { menu.getItem(it).title.toString() })
        (0 until menu.size()).forEach { assertNotNull(menu.getItem(it).icon) }
        assertEquals(true, menu.getItem(0).isChecked)
        val header = navView.getHeaderView(0)
        assertEquals("Radio Lady", header.findViewById<TextView>(R.id.titleTextView).text)
        assertEquals("Songs all day", header.findViewById<TextView>(R.id.subtitleTextView).text)
        assertNotNull(header.findViewById<ImageView>(R.id.imageView).drawable)
    }

    @Test
    fun pickingEachItemOpensTheSectionOfItsMenuType() {
        val activity = launchMain().get()
        val menu = activity.findViewById<NavigationView>(R.id.nav_view).menu
        val expected = listOf(OnAirFragment::class, StationsFragment::class, PodcastsFragment::class, VODFragment::class, WebViewFragment::class)

        // Going in reverse leaves On air, the section shown at launch, for last, so every pick
        // switches away from a different section. The menu item ids equal their positions, 0 to 4.
        for (index in expected.indices.reversed()) {
            menu.performIdentifierAction(index, 0)
            activity.supportFragmentManager.executePendingTransactions()
            assertEquals(expected[index], content(activity)!!::class)
            // Every section takes its action bar title from its drawer label.
            assertEquals(menu.getItem(index).title, activity.supportActionBar!!.title)
        }
    }

    @Test
    fun fullScreenPlayerRadioShowsOnlyThePlayer() {
        // With fullScreenPlayer set on the radio, only the player shows: there is no action bar,
        // the close button is hidden, the drawer menu is empty and no section fragment is added.
        val activity = launchMain(loadRadio().copy(fullScreenPlayer = true)).get()

        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.full_player).visibility)
        assertFalse(activity.supportActionBar!!.isShowing)
        assertEquals("Radio Lady", activity.findViewById<TextView>(R.id.full_player_full_screen_title).text)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.full_player_close).visibility)
        assertEquals(0, activity.findViewById<NavigationView>(R.id.nav_view).menu.size())
        assertNull(content(activity))
    }

    private fun content(activity: MainActivity): Fragment? = activity.supportFragmentManager.findFragmentById(R.id.flContent)
}
