/*
 * Lists the account's devices, grouped into decoder and smart TV sections, so the user can pick
 * one, and returns whether a device ends up selected. onCreate builds a DevicePresenter bound to
 * this activity as its DevicesView, reads options from the intent extras, shows the progress bar
 * and asks the presenter to load devices. The presenter answers through showDevices with the list
 * and through finishSelection when done. Intent extras decide whether back can cancel and whether
 * suspended activities are recreated on finish.
 */
package app.norvator.tv.norvator.stb.selection

import android.app.Activity
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.widget.ContentLoadingProgressBar
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.norvator.tv.norvator.ExApplication
import com.obteria.kplus.R.id as ViewIds
import app.norvator.tv.norvator.analytics.pages.AnalyticsPage
import base.BaseActivity
import data.DataProvider
import app.norvator.tv.norvator.model.tvapi.DeviceEntry
import app.norvator.tv.norvator.model.tvapi.DeviceType
import app.norvator.tv.norvator.tvapi.view.CastButton
import com.obteria.kplus.R

class StbSelectionActivity : BaseActivity(), AnalyticsPage, DevicesView {

    /**
     * This is set only when the intent carries the ENABLE_CANCEL key. While it is false, back
     * presses are ignored; the toolbar's up button still finishes regardless.
     */
    private var cancelEnabled: Boolean = false

    lateinit var presenter: SelectionPresenter

    override val isLoginHandlingActivity: Boolean = true

    /**
     * Defaults to true, is overwritten from the extra in readExtras, and is read in
     * finishSelection.
     */
    private var shouldRecreateActivities = true

    private var dataProvider: DataProvider = ExApplication.dependencies

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.stb_selection_activity)

        // The presenter must exist before loadDevices and buildItems use it. Coroutines tied to
        // lifecycleScope are cancelled when the activity is destroyed.
        presenter = DevicePresenter(dataProvider, this, services(), lifecycleScope)

        readExtras(intent.extras)
        findViewById<ContentLoadingProgressBar>(ViewIds.progress_bar).show()
        presenter.loadDevices()
        initCastButton()

        findViewById<TextView>(ViewIds.select_stb_textView).text = translator().translate("sg.ui.account.devices.control.desc")

        findViewById<Toolbar>(ViewIds.toolbar).title = translator().translate("sg.ui.devices.stb")
    }

    private fun readExtras(extras: Bundle?) {
        extras ?: return

        // Only the key's presence counts, not its value, so an extra set to false still enables
        // cancel and shows the toolbar with an up arrow.
        if (extras.containsKey(ENABLE_CANCEL)) {
            cancelEnabled = true

            val toolbar = findViewById<Toolbar>(ViewIds.toolbar)
            toolbar.visibility = View.VISIBLE
            setSupportActionBar(toolbar)
            // The non-null assertion holds because setSupportActionBar was just called with a
            // non-null toolbar.
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            title = translator().translate("sg.ui.account.devices.control.desc")
        }

        shouldRecreateActivities = extras.getBoolean(SHOULD_RECREATE_ACTIVITES_KEY, true)
    }

    /**
     * Builds a flat adapter list in which each non-empty section starts with a header item whose
     * id is "label" and whose entry is null, decoders first. Devices of other types are dropped,
     * and an item is marked selected when its id equals the presenter's selected id. Example: STB
     * A, CTV B, STB C with B selected give [decoder header, A, C, smart TV header, B selected].
     */
    private fun buildItems(list: List<DeviceEntry>): List<DeviceItem> {
        val result = ArrayList<DeviceItem>()

        val serialNo = presenter.selectedDeviceId()

        val decoders = list.filter { it.deviceType === DeviceType.STB }
            .map { entry ->
                DeviceItem(entry.id, entry.name, entry, entry.id == serialNo)
            }

        val smartTvs = list.filter { it.deviceType === DeviceType.CTV }
            .map { entry ->
                DeviceItem(entry.id, entry.name, entry, entry.id == serialNo)
            }

        if (decoders.isNotEmpty()) {
            result.add(DeviceItem("label", translator().translate("sg.ui.devices.decoder.section"), null, false))
            result.addAll(decoders)
        }
        if (smartTvs.isNotEmpty()) {
            result.add(DeviceItem("label", translator().translate("sg.ui.castmenu.smart_tv"), null, false))
            result.addAll(smartTvs)
        }

        return result
    }

    override fun getCastButton(): CastButton {
        return findViewById(ViewIds.castButton)
    }

    /**
     * The loader is hidden first. An empty list returns early and sets no adapter, so only the
     * description text stays visible. Each non-empty call replaces both layout manager and
     * adapter.
     */
    override fun showDevices(list: List<DeviceEntry>) {
        findViewById<ContentLoadingProgressBar>(ViewIds.progress_bar).hide()
        if (list.isEmpty()) return

        val adapter = DeviceAdapter(buildItems(list), presenter)
        findViewById<RecyclerView>(ViewIds.recycler_view).apply {
            layoutManager = LinearLayoutManager(this@StbSelectionActivity)
            this.adapter = adapter
        }
    }

    override fun pageName(): String = "selectstb_page"

    /**
     * The result reflects the presenter's selection state at finish, not whether the user tapped
     * anything: RESULT_OK if a device is selected, otherwise RESULT_CANCELED.
     */
    override fun finishSelection() {
        if (shouldRecreateActivities) {
            ExApplication.recreateSuspendedActivities()
        }

        setResult(if (presenter.isDeviceSelected()) Activity.RESULT_OK else Activity.RESULT_CANCELED)

        finish()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean =
        when (item.itemId) {
            // Up finishes without calling setResult here, so the caller gets RESULT_CANCELED
            // unless an earlier setResult ran.
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }

    override fun onBackPressed() {
        if (!cancelEnabled) return
        super.onBackPressed()
    }

    companion object {
        private val SHOULD_RECREATE_ACTIVITES_KEY = "SHOULD_RECREATE_ACTIVITIES_KEY"
        private val ENABLE_CANCEL = "enableCancel"
        /**
         * Lets callers put the cancel-enabling extra into an intent without access to the private
         * constant.
         */
        fun getCancelKey(): String = ENABLE_CANCEL
    }
}
