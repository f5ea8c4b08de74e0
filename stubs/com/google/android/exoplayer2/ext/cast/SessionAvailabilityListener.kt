/*
 * Stand-in for ExoPlayer's cast extension (extension-cast is not served): told when a Cast
 * session starts or ends.
 */
package com.google.android.exoplayer2.ext.cast

interface SessionAvailabilityListener {
    fun onCastSessionAvailable()
    fun onCastSessionUnavailable()
}
