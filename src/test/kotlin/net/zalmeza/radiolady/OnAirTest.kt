/*
 * Robolectric tests for the on-air screen: the station header and its refreshing logo, how each
 * section is drawn from its type and flags, and timed and pulled reloads of the main screen
 * document. They also cover the recently played and saved rows that follow the database, and the
 * play-on-air button. Most tests launch the main activity on a tall screen so every section row is
 * laid out, then read views through section and titleOf. Time moves by idling the main looper for
 * a set duration, which runs the fragment's posted refresh tasks. scheduled counts, by reflection
 * on the looper's message queue, how many runs of one task are waiting.
 */
package net.zalmeza.radiolady

import android.os.Looper
import android.os.Message
import android.os.MessageQueue
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.exoplayer2.Player

import java.io.File
import java.time.Duration

import net.zalmeza.radiolady.db.DataSource
import net.zalmeza.radiolady.model.MainScreen
import net.zalmeza.radiolady.model.MainScreenList
import net.zalmeza.radiolady.model.SongOnair
import net.zalmeza.radiolady.ui.activities.MainActivity
import net.zalmeza.radiolady.ui.fragments.MainScreenRecyclerViewAdapter
import net.zalmeza.radiolady.ui.fragments.MyMainScreenSectionRecyclerViewAdapter
import net.zalmeza.radiolady.ui.fragments.OnAirFragment
import net.zalmeza.radiolady.ui.fragments.SavedSongsFragment
import net.zalmeza.radiolady.ui.views.MainScreenPlayButton
import net.zalmeza.radiolady.ui.views.OnAirPlayButtonState

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The tall screen keeps all six section rows laid out, so section finds a holder for each.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class OnAirTest {

    /**
     * Stops the player service that the tests start, so no playback carries into the next test.
     */
    @After
    fun tearDown() = stopPlayerService()

    @Test
    fun showsTheStationAndRefreshesTheLogoOnItsInterval() {
        val activity = launchMain().get()
        assertEquals("Radio Lady", activity.findViewById<TextView>(R.id.radio_name).text)

        val logo = activity.findViewById<ImageView>(R.id.station_logo)
        // Comparing constant states tells a loaded picture apart from a fresh copy of the default
        // cover drawable.
        val defaultCover = activity.getDrawable(R.drawable.default_cover1000)!!.constantState
        waitFor { logo.drawable.constantState != defaultCover }
        val onAirPicture = logo.drawable
        // Thirty seconds of looper time lets the logo refresh run, after which the logo holds a
        // different drawable instance than the first on-air picture.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        waitFor { logo.drawable !== onAirPicture }
    }

    @Test
    fun drawsEachSectionByItsTypeAndFlags() {
        val sections = launchMain().get().findViewById<RecyclerView>(R.id.onair_section)
        waitFor { sections.childCount == 6 }

        // Row 0 is a horizontal slider of rectangle cards with visible subtitles; its cards have
        // elevation and square corners.
        val stations = section(sections, 0)
        assertEquals("Our stations", stations.findViewById<TextView>(R.id.section_title).text)
        val stationItems = stations.findViewById<RecyclerView>(R.id.onair_items)
        assertTrue((stationItems.layoutManager as LinearLayoutManager).orientation == LinearLayoutManager.HORIZONTAL)
        val station = stationItems.findViewHolderForAdapterPosition(0) as MainScreenRecyclerViewAdapter.RectangleViewHolder
        assertEquals("Lady Pop", station.view.findViewById<TextView>(R.id.title).text)
        assertEquals(View.VISIBLE, station.view.findViewById<TextView>(R.id.subtitle).visibility)
        val card = station.view.findViewById<CardView>(R.id.cardView)
        assertTrue(card.cardElevation > 0 && card.radius == 0f)

        // Row 1 uses square holders without subtitles, on flat cards with rounded corners.
        val episodes = section(sections, 1).findViewById<RecyclerView>(R.id.onair_items)
        val episode = episodes.findViewHolderForAdapterPosition(0) as MainScreenRecyclerViewAdapter.SquareViewHolder
        assertEquals(View.GONE, episode.view.findViewById<TextView>(R.id.subtitle).visibility)
        assertTrue(episode.view.findViewById<CardView>(R.id.cardView).let { it.cardElevation == 0f && it.radius > 0 })

        // Row 2 hides its header and lays its items out in a two-column grid of list squares; row
        // 3 uses big squares.
        val web = section(sections, 2)
        assertEquals(View.GONE, web.findViewById<View>(R.id.section_header).visibility)
        val webItems = web.findViewById<RecyclerView>(R.id.onair_items)
        assertEquals(2, (webItems.layoutManager as GridLayoutManager).spanCount)
        assertTrue(webItems.findViewHolderForAdapterPosition(0) is MainScreenRecyclerViewAdapter.ListSquareViewHolder)
        assertTrue(section(sections, 3).findViewById<RecyclerView>(R.id.onair_items).findViewHolderForAdapterPosition(0) is MainScreenRecyclerViewAdapter.BigSquareViewHolder)
    }

    @Test
    fun everySectionTypeGetsItsOwnItemLayout() {
        val parent = FrameLayout(RuntimeEnvironment.getApplication())
        // Builds an adapter for a one-item section of the given type and returns the simple name
        // of the holder class it creates. The view type passed is always 0, so only the section
        // type differs between calls.
        fun holderFor(sectionType: String) =
            MainScreenRecyclerViewAdapter(MainScreenList("", true, "", sectionType, true, true, listOf(MainScreen())), null)
                .onCreateViewHolder(parent, 0)::class.simpleName

        assertEquals("RectangleViewHolder", holderFor("slider_rectangule_rounded"))
        assertEquals("SquareViewHolder", holderFor("slider_square"))
        assertEquals("BigSquareViewHolder", holderFor("slider_big_square_shadowed"))
        assertEquals("WideScreenViewHolder", holderFor("slider_wide_screen"))
        assertEquals("ListRectangleViewHolder", holderFor("list_rectangule"))
        assertEquals("ListSquareViewHolder", holderFor("list_square_rounded"))
        // A carousel section also gets the rectangle holder.
        assertEquals("RectangleViewHolder", holderFor("carousel"))
    }

    @Test
    fun timedAndPulledRefreshesBringNewSections() = withChangingApi { root ->
        val sections = launchMain().get().findViewById<RecyclerView>(R.id.onair_section)
        waitFor { sections.childCount == 6 }
        // Lets the first load's pending work finish before the served document is edited.
        settle()
        val document = File(root, "mainscreen.json")

        // Sixty seconds of looper time runs the timed main screen reload, which must pick up the
        // renamed first section.
        document.writeText(document.readText().replace("Our stations", "Tonight"))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60))
        waitFor { titleOf(section(sections, 0)) == "Tonight" }

        // The second edit arrives through a pull to refresh instead; the wait also needs the
        // spinner to stop, showing that the refresh completed.
        document.writeText(document.readText().replace("Tonight", "Tomorrow"))
        val swipe = sections.rootView.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)
        pullToRefresh(swipe)
        waitFor { titleOf(section(sections, 0)) == "Tomorrow" && !swipe.isRefreshing }
    }

    @Test
    fun recentlyPlayedAndSavedRowsFollowTheDatabaseAndSeeAllOpensSavedSongs() {
        val activity = launchMain().get()
        val sections = activity.findViewById<RecyclerView>(R.id.onair_section)
        waitFor { sections.childCount == 6 }
        // Rows 4 and 5 start empty with their placeholder texts, and the recently played row hides
        // its see all link.
        val recent = section(sections, 4)
        val saved = section(sections, 5)
        assertEquals("Recently played", titleOf(recent))
        assertEquals("Nothing played yet", recent.findViewById<TextView>(R.id.text_view_no_content).text)
        assertEquals("No saved songs yet", saved.findViewById<TextView>(R.id.text_view_no_content).text)
        assertEquals(View.GONE, recent.findViewById<View>(R.id.see_all).visibility)

        // Playing a station adds a recently played entry and storing a song adds a saved one; each
        // row must then hide its placeholder and show exactly one item.
        section(sections, 0).findViewById<RecyclerView>(R.id.onair_items).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        DataSource().addSongOnair(SongOnair("5001", "The Samples", "Test Tone", isSong = true))
        waitFor { recent.findViewById<View>(R.id.no_content).visibility == View.GONE && saved.findViewById<View>(R.id.no_content).visibility == View.GONE }
        waitFor { recent.findViewById<RecyclerView>(R.id.onair_items).childCount == 1 && saved.findViewById<RecyclerView>(R.id.onair_items).childCount == 1 }

        // See all on the saved row replaces the content with SavedSongsFragment and its title.
        saved.findViewById<View>(R.id.see_all).performClick()
        activity.supportFragmentManager.executePendingTransactions()
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.flContent) is SavedSongsFragment)
        assertEquals("Saved songs", activity.supportActionBar!!.title)
        // Sixty seconds pass while the on-air fragment is replaced. After going back, each of its
        // refresh tasks must be queued exactly once, so returning does not stack a second copy of
        // either task.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60))

        activity.onBackPressed()
        activity.supportFragmentManager.executePendingTransactions()
        val onAir = activity.supportFragmentManager.findFragmentById(R.id.flContent) as OnAirFragment
        assertEquals(1, scheduled(onAir, "updatePictureTask"))
        assertEquals(1, scheduled(onAir, "updateMainScreenTask"))
        // Pauses the station started above and waits until it stops.
        playerService.pause()
        waitFor { !playerService.isPlaying() }
    }

    @Test
    fun aReboundRowShowsOnlyItsOwnContentAndTheDatabaseRowsUpdateItOnce() {
        val app = RuntimeEnvironment.getApplication()
        val radio = loadRadio()
        // Drives the section adapter directly with the loaded radio; the last two positions are
        // the recently played and saved rows, after the served sections.
        val rows = MyMainScreenSectionRecyclerViewAdapter(app, radio, radio.mainScreenList.toMutableList(), null)
        val saved = rows.itemCount - 1
        val recent = saved - 1
        // One holder is reused across positions: bound to the empty saved row it shows its
        // placeholder, and rebound to row 0 it must hide it again.
        val holder = rows.createViewHolder(FrameLayout(app), 0)
        rows.bindViewHolder(holder, saved)
        assertEquals(View.VISIBLE, holder.noContentView.visibility)
        rows.bindViewHolder(holder, 0)
        assertEquals(View.GONE, holder.noContentView.visibility)

        // Binding each database row twice must not leave extra listeners. One recently played
        // update and one saved song must give exactly two onChanged calls, one per adapter.
        for (row in listOf(recent, recent, saved, saved)) rows.bindViewHolder(holder, row)
        var changes = 0
        val counter = object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                changes++
            }
        }
        rows.recentlyPlayedAdapter!!.registerAdapterDataObserver(counter)
        rows.savedTracksAdapter!!.registerAdapterDataObserver(counter)
        DataSource().updateRecentlyPlayed(radio.mainScreenList[0].items[0])
        DataSource().addSongOnair(SongOnair("5001", "The Samples", "Test Tone", isSong = true))
        settle()
        assertEquals(2, changes)
    }

    @Test
    fun onAirButtonPlaysAndStopsTheMainStation() {
        val activity = launchMain().get()
        val button = activity.findViewById<MainScreenPlayButton>(R.id.main_onair_play_button)

        // The first click starts the main station and shows its name in the mini player; the
        // button leaves STOPPED once the service plays.
        button.performClick()
        assertEquals("Radio Lady", activity.findViewById<TextView>(R.id.mini_player_title).text)
        waitFor { playerService.isPlaying() && button.state != OnAirPlayButtonState.STOPPED }

        // The second click stops it, and the label returns to the play text.
        button.performClick()
        waitFor { button.state == OnAirPlayButtonState.STOPPED }
        assertEquals("Play on air", button.findViewById<TextView>(R.id.title_label).text)
    }

    @Test
    fun buttonStateFollowsThePlayerStateAndResetsForOtherStations() {
        val activity = launchMain().get()
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.flContent) as OnAirFragment
        val button = activity.findViewById<MainScreenPlayButton>(R.id.main_onair_play_button)
        // Pairs of (playbackState, playWhenReady) with the button state each must give: buffering
        // shows loading, ready plays only with playWhenReady true, and ended or idle are stopped.
        val states = listOf(
            Player.STATE_BUFFERING to true to OnAirPlayButtonState.LOADING,
            Player.STATE_READY to true to OnAirPlayButtonState.PLAYING,
            Player.STATE_READY to false to OnAirPlayButtonState.STOPPED,
            Player.STATE_ENDED to true to OnAirPlayButtonState.STOPPED,
            Player.STATE_IDLE to true to OnAirPlayButtonState.STOPPED
        )
        val labels = mapOf(OnAirPlayButtonState.LOADING to "Loading…", OnAirPlayButtonState.PLAYING to "Stop playing", OnAirPlayButtonState.STOPPED to "Play on air")
        for ((state, expected) in states) {
            // updateOnAirButtonState takes playWhenReady first and the player state second, the
            // reverse of the pairs.
            fragment.updateOnAirButtonState(state.second, state.first)
            assertEquals(expected, button.state)
            assertEquals(labels[expected], button.findViewById<TextView>(R.id.title_label).text)
            // The progress bar shows only while loading and the vumeter only while playing.
            assertEquals(if (expected == OnAirPlayButtonState.LOADING) View.VISIBLE else View.GONE, button.findViewById<View>(R.id.progress_bar).visibility)
            assertEquals(if (expected == OnAirPlayButtonState.PLAYING) View.VISIBLE else View.GONE, button.findViewById<View>(R.id.vumeter).visibility)
        }

        // With the button showing playing, picking a copy of the main station with id 101 must
        // reset it to STOPPED.
        fragment.updateOnAirButtonState(true, Player.STATE_READY)
        (activity as MainActivity).onListFragmentInteraction(loadRadio().station.copy(id = 101))
        waitFor { button.state == OnAirPlayButtonState.STOPPED }
    }

    /**
     * Item view of one section row; throws if that row is not laid out.
     */
    private fun section(sections: RecyclerView, position: Int) = sections.findViewHolderForAdapterPosition(position)!!.itemView

    /** How many runs of the fragment's refresh task wait in the main looper. */
    private fun scheduled(fragment: OnAirFragment, task: String): Int {
        // Gets the fragment's private runnable by field name, then walks MessageQueue's pending
        // messages from mMessages through each message's next field. It counts the messages whose
        // callback is that exact runnable instance.
        val runnable = OnAirFragment::class.java.getDeclaredField(task).apply { isAccessible = true }.get(fragment)
        val next = Message::class.java.getDeclaredField("next").apply { isAccessible = true }
        var message = MessageQueue::class.java.getDeclaredField("mMessages").apply { isAccessible = true }.get(Looper.getMainLooper().queue) as Message?
        var count = 0
        while (message != null) {
            if (message.callback === runnable) count++
            message = next.get(message) as Message?
        }
        return count
    }

    /**
     * Header title text of a section row.
     */
    private fun titleOf(section: View) = section.findViewById<TextView>(R.id.section_title).text.toString()
}
