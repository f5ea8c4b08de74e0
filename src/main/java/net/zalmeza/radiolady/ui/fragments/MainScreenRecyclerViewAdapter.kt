/*
 * Shows one section of the main screen as a RecyclerView adapter in which every item shares one
 * layout, picked from the section's type string. getItemType maps the type's prefix to one of six
 * layout ids. onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder
 * casts the holder back using the same mapping, so the two must stay in step. The substrings
 * "shadowed" and "rounded" in the type separately control card elevation and corner radius through
 * setCardProperties. Each holder's bind wires clicks to the optional listener, fills any text
 * views and loads the item's picture with Glide.
 */
package net.zalmeza.radiolady.ui.fragments

import android.content.Context
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import kotlin.math.roundToInt
import net.zalmeza.radiolady.R
import net.zalmeza.radiolady.model.MainScreen
import net.zalmeza.radiolady.model.MainScreenList

/**
 * These ids are only compared inside this adapter, so they only need to be distinct from one
 * another.
 */
private const val SLIDER_RECTANGLE = 0
private const val SLIDER_SQUARE = 1
private const val SLIDER_BIG_SQUARE = 2
private const val LIST_RECTANGLE = 3
private const val LIST_SQUARE = 4
private const val SLIDER_WIDE_SCREEN = 5
/**
 * The radius is in dp and is converted by dpToPx. For example, with densityDpi 480, 15 dp becomes
 * 45 px.
 */
private const val CORNER_RADIUS = 15

/**
 * mainScreenList supplies both the items and the section-wide display flags. mListener may be
 * null, and then clicks do nothing.
 */
class MainScreenRecyclerViewAdapter(
    private val mainScreenList: MainScreenList,
    private val mListener: OnAirFragment.OnSectionInteractionListener?
)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The viewType argument is not read. The layout comes from getItemType, which does not depend
     * on position, so every row in one adapter gets the same holder class. The else branch uses
     * the slider rectangle layout, which is the same result getItemType gives for an unmatched
     * prefix.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (getItemType()) {
                SLIDER_RECTANGLE -> {
                    RectangleViewHolder(
                            inflater.inflate(
                                    R.layout.list_item_slider_rectangle, parent, false
                            )
                    )
                }
                SLIDER_SQUARE -> {
                    SquareViewHolder(
                            inflater.inflate(
                                    R.layout.list_item_slider_square, parent, false
                            )
                    )
                }
                SLIDER_BIG_SQUARE -> {
                    BigSquareViewHolder(
                            inflater.inflate(
                                    R.layout.list_item_slider_big_square, parent, false
                            )
                    )
                }
                SLIDER_WIDE_SCREEN -> {
                    WideScreenViewHolder(
                            inflater.inflate(
                                    R.layout.list_item_slider_wide_screen, parent, false
                            )
                    )
                }
                LIST_RECTANGLE -> {
                    ListRectangleViewHolder(
                            inflater.inflate(
                                    R.layout.list_item_list_rectangle, parent, false
                            )
                    )
                }
                LIST_SQUARE -> {
                    ListSquareViewHolder(
                            inflater.inflate(
                                    R.layout.list_item_list_square, parent, false
                            )
                    )
                }
                else -> {
                    RectangleViewHolder(
                            inflater.inflate(
                                    R.layout.list_item_slider_rectangle, parent, false
                            )
                    )
                }
        }
    }

    /**
     * Each cast holds only because the holder was created from the same getItemType result. If the
     * mapping changes in one method but not the other, the cast throws ClassCastException.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemType()) {
            SLIDER_RECTANGLE -> {
                (holder as RectangleViewHolder).bind(mainScreenList.items[position])
            }
            SLIDER_SQUARE -> {
                (holder as SquareViewHolder).bind(mainScreenList.items[position])
            }
            SLIDER_BIG_SQUARE -> {
                (holder as BigSquareViewHolder).bind(mainScreenList.items[position])
            }
            SLIDER_WIDE_SCREEN -> {
                (holder as WideScreenViewHolder).bind(mainScreenList.items[position])
            }
            LIST_RECTANGLE -> {
                (holder as ListRectangleViewHolder).bind(mainScreenList.items[position])
            }
            LIST_SQUARE -> {
                (holder as ListSquareViewHolder).bind(mainScreenList.items[position])
            }
            else -> {
                (holder as RectangleViewHolder).bind(mainScreenList.items[position])
            }
        }
    }

    /**
     * The count is the list size, so an empty item list shows no rows.
     */
    override fun getItemCount(): Int {
        return mainScreenList.items.size
    }

    // Maps the section type prefix sent by the server to a layout type
    private fun getItemType() : Int {
        // Checks run top to bottom and the first prefix that matches wins. For example,
        // "slider_square_rounded" returns SLIDER_SQUARE, and a type that matches no prefix falls
        // back to SLIDER_RECTANGLE.
        return when {
            mainScreenList.sectionType.startsWith("slider_rectangule") -> {
                SLIDER_RECTANGLE
            }
            mainScreenList.sectionType.startsWith("slider_square") -> {
                SLIDER_SQUARE
            }
            mainScreenList.sectionType.startsWith("slider_big_square") -> {
                SLIDER_BIG_SQUARE
            }
            mainScreenList.sectionType.startsWith("list_rectangule") -> {
                LIST_RECTANGLE
            }
            mainScreenList.sectionType.startsWith("list_square") -> {
                LIST_SQUARE
            }
            mainScreenList.sectionType.startsWith("slider_wide_screen") -> {
                SLIDER_WIDE_SCREEN
            }
            else -> {
                SLIDER_RECTANGLE
            }
        }
    }

    private fun hasShadow() : Boolean {
        // The match can appear anywhere in the type. For example, "list_square_shadowed_rounded"
        // turns on both the shadow and the rounded corners.
        return mainScreenList.sectionType.contains("shadowed")
    }

    private fun hasRoundedCorners() : Boolean {
        return mainScreenList.sectionType.contains("rounded")
    }

    private fun dpToPx(context: Context,dp: Int) : Int {
        val displayMetrics = context.resources.displayMetrics
        // This scales by the screen's logical density dpi over the 160 baseline. For example,
        // with densityDpi 480, 5 dp gives 5 * 3.0 = 15 px.
        return (dp * (displayMetrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)).roundToInt()
    }

    private fun getScreenWidth(context: Context) : Int {
        return context.resources.displayMetrics.widthPixels
    }

    private fun loadImage(imageView: ImageView, item: MainScreen) {
        // Glide ties the request to the image view, so a new load on a recycled view replaces the
        // view's earlier request.
        Glide.with(imageView).load(item.picture).into(imageView)
    }

    private fun setCardProperties(cardView: CardView) {
        // Every value is set on every bind, so a recycled card does not keep an earlier section's
        // styling. For example, with densityDpi 480 a shadowed card gets an elevation of 15 px.
        cardView.cardElevation = if(hasShadow()) dpToPx(cardView.context, 5).toFloat() else 0f
        cardView.preventCornerOverlap = false
        cardView.radius = if(hasRoundedCorners()) dpToPx(cardView.context, CORNER_RADIUS).toFloat() else 0f
    }

    /**
     * As an inner class, the holder reads the adapter's flags and helpers. Its child views are
     * looked up once, when the holder is created, and are reused for every later bind.
     */
    inner class RectangleViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

        private val titleView: TextView = view.findViewById(R.id.title)
        private val subtitleView: TextView = view.findViewById(R.id.subtitle)
        private val imageView: ImageView = view.findViewById(R.id.image)
        private val cardView: CardView = view.findViewById(R.id.cardView)

        fun bind(item: MainScreen) {
            // The listener is set again on each bind, so a recycled view reports the item it
            // currently shows.
            view.setOnClickListener {
                mListener?.onMainScreen(item)
            }
            titleView.text = item.title
            // Title and subtitle visibility come from section-wide flags, so they are the same for
            // every item in the section.
            titleView.visibility = if (mainScreenList.pictureTitleVisible) VISIBLE else GONE
            subtitleView.text = item.subtitle
            subtitleView.visibility = if (mainScreenList.pictureSubtitleVisible) VISIBLE else GONE
            setCardProperties(cardView)
            loadImage(imageView, item)
        }
    }

    /**
     * Binding matches RectangleViewHolder. Only the inflated layout differs.
     */
    inner class SquareViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

        private val titleView: TextView = view.findViewById(R.id.title)
        private val subtitleView: TextView = view.findViewById(R.id.subtitle)
        private val imageView: ImageView = view.findViewById(R.id.image)
        private val cardView: CardView = view.findViewById(R.id.cardView)

        fun bind(item: MainScreen) {
            view.setOnClickListener {
                mListener?.onMainScreen(item)
            }
            titleView.text = item.title
            titleView.visibility = if (mainScreenList.pictureTitleVisible) VISIBLE else GONE
            subtitleView.text = item.subtitle
            subtitleView.visibility = if (mainScreenList.pictureSubtitleVisible) VISIBLE else GONE
            setCardProperties(cardView)
            loadImage(imageView, item)
        }
    }

    /**
     * Binding matches RectangleViewHolder. Only the inflated layout differs.
     */
    inner class BigSquareViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

        private val titleView: TextView = view.findViewById(R.id.title)
        private val subtitleView: TextView = view.findViewById(R.id.subtitle)
        private val imageView: ImageView = view.findViewById(R.id.image)
        private val cardView: CardView = view.findViewById(R.id.cardView)

        fun bind(item: MainScreen) {
            view.setOnClickListener {
                mListener?.onMainScreen(item)
            }
            titleView.text = item.title
            titleView.visibility = if (mainScreenList.pictureTitleVisible) VISIBLE else GONE
            subtitleView.text = item.subtitle
            subtitleView.visibility = if (mainScreenList.pictureSubtitleVisible) VISIBLE else GONE
            setCardProperties(cardView)
            loadImage(imageView, item)
        }
    }

    /**
     * This holder finds no CardView, so card elevation and corner radius are never applied. Its
     * width is set in code instead.
     */
    inner class WideScreenViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

        private val titleView: TextView = view.findViewById(R.id.title)
        private val subtitleView: TextView = view.findViewById(R.id.subtitle)
        private val imageView: ImageView = view.findViewById(R.id.image)

        fun bind(item: MainScreen) {
            // Each card is 80 dp narrower than the screen. For example, a 1080 px wide screen with
            // densityDpi 420 gives 80 dp = 210 px, so the card is 870 px wide.
            val viewWidth = (getScreenWidth(view.context) - dpToPx(view.context, 80))
            // The height wraps the content. The layout params are replaced on every bind, so the
            // width follows the current screen width.
            val params = ViewGroup.LayoutParams(viewWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
            view.layoutParams = params
            view.setOnClickListener {
                mListener?.onMainScreen(item)
            }
            titleView.text = item.title
            titleView.visibility = if (mainScreenList.pictureTitleVisible) VISIBLE else GONE
            subtitleView.text = item.subtitle
            subtitleView.visibility = if (mainScreenList.pictureSubtitleVisible) VISIBLE else GONE
            loadImage(imageView, item)
        }
    }

    /**
     * Only the image and card are bound, so this layout shows no title or subtitle.
     */
    inner class ListRectangleViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

        private val imageView: ImageView = view.findViewById(R.id.image)
        private val cardView: CardView = view.findViewById(R.id.cardView)

        fun bind(item: MainScreen) {
            view.setOnClickListener {
                mListener?.onMainScreen(item)
            }
            // The image load starts before the card is styled. Both steps only set properties, so
            // their order does not change the result.
            loadImage(imageView, item)
            setCardProperties(cardView)
        }
    }

    /**
     * Binding matches ListRectangleViewHolder, with the square list layout.
     */
    inner class ListSquareViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

        private val imageView: ImageView = view.findViewById(R.id.image)
        private val cardView: CardView = view.findViewById(R.id.cardView)

        fun bind(item: MainScreen) {
            view.setOnClickListener {
                mListener?.onMainScreen(item)
            }
            loadImage(imageView, item)
            setCardProperties(cardView)
        }
    }
}
