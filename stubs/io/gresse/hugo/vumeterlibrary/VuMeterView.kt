/*
 * Stand-in for VuMeterView (io.gresse.hugo.vumeterlibrary, not served). A renderer is not rebuilt:
 * this view shows no animated bars.
 */
package io.gresse.hugo.vumeterlibrary

import android.content.Context
import android.util.AttributeSet
import android.view.View

class VuMeterView(context: Context, attrs: AttributeSet?) : View(context, attrs)
