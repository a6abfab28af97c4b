/*
 * Opens a login form for one authentication function, titled by its translated name.
 */
package auth

import app.norvator.tv.norvator.model.tvapi.provision.auth.AuthenticationFunction
import login.LoginFragment

/** The login form opened for one authentication function of the TV API (its title names it). */
class AuthFunctionFragment(private val function: AuthenticationFunction) : LoginFragment() {
    /**
     * The key is built from the function's lowercased name, so a function named PASSWORD is looked
     * up as "sg.ui.auth.password".
     */
    override fun title(): String = translator.translate("sg.ui.auth." + function.name.lowercase())
}
