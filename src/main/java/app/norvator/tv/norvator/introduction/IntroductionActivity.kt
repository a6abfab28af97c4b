/*
 * Shows a swipeable introduction built from localized string-array resources, with one pager page
 * per entry plus a trailing blank page whose selection closes the activity. onCreate injects
 * dependencies, fills introductions and dotCount from resources, builds the pager and its dot
 * indicators, then wires the buttons. setupButtons has to follow setupViewPager because its
 * updateNavigation call recolours dots that setupViewPager inflates. Page changes and button taps
 * both go through updateNavigation, which keeps currentPosition, the button labels and the
 * selected dot in step. On each start it may request a location permission declared in the
 * manifest.
 */
package app.norvator.tv.norvator.introduction

import android.Manifest
import android.content.pm.PackageManager
import android.content.res.Resources
import android.content.res.TypedArray
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager

import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.PermissionHelper
import translation.Translator
import prefs.AppSharedPrefs
import analytics.AnalyticsHost
import config.FlavorConstants
import app.norvator.tv.norvator.common.locale.LocaleMapper
import app.norvator.tv.norvator.model.Introduction

import com.obteria.kplus.R

import javax.inject.Inject


class IntroductionActivity : AppCompatActivity(), AnalyticsHost {

    @Inject lateinit var sharedPrefs: AppSharedPrefs
    @Inject lateinit var translator: Translator
    @Inject lateinit var analyticsTracker: FlavorConstants

    /**
     * Each accessor calls findViewById on every read, so these return views only after
     * setContentView in onCreate.
     */
    private val left_button get() = findViewById<android.widget.TextView>(R.id.left_button)
    private val right_button get() = findViewById<android.widget.TextView>(R.id.right_button)
    private val pager get() = findViewById<ViewPager>(R.id.pager)
    private val dot_container get() = findViewById<android.view.ViewGroup>(R.id.dot_container)

    private val introductions = ArrayList<Introduction>()
    /**
     * Number of real pages and dots; loadIntroductions replaces the default with the number of
     * titles. The pager position equal to this value is the extra blank page.
     */
    private var dotCount = 3
    private var currentPosition = 0
    private val mPageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

        }

        // Selecting index dotCount means the user reached the trailing blank page, since the
        // adapter count is the number of introductions plus one; e.g. with three titles, position
        // 3 finishes the intro.
        override fun onPageSelected(position: Int) {
            if (position == dotCount) {
                finishIntro()
            } else {
                ExApplication.analyticsComponent().tracker().trackPageSelected(position)
                updateNavigation(position)
            }
        }

        override fun onPageScrollStateChanged(state: Int) {

        }
    }

    /**
     * Looks up an array named base_langCode, e.g. titles_de; getIdentifier returns 0 when no such
     * array exists, and then base_en is used instead. The caller must recycle the returned
     * TypedArray. If the English array is missing too, obtainTypedArray throws
     * Resources.NotFoundException, which loadIntroductions catches.
     */
    private fun loadLocalizedArray(base: String, langCode: String): TypedArray {
        val name = "${base}_$langCode"
        val resId = resources.getIdentifier(name, "array", packageName)
        return if (resId != 0) {
            resources.obtainTypedArray(resId)
        } else {
            // English Fallback
            resources.obtainTypedArray(resources.getIdentifier("${base}_en", "array", packageName))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ExApplication.component.injectIntroduction(this)
        setContentView(R.layout.introduction_activity)
        loadIntroductions()
        setupViewPager()
        setupButtons()
    }

    private fun setupButtons() {
        currentPosition = 0
        left_button.setOnClickListener {
            // On the first page the left button reads skip and closes the intro; elsewhere it goes
            // back one page, and the resulting onPageSelected call updates currentPosition.
            if (currentPosition == 0) {
                ExApplication.analyticsComponent().tracker().trackSkip()
                finishIntro()
            } else {
                pager.apply {
                    setCurrentItem(currentItem - 1, true)
                }
            }
        }
        right_button.setOnClickListener {

            // On the last real page, moving one further reaches the blank page, which
            // onPageSelected turns into finishIntro, so the done label works through the pager.
            pager.apply {
                val nextItem = currentItem + 1
                setCurrentItem(nextItem, true)
            }
        }
        // Labels and dots for page 0 are set here directly instead of waiting for a page change.
        updateNavigation(0)
    }

    private fun loadIntroductions() {
        val res = resources
        // The stored language preference is mapped to a Locale, and its language part picks which
        // localized arrays are read.
        val language = LocaleMapper.map(sharedPrefs.getLanguageCode()).language
        var descriptions: TypedArray? = null
        var titles: TypedArray? = null
        var images: TypedArray? = null

        // The three arrays are read by the same index, so descriptions and images need at least as
        // many entries as titles. Missing strings become empty text.
        try {
            titles = loadLocalizedArray(TITLES, language)
            descriptions = loadLocalizedArray(DESCRIPTIONS, language)
            images = res.obtainTypedArray(R.array.images)

            for (i in 0 until titles.length()) {
                val title = titles.getString(i) ?: ""
                val description = descriptions.getString(i) ?: ""
                val image = images.getString(i)
                val resourceId = this.getResources().getIdentifier(image, "drawable", packageName)

                introductions.add(Introduction(title, description, resourceId))
            }

            dotCount = titles.length()
        } catch (e: Resources.NotFoundException) {
            e.printStackTrace()
        } finally {
            titles?.recycle()
            descriptions?.recycle()
            images?.recycle()
        }
    }

    private fun setupViewPager() {
        val manager = supportFragmentManager
        val adapter = IntroPagerAdapter(manager, introductions)
        pager.adapter = adapter
        pager.addOnPageChangeListener(mPageChangeListener)
        pager.setPageTransformer(true, createPageTransformer())
        pager.currentItem = 0
        // Inflates one dot per page into dot_container with attachToRoot true, so the new view is
        // fetched back by index; this relies on the container starting empty and on the layout
        // root being an AppCompatImageView. Only the first dot starts selected.
        for (i in 0 until dotCount) {

            LayoutInflater.from(this).inflate(R.layout.dot_tutorial_layout, dot_container, true)
            val dot = dot_container.getChildAt(i)

            val view = dot as AppCompatImageView

            if (i == 0) {
                view.setImageResource(R.drawable.introduction_dot_sel)
            } else {
                view.setImageResource(R.drawable.introduction_dot_not_sel)
            }
        }
    }

    /**
     * Shifts the intro_text view of each page by a fraction of the page offset, giving it a
     * parallax against the rest of the page.
     */
    private fun createPageTransformer() = ParallaxPageTransformer().also {
        it.addParallaxView(ParallaxInfo(R.id.intro_text, 1.5f))
    }

    private fun updateNavigation(newPosition: Int) {
        currentPosition = newPosition
        // Index of the last real page, where the right button reads done instead of next; e.g.
        // with three pages, position 2.
        val tLast = dotCount - 1
        left_button.let {
            it.text = translator.translate(if (currentPosition == 0) "sg.ui.action.skip" else "sg.ui.account.error.btn.back")
        }
        right_button.let {
            val text = if (currentPosition == tLast) "sg.ui.action.done" else "sg.ui.action.next"
            it.text = translator.translate(text)
        }
        // Exactly one dot, the one at currentPosition, is drawn selected.
        dot_container.children.forEachIndexed { index, child ->
            val view = child as AppCompatImageView
            if (index == currentPosition) {
                view.setImageResource(R.drawable.introduction_dot_sel)
            } else {
                view.setImageResource(R.drawable.introduction_dot_not_sel)
            }
        }
    }

    private fun finishIntro() {
        finish()
        // Zero animation resources make the activity close without a transition.
        overridePendingTransition(0, 0)
    }

    /**
     * Back is tracked as a skip and closes the intro at once instead of stepping back through
     * pages.
     */
    override fun onBackPressed() {
        ExApplication.analyticsComponent().tracker().trackSkip()
        finishIntro()
    }

    override fun getScreenName(): String {
        return "introduction_page"
    }

    override fun onStart() {
        super.onStart()
        requestLocationPermission()
    }

    /**
     * Requests only when a location permission is declared, not yet granted, shouldShowRationale
     * returns true and the device runs Android M or newer. Because this runs from onStart, it can
     * ask again each time the activity becomes visible. The answer arrives in
     * onRequestPermissionsResult under HANDLE_LOCATION_PERM.
     */
    private fun requestLocationPermission() {
        val permission = findLocationPermission()

        if (permission != null &&
                ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED &&
                ExApplication.permissionComponent().shouldShowRationale() &&
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            Log.w(TAG, "Camera permission is not granted. Requesting permission")
            ActivityCompat.requestPermissions(this, arrayOf(permission), HANDLE_LOCATION_PERM)
        }
    }

    /**
     * Reads the app's own manifest permissions and returns the first fine or coarse location entry
     * in declared order; null when the list is missing, empty or has neither.
     */
    fun findLocationPermission(): String? {
        val requestedPermissions = packageManager.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS)
                .requestedPermissions ?: return null

        if (requestedPermissions.isEmpty()) {
            return null
        }

        requestedPermissions.forEach {
            if (it == Manifest.permission.ACCESS_FINE_LOCATION || it == Manifest.permission.ACCESS_COARSE_LOCATION) {
                return it
            }
        }
        return null
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            HANDLE_LOCATION_PERM -> {
                // Only the first result is checked because exactly one permission is requested; an
                // empty result array counts as not granted.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG, "LOCATION permission granted")
                    PermissionHelper.onLocationPermissionGranted(this)
                }
            }
            else -> {
                Log.d(TAG, "Got unexpected permission result: $requestCode")
                super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            }
        }
    }

    /**
     * Pairs a view id with a divisor for its horizontal shift. isEnabled requires a nonzero
     * divisor, so the shift never divides by zero, and an id other than -1.
     */
    class ParallaxInfo(val resource: Int, val parallaxEffect: Float) {
        val isEnabled: Boolean
            get() = parallaxEffect != 0f && resource != -1

        val isDisabled: Boolean
            get() = parallaxEffect == -101.1986f
    }

    private inner class ParallaxPageTransformer : ViewPager.PageTransformer {
        private val mViewsToParallax = ArrayList<ParallaxInfo>()

        /**
         * Registers a view that is moved with a parallax effect during page transformations
         */
        fun addParallaxView(viewInfo: ParallaxInfo) {
            mViewsToParallax.add(viewInfo)
        }

        /**
         * translationX is position times width divided by parallaxEffect; e.g. width 1080, effect
         * 1.5 and position -0.5 give -360 pixels.
         */
        private fun applyParallax(view: View, position: Float, width: Int, info: ParallaxInfo) {
            if (info.isEnabled) {
                if (view.findViewById<View>(info.resource) != null) {
                    view.findViewById<View>(info.resource)?.let {
                        if (!info.isDisabled)
                            it.translationX = position * (width / info.parallaxEffect)
                    }
                }
            }
        }

        /**
         * Position is the page's offset from the centre in page widths; pages more than one width
         * to the right are left untouched, while everything at or below 1, including pages far to
         * the left, is shifted.
         */
        override fun transformPage(view: View, position: Float) {
            val width = view.width
            if (position <= 1) {
                for (info in mViewsToParallax) applyParallax(view, position, width, info)
            }
        }
    }

    /**
     * Has one more page than there are introductions. The last fragment gets no arguments, making
     * it the blank page whose selection finishes the activity; the others receive their
     * Introduction serialized under INTRODUCTION_EXTRA. BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
     * keeps only the visible fragment resumed.
     */
    private class IntroPagerAdapter(fm: FragmentManager, private val mData: List<Introduction>) : FragmentStatePagerAdapter(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        override fun getItem(position: Int): Fragment {
            var fragment: Fragment
            if ((position + 1) == count) {
                fragment = IntroductionFragment()
            } else {
                val bundle = Bundle().apply {
                    putSerializable(INTRODUCTION_EXTRA, mData[position])
                }
                fragment = IntroductionFragment().apply {
                    arguments = bundle
                }
            }
            return fragment
        }

        override fun getCount(): Int {
            return mData.size + 1
        }
    }

    companion object {
        private const val INTRODUCTION_EXTRA = "extra_introduction"

        private const val TAG: String = "IntroductionActivity"
        /**
         * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
         */
        private const val HANDLE_LOCATION_PERM = 111
        private const val TITLES = "titles"
        private const val DESCRIPTIONS = "descriptions"
    }
}
