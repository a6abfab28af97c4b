/*
 * Shows a search screen for the VodQuery carried in the launching intent. onCreate wraps a
 * SearchComponent in a BottomComponent and passes it to FragmentNavigator, and onPostCreate puts
 * the query text in the action bar title. The same query, plus an optional page id, also fills the
 * analytics parameters.
 */
package app.norvator.tv.norvator.field_search

import android.os.Bundle
import app.norvator.tv.norvator.model.tvapi.components.BottomComponent
import app.norvator.tv.norvator.model.tvapi.components.SearchComponent
import app.norvator.tv.norvator.model.vod.VodQuery
import com.obteria.kplus.R
import base.BaseActivity
import navigation.FragmentNavigator
import java.util.HashMap

class FieldSearchActivity : BaseActivity() {
    /**
     * Read once on first access and then reused by onCreate, onPostCreate and getTrackingParams,
     * so all three see the same deserialized query.
     */
    private val searchQuery by lazy {
        intent.extras?.getSerializable(EXTRA_QUERY) as VodQuery
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupLayout()
        val container = contentContainer()

        // If setupLayout produced no content container, no page is opened at all.
        if (container != null) {
            // The container gets the fragment_container id before openPage, so the navigator can
            // place the page into it.
            container.id = R.id.fragment_container
            FragmentNavigator.openPage(
                fm = supportFragmentManager,
                resource = BottomComponent(
                    mainComponent = SearchComponent(
                        "",
                        query = searchQuery.query,
                        category = searchQuery.label,
                        assetId = searchQuery.assetId
                    )
                ),
                pageId = intent.extras?.getString(PAGE_ID)
            )
        }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // The up arrow is shown and the home icon is hidden.
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(false)
            title = searchQuery.query
        }
    }

    override fun getTrackingParams(): Map<String, String> =
        HashMap<String, String>().apply {
            put("search_query", searchQuery.query)
            // page_id is added only when the intent carried it, while search_query is always
            // present.
            intent?.extras?.getString(PAGE_ID)?.let { put(PAGE_ID, it) }
        }

    override fun getScreenName(): String =
        "search"

    companion object {
        private const val EXTRA_QUERY = "extra_query"
        private const val PAGE_ID = "page_id"
    }
}
