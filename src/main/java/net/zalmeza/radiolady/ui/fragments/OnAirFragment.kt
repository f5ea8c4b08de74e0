/*
 * Shows the on-air screen for one Radio taken from the fragment arguments. The screen has the
 * station name, a logo that can reload on a timer, and a list of main-screen sections that can
 * refresh by pull or on a timer. Two main-looper handlers run tasks that re-post themselves, and
 * every fetch reports to one ApiCallback that copies the sections into the adapter's list in
 * place. The host must implement OnFragmentInteractionListener and receives play-button clicks. It
 * pushes player state in through updateOnAirButtonState, which keeps that state so a newly created
 * view shows it.
 */
package net.zalmeza.radiolady.ui.fragments

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.android.exoplayer2.Player

import net.zalmeza.radiolady.Config
import net.zalmeza.radiolady.R
import net.zalmeza.radiolady.api.API
import net.zalmeza.radiolady.api.ApiCallback
import net.zalmeza.radiolady.model.MainScreen
import net.zalmeza.radiolady.model.Radio
import net.zalmeza.radiolady.model.SongOnair
import net.zalmeza.radiolady.ui.views.MainScreenPlayButton
import net.zalmeza.radiolady.ui.views.OnAirPlayButtonState

/**
 * A simple [Fragment] subclass.
 * Use the [OnAirFragment.newInstance] factory method to
 * create an instance of this fragment.
 *
 */
class OnAirFragment : Fragment() {

    /**
     * Stays 1 in this class, so the section list always gets a LinearLayoutManager.
     */
    private var columnCount = 1
    private var listener: OnFragmentInteractionListener? = null
    private var sectionListener: OnSectionInteractionListener? = null
    private var radio: Radio? = null
    private var title: String = ""
    /**
     * Set in onCreateView only when the radio has main content. The callback reads it on every
     * successful fetch.
     */
    private lateinit var adapter : MyMainScreenSectionRecyclerViewAdapter
    /**
     * Null until onCreateView starts a loop. onAttach and onDetach use these handlers to resume or
     * stop the posted tasks.
     */
    private var pictureHandler: Handler? = null
    private var mainScreenHandler: Handler? = null
    /**
     * The last state pushed by updateOnAirButtonState. It is applied to the button each time the
     * view is created.
     */
    private var currentOnAirButtonState : OnAirPlayButtonState = OnAirPlayButtonState.STOPPED
    private val api = API()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The keys must match those written in newInstance. A missing title becomes an empty
        // string.
        arguments?.let {
            radio = it.getParcelable("radio")
            title = it.getString("title") ?: ""
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The host is cast to AppCompatActivity, so any other kind of host makes this line throw.
        val supportActionBar = (activity as AppCompatActivity).supportActionBar
        if (supportActionBar != null) {
            supportActionBar.title = title
        }


        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_on_air, container, false)
        // A local copy lets the nullable property be smart-cast for the rest of this block.
        val radio = radio

        if(radio != null) {
            view.findViewById<TextView>(R.id.radio_name).text = radio.stationName
            view.findViewById<View>(R.id.bgView).alpha=Config.mainScreenBgAlpha.toFloat()
            view.findViewById<ImageView>(R.id.bgImage).visibility = View.VISIBLE

            // not refreshable
            if(radio.fullScreenPlayer || radio.mainContentCount == 0) {
                view.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isEnabled = false
            }

            // main screen
            if(radio.mainContentCount > 0 && view.findViewById<RecyclerView>(R.id.onair_section) != null) {
                // Set the adapter
                with(view.findViewById<RecyclerView>(R.id.onair_section)) {
                    layoutManager = when {
                        columnCount <= 1 -> LinearLayoutManager(view.context)
                        else -> GridLayoutManager(view.context, columnCount)
                    }
                    adapter = MyMainScreenSectionRecyclerViewAdapter(
                        view.context,
                        radio,
                        radio.mainScreenList.toMutableList(),
                        sectionListener
                    ).also {
                        // Inside with(RecyclerView), the bare name adapter refers to the
                        // RecyclerView's own property, so the fragment's field has to be set
                        // through this@OnAirFragment.
                        this@OnAirFragment.adapter = it
                    }
                }
            }

            // With no sections, no recently played list and no saved tracks, the section list and
            // background image are hidden. The logo then stretches to full width in a vertical
            // layout.
            if(radio.mainContentCount == 0 && !radio.recentlyPlayed && !radio.saveTrack) {
                view.findViewById<RecyclerView>(R.id.onair_section).visibility = View.GONE
                view.findViewById<ImageView>(R.id.bgImage).visibility = View.GONE
                view.findViewById<LinearLayout>(R.id.top_section_linear).orientation = LinearLayout.VERTICAL
                view.findViewById<LinearLayout>(R.id.top_section_linear).layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
                view.findViewById<RelativeLayout>(R.id.top_section).layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                view.findViewById<ImageView>(R.id.station_logo).layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                view.findViewById<ImageView>(R.id.station_logo).layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                view.findViewById<ImageView>(R.id.station_logo).adjustViewBounds = true

            }

            // refresh on pull
            if(view.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isEnabled) {
                view.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).setOnRefreshListener {
                    // A pull fetches once. The callback stops the spinner whether the fetch
                    // succeeds or fails.
                    api.getMainScreen(radio, callback)
                }
            }

            // on air
            // update station logo picture
            if (radio.onairPicture.isNotEmpty() && radio.onairPictureRefresh > 0) {
                // The main looper keeps the Glide load and view access on the UI thread. A view
                // created again (back from the back stack) replaces the earlier view's loop.
                pictureHandler?.removeCallbacks(updatePictureTask)
                pictureHandler = Handler(Looper.getMainLooper())
                pictureHandler?.post(updatePictureTask)
            }

            // update station main screen content
            if (radio.mainContentCount != 0 && radio.mainScreenContentRefresh > 0) {
                // Uses the same restart pattern as the picture loop: the old handler's task is
                // removed before a new handler starts it.
                mainScreenHandler?.removeCallbacks(updateMainScreenTask)
                mainScreenHandler = Handler(Looper.getMainLooper())
                mainScreenHandler?.post(updateMainScreenTask)
            }
        }

        // On air button
        view.findViewById<MainScreenPlayButton>(R.id.main_onair_play_button).setOnClickListener {
            // Hands the button itself to the host, so the host can act on that view.
            listener?.onPlayButton(view.findViewById(R.id.main_onair_play_button))
        }

        // restore play button state
        view.findViewById<MainScreenPlayButton>(R.id.main_onair_play_button)?.state = currentOnAirButtonState

        return view
    }

    fun onButtonPressed(uri: Uri) {
        listener?.onFragmentInteraction(uri)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }
        if (context is OnSectionInteractionListener) {
            sectionListener = context
        }

        // Both handlers are null on the first attach, so these posts do nothing then. After a
        // detach, they restart the loops that onDetach stopped.
        pictureHandler?.post(updatePictureTask)
        mainScreenHandler?.post(updateMainScreenTask)
    }

    override fun onDetach() {
        super.onDetach()

        // Clearing the listener and removing both tasks keeps timed reloads from running while no
        // host is attached.
        listener = null
        pictureHandler?.removeCallbacks(updatePictureTask)
        mainScreenHandler?.removeCallbacks(updateMainScreenTask)
    }

    /**
     * Maps ExoPlayer states to button states. Buffering shows loading, and ready shows playing
     * only when playWhenReady is true, so ready but paused shows stopped. Ended and idle show
     * stopped. Any other value leaves the kept state unchanged.
     */
    fun updateOnAirButtonState(playWhenReady: Boolean, playbackState: Int) {
        when(playbackState) {
            Player.STATE_BUFFERING -> currentOnAirButtonState = OnAirPlayButtonState.LOADING
            Player.STATE_READY ->
                currentOnAirButtonState = if (playWhenReady) {
                    OnAirPlayButtonState.PLAYING
                } else {
                    OnAirPlayButtonState.STOPPED
                }
            Player.STATE_ENDED -> currentOnAirButtonState = OnAirPlayButtonState.STOPPED
            Player.STATE_IDLE -> currentOnAirButtonState = OnAirPlayButtonState.STOPPED
        }

        // Without a view (another section is showing) the state is only kept, for onCreateView.
        view?.findViewById<MainScreenPlayButton>(R.id.main_onair_play_button)?.state = currentOnAirButtonState
    }

    /**
     * Only the shown button is set to stopped. currentOnAirButtonState keeps its value, so a view
     * created later is restored to that kept state.
     */
    fun resetOnAirButtonState() {
        view?.findViewById<MainScreenPlayButton>(R.id.main_onair_play_button)?.state = OnAirPlayButtonState.STOPPED
    }

    /**
     * Reloads the logo, then re-posts itself. If the radio, the context or the logo view is
     * missing, the task does not re-post, and the loop stays stopped until something posts it
     * again.
     */
    private val updatePictureTask = object : Runnable{
        override fun run() {

            val radio = radio
            if(radio != null && context != null && view?.findViewById<ImageView>(R.id.station_logo) != null ) {
                // do not cache
                val requestOptions = RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    // keep old image
                    .placeholder(requireView().findViewById<ImageView>(R.id.station_logo).drawable)

                // Skipping both caches makes each tick fetch the image at the same URL anew. Using
                // the current drawable as placeholder avoids a blank logo between loads.
                Glide.with(requireContext())
                    .load(radio.onairPicture)
                    .apply(requestOptions)
                    .into(requireView().findViewById<ImageView>(R.id.station_logo))

                // Converts seconds to milliseconds: an onairPictureRefresh of 30 re-posts the task
                // after 30000 ms.
                pictureHandler?.postDelayed(this, radio.onairPictureRefresh.toLong() * 1000)
            }
        }
    }

    /**
     * Fetches the main screen and re-posts itself for as long as radio is set, whether or not a
     * view exists.
     */
    private val updateMainScreenTask = object : Runnable{
        override fun run() {
            val radio = radio
            if(radio != null) {
                api.getMainScreen(radio, callback)
                // For example, a mainScreenContentRefresh of 60 runs the next fetch 60000 ms
                // later.
                mainScreenHandler?.postDelayed(this, radio.mainScreenContentRefresh.toLong() * 1000)
            }

        }
    }

    /**
     * Shared by the pull refresh and the timer. The view may be gone when a response arrives, so
     * both handlers use safe calls on it.
     */
    private val callback = object : ApiCallback<Radio> {
        override fun onError(error: String) {
            view?.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)?.isRefreshing = false
        }

        override fun onSuccess(model: Radio) {
            view?.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)?.isRefreshing = false

            if(radio != null) {
                val mainScreenList = model.mainScreenList
                // The adapter holds its own mutable copy of the sections, so that list is updated
                // in place. A list equal by == skips the clear, the refill and the full rebind.
                if(adapter.mValues != mainScreenList) {
                    adapter.mValues.clear()
                    adapter.mValues.addAll(mainScreenList)
                    adapter.notifyDataSetChanged()
                }

            }
        }

    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    interface OnFragmentInteractionListener {

        fun onFragmentInteraction(uri: Uri)

        fun onPlayButton(button : MainScreenPlayButton)

    }

    /**
     * Optional. It is set in onAttach only when the host implements it, and is then passed to the
     * section adapter.
     */
    interface OnSectionInteractionListener {

        fun onMainScreen(mainScreen: MainScreen)

        fun onSeeAllInteraction(title: String)

        // some sections press on track play it!
        fun onSongOnair(songOnair: SongOnair)

    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provide parameters.
         *
         * @param radio The radio to show.
         * @param title The action bar title.
         * @return A new instance of fragment OnAirFragment.
         */
        @JvmStatic
        fun newInstance(radio: Radio, title: String) =
            OnAirFragment().apply {
                // Arguments survive fragment recreation and are read back in onCreate under these
                // same keys.
                arguments = Bundle().apply {
                    putParcelable("radio", radio)
                    putString("title", title)
                }
            }
    }
}
