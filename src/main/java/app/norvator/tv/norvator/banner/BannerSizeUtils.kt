/*
 * Sets the banner pager's height from the ad type and leaves its width alone. Assigning the params
 * back makes the view lay itself out again, so the pager must already have layout params.
 */
package app.norvator.tv.norvator.banner

import android.content.Context
import android.view.View
import app.norvator.tv.norvator.model.AdType
import com.obteria.kplus.R

/** Sizes the banner pager for its ad type: normal banners are taller than small ones. */
object BannerSizeUtils {
    fun resizeForAdType(pager: View, adType: AdType, context: Context) {
        pager.layoutParams = pager.layoutParams.apply {
            height = context.resources.getDimensionPixelSize(if (adType.isNormalSizeBanner()) R.dimen.tvbanner_height else R.dimen.tvbanner_small_height)
        }
    }
}
