/*
 * Success variant of Result; get returns the wrapped data.
 */
package app.norvator.tv.norvator.model.tvapi

data class SuccessResult<out T>(val data: T) : Result<T>() {

    override fun get() = data
}
