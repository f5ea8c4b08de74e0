/*
 * Reports an async result: a model of type T or an error message.
 */
package net.zalmeza.radiolady.api

interface ApiCallback<T> {
    fun onSuccess(model: T)
    fun onError(error: String)
}
