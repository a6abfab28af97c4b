/*
 * Hands a value out once; @Synchronized makes concurrent consume() calls give it to one caller
 * only, the rest getting null.
 */
package app.norvator.tv.norvator.model.consumable

/**
 * A value that is handled once: the first consume() returns it, later ones null.
 */
class Consumable<T>(private var value: T?) {
    @Synchronized
    fun consume(): T? = value.also { value = null }
}

val <T> T.asConsumable: Consumable<T> get() = Consumable(this)
