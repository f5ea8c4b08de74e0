/*
 * Lists saved songs in the station row layout, with the track name as title and the artist as
 * subtitle. The station image is hidden, and the artwork is loaded with Glide into the separate
 * songSavedImageView. Each bind stores the song in the row's tag. A single shared click listener
 * reads it back and passes that SongOnair to the fragment's listener.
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
import net.zalmeza.radiolady.model.SongOnair

class MySavedSongsRecyclerViewAdapter(
    private val mValues: List<SongOnair>,
    private val mListener: SavedSongsFragment.OnSavedSongsFragmentInteractionListener?
) : RecyclerView.Adapter<MySavedSongsRecyclerViewAdapter.ViewHolder>() {

    /**
     * One listener for all rows; the cast expects the tag set in onBindViewHolder to be a
     * SongOnair.
     */
    private val mOnClickListener: View.OnClickListener

    init {
        mOnClickListener = View.OnClickListener { v ->
            val item = v.tag as SongOnair
            mListener?.onSavedSongsListFragmentInteraction(item)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.fragment_station, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val song = mValues[position]
        holder.stationTitleView.text = song.trackName
        holder.stationSubtitleView.text = song.artistName
        // Song rows swap the station image for songSavedImageView. Both visibilities are set on
        // each bind, so a reused row cannot keep the wrong one.
        holder.stationImageView.visibility = View.GONE
        holder.songSavedImageView.visibility = View.VISIBLE
        Glide.with(holder.mView).load(song.artworkUrl).into(holder.songSavedImageView)

        // The tag is replaced each bind, so a click reports the song the row now shows.
        with(holder.mView) {
            tag = song
            setOnClickListener(mOnClickListener)
        }
    }

    override fun getItemCount(): Int = mValues.size

    /**
     * Holds the same views as the station row, plus the extra image view used only for song
     * artwork.
     */
    inner class ViewHolder(val mView: View) : RecyclerView.ViewHolder(mView) {
        val stationTitleView: TextView = mView.findViewById(R.id.stationTitle)
        val stationSubtitleView: TextView = mView.findViewById(R.id.stationSubtitle)
        val stationImageView: ImageView = mView.findViewById(R.id.stationImageView)
        val songSavedImageView: ImageView = mView.findViewById(R.id.songSavedImageView)

        override fun toString(): String {
            return super.toString() + " '" + stationTitleView.text + "'"
        }
    }
}
