/*
 * Outcome of an XML auth response: SUCCESS or FAILURE.
 */
package app.norvator.tv.norvator.model.tvapi.provision.auth

enum class XmlAuthResponseState {
    SUCCESS, FAILURE
}
