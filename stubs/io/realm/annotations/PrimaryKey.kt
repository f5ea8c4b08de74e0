/*
 * Stand-in for Realm Java's @PrimaryKey (see ../Realm.kt); the in-memory store does not enforce it.
 */
package io.realm.annotations

@Target(AnnotationTarget.FIELD, AnnotationTarget.PROPERTY)
annotation class PrimaryKey
