/*
 * Three stateless helpers over a download's row: licence expiry, plus its type and title for
 * analytics.
 */
package tv.norvator.download_to_go.exoplayer.model

/**
 * A licence starting at 1,000,000 ms with 3600 s ends at 4,600,000 ms and is already expired at
 * that very instant. An episode titled B of the series A is reported as A - B.
 */
object DownloadUtils {

    /**
     * A download with an offline licence (a key set) plays only within the licence's duration counted from its
     * start; a download without a key set is clear content and has no licence to expire.
     */
    @JvmStatic
    fun isLicenseExpired(entry: DownloadEntry): Boolean =
        entry.licenseKey != null && System.currentTimeMillis() >= entry.licenseStart + entry.licenseDurationSec * 1000

    /** What a download is for analytics: an episode of a series, else the asset's type. */
    @JvmStatic
    fun contentType(entry: DownloadEntry): String =
        if (entry.asset.seriesTitle != null) "episode" else entry.asset.type.name.lowercase()

    /** The download's title for analytics: an episode's series title before its own. */
    @JvmStatic
    fun contentTitle(entry: DownloadEntry): String = listOfNotNull(entry.asset.seriesTitle, entry.asset.title).joinToString(" - ")
}
