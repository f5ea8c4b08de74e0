@file:JvmName("RadioPlayerServiceKt")

package net.zalmeza.radiolady.RadioPlayer

private const val MEDIA_SEARCH_SUPPORTED = "android.media.browse.SEARCH_SUPPORTED"

private const val NOTIFICATION_ID = 1
private const val CUSTOM_PLAY_ACTION = "play-action"
private const val CUSTOM_PAUSE_ACTION = "pause-action"
private const val CUSTOM_STOP_ACTION = "stop-action"

const val BROWSABLE_ROOT = "/"
/**
 * Media ids of the browse nodes that AndroidAutoDataSource.getRoot creates.
 */
const val STATIONS_ROOT = "__STATIONS__"
const val PODCASTS_ROOT = "__PODCASTS__"
/**
 * Prefix of a podcast's media id. The podcast id follows it, and AndroidAutoDataSource strips the
 * prefix to parse that id.
 */
const val PODCASTS_DETAILS = "__PODCASTS_DETAILS__"

private const val CONTENT_STYLE_SUPPORTED = "android.media.browse.CONTENT_STYLE_SUPPORTED"

// Bundle extra indicating that the child content can be browsed.
private const val CONTENT_STYLE_BROWSABLE_HINT = "android.media.browse.CONTENT_STYLE_BROWSABLE_HINT"

// Bundle extra indicating that the child content can be played.
private const val CONTENT_STYLE_PLAYABLE_HINT = "android.media.browse.CONTENT_STYLE_PLAYABLE_HINT"

// Specifies a style where items under this heading should be displayed in a list
private const val CONTENT_STYLE_LIST = 1.toInt()
