/*
 * Stand-in for Realm Java's @RealmClass (see ../Realm.kt).
 */
package io.realm.annotations

@Target(AnnotationTarget.CLASS)
annotation class RealmClass
