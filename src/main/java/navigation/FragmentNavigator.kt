/*
 * Builds the fragment for a navigation component and swaps it into the activity's fragment
 * container; ComponentFragment.create is given the main component's type, and the component and
 * the id of the page it was opened from travel in the arguments under the two keys.
 */
package navigation

import android.os.Bundle
import androidx.fragment.app.FragmentManager
import app.norvator.tv.norvator.model.tvapi.components.NavigationComponent
import com.obteria.kplus.R
import screens.ComponentFragment

/**
 * Opens a navigation component's page: the fragment its main component's type names, placed in
 * the screen's fragment container with the component (and the page it was opened from).
 */
object FragmentNavigator {
    const val KEY_COMPONENT = "current_navigation_component"
    const val KEY_PAGE_ID = "page_id"

    fun openPage(fm: FragmentManager, resource: NavigationComponent, pageId: String?) {
        val page = ComponentFragment.create(resource.mainComponent.type)
        page.arguments = Bundle().apply {
            putParcelable(KEY_COMPONENT, resource)
            putString(KEY_PAGE_ID, pageId)
        }
        // replace removes whatever fragment sits in the container; the transaction is not added to
        // the back stack, and commit schedules it instead of running it during this call.
        fm.beginTransaction().replace(R.id.fragment_container, page).commit()
    }
}
