package tv.norvator.download_to_go.exoplayer.model

object DownloadUtils {

    /**
     * A download with an offline licence (a key set) plays only within the licence's duration counted from its
     * start; a download without a key set is clear content and has no licence to expire.
     */
    @JvmStatic
    fun isLicenseExpired(entry: DownloadEntry): Boolean =
        entry.licenseKey != null && System.currentTimeMillis() >= entry.licenseStart + entry.licenseDurationSec * 1000
}
