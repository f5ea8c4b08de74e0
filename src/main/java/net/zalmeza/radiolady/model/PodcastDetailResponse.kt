package net.zalmeza.radiolady.model

import com.google.gson.annotations.SerializedName

/**
 * A podcast's episodes, in the same shape as a VOD show's: "show" holds the "item" array.
 */
data class PodcastDetailResponse(
    @SerializedName("show")
    val podcastDetail: VODDetail
)
