/*
 * Parses the error body of a Retrofit HTTP exception into an ErrorParser with Gson.
 */
package app.norvator.tv.norvator.ds.models.stats.errors

import com.google.gson.Gson
import retrofit2.HttpException

object UHttpError {

    @JvmStatic
    fun getHttpError(throwable: HttpException): ErrorParser {
        val errorJsonString = throwable.response()?.errorBody()?.string()
        val adapter = Gson().getAdapter(ErrorParser::class.java)
        return try {
            // A null parse result, or any parsing exception, falls back to the object parsed from
            // an empty JSON object.
            adapter.fromJson(errorJsonString) ?: adapter.fromJson("{}")
        } catch (e: Exception) {
            adapter.fromJson("{}")
        }
    }
}
