/*
 * Four ordered levels from LOW to BEST; ordinal follows declaration order.
 */
package app.norvator.tv.norvator.model.settings

enum class RestrictionType {
    LOW, AVERAGE, BETTER, BEST
}
