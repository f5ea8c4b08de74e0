/*
 * Shows one of two lists in rows of the same list_item_onair layout. The constructor flag
 * isSongOnair picks between songs on air (track, artist, artwork) and main-screen sections (title,
 * subtitle, picture). The same flag drives item count, binding and click dispatch, so songValues
 * is read only in song mode and mValues only otherwise. Each bound row stores its item in the view
 * tag, and the shared click listener casts it back and calls onSongOnair or onMainScreen. The
 * adapter issues no change notifications itself when mValues or songValues are reassigned.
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
import net.zalmeza.radiolady.model.MainScreen
import net.zalmeza.radiolady.model.SongOnair

/**
 * [RecyclerView.Adapter] that displays either [MainScreen] sections or [SongOnair] songs
 * and notifies the given [OnAirFragment.OnSectionInteractionListener] when one is clicked.
 */
class MyMainScreenRecyclerViewAdapter(
    /**
     * [MainScreen] items shown when not in song mode
     */
    var mValues: List<MainScreen>,
    /**
     * [SongOnair] items shown in song mode
     */
    var songValues: List<SongOnair>,
    private val mListener: OnAirFragment.OnSectionInteractionListener?,
    private val isSongOnair: Boolean = false) : RecyclerView.Adapter<MyMainScreenRecyclerViewAdapter.ViewHolder?>() {
    /**
     * Every row uses the same layout in both modes, and viewType is ignored because one adapter
     * instance only ever shows one kind of item.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(parent.context)
                .inflate(R.layout.list_item_onair, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Declared as Any so both branches can assign to it; after each assignment Kotlin
        // smart-casts it, which lets trackName or title resolve.
        var item: Any
        // Set station or song onair properties
        if (isSongOnair) {
            item = songValues.get(position)
            holder.stationTitleView.setText(item.trackName)
            holder.stationSubtitleView.setText(item.artistName)
            // Load song album art
            Glide.with(holder.mView)
                    .load(item.artworkUrl)
                    .into(holder.songImageView)
            // Exactly one image view stays visible, song artwork in song mode and the station
            // picture otherwise, and both are reset on each bind because holders are recycled.
            holder.songImageView.setVisibility(View.VISIBLE)
            holder.stationImageView.setVisibility(View.GONE)
        } else {
            item = mValues.get(position)
            holder.stationTitleView.setText(item.title)
            holder.stationSubtitleView.setText(item.subtitle)
            // Load station image
            Glide.with(holder.mView).load(item.picture).into(holder.stationImageView)
            holder.songImageView.visibility = View.GONE
            holder.stationImageView.visibility = View.VISIBLE
        }

        // Hide subtitle on empty
        if (holder.stationSubtitleView.text.length == 0) {
            // This checks the text already set on the view rather than the model, so one test
            // covers both artistName and subtitle; for example, a song with an empty artist name
            // hides the subtitle line.
            holder.stationSubtitleView.setVisibility(View.GONE)
        } else {
            holder.stationSubtitleView.setVisibility(View.VISIBLE)
        }

        // Set section onclick
        with(holder.mView) {
            // The tag holds a SongOnair or a MainScreen depending on the mode, which matches the
            // cast made in the click listener.
            tag = item
            setOnClickListener(mOnClickListener)
        }
    }

    override fun getItemCount(): Int {
        // The count follows the same flag; for example, song mode with 5 songs and 3 sections
        // gives 5 rows.
        return if (isSongOnair) songValues.count() else mValues.count()
    }

    /**
     * Branching on the same flag as binding keeps the cast in line with the tag's type, and a null
     * listener drops clicks.
     */
    private val mOnClickListener: View.OnClickListener = View.OnClickListener { v ->
        if (isSongOnair) {
            val item: SongOnair = v.tag as SongOnair
            mListener?.onSongOnair(item)
        } else {
            val item: MainScreen = v.tag as MainScreen
            mListener?.onMainScreen(item)
        }
    }

    inner class ViewHolder(val mView: View) : RecyclerView.ViewHolder(mView) {
        val stationTitleView: TextView
        val stationSubtitleView: TextView
        val stationImageView: ImageView
        val songImageView: ImageView

        override fun toString(): String {
            return super.toString() + " '" + stationTitleView.getText() + "'"
        }

        /**
         * All four views are looked up once per holder, so binding only sets values and
         * visibility.
         */
        init {
            stationTitleView = mView.findViewById<TextView>(R.id.stationTitle)
            stationSubtitleView = mView.findViewById<TextView>(R.id.stationSubtitle)
            stationImageView = mView.findViewById<ImageView>(R.id.stationImageView)
            songImageView = mView.findViewById<ImageView>(R.id.songImageView)
        }
    }

}
