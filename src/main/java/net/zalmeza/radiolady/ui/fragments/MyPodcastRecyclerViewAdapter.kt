/*
 * Lists podcasts using the station row layout: the title and a Glide-loaded picture are shown, and
 * the subtitle is hidden. Each bind stores the podcast in the row view's tag. One shared click
 * listener reads that tag and passes the podcast to the fragment's listener, so a recycled row
 * always reports the podcast it currently shows.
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
import net.zalmeza.radiolady.model.Podcast

class MyPodcastRecyclerViewAdapter(
    private val mValues: List<Podcast>,
    private val mListener: PodcastsFragment.OnPodcastListFragmentInteractionListener?
) : RecyclerView.Adapter<MyPodcastRecyclerViewAdapter.ViewHolder>() {

    /**
     * Built once and shared by every row; it finds the clicked podcast only through the view's
     * tag.
     */
    private val mOnClickListener: View.OnClickListener

    init {
        mOnClickListener = View.OnClickListener { v ->
            val item = v.tag as Podcast
            mListener?.onPodcastListFragmentInteraction(item)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.fragment_station, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val podcast = mValues[position]
        holder.stationTitleView.text = podcast.title
        // The layout is shared with stations, and podcasts have no subtitle, so it is emptied and
        // hidden.
        holder.stationSubtitleView.text = ""
        holder.stationSubtitleView.visibility = View.GONE
        // Glide.with(holder.mView) ties the image request to the row view, loading podcast.picture
        // into the station image.
        Glide.with(holder.mView).load(podcast.picture).into(holder.stationImageView)

        // The tag is set again on every bind so that a reused row does not report the podcast it
        // showed before.
        with(holder.mView) {
            tag = podcast
            setOnClickListener(mOnClickListener)
        }
    }

    override fun getItemCount(): Int = mValues.size

    inner class ViewHolder(val mView: View) : RecyclerView.ViewHolder(mView) {
        val stationTitleView: TextView = mView.findViewById(R.id.stationTitle)
        val stationSubtitleView: TextView = mView.findViewById(R.id.stationSubtitle)
        val stationImageView: ImageView = mView.findViewById(R.id.stationImageView)

        override fun toString(): String {
            return super.toString() + " '" + stationTitleView.text + "'"
        }
    }
}
