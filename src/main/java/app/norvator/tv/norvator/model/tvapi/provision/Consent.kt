/*
 * Combines a consent option's fields with an isAllowed flag into one immutable value.
 */
package app.norvator.tv.norvator.model.tvapi.provision

data class Consent(
    val label: String,
    val id: String,
    val setting: String?,
    val textLabel: String,
    val optIn: Boolean,
    val optOutConfirmLabel: String?,
    val isAllowed: Boolean
) {
    /**
     * Copies each option field in declaration order, then adds isAllowed.
     */
    constructor(option: ConsentOption, isAllowed: Boolean) : this(
        option.label,
        option.id,
        option.setting,
        option.textLabel,
        option.optIn,
        option.optOutConfirmLabel,
        isAllowed
    )
}
