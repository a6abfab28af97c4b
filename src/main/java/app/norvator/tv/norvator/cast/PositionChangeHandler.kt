/*
 * Forwards each new position value to the cast view's onRestartProgressTime.
 */
package app.norvator.tv.norvator.cast

internal class PositionChangeHandler(private val receiver: CastView) : (Long) -> Unit {
    override fun invoke(value: Long) = receiver.onRestartProgressTime(value)
}
