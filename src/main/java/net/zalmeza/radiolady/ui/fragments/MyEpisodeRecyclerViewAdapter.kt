/*
 * Binds a fixed list of Episode items to rows inflated from the fragment_station layout, showing
 * title, subtitle and picture, and passes row clicks on to an optional listener.
 * onCreateViewHolder inflates a row, and the ViewHolder looks up its three views once.
 * onBindViewHolder fills those views for a position and stores the Episode in the row view's tag.
 * The single shared click listener reads that tag back to learn which item was tapped.
 * getItemCount reports the list size, which keeps the positions passed to binding inside mValues.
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
import net.zalmeza.radiolady.model.Episode

/**
 * [RecyclerView.Adapter] that displays a list of [Episode] items and notifies the
 * given [EpisodeFragment.OnEpisodeListFragmentInteractionListener] when one is clicked.
 */
class MyEpisodeRecyclerViewAdapter(private val mValues: List<Episode>, private val mListener: EpisodeFragment.OnEpisodeListFragmentInteractionListener?) : RecyclerView.Adapter<MyEpisodeRecyclerViewAdapter.ViewHolder?>() {
    /**
     * Inflating with attachToRoot false lets RecyclerView attach the row itself, while parent
     * still supplies the layout params.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(parent.context)
                .inflate(R.layout.fragment_station, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item: Episode = mValues.get(position)
        holder.stationTitleView.setText(item.title)
        holder.stationSubtitleView.setText(item.subtitle)
        // Hide subtitle on empty
        if (item.subtitle.length == 0) {
            holder.stationSubtitleView.setVisibility(View.GONE)
        } else {
            // Both branches set visibility because holders are recycled; a subtitle hidden for one
            // episode would otherwise stay gone when the row is reused for an episode that has
            // one.
            holder.stationSubtitleView.setVisibility(View.VISIBLE)
        }
        // Load image
        Glide.with(holder.mView).load(item.picture).into(holder.stationImageView)
        // Set section onclick
        with(holder.mView) {
            // The tag carries the bound Episode, so the shared listener needs no position lookup;
            // each rebind overwrites it, so a recycled row reports its current item.
            tag = item
            setOnClickListener(mOnClickListener)
        }
    }

    override fun getItemCount(): Int {
        return mValues.size
    }

    /**
     * One listener instance serves every row; the cast relies on the tag set in onBindViewHolder,
     * and clicks are dropped when mListener is null.
     */
    private val mOnClickListener: View.OnClickListener = View.OnClickListener { v ->
        val item: Episode = v.tag as Episode
        // Notify the listener that an item has been selected.
        mListener?.onEpisodeListFragmentInteraction(item)
    }

    inner class ViewHolder(val mView: View) : RecyclerView.ViewHolder(mView) {
        val stationTitleView: TextView
        val stationSubtitleView: TextView
        val stationImageView: ImageView

        override fun toString(): String {
            return super.toString() + " '" + stationTitleView.getText() + "'"
        }

        /**
         * Views are found once per holder here rather than on every bind.
         */
        init {
            stationTitleView = mView.findViewById<TextView>(R.id.stationTitle)
            stationSubtitleView = mView.findViewById<TextView>(R.id.stationSubtitle)
            stationImageView = mView.findViewById<ImageView>(R.id.stationImageView)
        }
    }

}
