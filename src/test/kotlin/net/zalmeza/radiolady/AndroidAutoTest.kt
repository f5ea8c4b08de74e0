/*
 * Robolectric tests of the media browser service as a car head unit would use it. A
 * MediaBrowserCompat binds to RadioPlayerService, walks its tree and drives playback through the
 * session callback. connect routes the bind intent to the service's own binder so the browser
 * connects in-process. children subscribes and waits for the loaded list, and load turns any
 * callback-style request into a returned list. tearDown calls stopPlayerService after every test
 * so that one test's player state does not carry over.
 */
package net.zalmeza.radiolady

import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.service.media.MediaBrowserService
import android.support.v4.media.MediaBrowserCompat

import java.io.File

import net.zalmeza.radiolady.RadioPlayer.AndroidAutoDataSource
import net.zalmeza.radiolady.RadioPlayer.RadioPlayerService
import net.zalmeza.radiolady.model.StationType

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AndroidAutoTest {

    @After
    fun tearDown() = stopPlayerService()

    @Test
    fun aMediaBrowserBrowsesTheStationsAndPodcastsAndPlaysThem() {
        val browser = connect()
        // The root id is "/", and the extras advertise search support and the playable
        // content-style hint.
        assertEquals("/", browser.root)
        assertTrue(browser.extras!!.getBoolean("android.media.browse.SEARCH_SUPPORTED"))
        assertEquals(1, browser.extras!!.getInt("android.media.browse.CONTENT_STYLE_PLAYABLE_HINT"))

        assertEquals(listOf("__STATIONS__", "__PODCASTS__"), children(browser, "/").map { it.mediaId })
        val stations = children(browser, "__STATIONS__")
        assertEquals(listOf("101", "102"), stations.map { it.mediaId })
        assertTrue(stations.all { it.isPlayable })
        // Asked for an episode id before any podcast list was browsed, the service chooses no
        // station, as the next line asserts.
        sessionCallback(playerService).onPlayFromMediaId("__PODCASTS_DETAILS__2011", null)
        assertEquals(null, playerService.station)
        val podcasts = children(browser, "__PODCASTS__")
        assertEquals(listOf("Morning talk", "Night stories"), podcasts.map { it.description.title.toString() })
        assertTrue(podcasts.all { it.isBrowsable })
        // The first podcast's media id is browsable, and its children are episode ids that carry
        // the same __PODCASTS_DETAILS__ prefix.
        val episodes = children(browser, podcasts[0].mediaId!!)
        assertEquals(listOf("__PODCASTS_DETAILS__2011", "__PODCASTS_DETAILS__2012"), episodes.map { it.mediaId })

        val session = sessionCallback(playerService)
        session.onPlayFromMediaId("102", null)
        assertEquals(102, playerService.station!!.id)
        // Playback is checked through waitFor rather than at once, after the station has already
        // been set.
        waitFor { playerService.isPlaying() }
        session.onPlayFromMediaId(episodes[1].mediaId, null)
        assertEquals(2012, playerService.station!!.id)
        assertEquals(StationType.PODCAST, playerService.station!!.stationType)
        // An unknown episode id leaves the current station, 2012, in place.
        session.onPlayFromMediaId("__PODCASTS_DETAILS__9999", null)
        assertEquals(2012, playerService.station!!.id)
        session.onPause()
        waitFor { !playerService.isPlaying() }
    }

    @Test
    fun searchFindsAStationByFocusedTitleOrQueryAndPrepareAndPlayNeedNoChoice() {
        val browser = connect()
        // Browsing the root and the stations first loads the list that the later prepare and
        // search calls choose from.
        children(browser, "/")
        children(browser, "__STATIONS__")
        val session = sessionCallback(playerService)
        // onPrepare with nothing chosen selects station 1 but does not start playback.
        session.onPrepare()
        assertEquals(1, playerService.station!!.id)
        assertFalse(playerService.isPlaying())

        // With an empty query, the focused title ROCK is matched regardless of case and picks 102.
        session.onPlayFromSearch("", Bundle().apply {
            putString(MediaStore.EXTRA_MEDIA_FOCUS, MediaStore.Audio.Media.ENTRY_CONTENT_TYPE)
            putString(MediaStore.EXTRA_MEDIA_TITLE, "ROCK")
        })
        assertEquals(102, playerService.station!!.id)
        waitFor { playerService.isPlaying() }
        session.onPrepareFromSearch("pop", Bundle.EMPTY)
        assertEquals(101, playerService.station!!.id)

        val androidAuto = playerService.androidAuto
        val focused = { title: String -> Bundle().apply { putString(MediaStore.EXTRA_MEDIA_FOCUS, MediaStore.Audio.Media.ENTRY_CONTENT_TYPE); putString(MediaStore.EXTRA_MEDIA_TITLE, title) } }
        // The query wins over the focused title when it matches: Lady gives 101 and rock gives
        // 102, although jazz is focused. A blank query falls back to 101, and an unmatched query
        // gives null.
        assertEquals(101, androidAuto.search("Lady", focused("jazz"))!!.id)
        assertEquals(102, androidAuto.search("rock", focused("jazz"))!!.id)
        assertEquals(101, androidAuto.search(" ", Bundle.EMPTY)!!.id)
        assertEquals(null, androidAuto.search("tv", Bundle.EMPTY))
    }

    @Test
    fun playWithNothingChosenLoadsTheStationsAndPlaysTheFirst() {
        // The service is started without a browser connecting or anything being browsed, so onPlay
        // has to load the stations on its own.
        startPlayerService()
        sessionCallback(playerService).onPlay()
        waitFor { playerService.station?.id == 101 && playerService.isPlaying() }
        sessionCallback(playerService).onStop()
        waitFor { !playerService.isPlaying() }
    }

    @Test
    fun listsAreCachedOnceLoadedAndAnEmptyOneIsFetchedAgain() = withChangingApi { root ->
        val androidAuto = AndroidAutoDataSource()
        val document = File(root, "androidauto.json")
        val text = document.readText()
        // With androidauto.json removed, the root still loads, but the station list comes back
        // empty.
        document.delete()
        load { androidAuto.getRoot(it) }
        assertTrue(load { androidAuto.getStations(it) }.isEmpty())

        // The file is restored, and the empty list is fetched again, giving two stations.
        document.writeText(text)
        assertEquals(2, load { androidAuto.getStations(it) }.size)
        // The renamed title is not seen, because a non-empty list stays cached in this
        // AndroidAutoDataSource instance.
        document.writeText(text.replace("Lady Pop", "Lady Soul"))
        assertEquals("Lady Pop", load { androidAuto.getStations(it) }[0].description.title)
        // The podcasts are loaded first, and only then is the details id for podcast 202 asked
        // for; it yields one episode.
        load { androidAuto.getPodcasts(it) }
        assertEquals(1, load { androidAuto.getPodcastsDetails("__PODCASTS_DETAILS__202", it) }.size)
    }

    private fun connect(): MediaBrowserCompat {
        val app = RuntimeEnvironment.getApplication()
        val component = ComponentName(app, RadioPlayerService::class.java)
        val intent = Intent(MediaBrowserService.SERVICE_INTERFACE)
        // Robolectric hands this binder to any bindService call with this intent, so the browser
        // reaches the running service directly.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            intent.setComponent(component), component, startPlayerService().onBind(intent)
        )
        var connected = false
        val browser = MediaBrowserCompat(app, component, object : MediaBrowserCompat.ConnectionCallback() {
            override fun onConnected() {
                connected = true
            }
        }, null)
        browser.connect()
        waitFor { connected }
        return browser
    }

    /**
     * The subscription callback hands the children to load's setter.
     */
    private fun children(browser: MediaBrowserCompat, parentId: String) = load<MediaBrowserCompat.MediaItem> { send ->
        browser.subscribe(parentId, object : MediaBrowserCompat.SubscriptionCallback() {
            override fun onChildrenLoaded(parentId: String, children: MutableList<MediaBrowserCompat.MediaItem>) = send(children)
        })
    }

    /**
     * The request receives a setter for the result, and this returns once the setter has been
     * called with a list.
     */
    private fun <T> load(request: ((List<T>) -> Unit) -> Unit): List<T> {
        var result: List<T>? = null
        request { result = it }
        waitFor { result != null }
        return result!!
    }
}
