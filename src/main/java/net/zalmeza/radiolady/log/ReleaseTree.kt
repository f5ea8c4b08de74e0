/*
 * Forwards priorities from Log.WARN upward to Log.println, using RadioLady as the tag when Timber
 * supplies none.
 */
package net.zalmeza.radiolady.log

import android.util.Log

import timber.log.Timber

/**
 * Logs warnings and errors only, so debug traces stay out of a release build's log.
 */
class ReleaseTree : Timber.Tree() {

    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        if (priority >= Log.WARN) {
            Log.println(priority, tag ?: "RadioLady", message)
        }
    }
}
