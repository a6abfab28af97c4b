/*
 * Converts server asset responses into the app's typed short-asset models and drops those that
 * cannot be converted. mapShortAsset switches on the response's type and builds one model per
 * type. It copies shared fields and replaces missing optional values with defaults such as an
 * empty title, false, 0 or 0L, and types it does not handle yield an InvalidAsset. map runs
 * mapShortAsset over each asset of a list response and turns null-pointer and JSON parsing
 * failures into InvalidAsset. It then removes every InvalidAsset, so callers get only mapped
 * assets, in their original order, and the object holds no state that would require calls in any
 * particular order.
 */
package app.norvator.tv.norvator.model.tvapi.mapper

import app.norvator.tv.norvator.model.tvapi.AssetInfo
import app.norvator.tv.norvator.model.tvapi.AssetType
import app.norvator.tv.norvator.model.tvapi.InvalidAsset
import app.norvator.tv.norvator.model.tvapi.JsonParsingException
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortCatchup
import app.norvator.tv.norvator.model.tvapi.ShortChannel
import app.norvator.tv.norvator.model.tvapi.ShortEpg
import app.norvator.tv.norvator.model.tvapi.ShortNav
import app.norvator.tv.norvator.model.tvapi.ShortPvr
import app.norvator.tv.norvator.model.tvapi.ShortSeriesEpg
import app.norvator.tv.norvator.model.tvapi.ShortSeriesPvr
import app.norvator.tv.norvator.model.tvapi.ShortSeriesVod
import app.norvator.tv.norvator.model.tvapi.ShortVod
import app.norvator.tv.norvator.model.tvapi.response.AssetListResponse
import app.norvator.tv.norvator.model.tvapi.response.ShortAssetResponse

import kotlin.KotlinNullPointerException

object AssetsMapper {
    /**
     * Builds one model per response, and the type decides which model is built and which params
     * fields are read. Every branch copies id and label as given and turns a null title into an
     * empty string. Exceptions from field access or from the other mappers are not caught here:
     * they reach the caller, and map decides whether they become an InvalidAsset.
     */
    fun mapShortAsset(shortAssetResponse: ShortAssetResponse): ShortAsset {
        // A params field that a branch does not name is ignored for that type. For example,
        // formats is read for EPG, EPG_SERIES, PVR and PVR_SERIES but not for VOD, CATCHUP or
        // VOD_SERIES.
        return when (shortAssetResponse.type) {
            AssetType.VOD -> {
                // Missing numeric params become 0 and missing flags become false, so a VOD with no
                // duration in the response gets duration 0 rather than null. Genres stays null
                // when absent, while a present list is rewritten element by element into AssetInfo
                // holding only title and label. seriesTitle is null whatever the response holds.
                ShortVod(
                    id = shortAssetResponse.id,
                    title = shortAssetResponse.title ?: "",
                    label = shortAssetResponse.label,
                    description = shortAssetResponse.desc,
                    images = AssetImageMapper.map(shortAssetResponse.images),
                    overlays = AssetOverlayMapper.map(shortAssetResponse.overlays),
                    deals = AssetDealMapper.map(shortAssetResponse.deals ?: listOf()),
                    ratingCategories = shortAssetResponse.params.ratingCategories,
                    credits = shortAssetResponse.params.credits,
                    qualities = shortAssetResponse.params.qualities,
                    downloadAvailable = shortAssetResponse.params.downloadAvailable ?: false,
                    duration = shortAssetResponse.params.duration ?: 0,
                    age = shortAssetResponse.params.age ?: 0,
                    year = shortAssetResponse.params.year ?: 0,
                    owner = shortAssetResponse.params.owner,
                    trailer = shortAssetResponse.params.trailer,
                    genres = shortAssetResponse.params.genres?.map { AssetInfo(title = it.title, label = it.label) },
                    activationPeriod = shortAssetResponse.params.activationPeriod ?: 0,
                    rentalPeriod = shortAssetResponse.params.rentalPeriod ?: 0,
                    seriesId = shortAssetResponse.params.seriesId,
                    seriesTitle = null,
                    seriesSeason = shortAssetResponse.params.seriesSeason,
                    seriesEpisode = shortAssetResponse.params.seriesEpisode,
                    sportEvent = shortAssetResponse.params.sportEvent ?: false,
                    isPromo = shortAssetResponse.params.isPromo ?: false,
                    isNewlyAdded = shortAssetResponse.params.isNewlyAdded ?: false,
                    isNewEpisodes = shortAssetResponse.params.isNewEpisodes ?: false,
                    isLastChance = shortAssetResponse.params.isLastChance ?: false,
                )
            }
            AssetType.EPG -> {
                // Start and end are each passed through timeInMillis only when present, and an
                // absent one becomes 0L. So an entry with a start but no end yields a real
                // startTime and endTime 0. channelId falls back to an empty string. The restart,
                // replay and npvr params fill the three availability flags, which are false when
                // missing.
                ShortEpg(
                    id = shortAssetResponse.id,
                    title = shortAssetResponse.title ?: "",
                    label = shortAssetResponse.label,
                    description = shortAssetResponse.desc,
                    images = AssetImageMapper.map(shortAssetResponse.images),
                    overlays = AssetOverlayMapper.map(shortAssetResponse.overlays),
                    deals = AssetDealMapper.map(shortAssetResponse.deals ?: listOf()),
                    seriesSeason = shortAssetResponse.params.seriesSeason,
                    seriesEpisode = shortAssetResponse.params.seriesEpisode,
                    startTime = shortAssetResponse.params.start?.let { start -> timeInMillis(start) } ?: 0L,
                    endTime = shortAssetResponse.params.end?.let { end -> timeInMillis(end) } ?: 0L,
                    genres = shortAssetResponse.params.genres?.map { AssetInfo(title = it.title, label = it.label) },
                    formats = shortAssetResponse.params.formats?.map { AssetInfo(title = it.title, label = it.label) },
                    ratingCategories = shortAssetResponse.params.ratingCategories,
                    credits = shortAssetResponse.params.credits,
                    qualities = shortAssetResponse.params.qualities,
                    downloadAvailable = shortAssetResponse.params.downloadAvailable ?: false,
                    channelId = shortAssetResponse.params.channelId ?: "",
                    age = shortAssetResponse.params.age ?: 0,
                    isRestartAvailable = shortAssetResponse.params.restart ?: false,
                    isReplayAvailable = shortAssetResponse.params.replay ?: false,
                    isNpvrAvailable = shortAssetResponse.params.npvr ?: false,
                    seriesId = shortAssetResponse.params.seriesId,
                    seriesTitle = null,
                    isHighlighted = shortAssetResponse.params.isHighlighted ?: false,
                    isLive = shortAssetResponse.params.isLive ?: false,
                )
            }
            AssetType.EPG_SERIES -> {
                // Same shared fields as EPG but without start and end times, series numbering or
                // availability flags; channelId again falls back to an empty string.
                ShortSeriesEpg(
                    id = shortAssetResponse.id,
                    title = shortAssetResponse.title ?: "",
                    label = shortAssetResponse.label,
                    description = shortAssetResponse.desc,
                    images = AssetImageMapper.map(shortAssetResponse.images),
                    overlays = AssetOverlayMapper.map(shortAssetResponse.overlays),
                    deals = AssetDealMapper.map(shortAssetResponse.deals ?: listOf()),
                    genres = shortAssetResponse.params.genres?.map { AssetInfo(title = it.title, label = it.label) },
                    formats = shortAssetResponse.params.formats?.map { AssetInfo(title = it.title, label = it.label) },
                    ratingCategories = shortAssetResponse.params.ratingCategories,
                    credits = shortAssetResponse.params.credits,
                    qualities = shortAssetResponse.params.qualities,
                    downloadAvailable = shortAssetResponse.params.downloadAvailable ?: false,
                    channelId = shortAssetResponse.params.channelId ?: "",
                    age = shortAssetResponse.params.age ?: 0,
                    isHighlighted = shortAssetResponse.params.isHighlighted ?: false,
                    isLive = shortAssetResponse.params.isLive ?: false
                )
            }
            AssetType.CHANNEL -> {
                // Channels carry no description or overlays. A missing lcn gives channel number 0,
                // while a missing replayDelay or replayExpiry gives -1. now and next are mapped by
                // calling mapShortAsset recursively with the same rules. An exception there
                // escapes this call, so map drops the whole channel. A nested asset of an
                // unhandled type stays here as an InvalidAsset, because map's filter checks only
                // the top-level list.
                ShortChannel(
                    id = shortAssetResponse.id,
                    title = shortAssetResponse.title ?: "",
                    label = shortAssetResponse.label,
                    images = AssetImageMapper.map(shortAssetResponse.images),
                    deals = AssetDealMapper.map(shortAssetResponse.deals ?: listOf()),
                    logicalChannelNumber = shortAssetResponse.params.lcn ?: 0,
                    replayDelay = shortAssetResponse.params.replayDelay ?: -1,
                    replayExpiry = shortAssetResponse.params.replayExpiry ?: -1,
                    pinProtected = shortAssetResponse.params.pinProtected,
                    now = shortAssetResponse.params.now?.let { mapShortAsset(it) },
                    next = shortAssetResponse.params.next?.let { mapShortAsset(it) },
                    isNpvrAvailable = shortAssetResponse.params.npvr ?: false,
                    isRestartAvailable = shortAssetResponse.params.restart ?: false,
                )
            }
            AssetType.PVR -> {
                // Unlike EPG, channelId is passed through and may stay null, while a missing
                // recordedId becomes an empty string. Start and end follow the same 0L fallback as
                // EPG.
                ShortPvr(
                    id = shortAssetResponse.id,
                    title = shortAssetResponse.title ?: "",
                    label = shortAssetResponse.label,
                    description = shortAssetResponse.desc,
                    images = AssetImageMapper.map(shortAssetResponse.images),
                    overlays = AssetOverlayMapper.map(shortAssetResponse.overlays),
                    startTime = shortAssetResponse.params.start?.let { start -> timeInMillis(start) } ?: 0L,
                    endTime = shortAssetResponse.params.end?.let { end -> timeInMillis(end) } ?: 0L,
                    genres = shortAssetResponse.params.genres?.map { AssetInfo(title = it.title, label = it.label) },
                    formats = shortAssetResponse.params.formats?.map { AssetInfo(title = it.title, label = it.label) },
                    ratingCategories = shortAssetResponse.params.ratingCategories,
                    credits = shortAssetResponse.params.credits,
                    deals = AssetDealMapper.map(shortAssetResponse.deals ?: listOf()),
                    qualities = shortAssetResponse.params.qualities,
                    downloadAvailable = shortAssetResponse.params.downloadAvailable ?: false,
                    channelId = shortAssetResponse.params.channelId,
                    recordedId = shortAssetResponse.params.recordedId ?: "",
                    age = shortAssetResponse.params.age ?: 0,
                    seriesId = shortAssetResponse.params.seriesId,
                    seriesTitle = null,
                    seriesSeason = shortAssetResponse.params.seriesSeason,
                    seriesEpisode = shortAssetResponse.params.seriesEpisode,
                )
            }
            AssetType.PVR_SERIES -> {
                // Carries no start and end times or series numbering; channelId and recordedId are
                // handled as in the PVR branch.
                ShortSeriesPvr(
                    id = shortAssetResponse.id,
                    title = shortAssetResponse.title ?: "",
                    label = shortAssetResponse.label,
                    description = shortAssetResponse.desc,
                    images = AssetImageMapper.map(shortAssetResponse.images),
                    overlays = AssetOverlayMapper.map(shortAssetResponse.overlays),
                    downloadAvailable = shortAssetResponse.params.downloadAvailable ?: false,
                    deals = AssetDealMapper.map(shortAssetResponse.deals ?: listOf()),
                    ratingCategories = shortAssetResponse.params.ratingCategories,
                    genres = shortAssetResponse.params.genres?.map { AssetInfo(title = it.title, label = it.label) },
                    credits = shortAssetResponse.params.credits,
                    qualities = shortAssetResponse.params.qualities,
                    age = shortAssetResponse.params.age ?: 0,
                    channelId = shortAssetResponse.params.channelId,
                    recordedId = shortAssetResponse.params.recordedId ?: "",
                    formats = shortAssetResponse.params.formats?.map { AssetInfo(title = it.title, label = it.label) },
                )
            }
            AssetType.CATCHUP -> {
                // Combines EPG-style start and end times, with the same 0L fallback, with
                // VOD-style duration, trailer and promotion flags. It has no channelId, formats,
                // year or owner.
                ShortCatchup(
                    id = shortAssetResponse.id,
                    title = shortAssetResponse.title ?: "",
                    label = shortAssetResponse.label,
                    description = shortAssetResponse.desc,
                    images = AssetImageMapper.map(shortAssetResponse.images),
                    overlays = AssetOverlayMapper.map(shortAssetResponse.overlays),
                    deals = AssetDealMapper.map(shortAssetResponse.deals ?: listOf()),
                    startTime = shortAssetResponse.params.start?.let { start -> timeInMillis(start) } ?: 0L,
                    endTime = shortAssetResponse.params.end?.let { end -> timeInMillis(end) } ?: 0L,
                    genres = shortAssetResponse.params.genres?.map { AssetInfo(title = it.title, label = it.label) },
                    ratingCategories = shortAssetResponse.params.ratingCategories,
                    credits = shortAssetResponse.params.credits,
                    qualities = shortAssetResponse.params.qualities,
                    downloadAvailable = shortAssetResponse.params.downloadAvailable ?: false,
                    trailer = shortAssetResponse.params.trailer,
                    duration = shortAssetResponse.params.duration ?: 0,
                    age = shortAssetResponse.params.age ?: 0,
                    seriesId = shortAssetResponse.params.seriesId,
                    seriesTitle = null,
                    seriesSeason = shortAssetResponse.params.seriesSeason,
                    seriesEpisode = shortAssetResponse.params.seriesEpisode,
                    isPromo = shortAssetResponse.params.isPromo ?: false,
                    isNewlyAdded = shortAssetResponse.params.isNewlyAdded ?: false,
                    isNewEpisodes = shortAssetResponse.params.isNewEpisodes ?: false,
                    isLastChance = shortAssetResponse.params.isLastChance ?: false,
                )
            }
            AssetType.VOD_SERIES -> {
                // Like VOD but without duration, trailer, rental and activation periods or series
                // numbering; a missing year becomes 0.
                ShortSeriesVod(
                    id = shortAssetResponse.id,
                    title = shortAssetResponse.title ?: "",
                    label = shortAssetResponse.label,
                    description = shortAssetResponse.desc,
                    images = AssetImageMapper.map(shortAssetResponse.images),
                    overlays = AssetOverlayMapper.map(shortAssetResponse.overlays),
                    deals = AssetDealMapper.map(shortAssetResponse.deals ?: listOf()),
                    ratingCategories = shortAssetResponse.params.ratingCategories,
                    credits = shortAssetResponse.params.credits,
                    qualities = shortAssetResponse.params.qualities,
                    downloadAvailable = shortAssetResponse.params.downloadAvailable ?: false,
                    age = shortAssetResponse.params.age ?: 0,
                    year = shortAssetResponse.params.year ?: 0,
                    owner = shortAssetResponse.params.owner,
                    genres = shortAssetResponse.params.genres?.map { AssetInfo(title = it.title, label = it.label) },
                    sportEvent = shortAssetResponse.params.sportEvent ?: false,
                    isPromo = shortAssetResponse.params.isPromo ?: false,
                    isNewlyAdded = shortAssetResponse.params.isNewlyAdded ?: false,
                    isNewEpisodes = shortAssetResponse.params.isNewEpisodes ?: false,
                    isLastChance = shortAssetResponse.params.isLastChance ?: false,
                )
            }
            AssetType.NAV -> {
                // Navigation entries take componentTitle from params.title, separately from the
                // top-level title that fills title. Component, source, assetsParams, internalTitle
                // and pinProtected are copied unchanged with no defaults, and there are no deals
                // or description.
                ShortNav(
                    id = shortAssetResponse.id,
                    title = shortAssetResponse.title ?: "",
                    images = AssetImageMapper.map(shortAssetResponse.images),
                    overlays = AssetOverlayMapper.map(shortAssetResponse.overlays),
                    component = shortAssetResponse.params.component,
                    source = shortAssetResponse.params.source,
                    label = shortAssetResponse.label,
                    componentTitle = shortAssetResponse.params.title,
                    params = shortAssetResponse.params.assetsParams,
                    internalTitle = shortAssetResponse.params.internalTitle,
                    pinProtected = shortAssetResponse.params.pinProtected,
                )
            }
            else -> {
                // Any type not handled above produces an InvalidAsset instead of failing, and map
                // then removes it.
                InvalidAsset()
            }
        }
    }

    /**
     * Maps each asset on its own, so one bad entry costs only that entry. For example, take a list
     * of a valid VOD, an EPG whose field access throws a NullPointerException, and an asset of an
     * unhandled type. The result is a one-element list holding the ShortVod. Surviving assets keep
     * the order they had in the response.
     */
    fun map(source: AssetListResponse): List<ShortAsset> {
        // An empty assets list gives an empty result without mapShortAsset being called.
        return source.assets
            .map { assetResponse ->
                runCatching { mapShortAsset(assetResponse) }
                    .recover {
                        // recover runs only when mapShortAsset failed. An exception thrown inside
                        // it is not caught again, so the else branch lets any other failure escape
                        // map and abort the whole list.
                        when (it) {
                            is NullPointerException,
                            is JsonParsingException,
                            is KotlinNullPointerException,
                            -> {
                                // Null and parsing failures are treated like an unhandled type, so
                                // the same filter below removes them.
                                InvalidAsset()
                            }
                            else -> {
                                // After recover the Result always holds a value, so getOrThrow
                                // only unwraps it. Failures other than the listed ones leave map
                                // through this throw.
                                throw it
                            }
                        }
                    }
                    .getOrThrow()
            }
            // Assets that could not be mapped are removed from the list
            .filter { it !is InvalidAsset }
    }
}
