/*
 * Shows the main screen as a vertical list of section rows, each holding its own nested
 * RecyclerView. The rows for the MainScreenList entries come first. After them come an optional
 * recently-played row and an optional saved-tracks row, one for each Radio flag that is set.
 * getItemCount works out the positions of those two extra rows, and RecyclerView asks for the
 * count before it binds, so onBindViewHolder can rely on them. The Realm results are loaded once
 * in init. Change listeners, attached when an extra row is bound, rebuild the cached lists and
 * push them into the nested adapter bound last.
 */
package net.zalmeza.radiolady.ui.fragments

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import io.realm.Realm
import io.realm.RealmResults

import net.zalmeza.radiolady.R
import net.zalmeza.radiolady.model.MainScreen
import net.zalmeza.radiolady.model.MainScreenList
import net.zalmeza.radiolady.model.Radio
import net.zalmeza.radiolady.model.SongOnair

class MyMainScreenSectionRecyclerViewAdapter(
    private val context: Context,
    private val radio: Radio,
    val mValues: MutableList<MainScreenList>,
    private val mListener: OnAirFragment.OnSectionInteractionListener?
) : RecyclerView.Adapter<MyMainScreenSectionRecyclerViewAdapter.ViewHolder>() {
    /**
     * Both nested adapters are replaced each time their row is bound, and the change listeners
     * update whichever instance is current through these fields.
     */
    var recentlyPlayedAdapter: MyMainScreenRecyclerViewAdapter? = null
    var savedTracksAdapter: MyMainScreenRecyclerViewAdapter? = null

    /**
     * Stays -1 while the matching Radio flag is off, and no position equals -1, so the extra row
     * is never bound.
     */
    private var recentlyPlayedSection: Int = -1
    private var savedTracksSection: Int = -1

    private var recentlyPlayedList: MutableList<MainScreen> = mutableListOf()
    private var savedTracksList: MutableList<SongOnair> = mutableListOf()

    /**
     * Live results from the default Realm instance, kept so that change listeners can be attached
     * to them.
     */
    private var recentlyPlayedResult: RealmResults<MainScreen>
    private var savedTracksResult: RealmResults<SongOnair>

    init {
        recentlyPlayedResult = Realm.getDefaultInstance().where(MainScreen::class.java).findAll()
        // Sorting by date ascending and then taking a reversed view gives newest-first order.
        recentlyPlayedList = recentlyPlayedResult.sort("date").toMutableList().asReversed()
        savedTracksResult = Realm.getDefaultInstance().where(SongOnair::class.java).findAll()
        // Caps the saved-tracks row at ten entries: 25 saved tracks give 10, and 3 give 3, so
        // subList takes the newest up to that many.
        val sectionSize =
            if (savedTracksResult.size <= 10) savedTracksResult.size else 10
        savedTracksList = savedTracksResult.sort("date").toMutableList().asReversed().subList(0, sectionSize)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.list_item_onair_section, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Positions at or past mValues.size belong to the extra rows, which have no MainScreenList
        // entry.
        if (position < mValues.size) {
            val section = mValues[position]

            holder.sectionHeader.visibility = if (section.titleVisible) View.VISIBLE else View.GONE
            // Color.parseColor throws on a string it cannot read; the catch lets the rest of the
            // bind go on with the view's current color.
            try {
                holder.sectionTitleView.setTextColor(Color.parseColor(section.titleColor))
            } catch (e: Exception) {
                e.printStackTrace()
            }
            holder.sectionTitleView.text = section.title

            // Section types starting with "list_" get a two-column vertical grid; all others
            // scroll in one horizontal line.
            holder.recycleView.layoutManager = if (section.sectionType.startsWith("list_")) {
                GridLayoutManager(holder.recycleView.context, 2, GridLayoutManager.VERTICAL, false)
            } else {
                LinearLayoutManager(holder.recycleView.context, LinearLayoutManager.HORIZONTAL, false)
            }
            holder.recycleView.adapter = MainScreenRecyclerViewAdapter(section, mListener)
            // A recycled holder may last have shown an extra row, so the "see all" link and the
            // no-content view are hidden again here.
            holder.seeAll.visibility = View.GONE
            holder.noContentView.visibility = View.GONE
        }
        if (position == recentlyPlayedSection) {
            holder.sectionTitleView.text = context.getString(R.string.mainscreen_section_recentlyPlayed)
            holder.seeAll.visibility = View.GONE

            // The recently-played items go in the first list, with an empty song list and false as
            // the last argument.
            recentlyPlayedAdapter = MyMainScreenRecyclerViewAdapter(recentlyPlayedList, mutableListOf(), mListener, false)
            holder.recycleView.adapter = recentlyPlayedAdapter

            // Show no content message
            if (recentlyPlayedList.isEmpty()) {
                holder.noContentTextView.text = context.getString(R.string.mainscreen_noContent)
                holder.noContentView.visibility = View.VISIBLE
            } else {
                holder.noContentView.visibility = View.GONE
            }

            // Runs on every change to the stored results. It rebuilds the newest-first list and
            // updates the no-content view of the holder captured at this bind, the row's latest.
            recentlyPlayedResult.removeAllChangeListeners()
            recentlyPlayedResult.addChangeListener { results ->
                recentlyPlayedList = results.sort("date").toMutableList().asReversed()
                // The adapter gets its own reversed copy of the sorted results, built apart from
                // recentlyPlayedList.
                recentlyPlayedAdapter?.mValues = results.sort("date").toList().asReversed()
                recentlyPlayedAdapter?.notifyDataSetChanged()

                // Show no content message
                if (recentlyPlayedList.isEmpty()) {
                    holder.noContentTextView.text = context.getString(R.string.mainscreen_noContent)
                    holder.noContentView.visibility = View.VISIBLE
                } else {
                    holder.noContentView.visibility = View.GONE
                }
            }
        }
        if (position == savedTracksSection) {
            holder.sectionTitleView.text = context.getString(R.string.mainscreen_section_savedSong)
            holder.seeAll.visibility = View.VISIBLE

            savedTracksAdapter = MyMainScreenRecyclerViewAdapter(mutableListOf(), savedTracksList, mListener, true)
            holder.recycleView.adapter = savedTracksAdapter

            // Show no content message
            if (savedTracksList.isEmpty()) {
                holder.noContentTextView.text = context.getString(R.string.mainscreen_noTracks)
                holder.noContentView.visibility = View.VISIBLE
            } else {
                holder.noContentView.visibility = View.GONE
            }

            // Clearing the old listeners first keeps repeated binds from stacking listeners, so
            // only the holder from the latest bind is updated.
            savedTracksResult.removeAllChangeListeners()
            savedTracksResult.addChangeListener { results ->
                val sectionSize =
                    if (savedTracksResult.size <= 10) savedTracksResult.size else 10
                savedTracksList =
                    results.sort("date").toMutableList().asReversed().subList(0, sectionSize)
                savedTracksAdapter?.songValues = savedTracksList.toList()
                savedTracksAdapter?.notifyDataSetChanged()

                // Show no content message
                if (savedTracksList.isEmpty()) {
                    holder.noContentTextView.text = context.getString(R.string.mainscreen_noTracks)
                    holder.noContentView.visibility = View.VISIBLE
                } else {
                    holder.noContentView.visibility = View.GONE
                }
            }
            // The click hands the section's title string to the listener, which uses it to
            // identify the section.
            holder.seeAll.setOnClickListener {
                mListener?.onSeeAllInteraction(context.getString(R.string.mainscreen_section_savedSong))
            }
        }
    }

    /**
     * Along with returning the count, this records the extra row positions. Example: with 3
     * sections and both flags set, the count is 5, recently played is at 3 and saved tracks at 4.
     * With only saveTrack set, saved tracks is at 3.
     */
    override fun getItemCount(): Int {
        var count = mValues.size
        if(radio.recentlyPlayed) {
            count++
            recentlyPlayedSection = count - 1
        }
        if(radio.saveTrack) {
            count++
            savedTracksSection = count - 1
        }

        return count
    }

    /**
     * Caches the views of one list_item_onair_section row so each bind can reach them without
     * looking them up again.
     */
    inner class ViewHolder(val mView: View) : RecyclerView.ViewHolder(mView) {
        val sectionHeader: LinearLayout = mView.findViewById(R.id.section_header)
        val sectionTitleView: TextView = mView.findViewById(R.id.section_title)
        val recycleView: RecyclerView = mView.findViewById(R.id.onair_items)
        val noContentView: FrameLayout = mView.findViewById(R.id.no_content)
        val noContentTextView: TextView = mView.findViewById(R.id.text_view_no_content)
        val seeAll: TextView = mView.findViewById(R.id.see_all)

        override fun toString(): String {
            return super.toString() + " '" + sectionTitleView.text + "'"
        }
    }
}
