/*
 * Navigation contract for the consent screen, plus an extension telling whether the overview
 * fragment is on top.
 */
package consent

import androidx.fragment.app.FragmentManager
import overview.ConsentIconFragments

/** The pages of the consent (GDPR) screen: the overview, a consent's detail, and closing. */
interface ConsentFlow {
    fun close()
    fun showPage()
    fun onConsentSelected(consentId: String)
}

/** The page shown is the overview, the flow's root. */
val FragmentManager.isRoot: Boolean get() = fragments.lastOrNull() is ConsentIconFragments
