/*
 * Stand-in for Realm Java's RealmQuery (see Realm.kt): equality filters and one sort field, read
 * from the model's fields by name.
 */
package io.realm

class RealmQuery<E : RealmModel> internal constructor(
    internal val clazz: Class<E>,
    private val filters: List<Pair<String, Any?>> = emptyList(),
    private val sortField: String? = null,
    private val sortOrder: Sort = Sort.ASCENDING
) {

    fun equalTo(fieldName: String, value: Any?): RealmQuery<E> =
        RealmQuery(clazz, filters + (fieldName to value), sortField, sortOrder)

    fun sort(fieldName: String, sortOrder: Sort = Sort.ASCENDING): RealmQuery<E> =
        RealmQuery(clazz, filters, fieldName, sortOrder)

    fun findFirst(): E? = evaluate().firstOrNull()

    fun findAll(): RealmResults<E> = RealmResults(this)

    @Suppress("UNCHECKED_CAST")
    internal fun evaluate(): List<E> {
        val found = Realm.objects(clazz).filter { obj -> filters.all { (name, value) -> read(obj, name) == value } } as List<E>
        val field = sortField ?: return found
        val sorted = found.sortedBy { read(it, field) as Comparable<Any> }
        return if (sortOrder == Sort.DESCENDING) sorted.reversed() else sorted
    }

    private fun read(obj: Any, name: String): Any? {
        var type: Class<*>? = obj.javaClass
        while (type != null) {
            type.declaredFields.firstOrNull { it.name == name }?.let {
                it.isAccessible = true
                return it.get(obj)
            }
            type = type.superclass
        }
        throw IllegalArgumentException("Invalid field name: $name")
    }
}
