/*
 * Builds the SSO login URL by appending "sso/page" directly to the TV API base URL.
 */
package config

import data.TvApiRepository
import javax.inject.Inject

/** Addresses of the TV API's web pages (the SSO login page), on the TV API's host. */
class BaseUrlHelper @Inject constructor() {
    fun ssoLoginUrl(): String = TvApiRepository.baseUrl() + "sso/page"
}
