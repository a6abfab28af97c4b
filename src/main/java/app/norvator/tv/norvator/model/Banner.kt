package app.norvator.tv.norvator.model

/** A banner: the picture it shows and where a tap leads. */
abstract class Banner {
    abstract val imageUrl: String?
    abstract val actionUrl: String?
}

/**
 * Null rather than an empty string when there are no banners; each entry becomes "bannerid:<id>",
 * e.g. ids 7 and 9 give "bannerid:7,bannerid:9".
 */
val List<OverviewBanner>.bannerIdsParam: String?
    get() = if (isEmpty()) null else joinToString(",") { "bannerid:${it.bannerId}" }
