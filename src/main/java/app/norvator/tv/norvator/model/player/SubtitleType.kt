/*
 * Subtitle formats VTT, SRT and TTML, one constant for each.
 */
package app.norvator.tv.norvator.model.player

enum class SubtitleType {
    VTT, SRT, TTML
}
