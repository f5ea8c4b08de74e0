/*
 * Covers the launch path from SplashActivity: loading the radio from the API, passing it on to
 * MainActivity, and showing an error with a retry button when the API fails. Tests that point the
 * API elsewhere, through a second RadioApiServer or the API.BASE_URL_PROPERTY system property,
 * restore the shared server's URL in finally so later tests reach it again.
 */
package net.zalmeza.radiolady

import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import java.io.File
import java.net.ServerSocket
import java.nio.file.Files

import net.zalmeza.radiolady.api.API
import net.zalmeza.radiolady.model.Radio
import net.zalmeza.radiolady.ui.activities.MainActivity
import net.zalmeza.radiolady.ui.activities.SplashActivity
import net.zalmeza.radiolady.ui.fragments.OnAirFragment

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

import radioapi.RadioApiServer

@RunWith(RobolectricTestRunner::class)
class StartupTest {

    @After
    fun tearDown() = stopPlayerService()

    @Test
    fun splashLoadsTheRadioAndOpensMainActivityWithIt() {
        // Touching apiServer starts the shared server before the splash makes its request.
        apiServer
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()

        val next = waitForStartedActivity(splash)
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertTrue(splash.isFinishing)
        val radio = next.getParcelableExtra<Radio>("radio")!!
        assertEquals("Radio Lady", radio.stationName)
        assertEquals(listOf("Our stations", "Latest episodes", "Around the web", "Featured"), radio.mainScreenList.map { it.title })
    }

    @Test
    fun unreachableApiShowsTheErrorAndRetryLoadsOnceItAnswers() {
        val root = Files.createTempDirectory("api").toFile()
        // The new server serves an empty temporary directory, so the radio request fails with the
        // 404 that the error text must show.
        val server = RadioApiServer(root).start()
        try {
            val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
            val retry = splash.findViewById<Button>(R.id.retryButton)
            waitFor { retry.visibility == View.VISIBLE }
            assertTrue(splash.findViewById<TextView>(R.id.errortextView).text.contains("404"))

            // Copying the sample data into the same root lets that server answer, so retry must
            // hide itself and then open MainActivity.
            File("stubs/radioapi/data").copyRecursively(root)
            retry.performClick()
            assertEquals(View.GONE, retry.visibility)
            assertEquals("Radio Lady", waitForStartedActivity(splash).getParcelableExtra<Radio>("radio")!!.stationName)
        } finally {
            server.stop()
            System.setProperty(API.BASE_URL_PROPERTY, apiServer.baseURL)
        }
    }

    @Test
    fun noServerListeningShowsTheErrorText() {
        // Closing the socket at once leaves a free port with nothing listening, so the request
        // fails to connect.
        val port = ServerSocket(0).use { it.localPort }
        System.setProperty(API.BASE_URL_PROPERTY, "http://127.0.0.1:$port/")
        try {
            val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
            val error = splash.findViewById<TextView>(R.id.errortextView)
            waitFor { error.visibility == View.VISIBLE }
            assertTrue(error.text.isNotEmpty())
            assertEquals(View.VISIBLE, splash.findViewById<Button>(R.id.retryButton).visibility)
        } finally {
            System.setProperty(API.BASE_URL_PROPERTY, apiServer.baseURL)
        }
    }

    @Test
    fun mainActivityOpensTheFirstMenuSection() {
        val activity = launchMain().get()

        val fragment = activity.supportFragmentManager.findFragmentById(R.id.flContent)
        assertTrue(fragment is OnAirFragment)
        assertEquals("On air", activity.supportActionBar!!.title)
        val sections = fragment!!.requireView().findViewById<RecyclerView>(R.id.onair_section)
        // The sample radio gives the on-air list six sections.
        assertEquals(6, sections.adapter!!.itemCount)
    }
}
