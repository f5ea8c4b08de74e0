/*
 * Shows a loading screen that checks for a network, fetches a Radio through API and hands it to
 * MainActivity, or else shows an error text with a retry button. Both onCreate and the retry
 * button go through start. The progress bar, retry button and error text are switched together by
 * isLoading. The one callback object sends success to startMainActivity and failure to showError.
 */
package net.zalmeza.radiolady.ui.activities

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import android.provider.AlarmClock
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import net.zalmeza.radiolady.R
import net.zalmeza.radiolady.api.API
import net.zalmeza.radiolady.api.ApiCallback
import net.zalmeza.radiolady.model.Radio

class SplashActivity : AppCompatActivity() {

    private val api = API()

    /**
     * One callback object serves the first load and every retry, so each outcome either launches
     * MainActivity or shows the error text.
     */
    private val callback = object : ApiCallback<Radio> {

        override fun onSuccess(model: Radio) {
            startMainActivity(model)
        }

        override fun onError(error: String) {
            showError(error)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        start()
        val retryButton = findViewById<Button>(R.id.retryButton)
        retryButton.setOnClickListener {
            start()
        }
    }

    private fun start() {
        // Without a network no request is sent, and the generic base_error string is shown in
        // place of an API error message.
        if (isNetworkConnected()) {
            isLoading(true)
            api.getRadio(callback)
        } else {
            showError(getString(R.string.base_error))
        }
    }

    private fun isNetworkConnected(): Boolean {
        val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val ni = cm.activeNetworkInfo
        // activeNetworkInfo is null when no network is active, so a null result counts as
        // disconnected.
        return ni != null && ni.isConnected
    }

    /**
     * true shows only the progress bar, and false hides it and shows the retry button and error
     * text, so loading and error views never appear together.
     */
    private fun isLoading(state: Boolean) {
        if (state) {
            findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
            findViewById<Button>(R.id.retryButton).visibility = View.GONE
            findViewById<TextView>(R.id.errortextView).visibility = View.GONE
        } else {
            findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            findViewById<Button>(R.id.retryButton).visibility = View.VISIBLE
            findViewById<TextView>(R.id.errortextView).visibility = View.VISIBLE
        }
    }

    private fun showError(message: String) {
        isLoading(false)
        findViewById<TextView>(R.id.errortextView).text = message
    }

    private fun startMainActivity(radio: Radio) {
        val i = Intent(this, MainActivity::class.java)
        i.putExtra(AlarmClock.EXTRA_MESSAGE, "splash")
        // The fetched Radio travels to MainActivity as the "radio" extra; finish then removes the
        // splash screen from the back stack.
        i.putExtra("radio", radio)
        startActivityForResult(i, 1)
        finish()
    }
}
