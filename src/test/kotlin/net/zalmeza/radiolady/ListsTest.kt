/*
 * Robolectric tests that open each list section from MainActivity's drawer and check loading,
 * refreshing, error dialogs and what a tapped row does. The tall w800dp-h2000dp screen leaves room
 * for every row, so childCount can reach the full list size and findViewHolderForAdapterPosition
 * finds each row. open picks a drawer item by its id and flushes the fragment transaction, and
 * content then reads the list from the fragment in flContent.
 */
package net.zalmeza.radiolady

import android.content.DialogInterface
import android.view.View
import android.webkit.WebView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.navigation.NavigationView

import java.io.File

import net.zalmeza.radiolady.model.StationType
import net.zalmeza.radiolady.ui.activities.MainActivity
import net.zalmeza.radiolady.ui.activities.VideoViewActivity
import net.zalmeza.radiolady.ui.fragments.EpisodeFragment
import net.zalmeza.radiolady.ui.fragments.MyStationRecyclerViewAdapter
import net.zalmeza.radiolady.ui.fragments.PodcastsFragment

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

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w800dp-h2000dp")
class ListsTest {

    @After
    fun tearDown() = stopPlayerService()

    @Test
    fun stationListPlaysRadiosAndOpensTvInTheVideoScreen() {
        val activity = launchMain().get()
        val list = open(activity, 1)
        // childCount counts attached rows, so a count of three means the whole stations document
        // is on screen.
        waitFor { list.childCount == 3 }
        assertEquals("Lady Rock", textAt(list, 1, R.id.stationTitle))
        assertEquals("Rock and HD", textAt(list, 1, R.id.stationSubtitle))
        assertFalse(swipe(activity).isRefreshing)

        // Row 1 is a radio: tapping it plays in the service and reveals the mini player.
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals(102, playerService.station!!.id)
        waitFor { playerService.isPlaying() }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.mini_player).visibility)

        // Row 2 is TV, and tapping it starts VideoViewActivity flagged as a live stream instead of
        // playing in the service.
        list.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        val video = shadowOf(activity).nextStartedActivity
        assertEquals(VideoViewActivity::class.java.name, video.component!!.className)
        assertTrue(video.getBooleanExtra("liveStream", false))

        val rock = playerService.station!!
        // The same holder is bound first to a station with an empty subtitle and then to one with
        // a subtitle. This checks that reuse resets the subtitle's visibility in both directions.
        val stations = MyStationRecyclerViewAdapter(listOf(rock.copy(subtitle = ""), rock), null)
        val recycled = stations.createViewHolder(list, 0)
        stations.bindViewHolder(recycled, 0)
        assertEquals(View.GONE, recycled.stationSubtitleView.visibility)
        stations.bindViewHolder(recycled, 1)
        assertEquals(View.VISIBLE, recycled.stationSubtitleView.visibility)
    }

    @Test
    fun pullToRefreshFetchesTheListAgain() = withChangingApi { root ->
        val activity = launchMain().get()
        val list = open(activity, 1)
        waitFor { list.childCount == 3 }
        val document = File(root, "stations.json")
        // The file behind the server is edited so that only a real refetch can show Lady Jazz.
        document.writeText(document.readText().replace("Lady Rock", "Lady Jazz"))

        val swipe = swipe(activity)
        pullToRefresh(swipe)
        // Both conditions must hold together: the spinner has stopped and row 1 shows the new
        // title.
        waitFor { !swipe.isRefreshing && textAt(list, 1, R.id.stationTitle) == "Lady Jazz" }
    }

    @Test
    fun aFailedListShowsTheErrorDialogWhoseRetryFetchesAgain() = withChangingApi { root ->
        val activity = launchMain().get()
        // Renaming to .off hides all three list documents, so the first load of each section
        // fails.
        listOf("stations.json", "podcasts.json", "vod.json").forEach { File(root, it).renameTo(File(root, "$it.off")) }

        // Drawer items 1 to 3 are stations, podcasts and shows.
        for (item in 1..3) {
            val list = open(activity, item)
            val dialog = waitForDialog()
            assertEquals("Error", dialog.findViewById<TextView>(R.id.alertTitle)!!.text)
            assertFalse(swipe(activity).isRefreshing)
            // The files are restored before Retry so that the retry succeeds, and then hidden
            // again for the next section.
            root.listFiles()!!.filter { it.name.endsWith(".off") }.forEach { it.renameTo(File(root, it.name.removeSuffix(".off"))) }
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            waitFor { list.adapter!!.itemCount > 0 }
            listOf("stations.json", "podcasts.json", "vod.json").forEach { File(root, it).renameTo(File(root, "$it.off")) }
        }
    }

    @Test
    fun podcastsOpenTheirEpisodesAndATappedEpisodePlays() {
        val activity = launchMain().get()
        var list = open(activity, 2)
        waitFor { list.childCount == 2 }
        // Opening a podcast and going back before the checked pass makes the list be rebuilt from
        // the back stack.
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        activity.supportFragmentManager.executePendingTransactions()
        activity.onBackPressed()
        list = content(activity)
        waitFor { list.childCount == 2 }
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        activity.supportFragmentManager.executePendingTransactions()
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.flContent) is EpisodeFragment)
        assertEquals("Morning talk", activity.supportActionBar!!.title)
        var episodes = content(activity)
        waitFor { episodes.childCount == 2 }
        // The second episode's row has its subtitle hidden.
        assertEquals(View.GONE, episodes.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.stationSubtitle).visibility)

        activity.onBackPressed()
        activity.supportFragmentManager.executePendingTransactions()
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.flContent) is PodcastsFragment)
        list = content(activity)
        waitFor { list.childCount == 2 }
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        activity.supportFragmentManager.executePendingTransactions()
        episodes = content(activity)
        waitFor { episodes.childCount == 1 }
        // Tapping the second podcast's only episode plays it in the service as a PODCAST, and the
        // seek bar appears.
        episodes.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals(2021, playerService.station!!.id)
        assertEquals(StationType.PODCAST, playerService.station!!.stationType)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.exo_seek_bar).visibility)
    }

    @Test
    fun showsOpenTheirEpisodesAndATappedEpisodeOpensTheVideoScreen() {
        val activity = launchMain().get()
        val list = open(activity, 3)
        waitFor { list.childCount == 1 }
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        activity.supportFragmentManager.executePendingTransactions()
        val episodes = content(activity)
        waitFor { episodes.childCount == 2 }
        // A show episode opens VideoViewActivity with its media URL and liveStream false, instead
        // of playing in the service.
        episodes.findViewHolderForAdapterPosition(1)!!.itemView.performClick()

        val video = shadowOf(activity).nextStartedActivity
        assertEquals(VideoViewActivity::class.java.name, video.component!!.className)
        assertEquals("${apiServer.baseURL}stream/preview.wav", video.getStringExtra("media"))
        assertFalse(video.getBooleanExtra("liveStream", true))
    }

    @Test
    fun webSectionLoadsItsPageWithTheProgressBarUntilDone() {
        val activity = launchMain().get()
        // Item 4 is the web section.
        activity.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(4, 0)
        activity.supportFragmentManager.executePendingTransactions()
        val webView = activity.findViewById<WebView>(R.id.web_view)
        val progress = activity.findViewById<ProgressBar>(R.id.progressBar)

        assertEquals("About us", activity.supportActionBar!!.title)
        assertEquals("${apiServer.baseURL}about.html", shadowOf(webView).lastLoadedUrl)
        assertEquals(View.VISIBLE, progress.visibility)
        // Robolectric's WebView never finishes a page by itself, so the test calls the client's
        // onPageFinished directly.
        shadowOf(webView).webViewClient.onPageFinished(webView, shadowOf(webView).lastLoadedUrl)
        assertEquals(View.GONE, progress.visibility)
    }

    private fun open(activity: MainActivity, item: Int): RecyclerView {
        activity.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(item, 0)
        activity.supportFragmentManager.executePendingTransactions()
        return content(activity)
    }

    private fun content(activity: MainActivity) =
        activity.supportFragmentManager.findFragmentById(R.id.flContent)!!.requireView().findViewById<RecyclerView>(R.id.list)

    private fun swipe(activity: MainActivity) = activity.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)

    private fun textAt(list: RecyclerView, position: Int, id: Int) =
        list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<TextView>(id).text.toString()

    /**
     * The latest dialog is remembered first, so only a new dialog that is showing ends the wait.
     */
    private fun waitForDialog(): AlertDialog {
        val before = ShadowDialog.getLatestDialog()
        waitFor { ShadowDialog.getLatestDialog().let { it != null && it !== before && it.isShowing } }
        return ShadowDialog.getLatestDialog() as AlertDialog
    }
}
