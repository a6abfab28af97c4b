package data

import app.norvator.tv.norvator.model.tvapi.response.SystemResponse
import app.norvator.tv.norvator.model.tvapi.response.WellKnownResponse
import retrofit2.Call
import retrofit2.http.GET

/**
 * The TV API calls the app makes.
 */
interface TvApiService {
    @GET("well-known")
    fun wellKnown(): Call<WellKnownResponse>

    @GET("system")
    fun system(): Call<SystemResponse>
}
