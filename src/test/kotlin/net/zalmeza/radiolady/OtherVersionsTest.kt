/*
 * Robolectric tests for supporting classes outside the main screens: each view binding's root
 * view, the media browser's root extras and node loading, and the media notification with its
 * channel, actions and broadcast controls. They also cover the song-on-air poller and the dummy
 * list content. Tests build these objects directly on the application context rather than through
 * the activity. Media browser results are Mockito mocks, and sent reads back the list a mock got
 * through sendResult. The ExoPlayer built for the notification test is kept in player so tearDown
 * can release it.
 */
package net.zalmeza.radiolady

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View

import androidx.media.MediaBrowserServiceCompat

import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem

import java.io.File
import java.time.Duration

import net.zalmeza.radiolady.RadioPlayer.AndroidAutoDataSource
import net.zalmeza.radiolady.api.API
import net.zalmeza.radiolady.databinding.FragmentOnAirBinding
import net.zalmeza.radiolady.databinding.FragmentPodcastListBinding
import net.zalmeza.radiolady.databinding.FragmentSavedsongsListBinding
import net.zalmeza.radiolady.databinding.FragmentStationBinding
import net.zalmeza.radiolady.databinding.FragmentStationListBinding
import net.zalmeza.radiolady.databinding.FragmentVodListBinding
import net.zalmeza.radiolady.databinding.FragmentWebViewBinding
import net.zalmeza.radiolady.databinding.FullPlayerBinding
import net.zalmeza.radiolady.media.MediaBrowserManager
import net.zalmeza.radiolady.media.MediaNotificationManager
import net.zalmeza.radiolady.media.SongOnairMetadataUpdater
import net.zalmeza.radiolady.model.CurrentTrack
import net.zalmeza.radiolady.model.SongOnair
import net.zalmeza.radiolady.model.Station
import net.zalmeza.radiolady.model.StationType
import net.zalmeza.radiolady.ui.fragments.dummy.DummyContent

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.mockito.Mockito.mock
import org.mockito.Mockito.mockingDetails
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OtherVersionsTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Set only by the notification test; null elsewhere, so tearDown releases nothing then.
     */
    private var player: ExoPlayer? = null

    @After
    fun tearDown() {
        player?.release()
    }

    @Test
    fun everyViewBindingBindsItsLayout() {
        // Inflates with AppTheme applied so themed attributes in the layouts resolve.
        val inflater = LayoutInflater.from(ContextThemeWrapper(app, R.style.AppTheme))
        // Each lambda inflates one binding; the simple class names of the roots are compared in
        // the same order.
        val roots = listOf<(LayoutInflater) -> View>(
            { FragmentOnAirBinding.inflate(it).root }, { FragmentPodcastListBinding.inflate(it).root },
            { FragmentSavedsongsListBinding.inflate(it).root }, { FragmentStationBinding.inflate(it).root },
            { FragmentStationListBinding.inflate(it).root }, { FragmentVodListBinding.inflate(it).root },
            { FragmentWebViewBinding.inflate(it).root }, { FullPlayerBinding.inflate(it).root }
        ).map { it(inflater)::class.simpleName }
        assertEquals(
            listOf("SwipeRefreshLayout", "SwipeRefreshLayout", "RecyclerView", "RelativeLayout", "SwipeRefreshLayout", "SwipeRefreshLayout", "RelativeLayout", "ConstraintLayout"),
            roots
        )
    }

    @Test
    fun mediaBrowserManagerGivesTheRootExtrasAndLoadsEachNode() {
        // Touches apiServer so it is ready before the data source loads anything.
        apiServer
        val manager = MediaBrowserManager(AndroidAutoDataSource())
        assertTrue(manager.createRootExtras().getBoolean("android.media.browse.SEARCH_SUPPORTED"))
        assertEquals(1, manager.createRootExtras().getInt("android.media.browse.CONTENT_STYLE_BROWSABLE_HINT"))

        // For these nodes loadChildren returns false and sends the result later, and the media ids
        // are read from what the mock received. Stations lists 101 and 102, and opening podcast
        // 201 lists its episodes and records it as current.
        val loaded = listOf("/", "__STATIONS__", "__PODCASTS__", "__PODCASTS_DETAILS__201").map { id ->
            val result = result()
            assertFalse(manager.loadChildren(id, result))
            waitFor { sent(result) != null }
            sent(result)!!.map { it.mediaId }
        }
        assertEquals(listOf("__STATIONS__", "__PODCASTS__"), loaded[0])
        assertEquals(listOf("101", "102"), loaded[1])
        assertEquals(listOf("__PODCASTS_DETAILS__2011", "__PODCASTS_DETAILS__2012"), loaded[3])
        assertEquals("__PODCASTS_DETAILS__201", manager.currentPodcastId)
        // The root node now answers true, while an unknown id returns false.
        assertTrue(manager.loadChildren("/", result()))
        assertFalse(manager.loadChildren("__UNKNOWN__", result()))
    }

    @Test
    fun mediaNotificationManagerPostsItsNotificationAndActions() {
        // Read by the manager's last lambda, so flipping it decides whether Play or Pause is
        // offered.
        var playing = true
        val calls = mutableListOf<String>()
        val track = CurrentTrack().apply { title = "Test Tone"; description = "The Samples"; subTitle = "Radio Lady" }
        // The callback lambdas record cancelled, stop, play and pause into calls, in the order
        // they fire.
        val manager = MediaNotificationManager(
            app, "RadioLady", track, { calls += "cancelled" }, { calls += "stop" }, { calls += "play" }, { calls += "pause" }, { playing }
        )
        assertEquals("radio", manager.createNotificationChannel("radio", "Radio"))
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        // The channel is created with low importance.
        assertEquals(NotificationManager.IMPORTANCE_LOW, app.getSystemService(NotificationManager::class.java).getNotificationChannel("radio").importance)
        val foreground = manager.createForegroundNotification("radio")
        // The foreground notification is ongoing and in the service category.
        assertTrue(foreground.flags and Notification.FLAG_ONGOING_EVENT != 0 && foreground.category == Notification.CATEGORY_SERVICE)

        // A prepared player on the test server's stream gives the manager something to post a
        // notification for.
        player = ExoPlayer.Builder(app).build().apply {
            setMediaItem(MediaItem.fromUri("${apiServer.baseURL}live/main.wav"))
            prepare()
        }
        manager.setPlayer(player)
        // Titles of the playback actions on the posted notification, other actions dropped; empty
        // until something is posted.
        val actions = { notifications.getNotification(MediaNotificationManager.NOTIFICATION_ID)?.actions.orEmpty().map { it.title }.filter { it in listOf("Stop", "Play", "Pause") } }
        waitFor { actions() == listOf("Stop", "Pause") }
        val posted = notifications.getNotification(MediaNotificationManager.NOTIFICATION_ID)
        // The posted title joins the track title and description with " - ", and the text is the
        // subtitle.
        assertEquals("Test Tone - The Samples", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("Radio Lady", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString())

        // The stop broadcast, limited to this package, must call only the stop callback.
        app.sendBroadcast(Intent("stop-action").setPackage(app.packageName))
        waitFor { calls == listOf("stop") }
        playing = false
        // invalidate makes the manager rebuild its actions, so Play replaces Pause once playing is
        // false.
        manager.invalidate()
        waitFor { actions() == listOf("Stop", "Play") }
        // Detaching the player cancels the notification.
        manager.setPlayer(null)
        waitFor { calls.last() == "cancelled" }
    }

    @Test
    fun songOnairMetadataUpdaterFetchesPollsStopsResumesAndResets() = withChangingApi { root ->
        val document = File(root, "songonair.json")
        val base = System.getProperty(API.BASE_URL_PROPERTY)
        val updater = SongOnairMetadataUpdater(app, CurrentTrack())
        val songs = mutableListOf<String?>()
        var changes = 0
        updater.listener = object : SongOnairMetadataUpdater.OnMetadataUpdateListener {
            override fun onMetadataChanged() {
                changes++
            }

            override fun onSongOnAirUpdate(songOnair: SongOnair?) {
                songs += songOnair?.trackName
            }
        }
        // A radio station whose song source is the editable songonair document.
        val station = Station(7, "Polled", "", StationType.RADIO, "${base}live/main.wav", null, "${base}songonair.json", null, null)

        // Polls every 15 seconds; the first fetch reports Test Tone and exactly one metadata
        // change.
        updater.startMetadataUpdates(station, 15)
        waitFor { songs.contains("Test Tone") && changes == 1 }
        settle()
        assertEquals("Test Tone", updater.buildMediaMetadata().getString(MediaMetadataCompat.METADATA_KEY_TITLE))
        document.writeText(document.readText().replace("Test Tone", "Second"))
        // Fifteen seconds of looper time runs the next poll, which reads the edited document.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15))
        waitFor { songs.last() == "Second" && changes == 2 }

        // After stopping, 30 seconds pass without Third being fetched; resuming fetches it again.
        updater.stopMetadataUpdates()
        document.writeText(document.readText().replace("Second", "Third"))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        settle()
        assertEquals("Second", songs.last())
        updater.resumeMetadataUpdates()
        waitFor { songs.last() == "Third" }

        // resetMetadata clears the current song and reports it to the listener as null.
        updater.resetMetadata(station)
        assertNull(updater.currentSongOnair)
        assertNull(songs.last())
        // Stops polling so no fetch outlives the test.
        updater.stopMetadataUpdates()
    }

    @Test
    fun dummyContentHoldsTwentyFiveItemsWithGrowingDetails() {
        // Items are looked up by id string; item 3 has four detail lines.
        assertEquals(25, DummyContent.ITEMS.size)
        assertEquals("Item 3", DummyContent.ITEM_MAP["3"].toString())
        assertEquals(4, DummyContent.ITEM_MAP["3"]!!.details.lines().size)
    }

    /**
     * Generic types cannot be mocked by class, so the raw Result mock is cast to the list result
     * type.
     */
    @Suppress("UNCHECKED_CAST")
    private fun result() = mock(MediaBrowserServiceCompat.Result::class.java) as MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>>

    /**
     * Returns the list passed to the mock's first sendResult call, or null if none was made.
     */
    @Suppress("UNCHECKED_CAST")
    private fun sent(result: MediaBrowserServiceCompat.Result<*>) =
        mockingDetails(result).invocations.firstOrNull { it.method.name == "sendResult" }?.getArgument<List<MediaBrowserCompat.MediaItem>>(0)
}
