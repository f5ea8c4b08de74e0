/*
 * Wraps one Radio as the top-level object in a response.
 */
package net.zalmeza.radiolady.model

data class RootResponse(
    val radio: Radio
)
