/*
 * Every call asks the repository's system() again; if the parameters or the address are missing,
 * the result is an empty string.
 */
package login

import data.TvApiRepository

/**
 * Web pages of the account offered by the login screens, from the TV API's system parameters; an
 * empty address means the page is not offered.
 */
class UrlConfig(private val tvApi: TvApiRepository) {
    fun getCreateAccountUrl(): String = tvApi.system().parameters?.registrationUrl.orEmpty()

    fun getForgotPasswordUrl(): String = tvApi.system().parameters?.forgotPasswordUrl.orEmpty()
}
