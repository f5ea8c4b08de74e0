package net.zalmeza.radiolady.ui.fragments

/**
 * File-private keys, independent of the same-named constants elsewhere in this package.
 */
private const val ARG_URL = "url"
private const val ARG_TITLE = "title"
