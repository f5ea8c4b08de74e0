package net.zalmeza.radiolady

import android.content.ComponentName
import android.content.Intent
import android.os.Looper

import net.zalmeza.radiolady.RadioPlayer.RadioPlayerService
import net.zalmeza.radiolady.api.API
import net.zalmeza.radiolady.api.ApiCallback
import net.zalmeza.radiolady.model.Radio
import net.zalmeza.radiolady.ui.activities.MainActivity

import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

import radioapi.RadioApiServer

/**
 * Runs the main looper until the condition holds, as the app's callbacks arrive from the network.
 */
fun waitFor(timeoutMs: Long = 10_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "condition not met in $timeoutMs ms" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}

/** The API stand-in, started once and shared by the tests. */
val apiServer: RadioApiServer by lazy { RadioApiServer().start() }

/** The sample radio as the API loads it. */
fun loadRadio(): Radio {
    apiServer
    var radio: Radio? = null
    API().getRadio(object : ApiCallback<Radio> {
        override fun onSuccess(model: Radio) {
            radio = model
        }

        override fun onError(error: String) = throw AssertionError(error)
    })
    waitFor { radio != null }
    return radio!!
}

/**
 * Android creates RadioPlayerService when MainActivity binds it; Robolectric leaves that to the
 * host, so the service is created here and handed to the binding.
 */
fun startPlayerService(): RadioPlayerService {
    val app = RuntimeEnvironment.getApplication()
    val service = Robolectric.buildService(RadioPlayerService::class.java).create().get()
    shadowOf(app).setComponentNameAndServiceForBindService(
        ComponentName(app, RadioPlayerService::class.java), service.onBind(Intent())
    )
    return service
}

/** MainActivity opened with the radio, as SplashActivity opens it. */
fun launchMain(radio: Radio = loadRadio()): ActivityController<MainActivity> {
    startPlayerService()
    val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java).putExtra("radio", radio)
    return Robolectric.buildActivity(MainActivity::class.java, intent).setup().also {
        shadowOf(Looper.getMainLooper()).idle()
    }
}
