/*
 * A sort option's name and label; either may be null.
 */
package app.norvator.tv.norvator.model.tvapi

data class Sorting(val name: String?, val label: String?)
