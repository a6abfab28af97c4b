/*
 * A Result case that holds a Throwable and no value of type R.
 */
package app.norvator.tv.norvator.model.tvapi

data class ErrorResult<out R>(
    val throwable: Throwable
) : Result<R>()
