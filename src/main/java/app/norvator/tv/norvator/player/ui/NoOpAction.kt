/*
 * Defines a private suspending function that does nothing and returns Unit.
 */
package app.norvator.tv.norvator.player.ui

private suspend fun noOpAction() = Unit
