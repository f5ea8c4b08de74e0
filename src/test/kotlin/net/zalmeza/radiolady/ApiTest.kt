/*
 * Robolectric tests of API against apiServer's documents: every response shape, the two-step radio
 * load and each failure path. fetch turns the callback pair into a Result and waits until one side
 * has fired, so successes and errors can be asserted alike.
 */
package net.zalmeza.radiolady

import java.io.File

import net.zalmeza.radiolady.api.API
import net.zalmeza.radiolady.api.ApiCallback
import net.zalmeza.radiolady.model.Episode
import net.zalmeza.radiolady.model.Podcast
import net.zalmeza.radiolady.model.Radio
import net.zalmeza.radiolady.model.SongOnair
import net.zalmeza.radiolady.model.Station
import net.zalmeza.radiolady.model.StationType
import net.zalmeza.radiolady.model.VOD

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ApiTest {

    @Test
    fun readsEveryResponseShape() {
        val base = apiServer.baseURL
        val api = API()

        val stations = fetch<List<Station>> { api.getStations("${base}stations.json", it) }.getOrThrow()
        assertEquals(listOf(StationType.RADIO, StationType.RADIO, StationType.TV), stations.map { it.stationType })
        // The three stations in the document are two radios and one TV, and only the second has
        // HD.
        assertEquals(listOf(false, true, false), stations.map { it.hasHD })

        val podcasts = fetch<List<Podcast>> { api.getPodcasts("${base}podcasts.json", it) }.getOrThrow()
        assertEquals(listOf("Morning talk", "Night stories"), podcasts.map { it.title })
        // getPodcastDetail follows the url of a podcast from the list just fetched.
        val episodes = fetch<List<Episode>> { api.getPodcastDetail(podcasts[0], it) }.getOrThrow()
        assertEquals(listOf(2011, 2012), episodes.map { it.id })

        val shows = fetch<List<VOD>> { api.getVOD("${base}vod.json", it) }.getOrThrow()
        assertEquals("${base}vod_301.json", shows.single().url)
        assertEquals(listOf("Concert 1", "Concert 2"), fetch<List<Episode>> { api.getVODDetail(shows[0], it) }.getOrThrow().map { it.title })

        val song = fetch<SongOnair> { api.getSongOnair("${base}songonair.json", it) }.getOrThrow()
        assertEquals(listOf("5001", "The Samples", "Test Tone", "${base}images/song.png"), listOf(song.trackId, song.artistName, song.trackName, song.artworkUrl))
        assertTrue(song.isSong)
    }

    @Test
    fun mainScreenComesFromTheRadioOrTheDefaultDocumentAndStaysOnTheRadio() {
        val radio = loadRadio()
        assertEquals(4, radio.mainScreenList.size)

        // Clearing mainScreenContent forces the default main-screen document, which has two
        // sections where the radio's own has four.
        val withoutContent = radio.copy(mainScreenContent = null)
        val answer = fetch<Radio> { API().getMainScreen(withoutContent, it) }.getOrThrow()
        // Identity, not equality: getMainScreen fills and returns the very radio it was given.
        assertTrue(answer === withoutContent)
        assertEquals(listOf("Listen now", "Shows"), withoutContent.mainScreenList.map { it.title })
    }

    @Test
    fun missingBadOrUnreachableDocumentsAreErrors() = withChangingApi { root ->
        File(root, "stations.json").writeText("""{"radio": {}}""")
        File(root, "podcasts.json").writeText("not json")
        val base = System.getProperty(API.BASE_URL_PROPERTY)
        val api = API()

        assertTrue(fetch<List<Station>> { api.getStations("${base}stations.json", it) }.isFailure)
        assertTrue(fetch<List<Podcast>> { api.getPodcasts("${base}podcasts.json", it) }.isFailure)
        // A missing file gives a 404 status, which shows up in the error text.
        assertTrue(fetch<List<VOD>> { api.getVOD("${base}missing.json", it) }.exceptionOrNull()!!.message!!.contains("404"))
        // Deleting the root document makes getRadio fail at its first request, so the main screen
        // is never asked for.
        File(root, "startup.php").delete()
        assertTrue(fetch<Radio> { api.getRadio(it) }.isFailure)
        // Nothing answers at this address, which drives the onFailure path rather than an HTTP
        // status.
        assertTrue(fetch<SongOnair> { api.getSongOnair("http://127.0.0.1:1/songonair.json", it) }.isFailure)
    }

    /**
     * The Result is set from whichever callback fires, and it is returned once it is non-null.
     */
    private fun <T> fetch(request: (ApiCallback<T>) -> Unit): Result<T> {
        var result: Result<T>? = null
        request(object : ApiCallback<T> {
            override fun onSuccess(model: T) {
                result = Result.success(model)
            }

            override fun onError(error: String) {
                result = Result.failure(Exception(error))
            }
        })
        waitFor { result != null }
        return result!!
    }
}
