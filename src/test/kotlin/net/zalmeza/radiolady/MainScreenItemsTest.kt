/*
 * Robolectric tests for what tapping an item on the main screen's on-air sections does. Radio and
 * podcast items hand a station to the player service, video items start VideoViewActivity with
 * media extras, web items push a WebViewFragment, and items missing a field their type needs are
 * ignored. Each test launches the main activity and waits for the six section rows. It then taps
 * through tap, which finds one row's nested items list and idles the main looper so the click's
 * effects exist before the assertions. Played items also feed the recently played row and its
 * Realm store, which keeps ten entries, newest first, with no id repeated.
 */
package net.zalmeza.radiolady

import android.os.Looper
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import io.realm.Realm

import java.util.Date

import net.zalmeza.radiolady.db.DataSource
import net.zalmeza.radiolady.model.MainScreen
import net.zalmeza.radiolady.model.MainScreenType
import net.zalmeza.radiolady.model.StationType
import net.zalmeza.radiolady.ui.activities.VideoViewActivity
import net.zalmeza.radiolady.ui.fragments.WebViewFragment

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The tall screen lets all six section rows lay out at once, so findViewHolderForAdapterPosition
 * finds a holder for every row the tests tap.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w800dp-h2000dp")
class MainScreenItemsTest {

    /**
     * Stops the player service after each test so the current station and playback state do not
     * carry into the next launch.
     */
    @After
    fun tearDown() = stopPlayerService()

    @Test
    fun tappedItemsPlayOpenTheVideoScreenOrTheWebPageByTheirType() {
        val activity = launchMain().get()
        val sections = activity.findViewById<RecyclerView>(R.id.onair_section)
        // Rows 0 to 3 come from the served main screen document; rows 4 and 5 are the recently
        // played and saved rows.
        waitFor { sections.childCount == 6 }

        // Row 0, item 0 is a radio station: tapping it makes it the service's station and puts its
        // title into the full player.
        tap(sections, 0, 0)
        assertEquals(101, playerService.station!!.id)
        assertEquals("Lady Pop", activity.findViewById<TextView>(R.id.full_player_title2).text)

        // Row 1 holds podcast episodes; the episode's stream points at the test server, and a
        // podcast shows the seek bar.
        tap(sections, 1, 0)
        assertEquals(StationType.PODCAST, playerService.station!!.stationType)
        assertEquals("${apiServer.baseURL}stream/preview.wav", playerService.station!!.stream)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.exo_seek_bar).visibility)

        // Row 0, item 1 is a live video: rather than playing, it starts VideoViewActivity with the
        // stream in the media extra and liveStream true.
        tap(sections, 0, 1)
        val tv = shadowOf(activity).nextStartedActivity
        assertEquals(VideoViewActivity::class.java.name, tv.component!!.className)
        assertEquals("${apiServer.baseURL}tv/live.m3u8", tv.getStringExtra("media"))
        assertTrue(tv.getBooleanExtra("liveStream", false))

        tap(sections, 1, 1)
        // The default of true makes this fail if the on-demand item leaves the liveStream extra
        // out.
        assertEquals(false, shadowOf(activity).nextStartedActivity.getBooleanExtra("liveStream", true))

        // Row 2, item 1 opens nothing: no activity starts and no fragment is pushed.
        tap(sections, 2, 1)
        assertNull(shadowOf(activity).nextStartedActivity)
        assertEquals(0, activity.supportFragmentManager.backStackEntryCount)

        // Row 2, item 0 is a web item; fragment commits run later, so executePendingTransactions
        // applies it before the content fragment, title and single back stack entry are checked.
        tap(sections, 2, 0)
        activity.supportFragmentManager.executePendingTransactions()
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.flContent) is WebViewFragment)
        assertEquals("About us", activity.supportActionBar!!.title)
        assertEquals(1, activity.supportFragmentManager.backStackEntryCount)
    }

    @Test
    fun itemsWithoutTheFieldsTheyNeedDoNothing() {
        val activity = launchMain().get()
        val stationBefore = playerService.station
        // Each item lacks a field its type needs: a stream or picture for radio, media for a
        // podcast, a picture for video. onMainScreen must change no station, start no activity and
        // keep the mini player hidden.
        listOf(
            MainScreen(1, "No stream", "", MainScreenType.RADIO.value, picture = "p"),
            MainScreen(2, "No picture", "", MainScreenType.RADIO.value, stream = "s"),
            MainScreen(3, "No media", "", MainScreenType.PODCAST.value, picture = "p"),
            MainScreen(4, "No picture", "", MainScreenType.VOD.value, media = "m")
        ).forEach { activity.onMainScreen(it) }

        assertEquals(stationBefore, playerService.station)
        assertNull(shadowOf(activity).nextStartedActivity)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.mini_player).visibility)
    }

    @Test
    fun playedItemsAreRecentlyPlayedNewestFirstAndPlayAgainWhenTapped() {
        val activity = launchMain().get()
        val sections = activity.findViewById<RecyclerView>(R.id.onair_section)
        waitFor { sections.childCount == 6 }

        // Plays Lady Pop, an episode, a row 3 item, then Lady Pop again; the repeat moves Lady Pop
        // to the front instead of adding a fourth entry.
        tap(sections, 0, 0)
        tap(sections, 1, 0)
        tap(sections, 3, 0)
        tap(sections, 0, 0)
        val recent = sections.findViewHolderForAdapterPosition(4)!!.itemView.findViewById<RecyclerView>(R.id.onair_items)
        // The adapter count can change before the views are laid out, so the wait needs both
        // counts at 3.
        waitFor { recent.adapter!!.itemCount == 3 && recent.childCount == 3 }
        assertEquals(listOf("Lady Pop", "Lady Rock", "Morning talk 1"), (0 until 3).map { titleAt(recent, it) })

        // Recent item 1 is Lady Rock (id 102), and item 2 is episode 2011, which plays again as a
        // podcast.
        tap(sections, 4, 1)
        assertEquals(102, playerService.station!!.id)
        tap(sections, 4, 2)
        assertEquals(StationType.PODCAST, playerService.station!!.stationType)
        assertEquals(2011, playerService.station!!.id)
    }

    @Test
    fun recentlyPlayedKeepsTheTenNewestWithoutDuplicates() {
        // The activity is launched but not used; the rows are written straight through DataSource.
        launchMain()
        val dataSource = DataSource()
        // Eleven items dated 1 s to 11 s; item 1 is the oldest and drops out once the list passes
        // ten.
        for (id in 1..11) {
            dataSource.updateRecentlyPlayed(MainScreen(id, "Item $id").apply { date = Date(id * 1000L) })
        }
        // Re-adding id 5 with the newest date replaces its entry rather than duplicating it.
        // Traced: 5 first, then 11 down to 6, then 4, 3, 2, with 1 gone.
        dataSource.updateRecentlyPlayed(MainScreen(5, "Item 5 again").apply { date = Date(20_000L) })
        waitFor { recentlyPlayed().size == 10 && recentlyPlayed().first().title == "Item 5 again" }

        assertEquals(listOf(5, 11, 10, 9, 8, 7, 6, 4, 3, 2), recentlyPlayed().map { it.id })
    }

    /**
     * Reads every stored MainScreen from Realm's default instance, newest date first.
     */
    private fun recentlyPlayed() = Realm.getDefaultInstance().where(MainScreen::class.java).findAll().sortedByDescending { it.date }

    /**
     * Both the section holder and the item holder must already be laid out, or the !! throws;
     * idling the main looper runs the work the click posted.
     */
    private fun tap(sections: RecyclerView, section: Int, item: Int) {
        val items = sections.findViewHolderForAdapterPosition(section)!!.itemView.findViewById<RecyclerView>(R.id.onair_items)
        items.findViewHolderForAdapterPosition(item)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Title text of the item at position in a nested items list such as the recently played row.
     */
    private fun titleAt(items: RecyclerView, position: Int) =
        items.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<TextView>(R.id.stationTitle).text.toString()
}
