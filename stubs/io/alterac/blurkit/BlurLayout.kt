/*
 * Stand-in for BlurKit's BlurLayout (not served). A renderer is not rebuilt: this layout draws no
 * blur, and starting or pausing it does nothing.
 */
package io.alterac.blurkit

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class BlurLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    fun startBlur() {}

    fun pauseBlur() {}
}
