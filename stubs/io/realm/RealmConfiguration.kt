/*
 * Stand-in for Realm Java's RealmConfiguration (see Realm.kt): the in-memory store has no schema
 * to migrate, so the builder only records the calls this app makes.
 */
package io.realm

class RealmConfiguration private constructor() {

    class Builder {
        fun deleteRealmIfMigrationNeeded(): Builder = this

        fun build(): RealmConfiguration = RealmConfiguration()
    }
}
