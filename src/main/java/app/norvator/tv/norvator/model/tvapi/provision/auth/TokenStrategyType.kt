/*
 * Token strategies REFRESH, SSO and M7SSO, one constant each.
 */
package app.norvator.tv.norvator.model.tvapi.provision.auth

enum class TokenStrategyType {
    REFRESH, SSO, M7SSO
}
