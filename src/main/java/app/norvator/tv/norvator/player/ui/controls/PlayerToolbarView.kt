/*
 * Shows the player's top bar: back and picture-in-picture icons on the left, a centred title and
 * rating-bearing subtitle, and a right-hand Toolbar menu with cast, bookmark, favourite and
 * quality items. bindPlayerData fills the text and item states from a PlayerDataModel. setupMenu
 * must run on the toolbar's menu before the item setters do anything, because they only act on the
 * MenuItem fields it stores. After visibility changes, updateShowAsActions decides which visible
 * items stay as icons and which move to overflow. Clicks are passed to the ControlItemsCallback
 * given to setControlItemsCallback.
 */
package app.norvator.tv.norvator.player.ui.controls

import android.content.Context
import android.graphics.Paint
import android.os.Build
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.core.view.isVisible
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.player.PlayerDataModel
import app.norvator.tv.norvator.model.tvapi.DownloadAsset
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortChannel
import app.norvator.tv.norvator.model.tvapi.ShortVod
import assetutils.fetchLabel
import assetutils.ratingBuilder
import assetutils.ratingSource
import assetutils.typeLabel
import casticon.CastIconHelper
import castsession.CastState
import com.obteria.kplus.R
import controlitems.ControlItemsCallback
import config.FlavorConstants
import fonticons.createDrawable
import fonticons.tintIt
import javax.inject.Inject
import kotlin.math.max
import kotlinx.coroutines.launch
import qualityicons.qualityIcon
import translation.Translator
import tv.norvator.norvator_components.FontImageView
import tv.norvator.norvator_components.IconTintMode
import uiutils.asColor
import uiutils.isPipAvailable
import viewscope.lifecycleScope

/**
 * Inflates R.layout.player_toolbar into itself. The view lookups in init fill the non-null view
 * fields, so these exist before any public method can be called.
 */
class PlayerToolbarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * Read only by the picture-in-picture availability check.
     */
    @Inject
    lateinit var flavorConstants: FlavorConstants

    /**
     * Supplies the translated titles set on the menu items in setupMenu.
     */
    @Inject
    lateinit var translator: Translator

    private val title: TextView
    private val subtitle: TextView
    private val backIcon: FontImageView
    private val pipIcon: FontImageView
    private val leftIcons: LinearLayout
    /**
     * When the layout has no guideline, waitForLayout centres the text by giving it margins taken
     * from the side widths.
     */
    private var guideline: androidx.constraintlayout.widget.Guideline? = null
    private val rightToolbar: Toolbar
    /**
     * Kept so each subtitle rebuild removes the previous listener first; otherwise listeners would
     * pile up and old ones would re-ellipsize with stale prefix and rating values.
     */
    private var subtitleLayoutListener: View.OnLayoutChangeListener? = null

    private var bookmarkItem: MenuItem? = null
    private var favItem: MenuItem? = null

    private var castItem: MenuItem? = null
    /**
     * Remembers the requested cast visibility, so setupMenu can apply it when setCastVisible ran
     * before the menu items existed.
     */
    private var isCastItemVisible : Boolean = false
    private val castIconHelper = CastIconHelper()

    val toolbar: Toolbar
        get() = rightToolbar

    private var controlItemsCallback: ControlItemsCallback? = null

    /**
     * Order matters: updateShowAsActions moves the later visible entries to overflow first.
     */
    private val overflowItems = mutableListOf<MenuItem?>()

    companion object {
        private const val MAX_ICONS_COUNT = 3
        private const val DOTS = "\u2026"
    }

    /**
     * Injection runs first so the injected fields are ready; the lookups must follow inflate, or
     * findViewById would find nothing.
     */
    init {
        ExApplication.component.inject(this)
        inflate(context, R.layout.player_toolbar, this)
        title = findViewById(R.id.title)
        subtitle = findViewById(R.id.subtitle)
        backIcon = findViewById(R.id.back_icon)
        pipIcon = findViewById(R.id.pip_icon)
        leftIcons = findViewById(R.id.left_icons)
        rightToolbar = findViewById(R.id.right_toolbar)
        guideline = findViewById(R.id.guideline)

        // Must come after the lookups because it reads leftIcons and rightToolbar.
        waitForLayout()

        rightToolbar.overflowIcon = createDrawable(context, "e91c")

        // When the helper reports null, the cast icon falls back to a fixed glyph.
        castIconHelper.setListener { setCastConnectionIcon(it ?: "e92b") }
    }


    /**
     * The model is stored because setupMenu later reads whether the asset is a ShortChannel to
     * decide favourite visibility.
     */
    fun bindPlayerData(playerData: PlayerDataModel) {
        this.playerDataModel = playerData
        updateMetadata(playerData.asset, playerData.episode)
        updateIcons(playerData.hasBookmark, playerData.asset is DownloadAsset, playerData.asset is ShortChannel, playerData.isFav)
    }

    private fun updateMetadata(asset: ShortAsset, episode: ShortAsset?) {
        // Runs in the view's lifecycle scope because buildSubtitle suspends.
        lifecycleScope(this).launch {
            title.text = pickTitle(asset, episode)
            buildSubtitle(asset, episode)
        }
    }

    /**
     * A ShortVod episode yields the parent asset's title; any other non-null episode yields its
     * own title, or the asset's title if it has none; with no episode the asset's title is used.
     */
    private fun pickTitle(asset: ShortAsset, episode: ShortAsset?): String? = when (episode) {
        is ShortVod -> asset.title
        is ShortAsset -> episode.title ?: asset.title
        else -> asset.title
    }

    /**
     * The subtitle is a plain text prefix followed by rating spans; a layout listener ellipsizes
     * it once the view's width is known.
     */
    private suspend fun buildSubtitle(asset: ShortAsset, episode: ShortAsset?) {
        val subTitleSize = subtitle.textSize
        val sbTitle = StringBuilder()
        if (episode is ShortVod || episode is DownloadAsset) {
            sbTitle.append("${typeLabel(episode)} ${episode?.title}  ")
        } else {
            sbTitle.append("${fetchLabel(episode ?: asset)}  ")
        }

        // Kept apart from the rating spans so ellipsizing trims only this text and never cuts into
        // the rating icons.
        val ratingStartRight = sbTitle.toString()
        val iconSize =  resources.getDimension(R.dimen.smallPlayerIconSize).toInt()

        // Rating categories and source come from the episode when there is one, else from the
        // asset.
        val ratingBuilder = context.ratingBuilder(episode?.ratingCategories ?: asset.ratingCategories, if (episode!= null) ratingSource(episode) else ratingSource(asset), iconSize = iconSize)
        // With no rating spans the subtitle is just the prefix.
        subtitle.text = TextUtils.concat(SpannableStringBuilder(ratingStartRight), ratingBuilder ?: "")

        subtitleLayoutListener?.let { subtitle.removeOnLayoutChangeListener(it) }
        subtitleLayoutListener = View.OnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            ellipsizeSubtitle(subtitle, ratingStartRight, ratingBuilder, iconSize, subTitleSize)
        }.also { subtitle.addOnLayoutChangeListener(it) }
    }

    /**
     * Trims characters from the end of the prefix until prefix + dots + ratings fit. Example:
     * width 300, dots 10, ratings 60 and a prefix of 260 give 330, so the loop trims until the
     * prefix measures at most 230. The result is the prefix, then "…", then the ratings.
     */
    private fun ellipsizeSubtitle(text: TextView, ratingStartRight: String, ratingsEndRight: SpannableStringBuilder?, iconWidth: Int, baseTextSize: Float) {
        val ratingIconsWidth = if (ratingsEndRight != null) {
            // The rating width is estimated by measuring the spans' plain text at the icon size,
            // not by measuring the icons themselves.
            measureTextWidth(ratingsEndRight.toString(), iconWidth.toFloat())
        } else 0

        val maxAvailableWidth = text.width

        val dotsWidth = measureTextWidth(DOTS, baseTextSize)

        // Measured with a default Paint at the subtitle's original size, so the view's own
        // typeface is not taken into account.
        val currentWidth = measureTextWidth(text.text.toString(), baseTextSize)
        if (maxAvailableWidth < currentWidth) {
            var ratingStartRightEllipsized = ratingStartRight
            // Stays the full text unless a shortened prefix fits
            var fittingText = ratingStartRight

            while (true) {
                if (maxAvailableWidth >= measureTextWidth(ratingStartRightEllipsized, baseTextSize) + ratingIconsWidth + dotsWidth) {
                    fittingText = ratingStartRightEllipsized
                    break
                }
                // Stops when the view has no width yet or the prefix is used up; fittingText then
                // stays the full prefix, so only the dots are added.
                if (maxAvailableWidth <= 0 || ratingStartRightEllipsized.isEmpty()) break
                ratingStartRightEllipsized = ratingStartRightEllipsized.substring(0, ratingStartRightEllipsized.length - 1)
            }

            val builder = SpannableStringBuilder()
            builder.append(fittingText)
            builder.append(DOTS)

            if (ratingsEndRight != null) {
                builder.append(ratingsEndRight)
            }

            text.text = builder
        }
    }


    /**
     * Allocates a fresh default Paint on every call; only the text size is set.
     */
    private fun measureTextWidth(text: String, textSize: Float): Int {
        val paint = Paint().apply { this.textSize = textSize }
        return paint.measureText(text).toInt()
    }

    /**
     * Only acts when the layout has no guideline. For each side view, margins are applied at once
     * if it is already laid out, or after its next layout otherwise. updateTextMargins can
     * therefore run twice, and the later run uses the final widths.
     */
    private fun waitForLayout() {
        if (guideline == null) {
            if (ViewCompat.isLaidOut(leftIcons) && !leftIcons.isLayoutRequested) {
                updateTextMargins()
            } else {
                leftIcons.addOnLayoutChangeListener(object : OnLayoutChangeListener {
                    override fun onLayoutChange(
                        view: View, left: Int, top: Int, right: Int, bottom: Int,
                        oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
                    ) {
                        // Removed before the update so the listener fires only once.
                        leftIcons.removeOnLayoutChangeListener(this)
                        updateTextMargins()
                    }
                })
            }
            if (ViewCompat.isLaidOut(rightToolbar) && !rightToolbar.isLayoutRequested) {
                updateTextMargins()
            } else {
                rightToolbar.addOnLayoutChangeListener(object : OnLayoutChangeListener {
                    override fun onLayoutChange(
                        view: View,
                        left: Int,
                        top: Int,
                        right: Int,
                        bottom: Int,
                        oldLeft: Int,
                        oldTop: Int,
                        oldRight: Int,
                        oldBottom: Int
                    ) {
                        rightToolbar.removeOnLayoutChangeListener(this)
                        updateTextMargins()
                    }
                })
            }
        }
    }

    /**
     * Both sides get the same margin, equal to the wider side, so the text stays centred. Example:
     * left 96 px and right 144 px give 144 px on each side.
     */
    private fun updateTextMargins() {
        val leftWidth = leftIcons.width
        val rightWidth = rightToolbar.width
        val margin = max(leftWidth, rightWidth)

        fun updateMargins(textView: TextView) {
            // The cast is to ConstraintLayout.LayoutParams; assigning the params back makes the
            // view lay out again.
            val lp = textView.layoutParams as LayoutParams
            lp.setMargins(margin, 0, margin, 0)
            textView.layoutParams = lp
        }

        updateMargins(title)
        updateMargins(subtitle)
    }

    private var playerDataModel: PlayerDataModel? = null

    /**
     * The fourth argument is passed on as the favourite state.
     */
    private fun updateIcons(
        hasBookmark: Boolean,
        isDownloadedAsset: Boolean,
        isChannelOrEvent: Boolean,
        isBookmarked: Boolean
    ) {
        updateBookmarkIcon(hasBookmark, isDownloadedAsset)
        setQualityIcon(isDownloadedAsset)
        updateFavState(isChannelOrEvent, isBookmarked)
    }

    private fun setPIPIconListener(callbackPlayerControlItem: ControlItemsCallback) {
        // Picture-in-picture needs API 26 (O). Below that the icon is always hidden; from O on it
        // is shown only if isPipAvailable allows it.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            pipIcon.setOnClickListener { callbackPlayerControlItem.onPipClicked() }
            pipIcon.isVisible = (context.isPipAvailable(flavorConstants))
        } else {
            pipIcon.isVisible = false
        }
    }

    private fun setBackIconListener(callbackPlayerControlItem: ControlItemsCallback) {
        backIcon.setOnClickListener { callbackPlayerControlItem.onBackClicked() }
    }



    /**
     * Has no effect until setupMenu has created qualityItem.
     */
    fun setQualityIconResource(icon: Int, tint: Int) {
        qualityItem?.let { it.icon = qualityIcon(context, icon, tint) }
    }

    private var qualityItem: MenuItem? = null

    /**
     * The value is stored even without a menu; with one, the overflow split is worked out again.
     */
    fun setCastVisible(isVisible: Boolean) {
        isCastItemVisible = isVisible
        castItem?.let {
            it.isVisible = isVisible
            updateShowAsActions()
        }
    }

    fun setControlItemsCallback(callback: ControlItemsCallback) {
        this.controlItemsCallback = callback
        setupListeners(callback)
    }

    /** Keeps the toolbar clear of what covers the screen's edges (start and end, px). */
    fun setToolbarMargins(start: Int, end: Int) {
        (layoutParams as? MarginLayoutParams)?.let {
            // Setting layoutParams again makes the new margins take effect. Nothing happens if the
            // params are not MarginLayoutParams.
            it.marginStart = start
            it.marginEnd = end
            layoutParams = it
        }
    }

    /**
     * The favourite state chooses both the glyph and the tint colour; nothing happens before
     * setupMenu.
     */
    fun setFavIcon(favState: Boolean) {
        favItem?.let {
            it.icon = createDrawable(
                context,
                if (favState) "e917" else "e916"
            ).also { drawable -> drawable.tintIt(asColor(context, favState), IconTintMode.SRC_IN) }
        }
    }

    fun setCastIcon(state: CastState) {
        castIconHelper.update(state)
    }

    /**
     * The menu must contain the cast, bookmark, favourite and quality ids. setOptionalIconsVisible
     * lets icons also show in overflow rows. The method returns true.
     */
    fun setupMenu(menu: Menu, isDownloadedAsset: Boolean, hasBookmark: Boolean, isFavState: Boolean): Boolean {
        (menu as? MenuBuilder)?.setOptionalIconsVisible(true)

        castItem = menu.findItem(R.id.menu_cast).apply {
            icon = createDrawable(context, "e912")
        }

        bookmarkItem = menu.findItem(R.id.menu_bookmark).apply {
            icon = createDrawable(context, "e96b")
            title = translator.translate("sg.ui.action.bookmark")
        }

        favItem = menu.findItem(R.id.menu_fav).apply {
            icon = createDrawable(context, "e916")
            title = translator.translate("sg.ui.channels.favorite")
        }

        qualityItem = menu.findItem(R.id.menu_quality).apply {
            icon = qualityIcon(context)
            title = translator.translate("sg.ui.player.videoquality")
        }

        // Clearing first keeps repeated setupMenu calls from adding the same items twice.
        overflowItems.clear()
        overflowItems.addAll(listOf(castItem, bookmarkItem, favItem, qualityItem))

        // Applies any cast visibility requested before the menu existed.
        setCastVisible(isCastItemVisible)

        updateBookmarkIcon(hasBookmark, isDownloadedAsset)
        // Before bindPlayerData the model is null, so the check is false and the favourite item is
        // hidden.
        updateFavState(playerDataModel?.asset is ShortChannel, isFavState)
        setQualityIcon(isDownloadedAsset)
        updateShowAsActions()

        return true
    }

    /**
     * Cast, bookmark and favourite return true even when no callback is set; every other id,
     * including quality, returns false.
     */
    fun onMenuItemSelected(item: MenuItem): Boolean {
        with (controlItemsCallback) {
            when (item.itemId) {
                R.id.menu_cast -> this?.onCastClicked()
                R.id.menu_bookmark -> this?.onBookmarkClicked()
                R.id.menu_fav -> this?.onFavClicked()
                else -> return false
            }

            return true
        }
    }

    /**
     * The item is hidden for downloaded assets; the bookmark state chooses the glyph and tint.
     */
    fun updateBookmarkIcon(hasBookmark: Boolean, isDownloadedAsset: Boolean) {
        bookmarkItem?.let {
            it.isVisible = !isDownloadedAsset
            it.icon = createDrawable(
                context,
                if (hasBookmark) "e96c" else "e96b"
            ).also { drawable -> drawable.tintIt(asColor(context, hasBookmark), IconTintMode.SRC_IN) }
        }
    }

    /**
     * The icon is updated before visibility; the overflow split is worked out again only once the
     * item exists.
     */
    private fun updateFavState(isChannelOrEvent: Boolean, isFavState: Boolean) {
        setFavIcon(isFavState)

        favItem?.let {
            it.isVisible = isChannelOrEvent
            updateShowAsActions()
        }
    }

    /**
     * With four visible items the limit becomes 2: the first two are IF_ROOM and the last two go
     * to overflow, so the overflow button takes the third slot. With three or fewer, all are
     * IF_ROOM.
     */
    private fun updateShowAsActions() {
        val overflowItems = overflowItems.filter { it?.isVisible == true }
        val bound = if (overflowItems.size > MAX_ICONS_COUNT) MAX_ICONS_COUNT - 1 else MAX_ICONS_COUNT

        overflowItems.forEachIndexed { index, menuItem ->
            menuItem?.setShowAsAction(if(index >= bound) MenuItem.SHOW_AS_ACTION_NEVER else MenuItem.SHOW_AS_ACTION_IF_ROOM)
        }
    }

    /**
     * The quality item is hidden on every call.
     */
    private fun setQualityIcon(isDownloadedAsset: Boolean) {
        qualityItem?.isVisible = false
    }

    /**
     * Wires the back and picture-in-picture icons to the callback.
     */
    private fun setupListeners(callbackPlayerControlItem: ControlItemsCallback) {
        setBackIconListener(callbackPlayerControlItem)
        setPIPIconListener(callbackPlayerControlItem)
    }

    /**
     * Replaces the cast item's icon; does nothing before setupMenu.
     */
    private fun setCastConnectionIcon(resId : String) {
        castItem?.icon = createDrawable(context, resId)
    }
}
