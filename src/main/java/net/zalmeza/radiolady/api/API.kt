/*
 * Wraps a Retrofit FSService so that each public getter queues one request and passes the model it
 * picks out of the parsed body to an ApiCallback. All getters share the private enqueue, which
 * takes the model through a lambda and turns every kind of failure into an error string. getRadio
 * chains two requests, the root document and then the main screen, so its callback fires once,
 * with the sections already on the radio. Callbacks run on the main looper because the callback
 * executor posts each one to a shared Handler.
 */
package net.zalmeza.radiolady.api

import android.os.Handler
import android.os.Looper

import net.zalmeza.radiolady.Config
import net.zalmeza.radiolady.model.Episode
import net.zalmeza.radiolady.model.Podcast
import net.zalmeza.radiolady.model.Radio
import net.zalmeza.radiolady.model.SongOnair
import net.zalmeza.radiolady.model.Station
import net.zalmeza.radiolady.model.VOD

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Fetches the radio's documents through FSService and hands each result to its callback on the
 * main thread. The base URL is Config.baseURL unless the system property BASE_URL_PROPERTY names
 * another server.
 */
class API {

    /**
     * This is built when an API is constructed, so the system property is read at that moment;
     * setting it later does not redirect an existing instance.
     */
    private val service: FSService = Retrofit.Builder()
        .baseUrl(System.getProperty(BASE_URL_PROPERTY) ?: Config.baseURL)
        .addConverterFactory(GsonConverterFactory.create())
        .callbackExecutor { mainHandler.post(it) }
        .build()
        .create(FSService::class.java)

    /**
     * Loads the radio, then its main-screen sections, before calling back.
     */
    fun getRadio(callback: ApiCallback<Radio>) {
        // The lambda lifts the radio out of the root response, and a success here starts the
        // second request instead of reaching the caller.
        enqueue(service.fetchRoot(), object : ApiCallback<Radio> {
            override fun onSuccess(model: Radio) {
                getMainScreen(model, callback)
            }

            override fun onError(error: String) {
                callback.onError(error)
            }
        }) { it.radio }
    }

    /**
     * Fetches main_screen_content, or the default main screen when the radio names none, and
     * leaves the sections in the given radio's mainScreenList.
     */
    fun getMainScreen(radio: Radio, callback: ApiCallback<Radio>) {
        // An empty string counts as no content, so mainScreenContent = "" also fetches
        // Config.apiDefaultMainScreen.
        val call = radio.mainScreenContent?.takeIf { it.isNotEmpty() }?.let { service.fetchMainScreen(it) }
            ?: service.fetchDefaultMainScreen(Config.apiDefaultMainScreen)
        enqueue(call, callback) {
            // This changes the caller's radio and returns that same instance, so onSuccess
            // receives the very object that was passed in.
            radio.mainScreenList = it
            radio
        }
    }

    fun getStations(url: String, callback: ApiCallback<List<Station>>) =
        enqueue(service.fetchStations(url), callback) { it.stations.stations }

    fun getPodcasts(url: String, callback: ApiCallback<List<Podcast>>) =
        enqueue(service.fetchPodcasts(url), callback) { it.podcasts }

    fun getPodcastDetail(podcast: Podcast, callback: ApiCallback<List<Episode>>) =
        enqueue(service.fetchPodcastDetail(podcast.url), callback) { it.podcastDetail.episodes }

    fun getVOD(url: String, callback: ApiCallback<List<VOD>>) =
        enqueue(service.fetchVOD(url), callback) { it.vods.vods }

    fun getVODDetail(vod: VOD, callback: ApiCallback<List<Episode>>) =
        enqueue(service.fetchVODDetail(vod.url), callback) { it.vodDetail.episodes }

    fun getSongOnair(url: String, callback: ApiCallback<SongOnair>) =
        enqueue(service.fetchSongOnair(url), callback) { it }

    /**
     * A failed request, an error status or a document without the expected fields reaches
     * onError; only a complete model reaches onSuccess.
     */
    private fun <T, M> enqueue(call: Call<T>, callback: ApiCallback<M>, model: (T) -> M) {
        call.enqueue(object : Callback<T> {
            override fun onResponse(call: Call<T>, response: Response<T>) {
                // Gson can leave a non-null Kotlin field null when its key is missing, and the
                // lambda then throws here. For example, a stations body without its nested list
                // throws, and the catch turns that into an error.
                val result = try {
                    response.body()?.let(model)
                } catch (e: NullPointerException) {
                    null
                }
                // For a non-2xx status Retrofit gives a null body, so a 404 ends up as "(HTTP
                // 404)" in the message.
                if (result == null) {
                    callback.onError("Bad response from ${call.request().url()} (HTTP ${response.code()})")
                } else {
                    callback.onSuccess(result)
                }
            }

            override fun onFailure(call: Call<T>, t: Throwable) {
                // This falls back to toString, so the callback never receives a null message.
                callback.onError(t.message ?: t.toString())
            }
        })
    }

    companion object {
        const val BASE_URL_PROPERTY = "radiolady.baseURL"
        private val mainHandler = Handler(Looper.getMainLooper())
    }
}
