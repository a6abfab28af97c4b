/*
 * Pairs a plan with a read-only isChecked flag; use copy to toggle it.
 */
package app.norvator.tv.norvator.model.packages

import java.io.Serializable

data class ServicePlanModel(
    val plan: ServicePlan,
    val isChecked: Boolean
) : Serializable
