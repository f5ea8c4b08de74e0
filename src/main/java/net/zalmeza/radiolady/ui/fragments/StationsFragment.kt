/*
 * Shows stations loaded from the URL in the fragment arguments, in a RecyclerView wrapped in a
 * SwipeRefreshLayout. Arguments built by newInstance are read in onCreate. onCreateView sets the
 * action bar title, starts the first getStations call and binds an adapter to the stations list.
 * The shared callback replaces that list's contents and notifies the adapter. On failure it stops
 * the spinner and shows a retry dialog that reissues the same request, and attaching to a host
 * that lacks the listener interface throws.
 */
package net.zalmeza.radiolady.ui.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import net.zalmeza.radiolady.R
import net.zalmeza.radiolady.api.API
import net.zalmeza.radiolady.api.ApiCallback
import net.zalmeza.radiolady.model.Station

/**
 * This key is private to the file, unlike the two keys in the companion object; newInstance and
 * onCreate must agree on all three.
 */
private const val ARG_TITLE = "title"

class StationsFragment : Fragment() {


    private var listener: OnListFragmentInteractionListener? = null
    private var columnCount = 1
    private var url = ""
    private var title = ""
    private val api = API()
    /**
     * Shared by reference with the adapter, so the callback mutates it in place instead of
     * assigning a new list.
     */
    private var stations: MutableList<Station> = mutableListOf()


    /**
     * One instance serves the initial load, swipe refresh and dialog retry. It looks up views
     * through view?, so the UI steps are skipped after the view is destroyed, though onSuccess
     * still updates stations.
     */
    private val callback = object : ApiCallback<List<Station>> {
        override fun onError(error: String) {
            this@StationsFragment.view?.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)?.isRefreshing = false




            showError()
        }

        override fun onSuccess(model: List<Station>) {
            this@StationsFragment.view?.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)?.isRefreshing = false




            // Clearing and refilling keeps the adapter on the same list; an empty response empties
            // the screen.
            this@StationsFragment.stations.clear()
            this@StationsFragment.stations.addAll(model)

            this@StationsFragment.view?.findViewById<RecyclerView>(R.id.list)?.adapter?.notifyDataSetChanged()
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // An absent column count reads as 0, which the layout choice treats like 1.
            columnCount = it.getInt(ARG_COLUMN_COUNT)
            // The URL is required here: if the key is missing, the !! throws a
            // NullPointerException.
            url = it.getString(ARG_URL)!!
            title = it.getString(ARG_TITLE) ?: ""
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Throws if the hosting activity is not an AppCompatActivity.
        val activity = activity as AppCompatActivity
        activity.supportActionBar?.title = title


        val view = inflater.inflate(R.layout.fragment_station_list, container, false)

        // The spinner is shown before the request; both callback branches hide it.
        view.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)!!.isRefreshing = true
        api.getStations(url, callback)

        // Set the adapter
        if (view.findViewById<RecyclerView>(R.id.list) != null) {
            with(view.findViewById<RecyclerView>(R.id.list)) {
                layoutManager = when {
                    // For example, 1 gives a vertical list and 2 gives a two-column grid.
                    columnCount <= 1 -> LinearLayoutManager(view.context)
                    else -> GridLayoutManager(view.context, columnCount)
                }
                // The listener was set in onAttach, which runs before onCreateView.
                adapter = MyStationRecyclerViewAdapter(stations, listener)
            }
        }

        // SwipeRefreshLayout shows its own spinner on a swipe, so this handler only reissues the
        // request.
        view.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)!!.setOnRefreshListener {
            api.getStations(url, callback)
        }

        return view
    }


    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnListFragmentInteractionListener) {
            listener = context
        } else {
            // A host without the interface fails as soon as the fragment is attached.
            throw RuntimeException("$context must implement OnListFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    /**
     * The host implements this interface and receives a Station through the adapter.
     */
    interface OnListFragmentInteractionListener {
        fun onListFragmentInteraction(item: Station)
    }

    companion object {


        const val ARG_COLUMN_COUNT = "column-count"
        const val ARG_URL = "url"

        @JvmStatic
        fun newInstance(columnCount: Int, url: String, title: String) =
                StationsFragment().apply {
                    arguments = Bundle().apply {
                        putInt(ARG_COLUMN_COUNT, columnCount)
                        putString(ARG_URL, url)
                        putString(ARG_TITLE, title)

                    }
                }
    }

    /**
     * Skipped when no context is attached. The dialog is not cancelable by back or an outside tap,
     * and retry turns the spinner on and calls getStations again, so a repeated failure opens
     * another dialog.
     */
    fun showError() {

        this.context?.let {
            val builder = AlertDialog.Builder(it)
            builder.setMessage(it.getString(R.string.base_error))
                    .setCancelable(false)
                    .setPositiveButton(it.getString(R.string.base_retry)) { _, _ ->
                        this@StationsFragment.view?.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)?.isRefreshing = true
                        api.getStations(url, callback)
                    }
                    .setNegativeButton(it.getString(R.string.tracks_dialog_cancel)) { dialog, _ ->
                        dialog.cancel()
                    }
            val alert = builder.create()
            alert.setTitle(it.getString(R.string.base_error_title))
            alert.show()
        }

    }


}
