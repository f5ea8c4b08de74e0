/*
 * Binds a list of VOD items to rows that reuse the station row layout, showing only a title and a
 * Glide-loaded picture. As with stations, each row keeps its VOD in the view tag. One shared click
 * listener hands that item to the optional listener.
 */
package net.zalmeza.radiolady.ui.fragments

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import net.zalmeza.radiolady.R
import net.zalmeza.radiolady.model.VOD

/**
 * [RecyclerView.Adapter] that can display a [VOD] and makes a call to the
 * specified [VODFragment.OnVODListFragmentInteractionListener].
 */
class MyVODRecyclerViewAdapter(
    private val mValues: List<VOD>,
    private val mListener: VODFragment.OnVODListFragmentInteractionListener?
) : RecyclerView.Adapter<MyVODRecyclerViewAdapter.ViewHolder>() {

    /**
     * All rows share this listener. Casting the tag to VOD relies on onBindViewHolder having
     * stored the item there.
     */
    private val mOnClickListener: View.OnClickListener

    init {
        mOnClickListener = View.OnClickListener { v ->
            val item = v.tag as VOD
            // Notify the active callbacks interface (the activity, if the fragment is attached to
            // one) that an item has been selected.
            mListener?.onVODListFragmentInteraction(item)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.fragment_station, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mValues[position]
        holder.stationTitleView.text = item.title
        // The layout's subtitle field is cleared and hidden on every bind, because VOD rows show
        // no subtitle.
        holder.stationSubtitleView.text = ""
        holder.stationSubtitleView.visibility = View.GONE

        Glide.with(holder.mView)
            .load(item.picture)
            .into(holder.stationImageView)

        // The tag is reset on each bind, so a recycled row always reports the item it currently
        // shows.
        with(holder.mView) {
            tag = item
            setOnClickListener(mOnClickListener)
        }
    }

    override fun getItemCount(): Int = mValues.size

    /**
     * The field names follow the station layout's view ids, since this adapter inflates that same
     * layout.
     */
    inner class ViewHolder(val mView: View) : RecyclerView.ViewHolder(mView) {
        val stationTitleView: TextView = mView.findViewById(R.id.stationTitle)
        val stationSubtitleView: TextView = mView.findViewById(R.id.stationSubtitle)
        val stationImageView: ImageView = mView.findViewById(R.id.stationImageView)

        override fun toString(): String {
            return super.toString() + " '" + stationTitleView.text + "'"
        }
    }
}
