/*
 * Sets up process-wide services at app start: Timber release logging, the default Realm
 * configuration, then OneSignal.
 */
package net.zalmeza.radiolady

import android.app.Application

import com.onesignal.OneSignal

import io.realm.Realm
import io.realm.RealmConfiguration

import net.zalmeza.radiolady.log.ReleaseTree

import timber.log.Timber

class ApplicationClass : Application() {

    override fun onCreate() {
        super.onCreate()

        Timber.plant(ReleaseTree())

        setupRealm()

        // OneSignal Initialization
        OneSignal.initWithContext(this, "ONESIGNAL_APP_ID")
    }

    private fun setupRealm() {
        Realm.init(this)

        // Any schema change that needs a migration wipes the stored database instead of migrating
        // it.
        val config = RealmConfiguration.Builder()
            .deleteRealmIfMigrationNeeded()
            .build()

        Realm.setDefaultConfiguration(config)
    }
}
