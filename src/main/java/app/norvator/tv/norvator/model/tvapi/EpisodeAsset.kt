/*
 * Series fields an asset exposes; each nullable, and seriesTitle can be reassigned.
 */
package app.norvator.tv.norvator.model.tvapi

/** An asset that can be an episode of a series. */
interface EpisodeAsset {
    val seriesId: String?
    var seriesTitle: String?
    val seriesSeason: String?
    val seriesEpisode: Int?
}
