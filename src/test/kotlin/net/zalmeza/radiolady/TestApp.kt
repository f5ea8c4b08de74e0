/*
 * Shared helpers for the Robolectric tests: they run the main looper until the app's network
 * callbacks arrive, start one RadioApiServer for all tests, and manage the RadioPlayerService that
 * MainActivity binds. Helpers touch apiServer first so the server is running before a request is
 * made. startPlayerService must run before an activity binds the service, and stopPlayerService
 * ends it after each test; playerService reads the controller from the last start, so it throws
 * between a stop and the next start. Reflection reaches private fields of SwipeRefreshLayout and
 * MediaSessionCompat.
 */
package net.zalmeza.radiolady

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.support.v4.media.session.MediaSessionCompat

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import java.io.File
import java.nio.file.Files
import java.time.Duration

import net.zalmeza.radiolady.RadioPlayer.RadioPlayerService
import net.zalmeza.radiolady.api.API
import net.zalmeza.radiolady.api.ApiCallback
import net.zalmeza.radiolady.model.Radio
import net.zalmeza.radiolady.ui.activities.MainActivity

import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController

import radioapi.RadioApiServer

/**
 * Runs the main looper until the condition holds, as the app's callbacks arrive from the network;
 * its clock moves on with the wait, so that layout passes and short delays happen.
 */
fun waitFor(timeoutMs: Long = 10_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!condition()) {
        // The condition is tested before each round, so one already true returns at once, and one
        // never met throws IllegalStateException once the timeout passes.
        check(System.currentTimeMillis() < end) { "condition not met in $timeoutMs ms" }
        // Each round moves the looper's clock on 10 ms and sleeps 10 ms of real time, so both
        // posted delays and background network threads make progress.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        Thread.sleep(10)
    }
}

/** Runs the main looper for a while, for what should not happen to have the time to happen. */
fun settle(millis: Long = 500) {
    val end = System.currentTimeMillis() + millis
    // This reuses waitFor with its 10 second default, so millis must stay under 10000 or the check
    // throws.
    waitFor { System.currentTimeMillis() > end }
}

/** The intent of the next activity that the given activity starts, once it has started one. */
fun waitForStartedActivity(activity: Activity): Intent {
    var intent: Intent? = null
    waitFor {
        // nextStartedActivity removes the intent it returns, so each call yields the next activity
        // started.
        intent = shadowOf(activity).nextStartedActivity
        intent != null
    }
    return intent!!
}

/** The API stand-in, started once and shared by the tests. */
val apiServer: RadioApiServer by lazy { RadioApiServer().start() }

/** The sample radio as the API loads it from the stand-in. */
fun loadRadio(): Radio {
    apiServer
    var radio: Radio? = null
    API().getRadio(object : ApiCallback<Radio> {
        override fun onSuccess(model: Radio) {
            radio = model
        }

        // An API error is thrown as an AssertionError from the callback.
        override fun onError(error: String) = throw AssertionError(error)
    })
    waitFor { radio != null }
    return radio!!
}

private var serviceController: ServiceController<RadioPlayerService>? = null

/** The service that the last startPlayerService created. */
val playerService: RadioPlayerService
    get() = serviceController!!.get()

/**
 * Android creates RadioPlayerService when MainActivity binds it; Robolectric leaves that to the
 * host, so the service is created here and handed to the binding.
 */
fun startPlayerService(): RadioPlayerService {
    apiServer
    val app = RuntimeEnvironment.getApplication()
    // create runs only onCreate; the binder from onBind is then registered with the shadow
    // application, so a later bindService for this component connects to this same instance.
    serviceController = Robolectric.buildService(RadioPlayerService::class.java).create()
    val service = playerService
    shadowOf(app).setComponentNameAndServiceForBindService(
        ComponentName(app, RadioPlayerService::class.java), service.onBind(Intent())
    )
    return service
}

/**
 * Ends the service that the test started, as Android would with the app's process, so that its
 * player posts nothing into the next test.
 */
fun stopPlayerService() {
    // Does nothing when no service was started; clearing the controller makes playerService throw
    // until the next start.
    serviceController?.destroy()
    serviceController = null
}

/** A pull on the list, as SwipeRefreshLayout reports it: the spinner on and its refresh listener called. */
fun pullToRefresh(swipe: SwipeRefreshLayout) {
    swipe.isRefreshing = true
    (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
}

/** The media session's implementation, which Robolectric's framework session does not reach from a controller. */
fun sessionImpl(service: RadioPlayerService): Any =
    MediaSessionCompat::class.java.getDeclaredField("mImpl").apply { isAccessible = true }.get(service.mediaSessionConnector.mediaSession)!!

/** The session's callback, which Android calls with a controller's commands. */
fun sessionCallback(service: RadioPlayerService): MediaSessionCompat.Callback {
    val impl = sessionImpl(service)
    // getCallback is looked up by name on the implementation's runtime class and made accessible
    // before the call.
    return impl.javaClass.getMethod("getCallback").apply { isAccessible = true }.invoke(impl) as MediaSessionCompat.Callback
}

/** MainActivity opened with the radio, as SplashActivity opens it. */
fun launchMain(radio: Radio = loadRadio()): ActivityController<MainActivity> {
    // The default argument loads the radio before this line, and starting the service before setup
    // lets MainActivity's bind reach its binder.
    startPlayerService()
    val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java).putExtra("radio", radio)
    return Robolectric.buildActivity(MainActivity::class.java, intent).setup().also {
        // Idling the main looper delivers the bind and other posted work before the caller
        // inspects the activity.
        shadowOf(Looper.getMainLooper()).idle()
    }
}

/**
 * The API stand-in serving a copy of the sample data that a test may change, for the duration of
 * the block; the shared stand-in is the API's server again afterwards.
 */
fun withChangingApi(block: (root: File) -> Unit) {
    apiServer
    // A fresh temporary copy lets the block change the data without touching the files of the
    // shared server.
    val root = Files.createTempDirectory("api").toFile()
    File("stubs/radioapi/data").copyRecursively(root)
    val server = RadioApiServer(root).start()
    try {
        block(root)
    } finally {
        server.stop()
        System.setProperty(API.BASE_URL_PROPERTY, apiServer.baseURL)
    }
}
