/*
 * Shows VOD items fetched from a URL as a list or a grid, with pull-to-refresh and an error dialog
 * that offers a retry. newInstance packs the column count, URL and title into the fragment
 * arguments, and onCreate reads them back. onCreateView sets the action bar title, starts the
 * first request and gives the adapter the shared vods list. Every request uses the one callback,
 * which replaces that list's contents in place and notifies the adapter. The callback stops the
 * spinner on both success and error.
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
import net.zalmeza.radiolady.model.VOD

/**
 * Key for the title argument; onCreate falls back to an empty title when it is absent.
 */
private const val ARG_TITLE = "title"

/**
 * A fragment representing a list of Items.
 * Activities containing this fragment MUST implement the
 * [VODFragment.OnVODListFragmentInteractionListener] interface.
 */
class VODFragment : Fragment() {
    /**
     * Values of 1 or less give a vertical list; 2 or more give a grid with that many columns.
     */
    private var columnCount = 1
    /**
     * Filled from the arguments in onCreate, where a missing URL throws because of the !!
     * operator.
     */
    private var url: String = ""
    private var title: String = ""
    private var listener: OnVODListFragmentInteractionListener? = null

    private val api: API = API()

    /**
     * The adapter holds this same instance, so results must be copied into it and never assigned
     * as a new list.
     */
    private val vods = mutableListOf<VOD>()

    private val callback = object : ApiCallback<List<VOD>> {
        override fun onSuccess(model: List<VOD>) {
            // view is null once the fragment's view is gone, so a late response skips the UI
            // update instead of crashing.
            view?.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)?.isRefreshing = false

            // Clearing first makes a refresh replace the old items rather than append duplicates.
            vods.clear()
            vods.addAll(model)

            view?.findViewById<RecyclerView>(R.id.list)?.adapter?.notifyDataSetChanged()
        }

        override fun onError(error: String) {
            view?.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)?.isRefreshing = false
            // The dialog's retry reuses this callback, so a repeated failure shows the dialog
            // again.
            showError()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments the defaults stay: one column, an empty URL and an empty title.
        arguments?.let {
            // getInt returns 0 for a missing key, which falls into the linear-list branch.
            columnCount = it.getInt(ARG_COLUMN_COUNT)
            url = it.getString(ARG_URL)!!
            title = it.getString(ARG_TITLE)?: ""
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        (activity as AppCompatActivity).supportActionBar?.title = this.title

        val view = inflater.inflate(R.layout.fragment_vod_list, container, false)
        // Shows the spinner before the request starts; the callback clears it.
        view.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing = true
        // Fetching before the adapter is set is fine, because results go into vods and the adapter
        // reads that list.
        api.getVOD(url, callback)

        // Set the adapter
        if (view.findViewById<RecyclerView>(R.id.list) != null) {
            with(view.findViewById<RecyclerView>(R.id.list)) {
                layoutManager = when {
                    // For example, a columnCount of 3 gives a GridLayoutManager with three
                    // columns.
                    columnCount <= 1 -> LinearLayoutManager(view.context)
                    else -> GridLayoutManager(view.context, columnCount)
                }
                // onAttach has already run, so the listener passed here is the host activity.
                adapter = MyVODRecyclerViewAdapter(vods, listener)
            }
        }
        view.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).setOnRefreshListener {
            // The swipe gesture shows the spinner by itself, so only the request is issued here.
            api.getVOD(url, callback)
        }
        return view
    }


    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnVODListFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement OnListFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Drops the reference to the activity once the fragment leaves it.
        listener = null
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    interface OnVODListFragmentInteractionListener {
        fun onVODListFragmentInteraction(item: VOD)
    }

    fun showError() {
        // Shows nothing when the fragment has no context, for example after it is detached.
        context?.let {
            val builder = AlertDialog.Builder(it)
            builder.setMessage(it.getString(R.string.base_error))
                    .setCancelable(false)
                    .setPositiveButton(it.getString(R.string.base_retry)) { _, _ ->
                        view?.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)?.isRefreshing = true
                        // Turns the spinner back on and repeats the same request; the dialog
                        // cannot be dismissed without choosing a button.
                        api.getVOD(url, callback)
                    }
                    .setNegativeButton(it.getString(R.string.tracks_dialog_cancel)) { dialog, _ ->
                        dialog.cancel()
                    }

            val alert = builder.create()
            alert.setTitle(it.getString(R.string.base_error_title))
            alert.show()
        }
    }

    companion object {

        const val ARG_COLUMN_COUNT = "column-count"
        const val ARG_URL = "url"

        @JvmStatic
        fun newInstance(columnCount: Int, url: String, title: String) =
                VODFragment().apply {
                    arguments = Bundle().apply {
                        putInt(ARG_COLUMN_COUNT, columnCount)
                        putString(ARG_URL, url)
                        putString(ARG_TITLE, title)
                    }
                }
    }
}
