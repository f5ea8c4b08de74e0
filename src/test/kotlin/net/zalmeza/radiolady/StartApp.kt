/*
 * Runs the app from SplashActivity against the local API server, prints the title, the drawer
 * items and the texts on the on-air screen, and writes the window as a PNG. It starts the player
 * service between the splash and MainActivity, so that the activity's binding finds it. rowImages
 * and texts walk the view tree recursively and skip hidden views.
 */
package net.zalmeza.radiolady

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.navigation.NavigationView

import java.io.File

import net.zalmeza.radiolady.ui.activities.MainActivity
import net.zalmeza.radiolady.ui.activities.SplashActivity

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The README's start command: the app from its launcher against the API stand-in, printing what
 * the screen shows and saving a screenshot to target/screenshot.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1080dp-h1920dp")
class StartApp {

    @Test
    fun start() {
        println("API stand-in at ${apiServer.baseURL}")
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val next = waitForStartedActivity(splash)
        println("SplashActivity opened ${next.component!!.shortClassName}")

        startPlayerService()
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        // The RecyclerView may not exist yet, so a missing view counts as zero rows.
        waitFor { main.findViewById<RecyclerView>(R.id.onair_section)?.childCount ?: 0 > 0 }
        // The window has the screenshot's size (the qualifiers); the rows on screen are drawn
        // once Glide has set each of their pictures.
        waitFor { rowImages(main.findViewById(R.id.flContent)).all { it.drawable != null } }

        println("Title: ${main.supportActionBar?.title}")
        val menu = main.findViewById<NavigationView>(R.id.nav_view).menu
        println("Drawer: " + (0 until menu.size()).joinToString(" | ") { menu.getItem(it).title })
        println("On air screen:")
        texts(main.findViewById(R.id.flContent)).forEach { println("  $it") }

        val content = main.window.decorView
        // Native graphics mode lets the decor view draw into a real bitmap the size of the window;
        // PNG is lossless, so the quality argument of 100 has no effect.
        val bitmap = Bitmap.createBitmap(content.width, content.height, Bitmap.Config.ARGB_8888)
        content.draw(Canvas(bitmap))
        File("target/screenshot.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: target/screenshot.png")
    }

    /**
     * inRow turns true under the first RecyclerView and stays true for everything deeper, so only
     * images inside list rows are collected; a view with no global visible rect is off screen and
     * skipped, so only rows actually shown must have their pictures.
     */
    private fun rowImages(view: View, inRow: Boolean = false): List<ImageView> = when {
        view.visibility != View.VISIBLE || !view.getGlobalVisibleRect(Rect()) -> emptyList()
        view is ImageView -> listOfNotNull(view.takeIf { inRow })
        view is ViewGroup -> (0 until view.childCount).flatMap { rowImages(view.getChildAt(it), inRow || view is RecyclerView) }
        else -> emptyList()
    }

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        // Empty texts are dropped so blank labels print no empty lines.
        view is TextView -> listOf(view.text.toString()).filter { it.isNotEmpty() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
