/*
 * A ConstraintLayout that shows a paged banner carousel that scrolls by itself. showBanners stores
 * the ad type and params, sizes the pager, then builds the looper model in a view-scoped coroutine
 * and checks availability. When banners are available the model loads them and reports back
 * through openXCallback, which builds the slider adapter and, once an ad has loaded, starts the
 * timer that advances the pager. Touches pause the timer, and attach or detach restarts or stops
 * it while reapplying the cached availability result.
 */
package app.norvator.tv.norvator.banner

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.ContentLoadingProgressBar
import androidx.viewpager2.widget.ViewPager2
import app.norvator.tv.norvator.ExApplication
import com.obteria.kplus.R.id as ViewIds
import app.norvator.tv.norvator.common.ui.DeviceType2
import app.norvator.tv.norvator.util.CountdownTicker
import app.norvator.tv.norvator.deeplink.DeepLinkManager
import data.DataProvider
import app.norvator.tv.norvator.model.AdType
import app.norvator.tv.norvator.model.OverviewBanner
import prefs.AppSharedPrefs
import com.obteria.kplus.activity.ActivitySplash as TVApiMainActivity
import app.norvator.tv.norvator.tvapi.utils.IntentUtils
import util.ScreenUtils as TvApiUtils
import com.obteria.kplus.R
import javax.inject.Inject
import kotlinx.coroutines.launch

class BannerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr, defStyleRes) {

	/**
	 * Set only after an availability check, so a later attach reuses isBannerAvailable instead of
	 * querying the model again.
	 */
	private var checked = false
	/**
	 * Stays false until showBanners runs; attaching before then hides the whole view.
	 */
	private var initialized: Boolean = false
	@Inject lateinit var dp: DataProvider
	@Inject lateinit var deepLinkManager: DeepLinkManager
	@Inject lateinit var sharedPrefs: AppSharedPrefs
	private lateinit var adType: AdType
	private var bannerSliderAdapter: BannerSliderAdapter? = null
	private var viewPager2Listener: ViewPager2.OnPageChangeCallback? = null
	private var isBannerAvailable = false
	/**
	 * Placeholder until showBanners swaps in the real model.
	 */
	private var bannerLooperModel: BannerLooperModel = EmptyBannerLooperModel()
	/**
	 * Contents are replaced on each showBanners call; the capacity of 2 is only the initial size.
	 */
	private var bannerParams = ArrayList<Pair<String, String>>(2)
	private val timer = BannerTimer()
	/**
	 * Evaluated once at construction and passed to the adapter, so later rotation does not change
	 * it.
	 */
	private val shouldShowDoubleBanners = DeviceType2.isLandscape(context) && TvApiUtils.isTablet(context)
	private val openXCallback = object : OpenXView.Callback {
		// Hides only the progress bar; the banner container keeps its visibility.
		override fun onLoadFailed() {
			setVisibilityOnAvailable(false)
		}

		override fun onAdLoaded() {
			// Posted so the progress bar change runs through the view's message queue.
			findViewById<ContentLoadingProgressBar>(ViewIds.progressBar).post {
				findViewById<ContentLoadingProgressBar>(ViewIds.progressBar).visibility = View.GONE
			}

			startAutoScroll()
		}

		override fun onBannersDataLoaded(banners: List<OverviewBanner>) {
			// Drops banners whose imageUrl is null or empty, then keeps the first banner for each
			// URL, e.g. [a, null, a, b] becomes [a, b]. An empty result hides the view, but the
			// adapter is still set.
			val filteredList = banners.filter { !it.imageUrl.isNullOrEmpty() }
				.distinctBy { it.imageUrl }
			if (filteredList.isEmpty()) {
				hideBanner()
			}
			bannerSliderAdapter = BannerSliderAdapter(filteredList, shouldShowDoubleBanners, touchListener, adapterCallback)
			findViewById<ViewPager2>(ViewIds.banner_view_pager).adapter = bannerSliderAdapter
		}
	}

	/**
	 * Returns false so the event is not consumed and the pager can still handle the swipe.
	 */
	private val touchListener = OnTouchListener { _, event ->
		if (event?.action == MotionEvent.ACTION_DOWN || event?.action == MotionEvent.ACTION_MOVE) { // pause scrolling when user touch the banner
			timer.setPaused(true)
			// A swipe resets the countdown and registers the page listener the first time only.
			if (event.action == MotionEvent.ACTION_MOVE) { // re-enable after the user swipe the banner
				timer.reset()
				if (viewPager2Listener == null) {
					registerPageListener()
				}
			}
		} else if (event?.action == MotionEvent.ACTION_CANCEL || event?.action == MotionEvent.ACTION_UP) {
			timer.setPaused(false)
		}
		false
	}

	private fun registerPageListener() {
		viewPager2Listener = object : ViewPager2.OnPageChangeCallback() {
			override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
				// on reaching the first page, jump back to the adapter's start position
				if (position == 0 && positionOffset == 0f) {
					bannerSliderAdapter?.let {
						findViewById<ViewPager2>(ViewIds.banner_view_pager).setCurrentItem(it.startPosition(), false)
						timer.reset()
					}
				} else {
					super.onPageScrolled(position, positionOffset, positionOffsetPixels)
				}
			}
		}
		viewPager2Listener?.let { findViewById<ViewPager2>(ViewIds.banner_view_pager).registerOnPageChangeCallback(it) }
	}

	private fun checkBannerAvailability() {
		// The result is cached for onAttachedToWindow.
		isBannerAvailable = bannerLooperModel.isAvailable(adType, bannerParams)
		checked = true
		updateBannerVisibility(isBannerAvailable)
	}

	private fun updateBannerVisibility(mustBeVisible: Boolean) {
		setVisibilityOnAvailable(mustBeVisible)
		if (!mustBeVisible) {
			hideBanner()
		} else {
			// Results arrive later through openXCallback, not as a return value.
			CountdownTicker.viewScope(this).launch {
				bannerLooperModel.loadBanners(adType, bannerParams)
			}
		}
	}

	private fun setVisibilityOnAvailable(mustBeVisible: Boolean) {
		findViewById<ContentLoadingProgressBar>(ViewIds.progressBar).visibility = if (mustBeVisible) View.VISIBLE else View.GONE
	}

	private fun startAutoScroll() {
		// Each tick moves one page forward with animation; going back to the start is left to the
		// page listener.
		timer.setOnTick { findViewById<ViewPager2>(ViewIds.banner_view_pager).setCurrentItem(findViewById<ViewPager2>(ViewIds.banner_view_pager).currentItem + 1, true) }
		timer.start()
	}

	override fun onAttachedToWindow() {
		super.onAttachedToWindow()
		// Restarts only a timer that reports itself configured, such as one already set up by
		// startAutoScroll.
		if (timer.isConfigured()) timer.start()
		if (checked) {
			updateBannerVisibility(isBannerAvailable)
			return
		}
		if (!initialized) hideBanner()
	}

	override fun onDetachedFromWindow() {
		timer.stop()
		super.onDetachedFromWindow()
	}

	fun hideBanner() {
		visibility = View.GONE
	}

	fun showBanners(adType: AdType, params: List<Pair<String, String>> = emptyList()) {
		initialized = true
		this.adType = adType
		bannerParams.clear()
		bannerParams.addAll(params)
		visibility = View.VISIBLE
		val pager: ViewPager2 = findViewById(ViewIds.banner_view_pager)
		BannerSizeUtils.resizeForAdType(pager, adType, context)

		CountdownTicker.viewScope(this).launch {
			// The model is created inside the coroutine, so checkBannerAvailability runs only
			// after it replaces the empty placeholder.
			bannerLooperModel = BannerLooperModelImpl(dp, TvApiUtils.isTablet(context), openXCallback)
			checkBannerAvailability()
		}
	}

	private val adapterCallback = object : BannerSliderAdapter.OnBannerClickListener {
		override fun onBannerClicked(clickUrl: String) {
			CountdownTicker.viewScope(this@BannerView).launch {
				// The click URL is passed as both arguments; a null action launches nothing.
				deepLinkManager.resolveAction(clickUrl, clickUrl)?.let { action ->
					context.startActivity(
						IntentUtils.putDeepLinkAction(Intent(context, TVApiMainActivity::class.java), action)
					)
				}
			}
		}
	}

	init {
		// Injection runs before inflation so the injected fields are set before anything uses
		// them.
		ExApplication.component.inject(this)
		try {
			ViewGroup.inflate(context, R.layout.banners_view, this)
		} catch (e: RuntimeException) {
			Log.w("BannerView", "Init: can't show webView right now", e)
		}
	}
}
