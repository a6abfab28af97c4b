/*
 * preload returns at once; the work runs on the executor bound to the name io.
 */
package startup

import android.util.Log
import data.TvApiRepository
import java.util.concurrent.Executor
import javax.inject.Inject
import javax.inject.Named

/**
 * Fetches, off the main thread, the TV API's configuration that the first screens need, so it is
 * in the session cache before they ask.
 */
class Preloader @Inject constructor(
    private val tvApiRepository: TvApiRepository,
    @Named("io") private val executor: Executor
) {
    fun preload() {
        executor.execute {
            try {
                // The returned configuration is ignored and a failure is only logged, so callers
                // never learn whether the preload worked.
                tvApiRepository.wellKnown()
            } catch (e: Exception) {
                Log.w("Preloader", "TV API configuration not loaded: $e")
            }
        }
    }
}
