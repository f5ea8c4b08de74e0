/*
 * Retrofit endpoints for the app's API. fetchRoot uses a fixed path from Config. Every other
 * method takes its address through @Url, so the caller supplies it at call time. Each method
 * returns an unexecuted Call, which the caller must execute or enqueue.
 */
package net.zalmeza.radiolady.api

import net.zalmeza.radiolady.Config
import net.zalmeza.radiolady.model.MainScreenList
import net.zalmeza.radiolady.model.PodcastDetailResponse
import net.zalmeza.radiolady.model.PodcastsResponse
import net.zalmeza.radiolady.model.RootResponse
import net.zalmeza.radiolady.model.SongOnair
import net.zalmeza.radiolady.model.StationsResponse
import net.zalmeza.radiolady.model.VODDetailResponse
import net.zalmeza.radiolady.model.VODResponse

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Url

interface FSService {

    /**
     * A relative path, resolved against the Retrofit base URL.
     */
    @GET(Config.apiStartup)
    fun fetchRoot(): Call<RootResponse>

    @GET
    fun fetchStations(@Url url: String): Call<StationsResponse>

    @GET
    fun fetchPodcasts(@Url url: String): Call<PodcastsResponse>

    @GET
    fun fetchVOD(@Url url: String): Call<VODResponse>

    @GET
    fun fetchPodcastDetail(@Url url: String): Call<PodcastDetailResponse>

    @GET
    fun fetchVODDetail(@Url url: String): Call<VODDetailResponse>

    @GET
    fun fetchSongOnair(@Url url: String): Call<SongOnair>

    /**
     * Same response shape as fetchDefaultMainScreen; only the URL passed differs.
     */
    @GET
    fun fetchMainScreen(@Url url: String): Call<List<MainScreenList>>

    @GET
    fun fetchDefaultMainScreen(@Url url: String): Call<List<MainScreenList>>
}
