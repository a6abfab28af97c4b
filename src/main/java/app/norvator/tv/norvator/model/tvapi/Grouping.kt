/*
 * A grouping option's name and label; either may be null.
 */
package app.norvator.tv.norvator.model.tvapi

data class Grouping(val name: String?, val label: String?)
