/*
 * Stand-in for Realm Java's RealmResults (see Realm.kt): a live list that runs its query again on
 * each read, so it always shows the committed data.
 */
package io.realm

class RealmResults<E : RealmModel> internal constructor(private val query: RealmQuery<E>) : AbstractList<E>() {

    internal val clazz: Class<E>
        get() = query.clazz

    override val size: Int
        get() = query.evaluate().size

    override fun get(index: Int): E = query.evaluate()[index]

    override fun iterator(): Iterator<E> = query.evaluate().iterator()

    fun sort(fieldName: String, sortOrder: Sort = Sort.ASCENDING): RealmResults<E> =
        RealmResults(query.sort(fieldName, sortOrder))

    @Suppress("UNCHECKED_CAST")
    fun addChangeListener(listener: RealmChangeListener<RealmResults<E>>) {
        Realm.listeners += this to (listener as RealmChangeListener<RealmResults<*>>)
    }

    fun removeAllChangeListeners() {
        Realm.listeners.removeIf { it.first === this }
    }
}
