/*
 * Generic single-method sink that receives one value of type T per call.
 */
package app.norvator.tv.norvator.ds.models.listeners

interface Client<T> {
    fun give(value: T)
}
