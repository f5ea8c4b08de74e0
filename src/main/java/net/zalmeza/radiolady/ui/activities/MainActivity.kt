/*
 * Runs the app's main screen. It reads a Radio configuration from the launching intent, builds a
 * navigation drawer of content fragments from that configuration, and drives a mini player and a
 * full-screen player backed by RadioPlayerService. onCreate picks either the drawer layout or a
 * permanent full-screen player. onStart starts and binds the service, and onServiceConnected
 * creates radioPlayer, attaches the button and player listeners, and restores the UI from whatever
 * the service is already playing. Every fragment callback ends in a fragment swap or in play(),
 * which either streams audio through radioPlayer or hands video to VideoViewActivity. The handlers
 * share currentStation, currentSongOnair, the fragments cache and the "hd" preference, and
 * anything touching radioPlayer depends on the service having connected first.
 */
package net.zalmeza.radiolady.ui.activities

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.os.IBinder
import android.os.Process
import android.view.GestureDetector
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.GravityCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.bumptech.glide.Glide
import com.google.android.exoplayer2.Player
import com.google.android.gms.cast.framework.CastButtonFactory
import com.google.android.gms.cast.framework.CastContext
import com.google.android.material.navigation.NavigationView
import com.onesignal.OneSignal

import kotlin.math.abs

import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.android.synthetic.main.full_player.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import net.zalmeza.radiolady.R
import net.zalmeza.radiolady.RadioPlayer.RadioPlayer
import net.zalmeza.radiolady.RadioPlayer.RadioPlayerService
import net.zalmeza.radiolady.db.DataSource
import net.zalmeza.radiolady.model.Episode
import net.zalmeza.radiolady.model.MainScreen
import net.zalmeza.radiolady.model.MainScreenType
import net.zalmeza.radiolady.model.MenuType
import net.zalmeza.radiolady.model.Podcast
import net.zalmeza.radiolady.model.Radio
import net.zalmeza.radiolady.model.SongOnair
import net.zalmeza.radiolady.model.Station
import net.zalmeza.radiolady.model.StationType
import net.zalmeza.radiolady.model.VOD
import net.zalmeza.radiolady.ui.fragments.EpisodeFragment
import net.zalmeza.radiolady.ui.fragments.OnAirFragment
import net.zalmeza.radiolady.ui.fragments.PodcastsFragment
import net.zalmeza.radiolady.ui.fragments.SavedSongsFragment
import net.zalmeza.radiolady.ui.fragments.StationsFragment
import net.zalmeza.radiolady.ui.fragments.VODFragment
import net.zalmeza.radiolady.ui.fragments.WebViewFragment
import net.zalmeza.radiolady.ui.views.MainScreenPlayButton

import timber.log.Timber

/**
 * The activity is the single listener for every fragment interaction interface, so fragments never
 * reach the player themselves; each callback either replaces the content in flContent or ends in
 * play().
 */
class MainActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener,
    OnAirFragment.OnFragmentInteractionListener, StationsFragment.OnListFragmentInteractionListener,
    PodcastsFragment.OnPodcastListFragmentInteractionListener,
    VODFragment.OnVODListFragmentInteractionListener,
    EpisodeFragment.OnEpisodeListFragmentInteractionListener,
    OnAirFragment.OnSectionInteractionListener,
    SavedSongsFragment.OnSavedSongsFragmentInteractionListener {
    /**
     * Minimum downward travel in pixels between the two touch events of a fling on the full player
     * before the fling closes it; used in setupListners together with the velocity threshold
     * below, in pixels per second.
     */
    val SWIPE_MIN_DISTANCE = 120
    val SWIPE_THRESHOLD_VELOCITY = 200
    /**
     * Name of the private SharedPreferences file that holds the "hd" flag, which
     * updateUI(Station?) reads and the HD button toggles.
     */
    private var myPreferences = "myPrefs"
    /**
     * Station last chosen for playback or restored from the service; shown when song info is null,
     * replayed when HD is toggled, and cleared to null when a video is launched.
     */
    private var currentStation: Station? = null
    /**
     * Track currently shown in the player; the save button adds or deletes exactly this value.
     */
    private var currentSongOnair: SongOnair? = null
    /**
     * True only between onServiceConnected and onStop or onServiceDisconnected; it guards
     * unbindService so an unbound connection is not unbound again.
     */
    private var isRadioPlayerServiceBound = false
    /**
     * Starts true and is flipped only by toggleFullPlayer; onBackPressed reads it to decide
     * whether Back closes the full player.
     */
    private var isFullPlayerHidden = true
    /**
     * Comes from the "radio" intent extra in onCreate; every screen built here depends on it.
     */
    private lateinit var radio: Radio
    /**
     * Assigned only in onServiceConnected, so reading it earlier throws; dispatchKeyEvent checks
     * isInitialized for that reason.
     */
    private lateinit var radioPlayer: RadioPlayer
    private lateinit var sharedPreferences: SharedPreferences
    /**
     * Fragments cached by navigation item id, which equals the item's index in radio.menu.items,
     * so returning to a section reuses the same instance; updateOnAirButtonState looks up key 0.
     */
    private val fragments = HashMap<Int, Fragment>()
    /**
     * Local store for saved songs and the recently played list.
     */
    private val dataSource = DataSource()

    // Whether the player is currently on the radio's own station
    val isMainStation: Boolean
        get() = radioPlayer.station != null && radioPlayer.station!!.id == radio.id

    /**
     * Builds the layout and chooses the player mode; player controls stay unwired until the
     * service connects in onStart.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setSupportActionBar(toolbar)
        // The launching intent must carry a Radio parcelable under "radio"; the !! throws if it is
        // absent.
        radio = intent.getParcelableExtra<Radio>("radio")!!
        sharedPreferences = getSharedPreferences(myPreferences, Context.MODE_PRIVATE)
        // Only the non-full-screen branch installs the drawer, the navigation menu and the fling
        // gesture on the full player.
        if (radio.fullScreenPlayer) setupFullScreen() else setupNoneFullScreen()
        // The blur behind the full player stays paused until toggleFullPlayer slides the player
        // up.
        blurLayout.pauseBlur()
        // When track saving is off, both the save button and its spacer are removed from the
        // layout.
        if (!radio.saveTrack) {
            full_player_save.visibility = View.GONE
            full_player_save_space.visibility = View.GONE
        }
        // Connects the cast button in the full player to the Cast framework's route selection.
        CastButtonFactory.setUpMediaRouteButton(applicationContext, full_player_cast)
        // Asks for notification permission through OneSignal on an IO coroutine; the scope is not
        // tied to the activity lifecycle, so leaving the screen does not cancel it.
        CoroutineScope(Dispatchers.IO).launch {
            OneSignal.Notifications.requestPermission(false)
        }
    }

    /**
     * Drawer mode: wires the hamburger toggle, builds the menu and header, attaches the fling
     * gesture, hides the full player, then opens the first section.
     */
    fun setupNoneFullScreen() {
        val toggle = ActionBarDrawerToggle(
            this,
            drawer_layout, toolbar,
            R.string.navigation_drawer_open,
            R.string.navigation_drawer_close
        )
        drawer_layout.addDrawerListener(toggle)
        toggle.syncState()
        nav_view.setNavigationItemSelectedListener(this)
        setupMenu()
        setupListners()
        // In this mode the full player appears only through toggleFullPlayer, and the mini player
        // appears only once playback starts.
        full_player.visibility = View.GONE
        full_player_full_screen_title.visibility = View.GONE
        // Selecting item 0 by hand loads the first section at startup; because item ids equal
        // their indexes, getItem(0) and findItem(0) refer to the same item.
        if (radio.menu.items.isNotEmpty()) {
            val menuItem: MenuItem = nav_view.menu.getItem(0)
            onNavigationItemSelected(menuItem)
            supportActionBar?.setTitle(radio.menu.items
                .get(0).label)
            nav_view.menu.findItem(0).setChecked(true)
        }
    }

    /**
     * Full-screen mode: the player is the whole screen, with no toolbar, seek bar or close button
     * and no drawer menu, so the fragments cache stays empty here.
     */
    fun setupFullScreen() {
        full_player.visibility = View.VISIBLE
        supportActionBar?.hide()
        exo_seek_bar.visibility = View.GONE
        full_player_close.visibility = View.GONE
        full_player_full_screen_title.visibility = View.VISIBLE
        full_player_full_screen_title.setText(radio.stationName)
    }

    /**
     * Starting the service before binding keeps it running after onStop unbinds, which lets
     * playback continue in the background; the binding itself delivers onServiceConnected.
     */
    override fun onStart() {
        super.onStart()
        val intent = Intent(this, RadioPlayerService::class.java)
        startService(intent)
        bindService(intent, radioPlayerServiceConnection, Context.BIND_AUTO_CREATE)
    }

    /**
     * Unbinds only if a binding is held, and clears the flag so the next onStart binds again.
     */
    override fun onStop() {
        super.onStop()
        if (isRadioPlayerServiceBound) {
            unbindService(radioPlayerServiceConnection)
            isRadioPlayerServiceBound = false
        }
    }

    /**
     * Terminates the app's whole process once the activity is destroyed, ending everything running
     * in that process.
     */
    override fun onDestroy() {
        super.onDestroy()
        Process.killProcess(Process.myPid())
    }

    /**
     * Each menu item gets an id and order equal to its index, which onNavigationItemSelected later
     * uses as an index into radio.menu.items; an icon string outside "menu0" to "menu40" leaves
     * the item without an icon.
     */
    private fun setupMenu() {
        var idCounter = 0
        for (item in radio.menu.items) {
            nav_view.menu.add(Menu.NONE, idCounter, idCounter, item.label)
            when (item.icon) {
                "menu0" -> nav_view.menu.findItem(idCounter).setIcon(R.drawable.menu0)
                "menu1" -> nav_view.menu.findItem(idCounter).setIcon(R.drawable.menu1)
                "menu2" -> nav_view.menu.findItem(idCounter).setIcon(R.drawable.menu2)
                "menu3" -> nav_view.menu.findItem(idCounter).setIcon(R.drawable.menu3)
                "menu4" -> nav_view.menu.findItem(idCounter).setIcon(R.drawable.menu4)
                "menu5" -> nav_view.menu.findItem(idCounter).setIcon(R.drawable.menu5)
                "menu6" -> nav_view.menu.findItem(idCounter).setIcon(R.drawable.menu6)
                "menu7" -> nav_view.menu.findItem(idCounter).setIcon(R.drawable.menu7)
                "menu8" -> nav_view.menu.findItem(idCounter).setIcon(R.drawable.menu8)
                "menu9" -> nav_view.menu.findItem(idCounter).setIcon(R.drawable.menu9)
                "menu10" -> nav_view.menu.findItem(idCounter).setIcon(R.drawable.menu10)
                "menu11" -> nav_view.menu.findItem(idCounter).setIcon(R.drawable.menu11)
                "menu12" -> nav_view.menu.findItem(idCounter).setIcon(R.drawable.menu12)
                "menu13" -> nav_view.menu.findItem(idCounter).setIcon(R.drawable.menu13)
                "menu14" -> nav_view.menu.findItem(idCounter).setIcon(R.drawable.menu14)
                "menu15" -> nav_view.menu.findItem(idCounter).setIcon(R.drawable.menu15)
                "menu16" -> nav_view.menu.findItem(idCounter).setIcon(R.drawable.menu16)
                "menu17" -> nav_view.menu.findItem(idCounter).setIcon(R.drawable.menu17)
                "menu18" -> nav_view.menu.findItem(idCounter).setIcon(R.drawable.menu18)
                "menu19" -> nav_view.menu.findItem(idCounter).setIcon(R.drawable.menu19)
                "menu20" -> nav_view.menu.findItem(idCounter).setIcon(R.drawable.menu20)
                "menu21" -> nav_view.menu.findItem(idCounter).setIcon(R.drawable.menu21)
                "menu22" -> nav_view.menu.findItem(idCounter).setIcon(R.drawable.menu22)
                "menu23" -> nav_view.menu.findItem(idCounter).setIcon(R.drawable.menu23)
                "menu24" -> nav_view.menu.findItem(idCounter).setIcon(R.drawable.menu24)
                "menu25" -> nav_view.menu.findItem(idCounter).setIcon(R.drawable.menu25)
                "menu26" -> nav_view.menu.findItem(idCounter).setIcon(R.drawable.menu26)
                "menu27" -> nav_view.menu.findItem(idCounter).setIcon(R.drawable.menu27)
                "menu28" -> nav_view.menu.findItem(idCounter).setIcon(R.drawable.menu28)
                "menu29" -> nav_view.menu.findItem(idCounter).setIcon(R.drawable.menu29)
                "menu30" -> nav_view.menu.findItem(idCounter).setIcon(R.drawable.menu30)
                "menu31" -> nav_view.menu.findItem(idCounter).setIcon(R.drawable.menu31)
                "menu32" -> nav_view.menu.findItem(idCounter).setIcon(R.drawable.menu32)
                "menu33" -> nav_view.menu.findItem(idCounter).setIcon(R.drawable.menu33)
                "menu34" -> nav_view.menu.findItem(idCounter).setIcon(R.drawable.menu34)
                "menu35" -> nav_view.menu.findItem(idCounter).setIcon(R.drawable.menu35)
                "menu36" -> nav_view.menu.findItem(idCounter).setIcon(R.drawable.menu36)
                "menu37" -> nav_view.menu.findItem(idCounter).setIcon(R.drawable.menu37)
                "menu38" -> nav_view.menu.findItem(idCounter).setIcon(R.drawable.menu38)
                "menu39" -> nav_view.menu.findItem(idCounter).setIcon(R.drawable.menu39)
                "menu40" -> nav_view.menu.findItem(idCounter).setIcon(R.drawable.menu40)
            }
            // The counter advances for every item, iconless ones included, so ids stay aligned
            // with list indexes.
            idCounter++
        }
        // Makes the default group exclusively checkable, so only one section is highlighted at a
        // time.
        nav_view.menu.setGroupCheckable(Menu.NONE, true, true)
        // The header shows the station name and subtitle over a fixed default cover image.
        val navHeader = nav_view.inflateHeaderView(R.layout.nav_header_main)
        val navHeaderTitle = navHeader.findViewById<TextView>(R.id.titleTextView)
        navHeaderTitle.text = radio.stationName
        val navHeaderSubTitle = navHeader.findViewById<TextView>(R.id.subtitleTextView)
        navHeaderSubTitle.text = radio.stationSubtitle
        val imageView = navHeader.findViewById<ImageView>(R.id.imageView)
        imageView.setImageResource(R.drawable.default_cover1000)
    }

    /**
     * Back closes the drawer first, then the full player if it is shown, and only otherwise falls
     * through to default handling.
     */
    override fun onBackPressed() {
        if (drawer_layout.isDrawerOpen(GravityCompat.START)) {
            drawer_layout.closeDrawer(GravityCompat.START)
        } else {
            if (!isFullPlayerHidden) {
                toggleFullPlayer()
            } else {
                super.onBackPressed()
            }
        }
    }

    /**
     * Returns true without inflating anything, so the toolbar gets no options entries of its own.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return super.onOptionsItemSelected(item)
    }

    /**
     * The item id is the index into radio.menu.items. Clearing the back stack first removes any
     * detail screens pushed from podcast, VOD, saved-song or web tiles, so a section always opens
     * at its top level.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        val menuItem = radio.menu.items.get(
            item.itemId
        )
        supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        toolbar.title = menuItem.label
        // Fragments are created lazily by menu type and then cached; for example, the first tap on
        // item 2 of type PODCAST stores a new PodcastsFragment for its apiURL under key 2, and
        // later taps reuse that fragment.
        if (fragments[item.itemId] == null) {
            when (menuItem.menuType) {
                MenuType.ONAIR -> fragments[item.itemId] =
                    OnAirFragment.newInstance(radio, menuItem.label)
                MenuType.ALTERNATIVE -> fragments[item.itemId] = StationsFragment.newInstance(
                    1, menuItem.apiURL,
                    menuItem.label
                )
                MenuType.PODCAST -> fragments[item.itemId] = PodcastsFragment.newInstance(
                    1, menuItem.apiURL,
                    menuItem.label
                )
                MenuType.VOD -> fragments[item.itemId] = VODFragment.newInstance(
                    1, menuItem.apiURL,
                    menuItem.label
                )
                MenuType.WEBVIEW -> fragments[item.itemId] = WebViewFragment.newInstance(
                    menuItem.webViewURL, menuItem.label
                )
            }
        }
        val fragmentManager = supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        // The section is replaced without being added to the back stack, so Back never returns to
        // the previously selected section; the label serves as the fragment tag.
        fragmentTransaction.replace(R.id.flContent, fragments[item.itemId]!!, menuItem.label)
        fragmentTransaction.commit()
        // Also runs during startup selection, where the drawer is already closed.
        drawer_layout.closeDrawer(GravityCompat.START)
        return true
    }

    override fun onFragmentInteraction(uri: Uri) {}
    /**
     * A tapped station in a station list starts playing immediately.
     */
    override fun onListFragmentInteraction(item: Station) {
        play(item)
    }

    /**
     * Pushes an episode list for the tapped podcast (the VOD slot is null) onto the back stack, so
     * Back returns to the podcast list.
     */
    override fun onPodcastListFragmentInteraction(item: Podcast) {
        val fragment = EpisodeFragment.newInstance(
            0, item, null, 1,
            item.title
        )
        supportFragmentManager.beginTransaction()
            .replace(
                R.id.flContent, fragment,
                "PodcastDetailEpisodeFragment"
            ).addToBackStack(null)
            .commit()
    }

    /**
     * Same as the podcast case, but with the VOD set and the podcast slot null.
     */
    override fun onVODListFragmentInteraction(item: VOD) {
        val fragment = EpisodeFragment.newInstance(
            0, null, item, 1,
            item.title
        )
        supportFragmentManager.beginTransaction()
            .replace(
                R.id.flContent, fragment,
                "VODDetailEpisodeFragment"
            ).addToBackStack(null)
            .commit()
    }

    /**
     * An episode plays through the Station that the episode exposes.
     */
    override fun onEpisodeListFragmentInteraction(item: Episode) {
        play(item.station)
    }

    /**
     * While something plays, a tap stops it and then starts the main station only if the main
     * station was not what was playing. So a tap on the playing main station stops it, while a tap
     * during another station switches to the main station.
     */
    override fun onPlayButton(button: MainScreenPlayButton) {
        if (radioPlayer.isPlaying) {
            radioPlayer.stop()
            val notMainStation = radioPlayer.station == null || radioPlayer.station!!.id != radio.station.id
            if (notMainStation) play(radio.station)
        } else {
            play(radio.station)
        }
    }

    /**
     * Opens the saved-songs list on the back stack from the on-air screen's "see all" action.
     */
    override fun onSeeAllInteraction(title: String) {
        val fragment = SavedSongsFragment.newInstance(1, title)
        supportFragmentManager.beginTransaction()
            .replace(R.id.flContent, fragment, "SavedSongsFragment")
            .addToBackStack(null)
            .commit()
    }

    override fun onMainScreen(mainScreen: MainScreen) {
        handleMainScreen(mainScreen)
    }

    override fun onSongOnair(songOnair: SongOnair) {
        showSongOnairDialog(songOnair)
    }

    override fun onSavedSongsListFragmentInteraction(songOnair: SongOnair) {
        showSongOnairDialog(songOnair)
    }

    /**
     * Shows the track title and artist with four actions, each of which closes the dialog: cancel,
     * delete from saved songs, open trackViewUrl in an external viewer, or play the song's preview
     * station.
     */
    private fun showSongOnairDialog(songOnair: SongOnair) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(songOnair.trackName)
        builder.setMessage(songOnair.artistName)
        val alertDialog = builder.create()
        val customAlertDialogView: View =
            this@MainActivity.layoutInflater.inflate(R.layout.dialog_layout, findViewById<ViewGroup>(R.id.root))
        alertDialog.setView(customAlertDialogView)
        customAlertDialogView.findViewById<Button>(R.id.cancel)
            .setOnClickListener { alertDialog.dismiss() }
        customAlertDialogView.findViewById<Button>(R.id.delete).setOnClickListener {
            dataSource.deleteSongOnair(songOnair)
            alertDialog.dismiss()
        }
        customAlertDialogView.findViewById<Button>(R.id.apple_music).setOnClickListener {
            val uri = Uri.parse(songOnair.trackViewUrl)
            this@MainActivity.startActivity(Intent(Intent.ACTION_VIEW, uri))
            alertDialog.dismiss()
        }
        customAlertDialogView.findViewById<Button>(R.id.listen_preview)
            .setOnClickListener {
                // Passing false keeps previews out of the recently played list.
                play(songOnair.station, false)
                alertDialog.dismiss()
            }
        alertDialog.show()
    }

    /**
     * Connection callbacks that create radioPlayer and hook the UI to the service.
     */
    private val radioPlayerServiceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            // The cast assumes the service returns its LocalBinder, which holds when the service
            // runs in this app's process.
            val binder = service as RadioPlayerService.LocalBinder
            // Getting the CastContext can throw on devices without Cast support; the catch logs
            // the error and passes null, so the player works without casting.
            radioPlayer = RadioPlayer(
                binder.service, findViewById(R.id.exo_seek_bar),
                try {
                    CastContext.getSharedInstance(this@MainActivity)
                } catch (e: Exception) {
                    Timber.e(e, "Cast is not available on this device")
                    null
                }
            )
            // Hands the song-refresh setting from the radio configuration to the service.
            binder.service.songAirRefresh = radio.songAirRefresh
            isRadioPlayerServiceBound = true
            // Listeners are attached only now because they all call into radioPlayer.
            setupPlayerListeners()
            // If the service is already playing, for example after this activity was recreated,
            // the station, the song, the play state and the podcast-only seek bar are restored
            // from the service.
            if (binder.service.station != null) {
                currentStation = binder.service.station
                radioPlayer.station = binder.service.station
                updateUI(binder.service.station)
                updateUI(binder.service.currentSongOnair)
                updateUI(
                    binder.service.player.playWhenReady,
                    binder.service.player.playbackState
                )
                if (binder.service.station?.stationType == StationType.PODCAST) {
                    exo_seek_bar.visibility = View.VISIBLE
                } else {
                    exo_seek_bar.visibility = View.GONE
                }
                if (!radio.fullScreenPlayer) mini_player.visibility = View.VISIBLE
            }
            // In full-screen mode the main station becomes current, but the service receives it
            // only when it holds no station, so a station already loaded there stays loaded.
            if (radio.fullScreenPlayer) {
                currentStation = radio.station
                radioPlayer.station = radio.station
                if (binder.service.station == null) {
                    binder.service.station = radio.station
                }
            }
        }

        // The UI is detached from the player when the service connection drops.
        override fun onServiceDisconnected(name: ComponentName) {
            isRadioPlayerServiceBound = false
            removePlayerListeners()
        }
    }
    /**
     * Forwards ExoPlayer state changes to updateUI(Boolean, Int) so the play and pause buttons
     * follow the real player state.
     */
    val playerListener: Player.Listener = object : Player.Listener {
        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            updateUI(playWhenReady, playbackState)
        }
    }
    /**
     * Song updates are ignored when songAirRefresh is 0, so the display then keeps showing station
     * info.
     */
    val radioPlayerListener: RadioPlayer.OnRadioPlayerUpdateListener =
        object : RadioPlayer.OnRadioPlayerUpdateListener {
            override fun onSongOnAirUpdate(songOnair: SongOnair?) {
                Timber.d("Called here: $songOnair")
                if (radio.songAirRefresh != 0) updateUI(songOnair)
            }
        }

    /**
     * Does nothing when the station has no stream. It records the station in recently played only
     * if both the argument and radio.recentlyPlayed are true.
     */
    private fun play(station: Station, recentlyPlayed: Boolean = true) {
        if (station.stream != null) {
            currentStation = station
            updateUI(station)
            if (recentlyPlayed)
                if (radio.recentlyPlayed)
                    dataSource.updateRecentlyPlayed(station.mainScreen)
            when (station.stationType) {
                // Audio path: the old stream is stopped before the new station is loaded and
                // played; the seek bar is shown only for podcasts, since live radio cannot seek.
                StationType.RADIO, StationType.PODCAST -> {
                    mini_player.visibility = View.VISIBLE
                    radioPlayer.stop()
                    radioPlayer.load(station)
                    radioPlayer.play()
                    if (station.stationType == StationType.PODCAST) {
                        exo_seek_bar.visibility = View.VISIBLE
                    } else {
                        exo_seek_bar.visibility = View.GONE
                    }
                }
                // Video path: the audio player is reset and currentStation cleared before
                // VideoViewActivity takes over playback.
                StationType.TV, StationType.VOD -> {
                    mini_player.visibility = View.GONE
                    radioPlayer.reset()
                    currentStation = null
                    val intent = Intent(this, VideoViewActivity::class.java)
                    intent.putExtra("media", station.stream)
                    // The video screen treats only TV as a live stream; VOD content is seekable.
                    intent.putExtra("liveStream", station.stationType == StationType.TV)
                    intent.putExtra("title", title)
                    startActivityForResult(intent, 1)
                }
            }
        }
    }

    /**
     * A null song falls back to the station display. Otherwise both players show the artwork,
     * artist and track, and the save button is enabled only for real songs, preselected if the
     * song is already saved.
     */
    fun updateUI(songOnair: SongOnair?) {
        currentSongOnair = songOnair
        if (songOnair == null) {
            updateUI(currentStation)
        } else {
            mini_player_subtitle.visibility = View.VISIBLE
            Glide.with(applicationContext).load(songOnair.artworkUrl).into(mini_player_image)
            Glide.with(applicationContext).load(songOnair.artworkUrl).into(full_player_image)
            mini_player_title.text = songOnair.artistName
            full_player_title.text = songOnair.artistName
            mini_player_subtitle.text = songOnair.trackName
            full_player_subtitle.text = songOnair.trackName
            full_player_save.isEnabled = songOnair.isSong
            if (songOnair.isSong) full_player_save.isSelected =
                dataSource.isSongOnairExists(songOnair)
        }
    }

    /**
     * Clears the save button, since a station is not a saveable song; a null station falls back to
     * radio.station.
     */
    private fun updateUI(stationOrNull: Station?) {
        full_player_save.isEnabled = false
        full_player_save.isSelected = false
        val station = stationOrNull ?: radio.station
        // Radio stations show their default cover art, while other types show their picture.
        if (station.stationType == StationType.RADIO) {
            Glide.with(applicationContext).load(station.defaultCoverart).into(mini_player_image)
            Glide.with(applicationContext).load(station.defaultCoverart).into(full_player_image)
        } else {
            Glide.with(applicationContext).load(station.picture).into(mini_player_image)
            Glide.with(applicationContext).load(station.picture).into(full_player_image)
        }
        mini_player_title.text = station.title
        full_player_title.text = station.title
        full_player_subtitle.text = station.subtitle
        full_player_title2.text = station.title
        // The HD button is usable only for stations with an HD stream and reflects the stored "hd"
        // preference; stations without HD always show it deselected.
        full_player_hd.isEnabled = station.hasHD
        if (station.hasHD) {
            full_player_hd.isSelected = sharedPreferences.getBoolean("hd", false)
        } else {
            full_player_hd.isSelected = false
        }
        // An empty subtitle hides the mini player's second line instead of leaving it blank.
        if (station.subtitle.isEmpty()) {
            mini_player_subtitle.visibility = View.GONE
        } else {
            mini_player_subtitle.visibility = View.VISIBLE
            mini_player_subtitle.text = station.subtitle
        }
    }

    /**
     * Closes the full player on a downward fling. For example, a start y of 300 and an end y of
     * 450 give 150 > 120, and with a velocityY of 250 > 200 the player toggles; an upward fling
     * gives a negative difference and is ignored.
     */
    fun setupListners() {
        val gestureDetector = GestureDetector(
            this,
            object : GestureDetector.SimpleOnGestureListener() {
                override fun onFling(
                    e1: MotionEvent?,
                    e2: MotionEvent,
                    velocityX: Float,
                    velocityY: Float
                ): Boolean {
                    // The first event can be null, in which case no distance can be measured and
                    // the fling is ignored.
                    if (e1 != null) {
                        if (e2.y - e1.y > SWIPE_MIN_DISTANCE && abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
                            // Top-to-bottom fling
                            toggleFullPlayer()
                        }
                    }
                    return super.onFling(e1, e2, velocityX, velocityY)
                }
            })
        full_player.setOnTouchListener { _, event -> gestureDetector.onTouchEvent(event) }
    }

    /**
     * Buffering or ready with playWhenReady shows pause; paused, idle or ended shows play. Both
     * the mini and full players are updated, and the on-air fragment's button is updated as well.
     */
    fun updateUI(playWhenReady: Boolean, playbackState: Int) {
        updateOnAirButtonState(playWhenReady, playbackState)
        when (playbackState) {
            Player.STATE_BUFFERING, Player.STATE_READY -> if (playWhenReady) {
                mini_player_pause.visibility = View.VISIBLE
                full_player_pause.visibility = View.VISIBLE
                mini_player_play.visibility = View.GONE
                full_player_play.visibility = View.GONE
            } else {
                mini_player_pause.visibility = View.GONE
                full_player_pause.visibility = View.GONE
                mini_player_play.visibility = View.VISIBLE
                full_player_play.visibility = View.VISIBLE
            }
            Player.STATE_IDLE, Player.STATE_ENDED -> {
                mini_player_pause.visibility = View.GONE
                full_player_pause.visibility = View.GONE
                mini_player_play.visibility = View.VISIBLE
                full_player_play.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Wires all player controls; it must run after radioPlayer exists, and removePlayerListeners
     * undoes each binding.
     */
    private fun setupPlayerListeners() {
        radioPlayer.player.addListener(playerListener)
        // The mini player's pause button stops playback, while the full player's pause button only
        // pauses it.
        mini_player_pause.setOnClickListener { radioPlayer.stop() }
        full_player_pause.setOnClickListener { radioPlayer.pause() }
        mini_player_play.setOnClickListener { radioPlayer.play() }
        full_player_play.setOnClickListener { radioPlayer.play() }
        // Resets the display to the station before stopping, so stale song info disappears.
        full_player_stop.setOnClickListener {
            updateUI(currentStation)
            radioPlayer.stop()
        }
        full_player_close.setOnClickListener { toggleFullPlayer() }
        mini_player.setOnClickListener { toggleFullPlayer() }
        // Toggles between saving and deleting the current song based on the button's selected
        // state; it does nothing while no song is known.
        full_player_save.setOnClickListener {
            val songOnair = currentSongOnair
            if (songOnair != null) {
                if (full_player_save.isSelected) {
                    dataSource.deleteSongOnair(songOnair)
                    full_player_save.isSelected = false
                } else {
                    dataSource.addSongOnair(songOnair)
                    full_player_save.isSelected = true
                }
            }
        }
        // Flips the stored "hd" flag, shows the stored value, then replays the current station so
        // the stream is loaded again under the new setting.
        full_player_hd.setOnClickListener {
            val hd = !sharedPreferences.getBoolean("hd", false)
            full_player_hd.isEnabled = hd
            sharedPreferences.edit().putBoolean("hd", hd).apply()
            full_player_hd.isSelected = sharedPreferences.getBoolean("hd", false)
            val station = currentStation
            if (station != null) play(station)
        }
        // Receives song-on-air updates from radioPlayer through radioPlayerListener.
        radioPlayer.addListener(radioPlayerListener)
    }

    /**
     * Mirror of setupPlayerListeners: detaches both player listeners and clears every click
     * handler it set.
     */
    fun removePlayerListeners() {
        radioPlayer.player.removeListener(playerListener)
        radioPlayer.removeListener()
        mini_player_pause.setOnClickListener(null)
        full_player_pause.setOnClickListener(null)
        mini_player_play.setOnClickListener(null)
        full_player_play.setOnClickListener(null)
        full_player_stop.setOnClickListener(null)
        full_player_close.setOnClickListener(null)
        mini_player.setOnClickListener(null)
        full_player_save.setOnClickListener(null)
        full_player_hd.setOnClickListener(null)
    }

    private fun showNotImplementedToast() {
        Toast.makeText(applicationContext, "Not implemented yet!", Toast.LENGTH_SHORT).show()
    }

    /**
     * Opening makes the player visible, slides it up, starts the blur as the animation begins,
     * hides the toolbar and raises the player above other views. Closing sets the flag at once but
     * hides the view only when the slide-down ends, so the animation stays visible.
     */
    fun toggleFullPlayer() {
        if (isFullPlayerHidden) {
            isFullPlayerHidden = false
            full_player.visibility = View.VISIBLE
            val animation = AnimationUtils.loadAnimation(this, R.anim.slide_up)
            animation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {
                    blurLayout!!.startBlur()
                }

                override fun onAnimationEnd(animation: Animation) {}
                override fun onAnimationRepeat(animation: Animation) {}
            })
            full_player.startAnimation(animation)
            supportActionBar?.hide()
            full_player.bringToFront()
        } else {
            isFullPlayerHidden = true
            val animation = AnimationUtils.loadAnimation(this, R.anim.slide_down)
            animation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {}
                override fun onAnimationEnd(animation: Animation) {
                    full_player.visibility = View.INVISIBLE
                    blurLayout!!.pauseBlur()
                }

                override fun onAnimationRepeat(animation: Animation) {}
            })
            full_player.startAnimation(animation)
            supportActionBar?.show()
        }
    }

    /**
     * The activity's normal handling runs first; keys it leaves unhandled go to radioPlayer, but
     * only once the service has connected and radioPlayer exists.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        return if (!super.dispatchKeyEvent(event)) {
            if (::radioPlayer.isInitialized) {
                if (radioPlayer.dispatchKeyEvent(event)) {
                    return true
                }
            }
            false
        } else true
    }

    /**
     * Only acts when the fragment cached under key 0, the first menu item, is an OnAirFragment. It
     * shows live state while the main station is loaded and resets the button otherwise.
     */
    private fun updateOnAirButtonState(playWhenReady: Boolean, playbackState: Int) {
        if (fragments.isNotEmpty()) {
            val onAirFragment = fragments[0] as? OnAirFragment
            if (onAirFragment == null) return
            if (isMainStation)
                onAirFragment.updateOnAirButtonState(playWhenReady, playbackState)
            else
                onAirFragment.resetOnAirButtonState()
        }
    }

    // Show Main Screen
    private fun handleMainScreen(mainScreen: MainScreen) {
        // Turns a main-screen tile into an action by its type: media tiles become playable
        // stations, web tiles push a web view, and NOTHING is ignored.
        when (mainScreen.type) {
            MainScreenType.PODCAST, MainScreenType.VOD -> {
                // Podcast and VOD tiles need both media and a picture; otherwise the tap does
                // nothing.
                if (mainScreen.media != null && mainScreen.picture != null) {
                    val episode = Episode(
                        mainScreen.id, mainScreen.title,
                        mainScreen.subtitle, mainScreen.picture!!, mainScreen.media!!
                    )
                    // The episode type is set after construction, so the station it yields plays
                    // as PODCAST or as VOD.
                    episode.type = if (mainScreen.type == MainScreenType.PODCAST) StationType.PODCAST else StationType.VOD
                    play(episode.station)
                }
            }
            MainScreenType.RADIO, MainScreenType.TV -> {
                if (mainScreen.stream != null) {
                    // Cover art prefers defaultCoverart and falls back to picture; if both are
                    // null, nothing plays.
                    val coverArt =
                        if (mainScreen.defaultCoverart == null) mainScreen.picture else mainScreen.defaultCoverart
                    if (coverArt != null) {
                        play(
                            Station(
                                mainScreen.id,
                                mainScreen.title,
                                mainScreen.subtitle,
                                if (mainScreen.type == MainScreenType.RADIO) StationType.RADIO else StationType.TV,
                                mainScreen.stream,
                                mainScreen.streamHd,
                                mainScreen.songOnair,
                                coverArt,
                                mainScreen.picture
                            )
                        )
                    }
                }
            }
            // Web tiles open in a web view fragment on the back stack, so Back returns to the main
            // screen.
            MainScreenType.WEB -> {
                val fragment = WebViewFragment.newInstance(mainScreen.url, mainScreen.title)
                supportFragmentManager.beginTransaction()
                    .replace(
                        R.id.flContent,
                        fragment,
                        "MainScreenWebFragment"
                    )
                    .addToBackStack(null)
                    .commit()
            }
            MainScreenType.NOTHING -> {}
        }
    }
}
