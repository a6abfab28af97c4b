/*
 * Each read of component parcels it back out of the arguments. The view shows the component's
 * label and a list that is filled once loadItems returns. Loading runs on the IO dispatcher in the
 * scope of the view's lifecycle owner, so it is tied to the view rather than to the fragment.
 * Subclasses change only what loadItems returns, and create picks the subclass from the component
 * type.
 */
package screens

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.tvapi.ComponentType
import app.norvator.tv.norvator.model.tvapi.components.NavigationComponent
import app.norvator.tv.norvator.model.tvapi.components.SearchComponent
import com.obteria.kplus.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import navigation.FragmentNavigator

/**
 * The page of one navigation component (its argument "current_navigation_component"): its title,
 * and the items the TV API gives for it.
 */
open class ComponentFragment : Fragment() {

    protected val component: NavigationComponent?
        @Suppress("DEPRECATION")
        get() = arguments?.getParcelable(FragmentNavigator.KEY_COMPONENT)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.component_page, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The translated label comes first, else the raw title; with neither, or with no
        // component, the text is set to null.
        view.findViewById<TextView>(R.id.component_title).text = component?.translatedLabel ?: component?.title
        viewLifecycleOwner.lifecycleScope.launch {
            val items = try {
                withContext(Dispatchers.IO) { loadItems() }
            } catch (e: Exception) {
                emptyList()
            }
            view.findViewById<ListView>(R.id.component_items).adapter =
                ArrayAdapter(view.context, android.R.layout.simple_list_item_1, items)
        }
    }

    /** The titles the page lists; a plain component lists none. */
    protected open fun loadItems(): List<String> = emptyList()

    /** A search page: the assets the TV API finds for the query, in its category. */
    class SearchResults : ComponentFragment() {
        override fun loadItems(): List<String> {
            // A component whose main component is not a search, or no component at all, lists
            // nothing; a null query is sent as an empty query.
            val search = component?.mainComponent as? SearchComponent ?: return emptyList()
            // This runs on the IO dispatcher from onViewCreated, so the blocking search call is
            // allowed here; assets without a title show as blank rows.
            return ExApplication.dependencies.tvApi().search(search.query.orEmpty(), search.category)
                .assets.map { it.title.orEmpty() }
        }
    }

    companion object {
        fun create(type: ComponentType): ComponentFragment = when (type) {
            ComponentType.SEARCH -> SearchResults()
            else -> ComponentFragment()
        }
    }
}
