/*
 * Shows ad-server banners inside a WebView and reports the outcome through a Callback. requestAd
 * maps the ad type and current orientation to a zone id. startAdLoad then sets up the WebView,
 * starts a chain of up to five banner-data fetches through the DataProvider, and posts the loading
 * of generated HTML. That HTML holds either one ad tag or five hidden copies of it, which a
 * carousel script clones into a slider. Page text reaches Kotlin through the onData bridge into
 * mData, and onPageFinished judges success by looking for "bannerid" in it.
 */
package app.norvator.tv.norvator.banner

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.graphics.Point
import android.util.AttributeSet
import android.util.Log
import android.view.WindowManager
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.ds.common.toDp
import data.DataProvider
import app.norvator.tv.norvator.util.CountdownTicker
import app.norvator.tv.norvator.model.AdType
import app.norvator.tv.norvator.model.OverviewBanner
import app.norvator.tv.norvator.model.bannerIdsParam
import app.norvator.tv.norvator.model.tvapi.SuccessResult
import app.norvator.tv.norvator.webpage.WebPageActivity
import com.obteria.kplus.R
import io.reactivex.SingleEmitter
import kotlinx.coroutines.launch

@SuppressLint("SetJavaScriptEnabled")
class OpenXView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : WebView(context, attrs, defStyle) {

    /**
     * Taken from ExApplication at construction. Zone ids, banner fetches and the ad server URL all
     * come from it, so replacing it before requestAd changes where every request goes.
     */
    var dp: DataProvider = ExApplication.dependencies
    /**
     * Type and optional data of the last request. requestAdInternal compares against both to
     * decide whether to skip a new load.
     */
    var mAdType: AdType? = null
    var mOptionalData: String? = null
    /**
     * Collects every string the page sends through onData. Nothing in this class clears it, so
     * text from earlier loads stays and counts toward the bannerid check in onPageFinished.
     */
    var mData = ""
    /**
     * Banner data gathered by fetchBanners. It is cleared in resetAndFetchBanners before each new
     * chain.
     */
    private val bannersList = ArrayList<OverviewBanner>()

    /**
     * Counts successful fetches in the current chain and stops the chain at five.
     */
    private var bannerCounter = 0

    /**
     * Always passes null as optional data, so through this path the source parameter in the ad tag
     * never gets a suffix.
     */
    fun requestAd(adType: AdType, callback: Callback) {
        mCallback = callback
        requestAdInternal(adType, null, callback)
    }

    /**
     * Every later event goes to this callback. A newer request replaces it, so late results of an
     * earlier load reach the newer callback.
     */
    var mCallback : Callback? = null

    private fun requestAdInternal(adType: AdType, optionalData: String?, callback: Callback) {
        // A repeat of the same type and optional data skips loading and only reports onAdLoaded
        // again. For example, a second requestAd with the same AdType while mOptionalData stays
        // null takes this branch.
        if (mAdType != null && mAdType == adType && isSameString(mOptionalData, optionalData)) {
            this.mCallback?.onAdLoaded()
            return
        }

        // State is recorded before the zone lookup, so a later identical request takes the early
        // return above, whatever this load's outcome.
        mAdType = adType
        this.mCallback = callback
        mOptionalData = optionalData

        // Orientation selects the parameter passed to getParameter, so one ad type can map to
        // different zones in landscape and portrait.
        val isLandscape = context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

        val adZoneId = dp.zones().getAdZoneId(adType.getParameter(isLandscape))

        if (adZoneId != null) {
            startAdLoad(adZoneId, adType)
        } else {//banner without zoneId - cant be shown
            startAdLoad(null, null)
        }
    }

    /**
     * True when both are null or both hold equal text.
     */
    private fun isSameString(s1: String?, s2: String?): Boolean {
        return s1 == s2 || (s1 != null && s2 != null && s1 == s2)
    }

    private fun startAdLoad(adZoneId: String?, adType: AdType?) {
        // Loading needs both a zone id and a type. Anything else reports onLoadFailed at once.
        if (context != null && adZoneId != null && adType != null) {

            Log.d(OpenXView::class.java.simpleName, "Ad ID retrieved! $adZoneId  adtype ${adType.source} optionalData $mOptionalData")

            // With no caching, each load asks the ad server again instead of reusing an earlier
            // response.
            settings.cacheMode = WebSettings.LOAD_NO_CACHE

            settings.javaScriptEnabled = true
            this@OpenXView.isVerticalScrollBarEnabled = false
            this@OpenXView.isHorizontalScrollBarEnabled = false

            // Exposes this view to page scripts as window.android. This is how the javascript: URL
            // in onLoadResource reaches onData.
            addJavascriptInterface(this@OpenXView, "android")

            // Banner data fetching starts independently of the page load, so onBannersDataLoaded
            // and onAdLoaded can arrive in either order.
            resetAndFetchBanners(adZoneId, adType)

            // Posting to the view's message queue makes the HTML load in a later pass of the UI
            // thread, not inside this call.
            post {
                loadAdHtml(adZoneId, adType)
            }
        } else {
            mCallback?.onLoadFailed()
        }
    }

    /**
     * Page JavaScript calls this on a WebView background thread. The append is posted, so mData is
     * only changed on the UI thread.
     */
    @JavascriptInterface
    fun onData(value: String) {
        post { mData += value }
    }

    private fun loadAdHtml(adZoneId: String, adType: AdType) {
        // The asset base URL lets relative paths such as jquery.min.js and owlcarousel/ resolve to
        // files under the openx asset folder.
        loadDataWithBaseURL("file:///android_asset/openx",
                buildCarouselHtml(context, adZoneId, adType.source, mOptionalData, adType.isNotFullScreenBanner(), adType.isNormalSizeBanner()),
                "text/html", "UTF-8", null)

        // Handles three page events: pulling document.MAX_used into mData, deciding success, and
        // routing navigations to WebPageActivity.
        this@OpenXView.webViewClient = object : WebViewClient() {

            override fun onLoadResource(view: WebView, url: String) {
                super.onLoadResource(view, url)
                // Each loaded resource triggers a pull of document.MAX_used through the bridge, so
                // mData grows by one value per resource.
                loadUrl("javascript:android.onData(getDocumentMaxUsed())")//get document.MAX_used content
            }

            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                if (mCallback != null) {
                    // evaluateJavascript returns the value JSON-encoded, so a string comes back
                    // wrapped in quotes. Only the presence of bannerid matters, so the quotes have
                    // no effect.
                    view.evaluateJavascript("getDocumentMaxUsed()") { value ->
                        val data = mData + (value ?: "")
                        // An empty result, or one with no served banner id, reports onLoadFailed.
                        if (data.isNotEmpty() && data.contains("bannerid")) {
                            mCallback?.onAdLoaded()
                        } else {
                            mCallback?.onLoadFailed()
                        }
                    }
                }
            }

            // Every navigation, including a click on a banner link, opens WebPageActivity.
            // Returning true keeps the page itself from navigating.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                WebPageActivity.launch(context, url)
                return true
            }
        }
    }

    private fun resetAndFetchBanners(adZoneId: String, adType: AdType) {
        // Resetting before the first fetch makes the count and list start fresh for this zone.
        bannerCounter = 0
        bannersList.clear()
        fetchBanners(adZoneId, adType, null, null)
    }

    /**
     * context and bids are null on the first call. Each later call passes the previous banner's
     * context and the bannerIdsParam of the list so far.
     */
    private fun fetchBanners(adZoneId: String, adType: AdType, context: String?, bids: String?) {
        // Each call launches its own coroutine in the scope from CountdownTicker.viewScope. The
        // next fetch starts only after this one has a result.
        CountdownTicker.viewScope(this@OpenXView).launch {
            when (val result = dp.zones().getBanner(adZoneId, adType.source, bids, context)) {
                is SuccessResult -> {
                    // Example: the fifth SuccessResult raises the counter to 5, so no further
                    // fetch starts and onBannersDataLoaded receives all five banners.
                    bannerCounter++
                    bannersList.add(result.data)
                    // Any result other than SuccessResult ends the chain silently, so
                    // onBannersDataLoaded fires only when five fetches in a row succeed.
                    if (bannerCounter < 5) {
                        fetchBanners(adZoneId, adType, result.data.context, bannersList.bannerIdsParam)
                    }

                    if (bannerCounter == 5) {
                        mCallback?.onBannersDataLoaded(bannersList)
                    }
                }
                else -> {}
            }
        }
    }

    /**
     * Completes onEndEmitter with true when the view leaves the window. Nothing is emitted if no
     * emitter is set.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        onEndEmitter?.onSuccess(true)
    }

    /**
     * Public, so a caller can attach a Single that completes when this view is detached.
     */
    var onEndEmitter: SingleEmitter<Any>? = null

    /**
     * carousel chooses between the single-tag page and the slider page. Non-empty optional data
     * gets an underscore prefix, so "x" becomes "_x" and is appended to source in the tag.
     */
    private fun buildCarouselHtml(ctx: Context, adZoneId: String, source: String?, optionalData: String?, carousel: Boolean, normalBanner: Boolean): String {
        var opt = optionalData
        if (opt != null && opt.isNotEmpty()) {
            opt = "_$opt"
        }

        if (!carousel) {
            return buildPlainHtml(adZoneId, source, opt)
        } else {
            val isLandscape = ctx.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

            val width = getContentWidth(ctx)
            // Example: a content width of 1000 px gives a padding candidate of 250.
            val minimumSpaceRequiredForOneBanner = width / 4

            // The script below uses this value only for normal banners and writes 0 for all
            // others. In effect, normal banners get a quarter of the content width in landscape
            // and no padding in portrait.
            val stagePadding = when {
                normalBanner.not() -> minimumSpaceRequiredForOneBanner
                isLandscape         -> minimumSpaceRequiredForOneBanner
                else                     -> 0 //normal banners in portrait mode get no stage padding
            }

            val nonNormalBannerSizeModifier = 2
            val portraitSizeModifier = if (isLandscape) 2 else 1

            // Items per slide are 1 for normal banners, otherwise 2 in portrait and 4 in
            // landscape. The same count is set for every responsive breakpoint.
            val size = (when (normalBanner) {
                true    -> 1
                false   -> nonNormalBannerSizeModifier * portraitSizeModifier
            })

            // createSlider empties the carousel, fills it with three clones of each banner found
            // in the hidden temp div, and starts Owl Carousel. It runs on document ready and again
            // on every window resize.
            var html = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">" +
                    "<html xmlns=\"http://www.w3.org/1999/xhtml\">" + "<head>\n" +
                    "<link rel=\"stylesheet\" href=\"owlcarousel/owl.carousel.min.css\">\n" +
                    "<link rel=\"stylesheet\" href=\"owlcarousel/owl.theme.default.min.css\">\n" +
                    "<script src=\"jquery.min.js\"></script>\n" +
                    "<script src=\"owlcarousel/owl.carousel.min.js\"></script>\n\n" +

                    "<script>\n\n" +

                    "function getDocumentMaxUsed(){\nreturn document.MAX_used\n}\n\n" +

                    "function createSlider() {\n" +
                    "    if (\$('.owl-carousel').data('owlCarousel')) {\n" +
                    "        \$('.owl-carousel').data('owlCarousel').destroy();\n" +
                    "        carousel = null\n" +
                    "    }\n" +
                    "    \$('.owl-carousel').empty()\n" +
                    "    var copyBanners = function() {\n" +
                    "        \$(\".temp .openx center>img\").each(function(){ \$(this).parent().parent().clone().appendTo('.owl-carousel'); })    //clone banners without links\n" +
                    "        \$(\".temp .openx center>a img\").each(function(){ \$(this).parent().parent().parent().clone().appendTo('.owl-carousel');  })  //clone banners with links\n" +
                    "    };\n" +
                    "    copyBanners();\n" +
                    "    copyBanners();\n" +
                    "    copyBanners();\n" +
                    "    \n" +
                    " carousel = \$('.owl-carousel').owlCarousel({\n" +
                    "    stagePadding:${if (normalBanner.not()) 0 else stagePadding.toDp()}," +
                    "    loop:true,\n" +
                    "    margin:3,\n" +
                    "    nav:false,\n" +
                    "center:${normalBanner},\n" +
                    "dots:false,\n" +
                    "autoplay:${normalBanner},\n" +
                    "smartSpeed:1000,\n" +
                    "autoplayTimeout:5000, \n" +
                    "    responsive:{\n" +
                    "        0:{\n" +
                    "            items:${size} },\n" +
                    "        600:{\n" +
                    "           items:${size} },\n" +
                    "        1000:{\n" +
                    "             items:${size} }\n" +
                    "    }\n" +
                    "});\n" +
                    "}\n" +
                    "\n" +
                    "\$(document).ready(function(){\n" +
                    "    createSlider()\n" +
                    "});\n" +
                    "\$(window).resize(function(){\n" +
                    "    createSlider()\n" +
                    "});\n" +
                    "\n" +
                    "</script> "
            // The temp div is hidden. Its tags serve only as the source that the slider clones
            // from.
            html += " <meta name=\"viewport\" content=\"width=device-width, height=device-height, initial-scale=1\" />" +
                    "<style type='text/css'>body { margin: 0; width: 100%; height:100%;}img { margin-left:auto; margin-right:auto; width: 100%; height: 100%;}</style>\n" +
                    "</head> <body>\n" +
                    "<div class=\"owl-carousel\"></div><div class=\"temp\" style='display:none'>"
            // The five identical tags share document.MAX_used, so each later tag sends the ids
            // already used in its exclude parameter.
            val d1 = buildTagHtml(adZoneId, source, opt)
            for (i in 0..4) {
                html = html.plus(d1)
            }
            html += "</div>\n</body></html>"

            return html
        }
    }

    /**
     * Builds a script that writes a script element pointing at ajs.php on the configured server.
     * The element's URL carries the zone, a random cache-buster, exclusions, source and page
     * location.
     */
    private fun buildTagHtml(adZoneId: String, source: String?, optionalData: String?): String {
        val serverUrl = dp.config().adServerUrl()
        return " <div class=\"openx\" >" +
                    "<script type=\"text/javascript\">" +
                    "function getDocumentMaxUsed(){\nreturn document.MAX_used\n}" +

                    " /*document.ontouchmove=function(event){   //no bouncing!" +
                    "     event.preventDefault();    }*/" +
                    " var m3_u = (location.protocol=='https:'?'" + serverUrl + "/www/delivery/ajs.php':'" + serverUrl + "/www/delivery/ajs.php');" +
                    " var m3_r = Math.floor(Math.random()*99999999999);" +
                    " var zoneId = '$adZoneId';" +
                    " if (!document.MAX_used) document.MAX_used = ',';" +
                    " document.write(\"<center>\");" +
                    " document.write (\"<scr\"+\"ipt type='text/javascript' src='\"+m3_u);" +
                    " document.write (\"?zoneid=\"+zoneId+\"&amp;charset=UTF-8&amp;withtext=0&amp;block=1\");" +
                    " document.write ('&amp;cb=' + m3_r);" +
                    " if (document.MAX_used != ',') document.write (\"&amp;exclude=\" + document.MAX_used);" +
                    " document.write ('" +
                    when (source) {
                        // With no source there is no source parameter at all, and the optional
                        // data is dropped with it.
                        null -> ""
                        else -> "&amp;source=" + source + when (optionalData) {
                            null -> ""
                            else -> optionalData
                        }
                    } +
                    "&amp;charset=UTF-8');" +
                    " document.write (\"&amp;loc=\" + escape(window.location));" +
                    " if (document.referrer) document.write (\"&amp;referer=\" + escape(document.referrer));" +
                    " if (document.context) document.write (\"&context=\" + escape(document.context));" +
                    " if (document.mmm_fo) document.write (\"&amp;mmm_fo=1\");" +
                    " document.write (\"'><\\/scr\"+\"ipt><\\/center>\");" +
                    "</script></div>"
    }

    /**
     * Page holding a single tag with no carousel, used when carousel is false.
     */
    private fun buildPlainHtml(adZoneId: String, source: String?, optionalData: String?) =
            """<!DOCTYPE html PUBLIC "-//W3C//DTD XHTML 1.0 Transitional//EN" "http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd">
<html xmlns="http://www.w3.org/1999/xhtml">
   <head>
      <meta name="viewport" content="width=device-width, height=device-height, initial-scale=1" />
      <style type='text/css'>body { margin: 0; width: 100%; height:100%;}img { margin-left:auto; margin-right:auto; width: 100%; height: 100%}</style>
   </head>
   <body>
${buildTagHtml(adZoneId, source, optionalData)}   </body>
</html>"""

    /**
     * Screen width minus the margins and paddings on both sides, where the small-banner padding is
     * subtracted twice per side. Example: a 1080 px width with a 16 px margin and 8 px padding
     * gives 1080 - (32 + 16 + 16) = 1016.
     */
    private fun getContentWidth(ctx: Context): Int {
        val display = (ctx.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
        val size = Point()
        display.getSize(size)
        return size.x - (2 * ctx.resources.getDimension(R.dimen.default_content_margin_with_banners).toInt() + 2 * ctx.resources.getDimension(R.dimen.default_content_padding_small_banner).toInt() + 2 * ctx.resources.getDimension(R.dimen.default_content_padding_small_banner).toInt())
    }

    /**
     * onAdLoaded can come more than once, for example from the early return in requestAdInternal
     * and again from each page finish.
     */
    interface Callback {
        fun onBannersDataLoaded(banners: List<OverviewBanner>)
        fun onAdLoaded()
        fun onLoadFailed()
    }
}
