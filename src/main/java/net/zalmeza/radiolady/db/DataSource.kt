/*
 * Stores recently played entries and saved on-air songs in the default Realm. The two write
 * methods run as async transactions. Each first removes any stored row with the same key, then
 * inserts. The delete and existence checks run synchronously on the calling thread.
 */
package net.zalmeza.radiolady.db

import io.realm.Realm
import io.realm.kotlin.deleteFromRealm

import net.zalmeza.radiolady.model.MainScreen
import net.zalmeza.radiolady.model.SongOnair

class DataSource {

    fun updateRecentlyPlayed(mainScreen: MainScreen) {
        Realm.getDefaultInstance().use {
            it.executeTransactionAsync {
                // Removing the same id first keeps the new entry from sitting beside an old copy
                // of itself.
                val objectFromDB = it.where(MainScreen::class.java).equalTo("id", mainScreen.id).findFirst()
                objectFromDB?.deleteFromRealm()
                val items = it.where(MainScreen::class.java).findAll()
                // When exactly 10 entries remain, the oldest by date is dropped, so after the
                // insert there are still 10. For example, 10 stored and a new id gives 9 plus the
                // new one.
                if (items.size == 10) {
                    val firstItem = it.where(MainScreen::class.java).sort("date").findFirst()
                    firstItem?.deleteFromRealm()
                }
                it.insert(mainScreen)
            }
        }
    }

    fun addSongOnair(songOnair: SongOnair) {
        Realm.getDefaultInstance().use {
            it.executeTransactionAsync {
                // trackId acts as the key, so delete-then-insert replaces a stored song.
                val objectFromDB = it.where(SongOnair::class.java).equalTo("trackId", songOnair.trackId).findFirst()
                objectFromDB?.deleteFromRealm()
                it.insert(songOnair)
            }
        }
    }

    fun deleteSongOnair(songOnair: SongOnair) {
        val realm = Realm.getDefaultInstance()
        realm.beginTransaction()
        val objectFromDB = realm.where(SongOnair::class.java).equalTo("trackId", songOnair.trackId).findFirst()
        objectFromDB?.deleteFromRealm()
        realm.commitTransaction()
        realm.close()
    }

    fun isSongOnairExists(songOnair: SongOnair): Boolean {
        // Only the null check is used after the Realm closes; no field of the result is read.
        val objectFromDB = Realm.getDefaultInstance().use { it.where(SongOnair::class.java).equalTo("trackId", songOnair.trackId).findFirst() }
        return objectFromDB != null
    }

}
