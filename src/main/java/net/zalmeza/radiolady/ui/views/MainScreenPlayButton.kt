/*
 * A compound view that inflates its own layout and switches among three looks through its state
 * property. Each state shows exactly one of the VU meter, the play image and the progress bar, and
 * sets a matching label. Every constructor inflates the children first, so the setter's
 * findViewById calls can find them.
 */
package net.zalmeza.radiolady.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import io.gresse.hugo.vumeterlibrary.VuMeterView
import net.zalmeza.radiolady.R

class MainScreenPlayButton : LinearLayout {

    /**
     * The initializer writes the backing field without running the setter, so the layout's own
     * visibilities show until state is first assigned.
     */
    var state: OnAirPlayButtonState = OnAirPlayButtonState.STOPPED
    set(value) {
        // Storing first means a getter call during the updates below already sees the new state.
        field = value
        when (value) {
            OnAirPlayButtonState.STOPPED -> {
                findViewById<VuMeterView>(R.id.vumeter).visibility = View.GONE
                findViewById<ImageView>(R.id.play_image).visibility = View.VISIBLE
                findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE

                findViewById<TextView>(R.id.title_label).text = context.getString(R.string.mainscreen_playButton_playOnAir)
            }
            OnAirPlayButtonState.LOADING -> {
                findViewById<VuMeterView>(R.id.vumeter).visibility = View.GONE
                findViewById<ImageView>(R.id.play_image).visibility = View.GONE
                findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE

                findViewById<TextView>(R.id.title_label).text = context.getString(R.string.mainscreen_playButton_loading)
            }
            OnAirPlayButtonState.PLAYING -> {
                findViewById<VuMeterView>(R.id.vumeter).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.play_image).visibility = View.GONE
                findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE

                findViewById<TextView>(R.id.title_label).text = context.getString(R.string.mainscreen_playButton_stopPlaying)
            }
        }
    }

    constructor(context: Context) : super(context) { setupViews() }
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) { setupViews() }
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        setupViews()
    }

    private fun setupViews() {
        // Passing this as the root attaches the inflated children directly to this LinearLayout.
        inflate(context, R.layout.view_mainscreen_play_button, this)
    }
}
