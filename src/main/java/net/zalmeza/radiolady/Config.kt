/*
 * Compile-time constants shared by the app: the API base URL, endpoint file names, a station id,
 * and main-screen display settings.
 */
package net.zalmeza.radiolady

class Config {

    companion object {

        const val baseURL = "https://api.example/v3/"
        const val stationID: String = "1"

        const val apiDefaultMainScreen = "default_main_screen.json"
        const val apiStartup = "startup.php"
        const val apiAutoradio = "androidauto.json"

        const val isMainScreenImageHidden = false
        const val mainScreenBgAlpha = 0.5
    }
}
