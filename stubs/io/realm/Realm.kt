/*
 * Stand-in for Realm Java (io.realm), whose Android-native library cannot load on the JVM under
 * Robolectric: an in-memory store holding only the members this app calls. Each Realm.init starts
 * an empty store, as a new app data folder would; transactions run on the main thread and change
 * listeners are called on it after each commit that touched their class.
 */
package io.realm

import android.content.Context
import android.os.Handler
import android.os.Looper
import java.io.Closeable

class Realm private constructor() : Closeable {

    fun interface Transaction {
        fun execute(realm: Realm)
    }

    fun <E : RealmModel> where(clazz: Class<E>): RealmQuery<E> = RealmQuery(clazz)

    fun insert(obj: RealmModel) {
        objects(obj.javaClass).add(obj)
        changed += obj.javaClass
    }

    fun beginTransaction() {}

    fun commitTransaction() {
        val classes = changed.toSet()
        changed.clear()
        listeners.filter { it.first.clazz in classes }.forEach { (results, listener) ->
            mainHandler.post { listener.onChange(results) }
        }
    }

    /**
     * Runs later on the main looper, as Realm runs it off the caller's stack.
     */
    fun executeTransactionAsync(transaction: Transaction) {
        mainHandler.post {
            beginTransaction()
            transaction.execute(this)
            commitTransaction()
        }
    }

    override fun close() {}

    companion object {
        private val mainHandler = Handler(Looper.getMainLooper())
        private var store = mutableMapOf<Class<*>, MutableList<RealmModel>>()
        private val changed = mutableSetOf<Class<*>>()
        internal val listeners = mutableListOf<Pair<RealmResults<*>, RealmChangeListener<RealmResults<*>>>>()

        internal fun objects(clazz: Class<*>) = store.getOrPut(clazz) { mutableListOf() }

        internal fun delete(obj: RealmModel) {
            if (objects(obj.javaClass).removeIf { it === obj }) changed += obj.javaClass
        }

        @JvmStatic
        fun init(context: Context) {
            store = mutableMapOf()
            listeners.clear()
        }

        @JvmStatic
        fun setDefaultConfiguration(configuration: RealmConfiguration) {}

        @JvmStatic
        fun getDefaultInstance(): Realm = Realm()
    }
}
