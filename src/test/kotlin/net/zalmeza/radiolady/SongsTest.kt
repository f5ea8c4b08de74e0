/*
 * Tests saving the song on air and the saved songs screen against Realm and the local API server.
 * Songs go in through DataSource or the player's save button, and songs() reads them back straight
 * from Realm. The saved songs list opens from the see-all button of the sixth on-air section, so
 * that row must be laid out first; the tall screen qualifier keeps all six section rows bound
 * together. Tapping a saved song opens an AlertDialog, whose buttons dialogButton looks up.
 */
package net.zalmeza.radiolady

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ImageButton
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView

import io.realm.Realm

import java.util.Date

import net.zalmeza.radiolady.db.DataSource
import net.zalmeza.radiolady.model.MainScreen
import net.zalmeza.radiolady.model.SongOnair
import net.zalmeza.radiolady.ui.activities.MainActivity
import net.zalmeza.radiolady.ui.fragments.SavedSongsFragment

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w800dp-h2000dp")
class SongsTest {

    @After
    fun tearDown() = stopPlayerService()

    @Test
    fun saveButtonAddsAndRemovesTheSongOnAir() {
        val activity = launchMain().get()
        val save = activity.findViewById<ImageButton>(R.id.full_player_save)
        activity.findViewById<View>(R.id.main_onair_play_button).performClick()
        // The save button is enabled only once the song on air has loaded from the server, here
        // the track with id 5001 titled Test Tone.
        waitFor { save.isEnabled }
        settle()
        assertEquals("Test Tone", activity.findViewById<TextView>(R.id.full_player_subtitle).text)

        save.performClick()
        // Saving reaches Realm after a delay, so the test polls; the removal after the second
        // click is checked without waiting.
        waitFor { songs().map { it.trackId } == listOf("5001") }
        assertTrue(save.isSelected)
        save.performClick()
        assertTrue(songs().isEmpty())
        assertFalse(save.isSelected)
    }

    @Test
    fun savedSongsListAllNewestFirstAndFollowChanges() {
        val activity = launchMain().get()
        val dataSource = DataSource()
        (1..12).forEach { dataSource.addSongOnair(song(it)) }
        val sections = activity.findViewById<RecyclerView>(R.id.onair_section)
        waitFor { songs().size == 12 && sections.childCount == 6 }
        val savedRow = sections.findViewHolderForAdapterPosition(5)!!.itemView
        // The saved songs row on the on-air screen shows 10 of the 12 songs; the full list comes
        // only from see all.
        waitFor { savedRow.findViewById<RecyclerView>(R.id.onair_items).adapter!!.itemCount == 10 }

        val list = openSavedSongs(activity, savedRow)
        waitFor { list.childCount == 12 }
        assertEquals((12 downTo 1).map { "Song $it" }, (0 until 12).map { trackAt(list, it) })

        // Removing the newest song and adding a newer one keeps the count at 12 but must change
        // the top to Song 13 then Song 11, which shows the list follows Realm's changes.
        dataSource.deleteSongOnair(song(12))
        dataSource.addSongOnair(song(13))
        waitFor { list.adapter!!.itemCount == 12 && trackAt(list, 0) == "Song 13" && trackAt(list, 1) == "Song 11" }
    }

    @Test
    fun songDialogCancelsOpensTheStoreListensToThePreviewAndDeletes() {
        val activity = launchMain().get()
        DataSource().addSongOnair(song(7))
        val sections = activity.findViewById<RecyclerView>(R.id.onair_section)
        waitFor { songs().size == 1 && sections.childCount == 6 }
        val list = openSavedSongs(activity, sections.findViewHolderForAdapterPosition(5)!!.itemView)
        waitFor { list.childCount == 1 }

        dialogButton(list, R.id.cancel).performClick()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)

        dialogButton(list, R.id.apple_music).performClick()
        // Robolectric records the started activity in place of launching it, so the store link
        // shows up as the next started ACTION_VIEW intent.
        val store = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("${apiServer.baseURL}store/7.html", store.dataString)

        dialogButton(list, R.id.listen_preview).performClick()
        // The preview button points the player service at the song's preview stream; after the
        // looper runs, Realm must hold no MainScreen objects.
        assertEquals("${apiServer.baseURL}stream/preview.wav", playerService.station!!.stream)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(Realm.getDefaultInstance().where(MainScreen::class.java).findAll().isEmpty())

        dialogButton(list, R.id.delete).performClick()
        assertTrue(songs().isEmpty())
        waitFor { list.adapter!!.itemCount == 0 }
    }

    /**
     * Song n carries n in its track id, artist, title and store link, and its date orders songs
     * newest first.
     */
    private fun song(n: Int) = SongOnair(
        "$n", "Artist $n", "Song $n", "${apiServer.baseURL}images/song.png", true,
        "${apiServer.baseURL}store/$n.html", "${apiServer.baseURL}stream/preview.wav"
    ).apply { date = Date(n * 1000L) }

    private fun songs() = Realm.getDefaultInstance().where(SongOnair::class.java).findAll().toList()

    private fun openSavedSongs(activity: MainActivity, savedRow: View): RecyclerView {
        savedRow.findViewById<View>(R.id.see_all).performClick()
        activity.supportFragmentManager.executePendingTransactions()
        return (activity.supportFragmentManager.findFragmentById(R.id.flContent) as SavedSongsFragment).requireView() as RecyclerView
    }

    private fun trackAt(list: RecyclerView, position: Int) =
        list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<TextView>(R.id.stationTitle).text.toString()

    private fun dialogButton(list: RecyclerView, id: Int): View {
        // Every call taps the first row again, opening a fresh dialog, because the button used
        // before may have closed the last one; the title check ties this helper to the test
        // holding Song 7.
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Song 7", dialog.findViewById<TextView>(R.id.alertTitle)!!.text)
        return dialog.findViewById(id)!!
    }
}
