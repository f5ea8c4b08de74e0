/*
 * Wraps ExoPlayer's PlayerNotificationManager to show the playback notification. Title, text and
 * icon are read from the shared CurrentTrack. The controls are a custom Stop action plus either
 * Pause or Play, chosen by the isPlaying callback. Taps on these controls are forwarded to the
 * supplied lambdas instead of going to the player. The built-in play/pause, previous, next and
 * chronometer are switched off in init. The notification only appears after a player is attached
 * with setPlayer. After the track or play state changes, invalidate must be called so the text and
 * the Play/Pause choice are read again. The class also creates the notification channel and a
 * minimal foreground-service notification.
 */
package net.zalmeza.radiolady.media

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.support.v4.media.session.MediaSessionCompat
import androidx.core.app.NotificationCompat
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerNotificationManager
import net.zalmeza.radiolady.R
import net.zalmeza.radiolady.model.CurrentTrack

/**
 * Each string is used three ways: as the broadcast Intent action, as the key in the custom-action
 * map, and as the name returned by getCustomActions. All three must stay equal.
 */
private const val CUSTOM_STOP_ACTION ="stop-action"
private const val CUSTOM_PLAY_ACTION ="play-action"
private const val CUSTOM_PAUSE_ACTION ="pause-action"

class MediaNotificationManager(
    private val context: Context,
    private val userAgent: String,
    private val currentTrack: CurrentTrack,
    private val onNotificationCancelled: () -> Unit,
    private val onStopAction: () -> Unit,
    private val onPlayAction: () -> Unit,
    private val onPauseAction: () -> Unit,
    private val isPlaying: () -> Boolean
) {

    companion object {
        /**
         * The same id is passed to the builder, so every notification posted by
         * playerNotificationManager replaces the one before it.
         */
        const val NOTIFICATION_ID = 1
    }

    val playerNotificationManager: PlayerNotificationManager

    init {
        playerNotificationManager = PlayerNotificationManager.Builder(
            context,
            NOTIFICATION_ID,
            userAgent,
            createMediaDescriptionAdapter()
        )
            .setNotificationListener(
                object : PlayerNotificationManager.NotificationListener {
                    override fun onNotificationCancelled(
                        notificationId: Int,
                        dismissedByUser: Boolean
                    ) {
                        onNotificationCancelled.invoke()
                    }

                    override fun onNotificationPosted(
                        notificationId: Int,
                        notification: Notification,
                        ongoing: Boolean
                    ) {
                        // no op.
                    }
                })
            .setCustomActionReceiver(createCustomActionReceiver())
            .build()

        // Play/Pause is turned off here so that only the custom Play or Pause action appears, and
        // it goes through onPlayAction and onPauseAction.
        playerNotificationManager.setUsePlayPauseActions(false)
        playerNotificationManager.setUsePreviousAction(false)
        playerNotificationManager.setUseNextAction(false)
        playerNotificationManager.setUseChronometer(false)
        playerNotificationManager.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
    }

    /**
     * Passing null detaches the player, and PlayerNotificationManager then removes its
     * notification.
     */
    fun setPlayer(player: Player?) {
        playerNotificationManager.setPlayer(player)
    }

    fun setMediaSessionToken(token: MediaSessionCompat.Token) {
        playerNotificationManager.setMediaSessionToken(token)
    }

    /**
     * Makes PlayerNotificationManager query the adapter and getCustomActions again. Without this
     * call, the title and the Play/Pause button keep their old values.
     */
    fun invalidate() {
        playerNotificationManager.invalidate()
    }

    private fun createMediaDescriptionAdapter(): PlayerNotificationManager.MediaDescriptionAdapter {
        return object : PlayerNotificationManager.MediaDescriptionAdapter {
            override fun createCurrentContentIntent(player: Player): PendingIntent? {
                return null
            }

            override fun getCurrentSubText(player: Player): String {
                return ""
            }

            override fun getCurrentContentText(player: Player): String {
                return currentTrack.subTitle
            }

            /**
             * Falls back to userAgent when there is no title. For example, title "Morning Show"
             * with description "Live" gives "Morning Show - Live".
             */
            override fun getCurrentContentTitle(player: Player): String {
                return if (currentTrack.title.isEmpty()) {
                    userAgent
                } else {
                    currentTrack.title + " - " + currentTrack.description
                }
            }

            override fun getCurrentLargeIcon(
                player: Player,
                callback: PlayerNotificationManager.BitmapCallback
            ): Bitmap? {
                // Returns the bitmap already cached on the track and never uses the callback, so
                // no image is loaded later. A null bitmap shows no large icon.
                return currentTrack.bitmap
            }
        }
    }

    private fun createCustomActionReceiver(): PlayerNotificationManager.CustomActionReceiver {
        return object : PlayerNotificationManager.CustomActionReceiver {
            override fun createCustomActions(
                context: Context, instanceId: Int
            ): MutableMap<String, NotificationCompat.Action> {

                // The keys put here must be the same names that getCustomActions returns, because
                // only actions listed there are shown.
                var mutableMap = mutableMapOf<String, NotificationCompat.Action>()

                // setPackage limits the broadcast to this app. The "action" extra repeats the
                // Intent action.
                val stopIntent = Intent(CUSTOM_STOP_ACTION).setPackage(context.packageName)
                stopIntent.putExtra("action", CUSTOM_STOP_ACTION)
                // All three PendingIntents use instanceId as their request code. They stay
                // separate because their Intent actions differ. FLAG_CANCEL_CURRENT replaces any
                // earlier intent with the same action, and FLAG_IMMUTABLE stops it from being
                // changed.
                val stopAction =
                    NotificationCompat.Action(
                        R.drawable.exo_icon_stop, "Stop",
                        PendingIntent.getBroadcast(
                            context,
                            instanceId,
                            stopIntent,
                            PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
                        )
                    )
                mutableMap[CUSTOM_STOP_ACTION] = stopAction

                val playIntent = Intent(CUSTOM_PLAY_ACTION).setPackage(context.packageName)
                playIntent.putExtra("action", CUSTOM_PLAY_ACTION)
                val playAction =
                    NotificationCompat.Action(
                        R.drawable.exo_icon_play, "Play",
                        PendingIntent.getBroadcast(
                            context,
                            instanceId,
                            playIntent,
                            PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
                        )
                    )
                mutableMap[CUSTOM_PLAY_ACTION] = playAction

                val pauseIntent = Intent(CUSTOM_PAUSE_ACTION).setPackage(context.packageName)
                pauseIntent.putExtra("action", CUSTOM_PAUSE_ACTION)
                val pauseAction =
                    NotificationCompat.Action(
                        R.drawable.exo_icon_pause, "Pause",
                        PendingIntent.getBroadcast(
                            context,
                            instanceId,
                            pauseIntent,
                            PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
                        )
                    )
                mutableMap[CUSTOM_PAUSE_ACTION] = pauseAction

                return mutableMap
            }

            override fun getCustomActions(player: Player): MutableList<String> {
                // Stop always comes first, followed by exactly one of Pause (while playing) or
                // Play, so the notification shows two custom buttons.
                var retValue = mutableListOf<String>()
                retValue.add(CUSTOM_STOP_ACTION)

                if (isPlaying.invoke()) {
                    retValue.add(CUSTOM_PAUSE_ACTION)
                } else {
                    retValue.add(CUSTOM_PLAY_ACTION)
                }

                return retValue
            }

            /**
             * Any action string not listed here is ignored.
             */
            override fun onCustomAction(player: Player, action: String, intent: Intent) {
                when (action) {
                    CUSTOM_PLAY_ACTION -> onPlayAction()
                    CUSTOM_PAUSE_ACTION -> onPauseAction()
                    CUSTOM_STOP_ACTION -> onStopAction()
                }
            }

        }
    }

    fun createNotificationChannel(channelId: String, channelName: String): String? {
        // IMPORTANCE_LOW shows this channel's notifications, the player's with its controls, without
        // sound; PRIORITY_MIN in createForegroundNotification keeps that one low on older Android.
        val channel = NotificationChannel(
            channelId,
            channelName,
            NotificationManager.IMPORTANCE_LOW
        )
        channel.lightColor = Color.BLUE
        // This applies to the channel, while the player notification itself was set to
        // VISIBILITY_PUBLIC in init.
        channel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
        val notificationManager = (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        notificationManager.createNotificationChannel(channel)
        // Returns the id it was given, so the result is never null despite the nullable type.
        return channelId
    }

    /**
     * Builds a notification with only an icon, the ongoing flag and the service category. It has
     * no title or text.
     */
    fun createForegroundNotification(channelId: String): Notification {
        return NotificationCompat.Builder(context, channelId)
            .setOngoing(true)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setPriority(NotificationCompat.PRIORITY_MIN)
            .setCategory(NotificationCompat.CATEGORY_SERVICE)
            .build()
    }
}
