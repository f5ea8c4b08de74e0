/*
 * Stand-in for Realm Java's RealmModel marker interface (see Realm.kt).
 */
package io.realm

interface RealmModel
