/*
 * Binds a list of Station items to rows built from the station row layout. Each row shows a title,
 * an optional subtitle and a picture loaded by Glide. Each bound row stores its Station in the
 * view tag, and one shared click listener reads that tag back to pass the chosen station to the
 * optional listener.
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
import net.zalmeza.radiolady.model.Station

/**
 * [RecyclerView.Adapter] that can display a [Station] and makes a call to the
 * specified [StationsFragment.OnListFragmentInteractionListener].
 */
class MyStationRecyclerViewAdapter(
    private val mValues: List<Station>,
    private val mListener: StationsFragment.OnListFragmentInteractionListener?
) : RecyclerView.Adapter<MyStationRecyclerViewAdapter.ViewHolder>() {

    /**
     * All rows share this one listener. It finds the clicked item from the view's tag, so it
     * depends on onBindViewHolder having set that tag first.
     */
    private val mOnClickListener: View.OnClickListener

    init {
        mOnClickListener = View.OnClickListener { v ->
            val item = v.tag as Station
            // Notify the active callbacks interface (the activity, if the fragment is attached to
            // one) that an item has been selected.
            mListener?.onListFragmentInteraction(item)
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
        holder.stationSubtitleView.text = item.subtitle

        // Rows are recycled, so visibility is set in both branches. Without that, a row reused
        // from one that had a subtitle would keep an empty subtitle view visible.
        if(item.subtitle.isEmpty()) {
            holder.stationSubtitleView.visibility = View.GONE
        } else {
            holder.stationSubtitleView.visibility = View.VISIBLE
        }

        Glide.with(holder.mView)
            .load(item.picture)
            .into(holder.stationImageView)

        // The tag is replaced on every bind, so a recycled row reports its current item and not
        // the one it showed before.
        with(holder.mView) {
            tag = item
            setOnClickListener(mOnClickListener)
        }
    }

    override fun getItemCount(): Int = mValues.size

    /**
     * Looks up the three child views once per inflated row, so binding does not search the view
     * tree again.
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
