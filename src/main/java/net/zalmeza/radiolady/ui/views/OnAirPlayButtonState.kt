/*
 * The three states that MainScreenPlayButton maps to its visible indicator.
 */
package net.zalmeza.radiolady.ui.views

enum class OnAirPlayButtonState {
    PLAYING,
    STOPPED,
    LOADING,
}
