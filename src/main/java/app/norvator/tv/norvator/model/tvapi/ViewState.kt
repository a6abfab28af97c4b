/*
 * Models the states of a data load: loading, the two error kinds, empty, no results, and
 * populated. map changes the payload type by applying the mapper only to Populated and rebuilding
 * every other state, carrying its error across. Equality is decided by concrete class, and
 * Populated also compares its data.
 */
package app.norvator.tv.norvator.model.tvapi

sealed class ViewState<T> {
    class Loading<T> : ViewState<T>()
    class NorvatorError<T>(val norvatorError: app.norvator.tv.norvator.model.tvapi.NorvatorError) : ViewState<T>()
    class ThrowableError<T>(val throwable: Throwable) : ViewState<T>()
    class Empty<T> : ViewState<T>()
    class NoResults<T> : ViewState<T>()
    class Populated<T>(val data: T) : ViewState<T>() {

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false
            // The base equals only compares classes, which was already checked above, so the
            // result rests on data.
            if (!super.equals(other)) return false

            other as Populated<*>

            if (data != other.data) return false

            return true
        }

        override fun hashCode(): Int {
            var result = super.hashCode()
            result = 31 * result + (data?.hashCode() ?: 0)
            return result
        }
    }

    fun <R> map(mapper: (T) -> R): ViewState<R> {
        return when (this) {
            is Populated -> Populated(data = mapper(data))
            is Loading -> Loading()
            is Empty -> Empty()
            is NorvatorError -> NorvatorError(norvatorError)
            is ThrowableError -> ThrowableError(throwable)
            is NoResults -> NoResults()
        }
    }


    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        return true
    }

    override fun hashCode(): Int {
        // Hashing by class keeps equal payload-less states, such as two Loading instances,
        // consistent with equals.
        return javaClass.hashCode()
    }
}
