/*
 * Shows podcasts fetched from the URL in the fragment arguments as a RecyclerView inside a
 * SwipeRefreshLayout. newInstance packs column count, URL and title into the arguments bundle,
 * onCreate reads them back, and onCreateView sets the action bar title, starts the first fetch and
 * binds an adapter over the podcasts list. The callback refills that same list in place and then
 * notifies the adapter. A failure stops the spinner and opens a dialog whose retry button fetches
 * again with the same callback. The host context must implement the listener interface, or
 * onAttach throws.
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
import net.zalmeza.radiolady.model.Podcast

/**
 * The title key is file-private, while the column and URL keys live in the companion object;
 * newInstance and onCreate must use the same key.
 */
private const val ARG_TITLE = "title"

class PodcastsFragment : Fragment() {


    private var listener: OnPodcastListFragmentInteractionListener? = null
    private var columnCount = 1
    private var url = ""
    private var title = ""
    private val api = API()
    /**
     * The adapter receives this list by reference, so the list is only ever cleared and refilled,
     * never reassigned.
     */
    private var podcasts: MutableList<Podcast> = mutableListOf()


    /**
     * Shared by the first load, pull-to-refresh and the retry button. View lookups are skipped
     * once the view is gone, but onSuccess still replaces the list contents.
     */
    private val callback = object : ApiCallback<List<Podcast>> {
        override fun onError(error: String) {
            this@PodcastsFragment.view?.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)?.isRefreshing = false

            showError()
        }

        override fun onSuccess(model: List<Podcast>) {
            this@PodcastsFragment.view?.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)?.isRefreshing = false

            // A clear followed by addAll keeps the adapter's reference valid; an empty model
            // leaves an empty list.
            this@PodcastsFragment.podcasts.clear()
            this@PodcastsFragment.podcasts.addAll(model)

            this@PodcastsFragment.view?.findViewById<RecyclerView>(R.id.list)?.adapter?.notifyDataSetChanged()
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // getInt returns 0 when the key is absent, and 0 falls into the single-column branch
            // below.
            columnCount = it.getInt(ARG_COLUMN_COUNT)
            // A missing URL becomes an empty string and is still passed to getPodcasts.
            url = it.getString(ARG_URL) ?: ""
            title = it.getString(ARG_TITLE) ?: ""
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // This cast throws if the host is not an AppCompatActivity.
        val activity = activity as AppCompatActivity
        activity.supportActionBar?.title = title


        val view = inflater.inflate(R.layout.fragment_podcast_list, container, false)

        // The spinner is turned on before the request so the first load shows progress; the
        // callback turns it off.
        view.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)!!.isRefreshing = true
        api.getPodcasts(url, callback)

        // Set the adapter
        if (view.findViewById<RecyclerView>(R.id.list) != null) {
            with(view.findViewById<RecyclerView>(R.id.list)) {
                // For example, a columnCount of 3 gives a three-column grid, and 0 or 1 gives a
                // vertical list.
                layoutManager = when {
                    columnCount <= 1 -> LinearLayoutManager(view.context)
                    else -> GridLayoutManager(view.context, columnCount)
                }
                // onAttach runs before onCreateView, so the listener is already set when it is
                // handed to the adapter.
                adapter = MyPodcastRecyclerViewAdapter(podcasts, listener)
            }
        }

        // A swipe shows the spinner by itself, and this handler only starts the fetch.
        view.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)!!.setOnRefreshListener {
            api.getPodcasts(url, callback)
        }


        return view
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnPodcastListFragmentInteractionListener) {
            listener = context
        } else {
            // A host that lacks the interface fails as soon as the fragment is attached.
            throw RuntimeException("$context must implement OnListFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    /**
     * The host implements this interface and gets the podcast for each interaction passed through
     * the adapter.
     */
    interface OnPodcastListFragmentInteractionListener {
        fun onPodcastListFragmentInteraction(item: Podcast)
    }

    companion object {


        const val ARG_COLUMN_COUNT = "column-count"
        const val ARG_URL = "url"

        @JvmStatic
        fun newInstance(columnCount: Int, url: String, title: String) =
                PodcastsFragment().apply {
                    arguments = Bundle().apply {
                        putInt(ARG_COLUMN_COUNT, columnCount)
                        putString(ARG_URL, url)
                        putString(ARG_TITLE, title)

                    }
                }
    }

    /**
     * Nothing is shown once the fragment has no context. The dialog cannot be dismissed by back or
     * an outside touch, and retry fetches again with the same callback, so each new failure opens
     * another dialog.
     */
    fun showError() {

        this.context?.let {
            val builder = AlertDialog.Builder(it)
            builder.setMessage(it.getString(R.string.base_error))
                    .setCancelable(false)
                    .setPositiveButton(it.getString(R.string.base_retry)) { _, _ ->
                        this@PodcastsFragment.view?.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)?.isRefreshing = true
                        api.getPodcasts(url, callback)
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
