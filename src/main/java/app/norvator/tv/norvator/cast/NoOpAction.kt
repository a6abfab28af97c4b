/*
 * A single shared action that does nothing when invoked.
 */
package app.norvator.tv.norvator.cast

internal object NoOpAction : () -> Unit{
    override fun invoke() {}
}
