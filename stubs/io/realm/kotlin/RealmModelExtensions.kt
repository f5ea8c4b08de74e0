/*
 * Stand-in for Realm Java's Kotlin extensions (see ../Realm.kt): removes the object from the store.
 */
package io.realm.kotlin

import io.realm.Realm
import io.realm.RealmModel

fun RealmModel.deleteFromRealm() {
    Realm.delete(this)
}
