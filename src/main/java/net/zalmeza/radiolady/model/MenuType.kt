/*
 * Gson maps the lower-case JSON type strings onto these constants through SerializedName. MenuItem
 * parcels the Kotlin names instead.
 */
package net.zalmeza.radiolady.model

import com.google.gson.annotations.SerializedName

/**
 * The section a drawer item opens; MainActivity picks the fragment by this type.
 */
enum class MenuType {
    @SerializedName("onair")
    ONAIR,

    @SerializedName("alternative")
    ALTERNATIVE,

    @SerializedName("podcast")
    PODCAST,

    @SerializedName("vod")
    VOD,

    @SerializedName("webview")
    WEBVIEW
}
