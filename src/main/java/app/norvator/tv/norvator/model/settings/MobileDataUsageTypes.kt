/*
 * Pairs a restriction type with an integer value in one immutable record.
 */
package app.norvator.tv.norvator.model.settings

data class MobileDataUsageTypes(val type: RestrictionType, val value: Int)
