/*
 * Hosts a single fragment built from a navigation component passed in the launching intent, with a
 * cast view bottom sheet alongside it. onCreate sets the layout, runs shared setup, and puts a
 * ComponentFragment chosen by the component's main type into the container, or finishes when no
 * component was passed. The cast view is then attached, and every sheet state change re-pads the
 * container. Back presses first collapse an expanded sheet, then go to the fragment, and only then
 * to the default handling.
 */
package app.norvator.tv.norvator.tvapi.tv

import analytics.AnalyticsHost
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelLazy
import app.norvator.tv.norvator.cast.CastView
import app.norvator.tv.norvator.model.tvapi.CastAsset
import app.norvator.tv.norvator.model.tvapi.components.NavigationComponent
import callbacks.CastViewCallback
import com.obteria.kplus.R
import i.ActivityStoreProducer
import i.ViewModelFactory
import extensions.bottomSheetStateCallback
import screens.BackPressConsumer
import screens.BaseActivity
import screens.ComponentFragment
import setup.ActivitySetup
import viewmodel.ActivityViewModel

class TVApiSingleComponentActivity : BaseActivity(), AnalyticsHost {

    private val castViewId: Int = R.id.cast_view

    private lateinit var castView: CastView
    private val activityViewModel: ActivityViewModel by ViewModelLazy(
        ActivityViewModel::class,
        ActivityStoreProducer(this),
        ViewModelFactory
    )

    /**
     * Bottom padding is the sheet's peek height while the sheet is visible, else 0; with
     * clipToPadding off, content can still scroll into that area. It reads the lateinit castView,
     * so it must not run before onCreate assigns it.
     */
    private fun applyContentPadding() {
        val container: ViewGroup = findViewById(R.id.fragment_container)
        val padBottom: Int = if (castView.isBottomSheetVisible()) castView.getPeekHeight() else 0
        container.setPadding(
            container.paddingLeft,
            container.paddingTop,
            container.paddingRight,
            padBottom
        )
        container.clipToPadding = false
    }

    /**
     * Both callback arguments are ignored; any sheet change just recomputes the padding.
     */
    private val castViewSheetCallback = bottomSheetStateCallback { _, _ ->
        applyContentPadding()
    }

    private val castViewCallback = object : CastViewCallback {
        override fun onCastViewClicked(view: View) {
            handleCastViewClick()
        }

        override fun onCurrentAssetChanged(currentAsset: CastAsset) {
        }
    }

    override fun onBackPressed() {
        // if cast view is expanded, drag it down first
        if (castView.isBottomSheetExpanded()) {
            castView.toggleBottomSheet()
            return
        }

        // Allow the back press to be handled by the fragment and not by the Activity
        val fragment = supportFragmentManager.findFragmentById(R.id.fragment_container)
        if (fragment is BackPressConsumer && fragment.consumeBackPress()) {
            return
        }
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The enter transition waits until the fragment is committed and the cast view attached,
        // and resumes below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            postponeEnterTransition()

        // The layout is set before super.onCreate, so its views can already be found while the
        // base class creates.
        setContentView(R.layout.tvapi_activity_single_component)
        super.onCreate(savedInstanceState)

        ActivitySetup.setUp(this)

        // Handle passed component
        val mainMainComponent: NavigationComponent? =
            intent.getParcelableExtra<NavigationComponent>("key_component_extra")
        if (mainMainComponent != null) {
            val transaction = supportFragmentManager.beginTransaction()

            // The fragment class comes from the main component's type, and the whole navigation
            // component is handed over as its argument.
            val destination =
                ComponentFragment.create(mainMainComponent.mainComponent.type)
            val args = Bundle()
            args.putParcelable("current_navigation_component", mainMainComponent)
            destination.setArguments(args)
            transaction.replace(R.id.fragment_container, destination).commit()
        } else {
            // Without a component there is nothing to show, so close the screen
            finish()
        }

        // Attach cast view to screen
        castView = findViewById(castViewId)
        castView.attach(this, castViewCallback)
        castView.addBottomSheetCallback(castViewSheetCallback)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            startPostponedEnterTransition()


        afterCreate()
    }

    override val viewModel: ActivityViewModel
        get() = activityViewModel

    override val screenTag: String
        get() = ""
}
