/*
 * Pairs package data with an optional selected service plan, serializable as one value.
 */
package app.norvator.tv.norvator.model.packages

import java.io.Serializable

data class PackageDetailsModel(
    val selectedPlan: ServicePlan?,
    val packageData: PackageData
) : Serializable
