/*
 * Same shape as ConsentProperties, but its options carry an allowed flag.
 */
package app.norvator.tv.norvator.model.tvapi.provision

data class ConsentData(
    val label: String,
    val textLabel: String,
    val options: List<Consent>
)
