/*
 * Declares a title key that only this file can see.
 */
package net.zalmeza.radiolady.ui.fragments

private const val ARG_TITLE = "title"
