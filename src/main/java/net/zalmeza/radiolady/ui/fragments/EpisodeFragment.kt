/*
 * Shows the episodes of either a Podcast or a VOD in a list or grid, loading them through API.
 * Swipe-to-refresh and a retry dialog both reload them. onCreate reads the arguments written by
 * newInstance. onCreateView sets the station type, starts the request and binds the adapter to the
 * episodes list, which the shared callback later refills in place. onAttach checks that the host
 * implements the listener interface, and that listener is passed to the adapter.
 */
package net.zalmeza.radiolady.ui.fragments

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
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
import net.zalmeza.radiolady.model.Episode
import net.zalmeza.radiolady.model.Podcast
import net.zalmeza.radiolady.model.StationType
import net.zalmeza.radiolady.model.VOD

/**
 * Kept private at file level, while the other argument keys are public in the companion object.
 */
private const val ARG_TITLE = "title"

/**
 * A fragment representing a list of Items.
 * Activities containing this fragment MUST implement the [EpisodeFragment.OnEpisodeListFragmentInteractionListener]
 * interface.
 */
class EpisodeFragment : Fragment() {

    /**
     * A value of 1 or less gives a linear list; anything larger gives a grid with that many
     * columns.
     */
    private var columnCount = 1
    private var parentIndex = 0
    private var title: String = ""
    private var podcast: Podcast? = null
    private var vod: VOD? = null
    /**
     * Assigned in onCreateView from whichever of podcast or vod is present. Every request is sent
     * only after one of those branches has run, so the callback can read it.
     */
    private lateinit var type: StationType

    private val api = API()
    /**
     * The adapter holds this very list instance, so results are copied into it rather than
     * replacing it.
     */
    private val episodes = mutableListOf<Episode>()
    private var listener: OnEpisodeListFragmentInteractionListener? = null

    private val callback = object : ApiCallback<List<Episode>> {

        override fun onSuccess(model: List<Episode>) {
            // view is null if the result arrives after the view is gone; the ?. calls then skip
            // the UI work, but episodes is still updated.
            view?.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)?.apply {
                this.isRefreshing = false
            }
            episodes.clear()
            episodes.addAll(model)
            // Each loaded episode is tagged with the fragment's station type before the adapter is
            // told to redraw.
            episodes.forEach {
                it.type = type
            }
            view?.findViewById<RecyclerView>(R.id.list)?.adapter?.notifyDataSetChanged()
        }

        override fun onError(error: String) {
            view?.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)?.apply {
                this.isRefreshing = false
            }
            showError()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // Missing keys yield 0 for the ints and null for the parcelables, and orEmpty turns a
            // missing title into an empty string.
            columnCount = it.getInt(ARG_COLUMN_COUNT)
            parentIndex = it.getInt(ARG_PARENT_INDEX)
            // The as? cast yields null if the stored value is some other Parcelable type.
            podcast = it.getParcelable<Parcelable>(ARG_PODCAST) as? Podcast
            vod = it.getParcelable<Parcelable>(ARG_VOD) as? VOD
            title = it.getString(ARG_TITLE).orEmpty()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        (activity as AppCompatActivity).supportActionBar?.title = title
        val view = inflater.inflate(R.layout.fragment_episode_list, container, false)

        podcast?.let {
            // type is set and the spinner is shown before the request, so the callback finds both
            // ready.
            type = StationType.PODCAST
            view.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).apply {
                this.isRefreshing = true
            }
            api.getPodcastDetail(it, callback)
        }

        vod?.let {
            type = StationType.VOD
            view.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).apply {
                this.isRefreshing = true
            }
            api.getVODDetail(it, callback)
        }

        // Set the adapter
        if (view.findViewById<RecyclerView>(R.id.list) != null) {
            with(view.findViewById<RecyclerView>(R.id.list)) {
                layoutManager = when {
                    // For example, columnCount 0 or 1 gives a vertical list and 3 gives a
                    // three-column grid.
                    columnCount <= 1 -> LinearLayoutManager(view.context)
                    else -> GridLayoutManager(view.context, columnCount)
                }
                adapter =
                    MyEpisodeRecyclerViewAdapter(episodes, listener)
            }
        }
        // A pull re-sends whichever detail request applies, and both callback branches stop the
        // spinner again.
        view.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).setOnRefreshListener {
            podcast?.let {
                api.getPodcastDetail(it, callback)
            }
            vod?.let {
                api.getVODDetail(it, callback)
            }
        }

        return view
    }


    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnEpisodeListFragmentInteractionListener) {
            listener = context
        } else {
            // Failing in onAttach makes a host without the interface fail as soon as the fragment
            // is added.
            throw RuntimeException("$context must implement OnListFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }


    /**
     * Only runs while the fragment has a context. The dialog cannot be dismissed by tapping
     * outside. Retry shows the spinner and re-sends the same request through the shared callback,
     * and Cancel just closes the dialog.
     */
    fun showError() {
        context?.let { context ->
            val builder = AlertDialog.Builder(context)
            builder.setMessage(context.getString(R.string.base_error))
                .setCancelable(false)
                .setPositiveButton(context.getString(R.string.base_retry)) { _, _ ->
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)?.apply {
                        this.isRefreshing = true
                    }
                    podcast?.let {
                        api.getPodcastDetail(it, callback)
                    }
                    vod?.let {
                        api.getVODDetail(it, callback)
                    }
                }
                .setNegativeButton(context.getString(R.string.tracks_dialog_cancel)) { dialog, _ ->
                    dialog.cancel()
                }
            val alert = builder.create()
            alert.setTitle(context.getString(R.string.base_error_title))
            alert.show()
        }

    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    interface OnEpisodeListFragmentInteractionListener {
        /**
         * Called with the Episode the user picked, through the listener that the adapter receives.
         */
        fun onEpisodeListFragmentInteraction(item: Episode)
    }

    companion object {


        const val ARG_COLUMN_COUNT = "column-count"
        const val ARG_PARENT_INDEX = "parent-index"
        /**
         * The key string is used as it stands; reading and writing both go through this constant,
         * so they match.
         */
        const val ARG_PODCAST = "pocast"
        const val ARG_VOD = "vod"

        /**
         * Either podcast or vod may be null. The one passed non-null decides which detail request
         * onCreateView sends.
         */
        @JvmStatic
        fun newInstance(
            parentIndex: Int,
            podcast: Podcast?,
            vod: VOD?,
            columnCount: Int,
            title: String,
        ) = EpisodeFragment().apply {
            arguments = Bundle().apply {
                putInt(ARG_COLUMN_COUNT, columnCount)
                putInt(ARG_PARENT_INDEX, parentIndex)
                putParcelable(ARG_PODCAST, podcast)
                putParcelable(ARG_VOD, vod)
                putString(ARG_TITLE, title)
            }
        }
    }
}
