/*
 * Plays radio streams and podcast episodes through a local ExoPlayer, or a CastPlayer while a cast
 * session is available, and exposes a browse tree and transport controls to media browser clients
 * such as Android Auto. Requests from session callbacks, notification actions or bound clients go
 * to play(), prepare(), pause() and stop(). prepare() picks the stream URL, builds the media
 * source, refreshes currentTrack and may start a main-looper loop that polls the song on air. Poll
 * results flow through callback into currentTrack, the listener, the notification and the session
 * metadata. currentPlayer is the single player everything follows, and change() swaps it while
 * keeping the notification attached.
 */
package net.zalmeza.radiolady.RadioPlayer

import android.app.ForegroundServiceStartNotAllowedException
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Binder
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.service.media.MediaBrowserService
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.ServiceCompat
import androidx.media.MediaBrowserServiceCompat

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.ext.cast.CastPlayer
import com.google.android.exoplayer2.ext.cast.SessionAvailabilityListener
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector
import com.google.android.exoplayer2.ext.mediasession.TimelineQueueNavigator
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.android.exoplayer2.ui.PlayerNotificationManager
import com.google.android.exoplayer2.util.Util
import com.google.android.gms.cast.framework.CastContext

import net.zalmeza.radiolady.R
import net.zalmeza.radiolady.api.API
import net.zalmeza.radiolady.api.ApiCallback
import net.zalmeza.radiolady.model.CurrentTrack
import net.zalmeza.radiolady.model.Episode
import net.zalmeza.radiolady.model.SongOnair
import net.zalmeza.radiolady.model.Station
import net.zalmeza.radiolady.model.StationType

import timber.log.Timber

/**
 * Key placed in the root extras by onGetRoot to announce search support to browser clients.
 */
private const val MEDIA_SEARCH_SUPPORTED = "android.media.browse.SEARCH_SUPPORTED"

/**
 * Shared by the placeholder notification in startForeground() and by PlayerNotificationManager, so
 * both use the same notification slot.
 */
private const val NOTIFICATION_ID = 1
/**
 * Each string serves as a broadcast intent action, a key in the map from createCustomActions and
 * an entry in getCustomActions/onCustomAction; all these uses must stay identical.
 */
private const val CUSTOM_PLAY_ACTION = "play-action"
private const val CUSTOM_PAUSE_ACTION = "pause-action"
private const val CUSTOM_STOP_ACTION = "stop-action"

/**
 * Media IDs handled by onLoadChildren. PODCASTS_DETAILS is matched as a substring, and
 * onPlayFromMediaId strips it and parses the rest as an episode number, so episode IDs must be the
 * marker followed by an integer.
 */
const val BROWSABLE_ROOT = "/"
const val STATIONS_ROOT = "__STATIONS__"
const val PODCASTS_ROOT = "__PODCASTS__"
const val PODCASTS_DETAILS = "__PODCASTS_DETAILS__"

/**
 * Announced true in onGetRoot so clients honour the two style hints below.
 */
private const val CONTENT_STYLE_SUPPORTED = "android.media.browse.CONTENT_STYLE_SUPPORTED"

// Bundle extra indicating that the child content can be browsed.
private const val CONTENT_STYLE_BROWSABLE_HINT = "android.media.browse.CONTENT_STYLE_BROWSABLE_HINT"

// Bundle extra indicating that the child content can be played.
private const val CONTENT_STYLE_PLAYABLE_HINT = "android.media.browse.CONTENT_STYLE_PLAYABLE_HINT"

// Specifies a style where items under this heading should be displayed in a list
private const val CONTENT_STYLE_LIST = 1

/**
 * Hands media browser clients the MediaBrowserServiceCompat binder and all other clients
 * LocalBinder, so in-app code can call play(), stop() or setupCastPlayer() directly on the
 * instance.
 */
class RadioPlayerService : MediaBrowserServiceCompat() {

    /**
     * Holds a single listener; addListener replaces any earlier one.
     */
    private var mListener: OnRadioPlayerServiceUpdateListener? = null

    /**
     * Non-null only while song polling may be scheduled. prepare() and play() create it, and
     * pause(), stop() and reset() cancel the task and null it.
     */
    private var songOnairHandler: Handler? = null

    private lateinit var sharedPreferences: SharedPreferences

    private lateinit var playerNotificationManager: PlayerNotificationManager

    /**
     * player is always the local ExoPlayer, castPlayer stays null until setupCastPlayer gets a
     * CastContext, and currentPlayer is whichever of the two currently drives playback.
     */
    lateinit var player: SimpleExoPlayer
    private lateinit var currentPlayer: Player
    var castPlayer: CastPlayer? = null

    /**
     * Assigned only in prepare() and reused by change() when switching back to the local player;
     * as a lateinit, reading it before the first prepare() throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mediaSource: MediaSource
    var station: Station? = null
    private lateinit var notificationManager: NotificationManagerCompat

    private lateinit var mediaSession: MediaSessionCompat
    lateinit var mediaSessionConnector: MediaSessionConnector
    lateinit var mediaController: MediaControllerCompat

    private lateinit var userAgent: String

    /**
     * Seconds between song-on-air polls. A value of 0 turns polling off through
     * shouldRefreshArtwork(). It is set from the radio config in onPlayFromMediaId, defaulting to
     * 15.
     */
    var songAirRefresh: Int = 0
    var currentSongOnair: SongOnair? = null
    /**
     * Last title pushed to the session; the callback republishes metadata only when the fetched
     * title differs from it. stop() resets it to a placeholder so the next fetch is treated as
     * new.
     */
    var lastTitle: String = "sampleradio"

    /**
     * Source of the browse lists, the station list, podcast episode lists and search results used
     * by the session callbacks.
     */
    val androidAuto = AndroidAutoDataSource()

    /**
     * Full parent media ID, marker included, of the last podcast detail list loaded;
     * onPlayFromMediaId uses it as the key into podcastDetails. While it is empty, episode IDs are
     * not looked up.
     */
    var currentPodcastId = ""

    private val api = API()

    /**
     * Name of the preferences file; prepare() reads the "hd" flag from it.
     */
    private var myPreferences = "myPrefs"

    inner class LocalBinder : Binder() {
        internal val service: RadioPlayerService
            get() = this@RadioPlayerService
    }

    private val binder = LocalBinder()

    /**
     * Single source of display data, read by the notification adapter, the queue navigator and the
     * metadata built in callback.
     */
    var currentTrack = CurrentTrack()

    /**
     * Each run fetches the song on air once and reposts itself songAirRefresh seconds later (15
     * gives 15000 ms). It stops rescheduling when the station has no songOnair value.
     */
    private val updateSongOnairTask: Runnable = object : Runnable {
        override fun run() {
            station?.songOnair?.let {
                Timber.d("$songAirRefresh - $it")
                api.getSongOnair(it, callback)
                // Reads songOnairHandler at run time, so once pause(), stop() or prepare() has
                // nulled the field, a running task does not reschedule.
                songOnairHandler?.postDelayed(this, songAirRefresh.toLong() * 1000)
            }
        }
    }

    /**
     * Shared by the polling task and the one-off fetch in prepare(), so both update the same
     * state.
     */
    private val callback = object : ApiCallback<SongOnair> {

        // Stores the result and tells the listener. It then lets currentTrack update itself and,
        // in the completion lambda, republishes metadata only if the title changed.
        override fun onSuccess(model: SongOnair) {
            currentSongOnair = model
            mListener?.onSongOnAirUpdate(model)
            currentTrack.updateWith(model, this@RadioPlayerService) {
                if (lastTitle != currentTrack.title) {
                    lastTitle = currentTrack.title
                    playerNotificationManager.invalidate()
                    // Display title is the subtitle, and display subtitle joins description and
                    // title: description "Artist" with title "Song" gives "Artist - Song".
                    mediaSession.setMetadata(
                        MediaMetadataCompat.Builder()
                            .putString(
                                MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE,
                                currentTrack.subTitle
                            )
                            .putString(
                                MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE,
                                currentTrack.description + " - " + currentTrack.title
                            )
                            .putString(MediaMetadataCompat.METADATA_KEY_TITLE, currentTrack.title)
                            .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, currentTrack.description)
                            .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, currentTrack.subTitle)
                            .putString(
                                MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI,
                                currentTrack.bitmapURL
                            )
                            .build()
                    )
                }
            }
        }

        // Only the cached song and the listener are cleared; currentTrack and the session metadata
        // keep their previous values.
        override fun onError(error: String) {
            currentSongOnair = null
            mListener?.onSongOnAirUpdate(null)
        }
    }

    /**
     * Each matching branch sends its list from a data-source callback, and ok records whether that
     * happened before the method returns.
     */
    override fun onLoadChildren(parentMediaId: String, result: Result<List<MediaBrowserCompat.MediaItem>>) {
        var ok = false
        when (parentMediaId) {
            BROWSABLE_ROOT -> {
                androidAuto.getRoot {
                    result.sendResult(it)
                    ok = true
                }
            }

            PODCASTS_ROOT -> {
                androidAuto.getPodcasts {
                    result.sendResult(it)
                    ok = true
                }
            }

            STATIONS_ROOT -> {
                androidAuto.getStations {
                    result.sendResult(it)
                    ok = true
                }
            }
        }

        // Checked apart from the when, because detail IDs carry a suffix and never equal one of
        // the exact roots.
        if (parentMediaId.contains(PODCASTS_DETAILS, ignoreCase = true)) {
            androidAuto.getPodcastsDetails(parentMediaId) {
                // Remembered so that a later onPlayFromMediaId for an episode can find the list it
                // came from.
                currentPodcastId = parentMediaId
                result.sendResult(it)
                ok = true
            }
        }

        // If no result was sent yet, detach() lets a callback that completes later still call
        // sendResult; with no matching branch nothing is ever sent.
        if (!ok) {
            result.detach()
        }
    }

    /**
     * Every client gets the same root ID and extras; the package name and uid are not checked.
     */
    override fun onGetRoot(clientPackageName: String, clientUid: Int, rootHints: Bundle?): BrowserRoot {

        val extras = Bundle()
        extras.putBoolean(MEDIA_SEARCH_SUPPORTED, true)
        extras.putBoolean(CONTENT_STYLE_SUPPORTED, true)
        // 1 = list item content style
        extras.putInt(
            CONTENT_STYLE_BROWSABLE_HINT,
            CONTENT_STYLE_LIST
        )
        extras.putInt(
            CONTENT_STYLE_PLAYABLE_HINT,
            CONTENT_STYLE_LIST
        )

        return BrowserRoot(BROWSABLE_ROOT, extras)
    }


    /**
     * True only while the player is buffering or ready with playWhenReady set, so a paused but
     * ready player counts as not playing. getCustomActions uses this to choose Pause or Play.
     */
    fun isPlaying() =
        currentPlayer.playbackState != Player.STATE_ENDED
                && currentPlayer.playbackState != Player.STATE_IDLE
                && currentPlayer.playWhenReady

    /**
     * Order matters: userAgent must exist before startForeground() uses it as the channel ID, and
     * mediaSession must exist before its token is handed to the notification manager, the browser
     * service and the connector.
     */
    override fun onCreate() {
        super.onCreate()

        sharedPreferences = getSharedPreferences(myPreferences, Context.MODE_PRIVATE)

        val renderersFactory = DefaultRenderersFactory(this)

        player = SimpleExoPlayer
            .Builder(this, renderersFactory)
            .setTrackSelector(DefaultTrackSelector(this))
            .build()

        notificationManager = NotificationManagerCompat.from(this)

        // Also used as the notification channel ID and name, the session tag and the fallback
        // notification title.
        userAgent = Util.getUserAgent(this, getString(R.string.app_name2))

        // Nothing starts on its own; playback waits for play() or a play request from the session.
        player.playWhenReady = false

        currentPlayer = player

        // The true flag makes ExoPlayer manage audio focus. audioAttributes is declared further
        // down but is set during construction, before onCreate runs.
        player.setAudioAttributes(audioAttributes, true)
        // Pauses playback when audio output becomes noisy, for example when headphones are
        // unplugged.
        player.setHandleAudioBecomingNoisy(true)

        val notificationListener: PlayerNotificationManager.NotificationListener =
            object : PlayerNotificationManager.NotificationListener {
                // Left empty because startForeground() has already put the service in the
                // foreground.
                override fun onNotificationPosted(
                    notificationId: Int,
                    notification: Notification,
                    ongoing: Boolean
                ) {
                }

                // Runs when the player notification is removed; the service then leaves the
                // foreground, drops the notification and stops itself.
                override fun onNotificationCancelled(notificationId: Int, dismissedByUser: Boolean) {
                    ServiceCompat.stopForeground(this@RadioPlayerService, ServiceCompat.STOP_FOREGROUND_REMOVE)
                    stopSelf()
                }
            }


        val mediaDescriptionAdapter: PlayerNotificationManager.MediaDescriptionAdapter =
            object : PlayerNotificationManager.MediaDescriptionAdapter {
                // Falls back to userAgent while no title is known; otherwise shows "title -
                // description".
                override fun getCurrentContentTitle(player: Player): String {
                    return if (currentTrack.title.isEmpty()) userAgent else (currentTrack.title + " - " + currentTrack.description)
                }

                // Returning null means tapping the notification opens nothing.
                override fun createCurrentContentIntent(player: Player): PendingIntent? {
                    return null
                }

                override fun getCurrentContentText(player: Player): String? {
                    return currentTrack.subTitle
                }

                // Returns the cached bitmap and never uses the callback, so artwork loaded later
                // appears only after an invalidate() from callback or prepare().
                override fun getCurrentLargeIcon(
                    player: Player,
                    callback: PlayerNotificationManager.BitmapCallback
                ): Bitmap? {
                    return currentTrack.bitmap
                }

                override fun getCurrentSubText(player: Player): String {
                    return ""
                }
            }

        // Supplies Stop plus either Play or Pause, which stand in for the built-in buttons turned
        // off after the manager is built.
        val customActionReceiver = object : PlayerNotificationManager.CustomActionReceiver {

            override fun createCustomActions(
                context: Context,
                instanceId: Int
            ): Map<String, NotificationCompat.Action> {
                // Scoped to this app's package. All three intents share the request code
                // instanceId, but their different actions keep the PendingIntents distinct, and
                // FLAG_CANCEL_CURRENT replaces any older one.
                val stopIntent =
                    Intent(CUSTOM_STOP_ACTION).setPackage(context.packageName)
                stopIntent.putExtra("action", CUSTOM_STOP_ACTION)
                val stopAction = NotificationCompat.Action(
                    R.drawable.exo_icon_stop,
                    "Stop",
                    PendingIntent.getBroadcast(
                        context,
                        instanceId,
                        stopIntent,
                        PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
                    )
                )
                val playIntent =
                    Intent(CUSTOM_PLAY_ACTION).setPackage(context.packageName)
                playIntent.putExtra("action", CUSTOM_PLAY_ACTION)
                val startAction = NotificationCompat.Action(
                    R.drawable.exo_icon_play,
                    "Play",
                    PendingIntent.getBroadcast(
                        context,
                        instanceId,
                        playIntent,
                        PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
                    )
                )
                val pauseIntent =
                    Intent(CUSTOM_PAUSE_ACTION).setPackage(context.packageName)
                pauseIntent.putExtra("action", CUSTOM_PAUSE_ACTION)
                val pauseAction = NotificationCompat.Action(
                    R.drawable.exo_icon_pause,
                    "Pause",
                    PendingIntent.getBroadcast(
                        context,
                        instanceId,
                        pauseIntent,
                        PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
                    )
                )
                // Keys must match the strings returned by getCustomActions, which the manager uses
                // to look actions up.
                return mutableMapOf(
                    CUSTOM_STOP_ACTION to stopAction,
                    CUSTOM_PLAY_ACTION to startAction,
                    CUSTOM_PAUSE_ACTION to pauseAction,
                )
            }

            // Recomputed on each notification update: Stop first, then Pause while isPlaying() is
            // true, else Play. A paused ready player gives [stop, play].
            override fun getCustomActions(player: Player): MutableList<String> {
                val custom = mutableListOf<String>()
                custom.add(CUSTOM_STOP_ACTION)
                if (isPlaying()) {
                    custom.add(CUSTOM_PAUSE_ACTION)
                } else {
                    custom.add(CUSTOM_PLAY_ACTION)
                }
                return custom
            }

            // Routes to the same methods that session transport controls use; unknown actions are
            // ignored.
            override fun onCustomAction(player: Player, action: String, intent: Intent) {
                when (action) {
                    CUSTOM_STOP_ACTION -> {
                        stop()
                    }
                    CUSTOM_PAUSE_ACTION -> {
                        pause()
                    }
                    CUSTOM_PLAY_ACTION -> {
                        play()
                    }
                }
            }

        }


        // The third argument is the channel ID, so on API 26 and above the player notification
        // reuses the channel created in startForeground().
        playerNotificationManager = PlayerNotificationManager.Builder(
            this,
            NOTIFICATION_ID,
            userAgent,
            mediaDescriptionAdapter
        )
            .setNotificationListener(notificationListener)
            .setCustomActionReceiver(customActionReceiver)
            .build()

        // Runs before any player notification exists. On API 31 and above it may stop the service
        // when starting in the foreground is not allowed.
        startForeground()

        playerNotificationManager.setPlayer(currentPlayer)
        // Built-in play/pause, previous, next and chronometer are disabled; the custom actions
        // above provide the controls instead.
        playerNotificationManager.setUsePlayPauseActions(false)
        playerNotificationManager.setUsePreviousAction(false)
        playerNotificationManager.setUseNextAction(false)
        playerNotificationManager.setUseChronometer(false)
        playerNotificationManager.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)

        mediaSession = MediaSessionCompat(this, userAgent)
        // Starts with STATE_NONE but advertises play and prepare actions, so clients such as
        // Android Auto can send play or prepare requests before anything has played.
        mediaSession.setPlaybackState(
            PlaybackStateCompat.Builder()
                .setActions(
                    PlaybackStateCompat.ACTION_PLAY or PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID
                            or PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH or PlaybackStateCompat.ACTION_PREPARE_FROM_MEDIA_ID
                            or PlaybackStateCompat.ACTION_PREPARE_FROM_SEARCH
                )
                .setState(PlaybackStateCompat.STATE_NONE, 0, 0F)
                .build()
        )
        playerNotificationManager.setMediaSessionToken(mediaSession.sessionToken)
        // The MediaBrowserServiceCompat session token; browser clients connect to the session
        // through it.
        sessionToken = mediaSession.sessionToken
        // The registered callback only logs metadata and state changes.
        mediaController = MediaControllerCompat(this, mediaSession).apply {
            registerCallback(MediaControllerCallback())
        }

        mediaSessionConnector = MediaSessionConnector(mediaSession)
        // Every timeline window reports currentTrack's description, so the session queue always
        // shows the current station or track.
        mediaSessionConnector.setQueueNavigator(object : TimelineQueueNavigator(mediaSession) {
            override fun getMediaDescription(
                player: Player,
                windowIndex: Int
            ): MediaDescriptionCompat {
                return currentTrack.mediaDescription
            }
        })
        mediaSessionConnector.setPlayer(currentPlayer)
        // Installed after mediaSessionConnector.setPlayer, which sets the connector's own session
        // callback; this later call is the one that receives transport controls.
        mediaSession.setCallback(object : MediaSessionCompat.Callback() {
            override fun onPrepare() {
                Timber.d("MediaSessionCompat.Callback::onPrepare")
                // Uses the station held by androidAuto.radio; if none is loaded yet, nothing is
                // prepared.
                androidAuto.radio?.station?.let {
                    station = it
                    prepare(it)
                }

            }

            override fun onPrepareFromSearch(query: String?, extras: Bundle?) {
                Timber.d("MediaSessionCompat.Callback::onPrepareFromSearch, query=$query, extras=${extras.asString("=", ", ")}")
                // Null query or extras become empty values. A search that finds nothing returns
                // null and leaves playback untouched.
                androidAuto.search(query ?: "", extras ?: Bundle.EMPTY)?.let {
                    station = it
                    prepare(it)
                }
            }

            override fun onPlayFromSearch(query: String?, extras: Bundle?) {
                Timber.d("MediaSessionCompat.Callback::onPlayFromSearch, query=$query, extras=${extras.asString("=", ", ")}")
                androidAuto.search(query ?: "", extras ?: Bundle.EMPTY)?.let {
                    station = it
                    prepare(it)
                    play()
                }
            }

            // Accepts two ID forms: the podcast marker plus an episode number, looked up only when
            // currentPodcastId is set, or a numeric station ID. For example, the marker followed
            // by "42" selects episode 42 from podcastDetails[currentPodcastId].
            override fun onPlayFromMediaId(mediaId: String?, extras: Bundle?) {
                Timber.d("MediaSessionCompat.Callback::onPlayFromMediaId: mediaId=$mediaId")
                mediaId?.let {
                    if ((currentPodcastId.length > 0) && it.contains(PODCASTS_DETAILS, ignoreCase = true)) {
                        // The text left after removing the marker must be an integer; toInt()
                        // throws NumberFormatException otherwise.
                        val episodeId = it.replace(PODCASTS_DETAILS, "").toInt()
                        val episode: Episode? = androidAuto.podcastDetails[currentPodcastId]?.filter {
                            it.id == episodeId
                        }?.firstOrNull()?.apply {
                            type = StationType.PODCAST
                        }
                        episode?.let { episode ->
                            station = episode.station
                            prepare(episode.station)
                            play()
                            // Leaves onPlayFromMediaId, so the station lookup below is skipped
                            // once an episode has been found.
                            return@onPlayFromMediaId
                        }
                    }
                    if (androidAuto.stations.size > 0) {
                        val stations = androidAuto.stations
                        // toIntOrNull() turns a non-numeric ID into null instead of throwing.
                        stations.firstOrNull { it.id == mediaId.toIntOrNull() }?.let { station ->
                            this@RadioPlayerService.station = station
                            // Uses the radio's refresh interval, or 15 seconds when the radio data
                            // is not loaded.
                            songAirRefresh = androidAuto.radio?.songAirRefresh ?: 15
                            prepare(station)
                            play()
                        }

                    }
                }
            }

            override fun onStop() {
                Timber.d("MediaSessionCompat.Callback::onStop")
                stop()
            }

            override fun onPause() {
                Timber.d("MediaSessionCompat.Callback::onPause")
                pause()
            }

            override fun onPlay() {
                Timber.d("MediaSessionCompat.Callback::onPlay")
                play()
            }

        })
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS or MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS)

        // Asks the car UI to keep space for skip and queue controls in its layout.
        val extras = Bundle()
        extras.putBoolean("com.google.android.gms.car.media.ALWAYS_RESERVE_SPACE_FOR.ACTION_SKIP_TO_PREVIOUS", true)
        extras.putBoolean("com.google.android.gms.car.media.ALWAYS_RESERVE_SPACE_FOR.ACTION_SKIP_TO_NEXT", true)
        extras.putBoolean("com.google.android.gms.car.media.ALWAYS_RESERVE_SPACE_FOR.ACTION_QUEUE", true)
        mediaSession.setExtras(extras)

        // Activated last, after callbacks, flags and extras are in place.
        mediaSession.isActive = true
    }

    /**
     * Posts a minimal placeholder notification so the service enters the foreground at once.
     * isAppInForeground is a constant that is only logged.
     */
    private fun startForeground() {
        val isAppInForeground = true
        Timber.d("Try to start foreground service: isAppInForeground=$isAppInForeground")
        // Notification channels exist only from API 26; on older versions the empty ID is passed
        // and the builder does not use it.
        val notificationChannelId = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel(userAgent, userAgent)
        } else {
            ""
        }
        val notification = NotificationCompat.Builder(this, notificationChannelId)
            .setOngoing(true)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setPriority(NotificationCompat.PRIORITY_MIN)
            .setCategory(Notification.CATEGORY_SERVICE)
            .build()

        // Only ForegroundServiceStartNotAllowedException on API 31 and above stops the service;
        // other exceptions are logged and the service carries on.
        try {
            startForeground(NOTIFICATION_ID, notification)
        } catch (ex: Exception) {
            Timber.e(ex)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                ex is ForegroundServiceStartNotAllowedException
            ) {
                // App not in a valid state to start foreground service (e.g. started from bg)
                stopSelf()
            }
        }
    }

    /** Creates notification channel. */
    private fun createNotificationChannel(channelId: String, channelName: String): String {
        // IMPORTANCE_LOW posts the notification without sound.
        val channel = NotificationChannel(
            channelId,
            channelName,
            NotificationManager.IMPORTANCE_LOW
        )
        channel.lightColor = Color.BLUE
        channel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
        val service = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        service.createNotificationChannel(channel)
        return channelId
    }

    /**
     * Teardown order: stop song polling and playback, release the session, detach the notification
     * from the player, then release the player.
     */
    override fun onDestroy() {
        // Cancelling the poll first keeps a queued run from firing after the player and session
        // are released.
        songOnairHandler?.removeCallbacks(updateSongOnairTask)
        player.stop()
        mediaSession.release()
        playerNotificationManager.setPlayer(null)
        player.release()
        super.onDestroy()
    }

    /**
     * Built when the instance is constructed, so it is ready when onCreate passes it to the
     * player.
     */
    private val audioAttributes: AudioAttributes = AudioAttributes.Builder()
        .setContentType(C.CONTENT_TYPE_MUSIC)
        .setUsage(C.USAGE_MEDIA)
        .build()

    /**
     * A null intent or any action other than SERVICE_INTERFACE gets LocalBinder; only media
     * browser binds get the framework binder.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return when (MediaBrowserService.SERVICE_INTERFACE) {
            intent?.action -> super.onBind(intent)
            else -> binder
        }
    }

    /**
     * START_STICKY asks the system to recreate the service after it is killed; start intents are
     * otherwise ignored.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        return START_STICKY
    }

    /**
     * Prepares without starting: picks the URL, restarts polling, fetches the song once, builds
     * the source, refreshes metadata and loads the active player. Callers set playWhenReady
     * themselves.
     */
    fun prepare(station: Station) {
        Timber.d("prepare: station=$station")
        // Sets station even when the URL turns out to be missing and the method returns below.
        if (this.station == null) {
            this.station = station
        }
        // With "hd" on, streamHd is used if present, else stream. If the result is null the method
        // returns before touching the player; for example, hd on with streamHd null and stream set
        // uses stream.
        val streamUrl: String = when {
            sharedPreferences.getBoolean("hd", false) -> station.streamHd ?: station.stream
            else -> station.stream
        } ?: return
        this.station = station
        val uri = Uri.parse(streamUrl)
        // Any earlier polling loop is cancelled before a new one may start; the new handler posts
        // at once, so the first poll runs without delay.
        songOnairHandler?.removeCallbacks(updateSongOnairTask)
        songOnairHandler = null

        if (shouldRefreshArtwork(station)) {
            songOnairHandler = Handler(Looper.getMainLooper()).apply { post(updateSongOnairTask) }
        }

        // Runs even when polling is off, such as for podcasts or a refresh of 0; with polling on,
        // this fetch and the first posted run both query.
        station.songOnair?.let {
            api.getSongOnair(it, callback)
        }

        val mediaItem = MediaItem.Builder()
            .setUri(uri)
            .build()

        // Kept in a field so change() can reload the local player without rebuilding it.
        mediaSource = DefaultMediaSourceFactory(this).createMediaSource(mediaItem)

        // Reattaches the notification, which reset() may have detached.
        playerNotificationManager.setPlayer(currentPlayer)

        // Metadata is refreshed now with the station data and again whenever updateWith calls its
        // completion lambda.
        currentTrack.updateWith(station, false, this) {
            invalidateMetadata()
        }
        invalidateMetadata()

        // A cast session gets currentTrack's media item. The local player gets the source with
        // position and state reset, and its playWhenReady is left unchanged.
        if (isCastPlayer()) {
            castPlayer?.setMediaItem(currentTrack.mediaItem)
        } else {
            player.prepare(mediaSource, true, true)
        }
    }

    /**
     * True only for RADIO stations with a songOnair value and a positive interval: RADIO with
     * refresh 15 gives true, a podcast or a refresh of 0 gives false.
     */
    private fun shouldRefreshArtwork(station: Station) =
        station.songOnair != null && (station.stationType == StationType.RADIO) && songAirRefresh > 0

    /**
     * Stops the active player, clears the listener's song, resets the title placeholder, rebuilds
     * metadata from the current station and ends polling. station is kept, so play() can prepare
     * it again.
     */
    fun stop() {
        currentPlayer.stop()
        mListener?.onSongOnAirUpdate(null)
        // Clears the local player's playWhenReady only when the station has a stream URL, even
        // when the cast player is active.
        this.station?.stream?.let { _ ->
            player.playWhenReady = false
        }
        lastTitle = "Sampleradio"
        this.station?.let { station ->
            currentTrack.updateWith(station, false, this) {
                invalidateMetadata()
            }
            invalidateMetadata()
            songOnairHandler?.removeCallbacks(updateSongOnairTask)
            songOnairHandler = null
        }
    }

    /**
     * Leaves the player prepared, so a later play() resumes through the STATE_READY path.
     */
    fun pause() {
        currentPlayer.playWhenReady = false
        songOnairHandler?.removeCallbacks(updateSongOnairTask)
        songOnairHandler = null
    }

    /**
     * Three paths: a ready player resumes and restarts polling; a known station is prepared and
     * starts once buffered; with no station, the root and then the station list are loaded and the
     * first station is played.
     */
    fun play() {
        Timber.d("play: playbackState=${currentPlayer.playbackState}, station=$station")
        if (currentPlayer.playbackState == Player.STATE_READY) {
            currentPlayer.playWhenReady = true

            // Polling restarts here because pause() cancelled it.
            station?.let { station ->
                if (shouldRefreshArtwork(station)) {
                    songOnairHandler = Handler(Looper.getMainLooper()).apply {
                        post(updateSongOnairTask)
                    }
                }
            }
            return
        }

        station?.let {
            prepare(it)
            currentPlayer.playWhenReady = true
        } ?: run {

            // getStations runs only after getRoot's callback; if the loaded list is empty, nothing
            // plays.
            androidAuto.getRoot {
                androidAuto.getStations {
                    val firstStation = androidAuto.stations.firstOrNull()
                    firstStation?.let {
                        station = it
                        prepare(it)
                        currentPlayer.playWhenReady = true
                    }
                }
            }

        }

    }

    /**
     * Unlike stop(), it does not notify the listener or touch metadata, and it detaches the
     * notification; station is kept, so the next play() prepares from scratch.
     */
    fun reset() {
        currentPlayer.stop()
        playerNotificationManager.setPlayer(null)
        songOnairHandler?.removeCallbacks(updateSongOnairTask)
        songOnairHandler = null
    }

    /**
     * Replaces any earlier listener; only one is held at a time.
     */
    fun addListener(listener: OnRadioPlayerServiceUpdateListener) {
        mListener = listener
    }

    /**
     * onCastPlayerChange is called from change() before the switch, and onSongOnAirUpdate receives
     * each fetched song, or null on error or stop.
     */
    interface OnRadioPlayerServiceUpdateListener {
        fun onCastPlayerChange(isCastPlayer: Boolean)
        fun onSongOnAirUpdate(songOnair: SongOnair?)
    }

    /**
     * False while castPlayer is null, because currentPlayer is never null after onCreate.
     */
    private fun isCastPlayer(): Boolean = currentPlayer == castPlayer

    /**
     * Each call with a CastContext creates a new CastPlayer; a null context keeps the existing
     * one, or registers no listener if there is none. Session availability moves playback and the
     * control view between the cast and local players.
     */
    fun setupCastPlayer(controlView: PlayerControlView, castContext: CastContext?) {
        if (castContext != null) {
            castPlayer = CastPlayer(castContext)
        }
        castPlayer?.setSessionAvailabilityListener(object : SessionAvailabilityListener {
            override fun onCastSessionAvailable() {
                castPlayer?.let {
                    change(it)
                    controlView.player = it
                }
            }

            override fun onCastSessionUnavailable() {
                change(player)
                controlView.player = player

            }
        })
    }

    /**
     * Does nothing if the player is unchanged. Otherwise it stops the old player, moves the
     * notification, loads the new player and sets playWhenReady, so playback always resumes on the
     * new one.
     */
    fun change(currentPlayer: Player) {
        if (this.currentPlayer == currentPlayer) {
            return
        }
        mListener?.onCastPlayerChange(currentPlayer == castPlayer)
        // An ended player yields C.TIME_UNSET, otherwise its current position (for example 42000
        // ms). Only the cast branch uses it; the local player restarts from its default position.
        val position = if (this.currentPlayer.playbackState == Player.STATE_ENDED) {
            C.TIME_UNSET
        } else {
            this.currentPlayer.currentPosition
        }
        // The old player is stopped before currentPlayer is reassigned, while it is still
        // reachable through the field.
        this.currentPlayer.stop()
        this.currentPlayer = currentPlayer
        playerNotificationManager.setPlayer(currentPlayer)
        if (isCastPlayer()) {
            castPlayer?.setMediaItem(currentTrack.mediaItem, position)
        } else {
            player.prepare(mediaSource, true, false)
        }
        currentPlayer.playWhenReady = true
    }

    /**
     * Makes both the notification and the session metadata re-read currentTrack.
     */
    private fun invalidateMetadata() {
        playerNotificationManager.invalidate()
        mediaSessionConnector.invalidateMediaSessionMetadata()
    }

    /**
     * Formats a bundle for logs as "key=value, key=value"; a null bundle gives "".
     */
    private fun Bundle?.asString(separator: String, lineSeparator: String): String {
        if (this == null) return ""
        return keySet().joinToString(lineSeparator) { key ->
            key.toString() + separator + get(key).toString()
        }
    }

    /**
     * Only logs: both callbacks funnel into updateNotification, which does nothing but write the
     * state to the log.
     */
    private inner class MediaControllerCallback : MediaControllerCompat.Callback() {
        override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
            mediaController.playbackState?.let { updateNotification(it) }
        }

        override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
            state?.let { updateNotification(it) }
        }

        private fun updateNotification(state: PlaybackStateCompat) {
            Timber.i("updateNotification, state=$state")
        }
    }

}
