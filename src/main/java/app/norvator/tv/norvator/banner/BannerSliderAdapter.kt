/*
 * Serves a long run of adapter positions built from a short list of banners. Each position maps
 * back to a page by remainder, and the strip opens at startPosition so that hundreds of repeats
 * lie on either side. Image taps go out through OnBannerClickListener, and the given touch
 * listener is set on every image that is shown.
 */
package app.norvator.tv.norvator.banner

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.norvator.tv.norvator.model.OverviewBanner
import com.bumptech.glide.Glide
import com.obteria.kplus.R

/**
 * The banner strip's pages, one banner each (two side by side when doubleBanners), repeated LOOPS
 * times so the pager can keep scrolling forward; a tap hands the banner's click link to the listener.
 */
class BannerSliderAdapter(
    banners: List<OverviewBanner>,
    doubleBanners: Boolean,
    private val touchListener: View.OnTouchListener,
    private val clickListener: OnBannerClickListener
) : RecyclerView.Adapter<BannerSliderAdapter.PageHolder>() {

    interface OnBannerClickListener {
        fun onBannerClicked(clickUrl: String)
    }

    /**
     * In double mode, five banners give pages of 2, 2 and 1; in single mode they give five pages
     * of 1.
     */
    private val pages = banners.chunked(if (doubleBanners) 2 else 1)

    /** A page in the middle of the repeats showing the first banner. */
    fun startPosition(): Int = pages.size * (LOOPS / 2)

    /**
     * With 3 pages there are 3000 items and the strip starts at 1500, and 1500 % 3 = 0 is the
     * first page. No banners means no items, so onBindViewHolder never takes a remainder by zero.
     */
    override fun getItemCount(): Int = pages.size * LOOPS

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        PageHolder(LayoutInflater.from(parent.context).inflate(R.layout.tvbanner_page_item, parent, false))

    override fun onBindViewHolder(holder: PageHolder, position: Int) {
        val page = pages[position % pages.size]
        holder.images.forEachIndexed { i, image ->
            val banner = page.getOrNull(i)
            // Views are recycled, so visibility is set on every bind. On a page with one banner,
            // the second image is hidden.
            image.visibility = if (banner == null) View.GONE else View.VISIBLE
            if (banner == null) return@forEachIndexed
            Glide.with(image).load(banner.imageUrl).into(image)
            image.setOnTouchListener(touchListener)
            // The click link wins over the action link. When a banner has neither, a tap does
            // nothing.
            image.setOnClickListener { (banner.clickUrl ?: banner.actionUrl)?.let(clickListener::onBannerClicked) }
        }
    }

    class PageHolder(view: View) : RecyclerView.ViewHolder(view) {
        val images: List<ImageView> = listOf(view.findViewById(R.id.tvbanner_image_first), view.findViewById(R.id.tvbanner_image_second))
    }

    private companion object {
        const val LOOPS = 1000
    }
}
