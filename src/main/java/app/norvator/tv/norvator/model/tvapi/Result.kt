/*
 * Wraps an API outcome as success, thrown error or Norvator error, and map converts only the
 * success data while the other variants pass through unchanged.
 */
package app.norvator.tv.norvator.model.tvapi

import app.norvator.tv.norvator.model.extensions.appendToErrorCode

sealed class Result<out T> {
    fun <R> map(map: (T) -> R): Result<R> {
        return if (this is SuccessResult) {
            SuccessResult(map(data))
        } else {
            this as Result<R>
        }
    }

    override fun toString(): String {
        return when (this) {
            is SuccessResult<*> -> "Success[data=$data]"
            is ErrorResult -> "Error[throwable=$throwable]"
            is NorvatorErrorResult -> "NorvatorError[message=${error.message.appendToErrorCode(error.userCode)}]"
        }
    }

    /**
     * Returns null at this level, so only a subclass that overrides it exposes a value.
     */
    open fun get(): T? {
        return null
    }
}
