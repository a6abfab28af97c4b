/*
 * Groups a named feed's assets under one category label.
 */
package tv.norvator.htmlapp

class Feed(
    val feedName: String,
    val category: String,
    val items: List<Asset>
)
