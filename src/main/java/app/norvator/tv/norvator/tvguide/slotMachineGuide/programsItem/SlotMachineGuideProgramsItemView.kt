/*
 * Shows one channel's programs as a vertical, centred list in a guide whose channel rows scroll
 * together through one shared subject of scroll models. bind stores the channel and its shared
 * state, builds a new presenter, then either binds cached programs for the day or loads them. The
 * presenter reports back through the ProgramsView callbacks. When the user drags a row, its scroll
 * listener turns the item under the timeline into a timestamp. It then publishes ChannelScrolled
 * and ScrollBoundary models, and every other row answers a ChannelScrolled by jumping to that
 * timestamp.
 */
package app.norvator.tv.norvator.tvguide.slotMachineGuide.programsItem

import com.obteria.kplus.R.id as ViewIds

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.widget.ContentLoadingProgressBar
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.common.ui.CenterItemLayoutManager
import app.norvator.tv.norvator.model.channel.BouquetChannelModel
import app.norvator.tv.norvator.model.tvapi.TimeRange

import com.google.android.material.button.MaterialButton
import com.obteria.kplus.R

import d5.openIt

import e1.LifecycleUtils

import io.reactivex.SingleEmitter

import io.reactivex.subjects.Subject

import io.reactivex.disposables.Disposable

import javax.inject.Inject

import m.GuideItemDecoration

import translation.Translator

import p5.GuideViewModel
import p5.ScrollTimestampModel

import q4.AssetsItemSizeFinder

import q5.GuideProgramsAdapter
import q5.ProgramsPresenter
import q5.ProgramsView

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class SlotMachineGuideProgramsItemView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), ProgramsView, LifecycleObserver {
    @Inject
    lateinit var translator: Translator

    @Inject
    lateinit var scope: CoroutineScope

    init {
        ExApplication.component.inject(this)
        inflate(context, R.layout.slot_machine_guide_programs_item_view, this)
        setupRecyclerView()

        // Observe the hosting lifecycle so the programs are refreshed on resume
        (context as? LifecycleOwner)?.lifecycle?.addObserver(this)
    }

    private var onDetach: SingleEmitter<Boolean>? = null
    private lateinit var presenter: ProgramsPresenter
    private var adapter: GuideProgramsAdapter? = null

    /**
     * The defaults -2 and -1 differ, so before bind the scroll listener's "this row is scrolling"
     * check can never pass.
     */
    private var channelNumber: Int = -2
    private var scrollingChannelNumber: Int = -1
    private var channel: BouquetChannelModel? = null
    private var scrollTimeStampSubject: Subject<ScrollTimestampModel>? = null
    private var viewTimestamp: Long = 0L
    private var selectedDate: Long = 0L
    private var viewModel: GuideViewModel? = null
    private var scrollTimeStampDisposable: Disposable? = null

    private fun initPresenter(): ProgramsPresenter {
        return ProgramsPresenter(this, ExApplication.component.programsRepository(), scope)
    }

    fun bind(
        channel: BouquetChannelModel,
        selectedDate: Long,
        scrollTimeStampSubject: Subject<ScrollTimestampModel>,
        viewTimestamp: Long,
        viewModel: GuideViewModel?,
        assetsItemSizeFinder: AssetsItemSizeFinder,
    ) {
        // Reset so this recycled view does not stay marked as the scrolling row from its previous
        // channel.
        scrollingChannelNumber = -1

        channelNumber = channel.channelAsset.logicalChannelNumber
        this.channel = channel
        this.scrollTimeStampSubject = scrollTimeStampSubject
        this.viewTimestamp = viewTimestamp
        this.selectedDate = selectedDate
        this.viewModel = viewModel
        // The adapter is created once per view and reused across binds. The presenter below is
        // rebuilt on every bind.
        if (adapter == null) setupAdapter(assetsItemSizeFinder)
        presenter = initPresenter()
        // Clear the previous channel's items before this channel's programs arrive.
        adapter?.submitList(null)
        adapter?.setDay(selectedDate)

        val tvGuideRange = TimeRange.tvGuideRange(selectedDate)
        // Programs already cached for this day's guide range are bound straight away. Otherwise
        // the presenter fetches them.
        if (channel.programs.containsKey(tvGuideRange)) {
            presenter.bindPrograms(channel, viewTimestamp, tvGuideRange)
        } else {
            presenter.loadPrograms(channel, selectedDate, viewTimestamp)
        }
        // disposeScrollTimestamp ends this subscription.
        scrollTimeStampDisposable =
            scrollTimeStampSubject.subscribe({ onScrollTimestamp(it) }, { it.printStackTrace() })

        showNoProgramInfo()
    }

    private fun setupAdapter(assetsItemSizeFinder: AssetsItemSizeFinder) {
        adapter =
            GuideProgramsAdapter(assetsItemSizeFinder, context) { scrollToTimestamp(viewTimestamp, false) }
        findViewById<RecyclerView>(ViewIds.programs).adapter = adapter
    }

    override fun onProgramsLoaded(programs: BouquetChannelModel, timestamp: Long) {
        val adapter = adapter
        if (adapter != null) {
            adapter.setViewModel(viewModel)
            adapter.setDay(selectedDate)
            adapter.submitChannel(programs)
        }
        // Re-check the padding after data arrives, in case the height changed since the first
        // post.
        centerChannelIfNeeded()

        // A timestamp of 0 or less leaves the list where it is. A positive one goes through the
        // ScrollToTimestamp path, which stops any running scroll first.
        if (timestamp > 0)
            onScrollTimestamp(ScrollTimestampModel.ScrollToTimestamp(timestamp))
    }

    override fun showEmptyState() {
        findViewById<LinearLayout>(ViewIds.no_program_layout).visibility = View.VISIBLE
        channel?.let {
            // The watch button hands the bound channel's asset to openIt.
            findViewById<MaterialButton>(ViewIds.watch_btn).setOnClickListener { _ -> openIt(context, it.channelAsset) }
        }
    }

    override fun hideEmptyState() {
        findViewById<LinearLayout>(ViewIds.no_program_layout).visibility = View.GONE
        findViewById<MaterialButton>(ViewIds.watch_btn).setOnClickListener(null)
    }

    override fun hideLoading() {
        findViewById<ContentLoadingProgressBar>(ViewIds.information_panel_loading).visibility = View.GONE
    }

    override fun showLoading() {
        findViewById<ContentLoadingProgressBar>(ViewIds.information_panel_loading).visibility = View.VISIBLE
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Observe the hosting lifecycle again after the row is reattached
        (context as? LifecycleOwner)?.lifecycle?.addObserver(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        onDetach?.onSuccess(true)
        // Stop observing the hosting lifecycle
        (context as? LifecycleOwner)?.lifecycle?.removeObserver(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        // If the adapter is null, null != 0 is true, so the block still runs. A non-null channel
        // means bind has already run, so presenter is initialised there. Rows with an empty list
        // skip the refresh.
        if (adapter?.itemCount != 0) {
            channel?.let {
                val dayRange = TimeRange.tvGuideRange(selectedDate)
                val contains = it.programs.containsKey(dayRange)
                if (contains) {
                    presenter.refreshPrograms(it, viewTimestamp, dayRange)
                } else {
                    presenter.loadPrograms(it, selectedDate, viewTimestamp)
                }
            }

            adapter?.notifyChannelDownloadFinished()
        }
    }

    fun disposeScrollTimestamp() {
        scrollTimeStampDisposable?.dispose()
    }

    private fun setupRecyclerView() {
        (findViewById<RecyclerView>(ViewIds.programs)).apply {
            val layoutManager = CenterItemLayoutManager(context, LinearLayoutManager.VERTICAL)
            setLayoutManager(layoutManager)
            setupItemDecor()
            // Posted so the height is measured. Half the height as padding lets the first and last
            // items reach the centre.
            post {
                layoutManager.verticalPadding = findViewById<RecyclerView>(ViewIds.programs).height / 2
            }

            if (Build.VERSION.SDK_INT >= 21) {
                isNestedScrollingEnabled = true
            } else {
                onFlingListener = FlingListener(this)
            }

            addOnItemTouchListener(object : RecyclerView.OnItemTouchListener {

                override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                    // Called when the user starts new scrolling
                    if (e.action == MotionEvent.ACTION_DOWN) {
                        // Marks this row as the source of scroll events, so only its onScrolled
                        // publishes timestamps.
                        scrollingChannelNumber = channelNumber
                        // A new touch stops the ongoing fling
                        if (rv.scrollState == RecyclerView.SCROLL_STATE_SETTLING) {
                            rv.stopScroll()
                        }
                    }
                    // Returning false never steals events from the list; the listener only
                    // observes.
                    return false
                }

                override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
                override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}
            })
            // handleTouch always returns false, so the RecyclerView still receives every event.
            findViewById<RecyclerView>(ViewIds.programs).setOnTouchListener { view, event ->
                handleTouch(
                    view, event
                )
            }
            findViewById<RecyclerView>(ViewIds.programs).addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // Only the row the user is scrolling publishes its timestamp
                    if (scrollingChannelNumber == channelNumber) {
                        val centralChild =
                            recyclerView.findChildViewUnder(recyclerView.left.toFloat(), getTimelinePosition().toFloat())
                                ?: return
                        val position = recyclerView.getChildAdapterPosition(centralChild)

                        val ts = this@SlotMachineGuideProgramsItemView.adapter?.getTimestampForPosition(position, centralChild.y.toInt(), getTimelinePosition())
                                ?: 0L

                        // Kept so later binds, resumes and adapter callbacks scroll back to where
                        // the user stopped.
                        viewTimestamp = ts

                        scrollTimeStampSubject?.onNext(
                            ScrollTimestampModel.ChannelScrolled(ts, channelNumber)
                        )

                        emitBoundary(position, ts)
                    }
                }
            })
        }
    }

    private fun getTimelinePosition(): Int {
        // Converts the guide-wide timeline Y into this row's coordinates. For example, timelineY
        // 600 with top 100 gives 500. With no view model the result is 0.
        return viewModel?.let {
            it.timelineY - top
        } ?: 0
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun handleTouch(view: View, event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_MOVE) {
            // Over an item, the parent is told not to intercept, so a vertical drag stays inside
            // this row. Over empty space the parent may take the gesture.
            view.parent.requestDisallowInterceptTouchEvent(true)
            val recyclerView = view as RecyclerView
            if (recyclerView.findChildViewUnder(event.x, event.y) != null) {
                recyclerView.parent.requestDisallowInterceptTouchEvent(true)
            } else {
                recyclerView.parent.requestDisallowInterceptTouchEvent(false)
            }
        }

        return false
    }

    private fun onScrollTimestamp(c: ScrollTimestampModel) {
        val isToTimestamp = c is ScrollTimestampModel.ScrollToTimestamp
        val isChannelScrolled = c is ScrollTimestampModel.ChannelScrolled
        if (!(isToTimestamp || isChannelScrolled)) return

        // With a null adapter, itemCount is null, not 0, so the method goes on.
        if (adapter?.itemCount == 0) return

        // Stop any ongoing scroll before jumping to the requested timestamp
        if (isToTimestamp)
            programs.stopScroll()

        if (c is ScrollTimestampModel.ChannelScrolled) {
            // Recording the sender's number stops this row's own onScrolled from re-publishing
            // while it follows the programmatic scroll.
            scrollingChannelNumber = c.channelNumber

            // The row that sent the event is already at that position.
            if (scrollingChannelNumber == channelNumber) return
        }

        viewTimestamp = c.timestamp
        scrollToTimestamp(viewTimestamp, false)
    }

    private fun emitBoundary(position: Int, ts: Long) {
        val emptyList = adapter?.itemCount == 0
        // Order matters. With 10 items, position 0 gives (true, false), 9 gives (false, true) and
        // -1 gives (true, true). With a single item, position 0 matches the second branch first
        // and gives (true, false).
        when {
            emptyList || position == -1 ->
                scrollTimeStampSubject?.onNext(ScrollTimestampModel.ScrollBoundary(ts, true, true))
            position == 0 ->
                scrollTimeStampSubject?.onNext(ScrollTimestampModel.ScrollBoundary(ts, true, false))
            position == (adapter?.itemCount ?: 0) - 1 ->
                scrollTimeStampSubject?.onNext(ScrollTimestampModel.ScrollBoundary(ts, false, true))
            else ->
                scrollTimeStampSubject?.onNext(ScrollTimestampModel.ScrollBoundary(ts, false, false))
        }
    }

    private fun scrollToTimestamp(time: Long, smooth: Boolean) {
        val recycler = programs
        var position: Int = adapter?.getPositionForTimestamp(time) ?: 0
        var positionOffset: Int
        // With no exact match, the closest item is used at its own offset instead of an offset
        // inside the program.
        if (position == -1) {
            position = adapter?.getClosestPositionForTimestamp(time) ?: 0
            positionOffset = adapter?.getOffsetForPosition(position) ?: 0
        } else {
            positionOffset = adapter?.getOffsetForTimestamp(time, smooth) ?: 0
        }
        // Add offset in order to set beginning of the program on the center of the recycler view
        val adjustment = recycler.height / 2
        // The adjustment is skipped while the height is still 0 before layout. For example, height
        // 800 gives an adjustment of 400; with a timeline position of 500 the offset grows by 100.
        if (adjustment > 0) positionOffset += getTimelinePosition() - adjustment

        val lm = recycler.layoutManager as LinearLayoutManager
        // Posted so the jump happens after any pending layout.
        post { lm.scrollToPositionWithOffset(position, positionOffset) }
    }

    private fun RecyclerView.setupItemDecor() {
        addItemDecoration(GuideItemDecoration(context))
    }

    private fun showNoProgramInfo() {
        // The translations are set inside a coroutine from the view's scope.
        LifecycleUtils.viewScope(this).launch {
            findViewById<TextView>(ViewIds.no_program_layout_text).text =
                translator.translate("sg.ui.epg.no_prog_info")
            findViewById<MaterialButton>(ViewIds.watch_btn).text = translator.translate("sg.ui.action.watch")
        }
    }

    private fun centerChannelIfNeeded() {
        val recycler = programs
        val layoutManager = recycler.layoutManager as CenterItemLayoutManager
        // Keep the vertical padding at half the recycler height so items can be centered
        if (layoutManager.verticalPadding != recycler.height / 2)
            recycler.post { layoutManager.verticalPadding = recycler.height / 2 }
    }

    /**
     * Looked up on each access rather than cached.
     */
    private val programs
        get() = findViewById<RecyclerView>(ViewIds.programs)
}
