/*
 * Implementers return a copy of themselves, or take over another instance's values.
 */
package app.norvator.tv.norvator.model

/** An object that can make a copy of itself and take over another's values. */
interface Copyable<T> {
    fun copy(): T
    fun copyValues(original: T)
}
