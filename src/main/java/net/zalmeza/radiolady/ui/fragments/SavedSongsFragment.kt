/*
 * Lists songs stored in the default Realm, newest first by their date field, and keeps the list
 * current. onCreate runs the query and copies the results into savedSongs, and onCreateView binds
 * an adapter over that list. onCreateView then registers a Realm change listener that refills the
 * same list and notifies the adapter. newInstance supplies the column count and title through the
 * arguments, and the host must implement the listener interface.
 */
package net.zalmeza.radiolady.ui.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.realm.Realm
import io.realm.RealmChangeListener
import io.realm.RealmResults
import io.realm.Sort
import net.zalmeza.radiolady.R
import net.zalmeza.radiolady.model.SongOnair

private const val ARG_TITLE = "title"

class SavedSongsFragment : Fragment() {




    private var listener: OnSavedSongsFragmentInteractionListener? = null
    private var columnCount = 1
    private var title = ""
    private var savedSongs: MutableList<SongOnair> = mutableListOf()
    /**
     * Kept in a field so the Realm change listener can notify the current adapter.
     */
    private var savedSongsAdapter: MySavedSongsRecyclerViewAdapter? = null

    /**
     * Assigned in onCreate and read in onCreateView, which runs after it.
     */
    private lateinit var savedSongsResult: RealmResults<SongOnair>





    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            columnCount = it.getInt(ARG_COLUMN_COUNT)
            title = it.getString(ARG_TITLE) ?: ""
        }

        // Realm query results are live and update as rows change, so they are kept in a field to
        // listen to them later.
        savedSongsResult = Realm.getDefaultInstance().where(SongOnair::class.java)
                .sort("date", Sort.DESCENDING)
                .findAll()
        // This is a plain copy for the adapter, and the change listener keeps it in step with the
        // results.
        savedSongs = savedSongsResult.toMutableList()

    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val activity = activity as AppCompatActivity
        activity.supportActionBar?.title = title

        val view = inflater.inflate(R.layout.fragment_savedsongs_list, container, false)


        // Set the adapter
        if (view is RecyclerView) {
            with(view) {
                layoutManager = when {
                    // A columnCount of 0 or 1 gives a vertical list; 2 or more gives a grid with
                    // that many columns.
                    columnCount <= 1 -> LinearLayoutManager(context)
                    else -> GridLayoutManager(context, columnCount)
                }
                savedSongsAdapter = MySavedSongsRecyclerViewAdapter(savedSongs, listener)
                adapter = savedSongsAdapter
            }



            // Removing the earlier listeners first leaves only one registered, even when the view
            // is created again.
            savedSongsResult.removeAllChangeListeners()
            savedSongsResult.addChangeListener(object : RealmChangeListener<RealmResults<SongOnair>>{
                override fun onChange(t: RealmResults<SongOnair>) {
                    // The list is refilled in place because the adapter holds this same list
                    // instance.
                    savedSongs.clear()
                    savedSongs.addAll(t.toList())
                    savedSongsAdapter?.notifyDataSetChanged()
                }

            })

        }
        return view
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnSavedSongsFragmentInteractionListener) {
            listener = context
        } else {
            // A host that lacks the interface fails as soon as the fragment is attached.
            throw RuntimeException("$context must implement OnSavedSongsFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    /**
     * Implemented by the host, and passed to the adapter to report a chosen saved song.
     */
    interface OnSavedSongsFragmentInteractionListener {
        fun onSavedSongsListFragmentInteraction(songOnair: SongOnair)
    }

    companion object {


        const val ARG_COLUMN_COUNT = "column-count"

        /**
         * The values go in the arguments bundle, which survives fragment recreation, rather than
         * in constructor parameters.
         */
        @JvmStatic
        fun newInstance(columnCount: Int, title: String) =
                SavedSongsFragment().apply {
                    arguments = Bundle().apply {
                        putInt(ARG_COLUMN_COUNT, columnCount)
                        putString(ARG_TITLE, title)

                    }
                }
    }


}
