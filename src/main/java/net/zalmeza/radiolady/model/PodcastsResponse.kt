package net.zalmeza.radiolady.model

import com.google.gson.annotations.SerializedName

/**
 * Wrapper for a JSON body whose "podcast" array holds the podcasts.
 */
data class PodcastsResponse(
    @SerializedName("podcast")
    val podcasts: List<Podcast>
)
