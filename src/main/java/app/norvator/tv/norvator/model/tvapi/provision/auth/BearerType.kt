/*
 * Two bearer kinds: a client secret or an SSO token.
 */
package app.norvator.tv.norvator.model.tvapi.provision.auth

enum class BearerType {
    CLIENT_SECRET, SSO_TOKEN
}
