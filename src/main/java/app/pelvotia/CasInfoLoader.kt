/*
 * Reads the CAS data from the repository one suspending call after another, including a label and
 * a class subscription for each SOID. It bundles the results into a CasInfo, serialises that with
 * Gson and posts the JSON to the activity's handler.
 */
package app.pelvotia

import com.google.gson.Gson
import tv.norvator.htmlapp.FullscreenActivity

class CasInfoLoader(private val repository: CasRepository) {

    suspend fun load() {
        val chipId = repository.getChipID()
        val uniqueAddress = repository.getUniqueAddress()
        val terminalNetworkState = repository.getTerminalNetworkState()
        Gson().toJson(terminalNetworkState)
        val terminalActivationState = repository.getTerminalActivationState()
        Gson().toJson(terminalActivationState)
        val soids = repository.getSoids()
        // Resolve a label for each SOID
        val soidLabels = soids?.map { repository.getSoidLabel(it) }

        // Resolve the class subscriptions for each SOID
        val classSubscriptions = soids?.map { repository.getClassSubscription(it) }
        Gson().toJson(classSubscriptions)

        val versionInfo = repository.getVersionInfo()
        Gson().toJson(versionInfo)

        val casInfoBundle = CasInfo(
            chipId,
            uniqueAddress,
            terminalNetworkState,
            terminalActivationState,
            versionInfo,
            soids,
            soidLabels,
            classSubscriptions
        )

        val casInfoBundleJson = Gson().toJson(casInfoBundle)

        (repository.activity as FullscreenActivity).run {
            handler.post(
                androidx.emoji2.text.n_2(
                    11, this, "casInfo", casInfoBundleJson
                )
            )
        }
    }
}
