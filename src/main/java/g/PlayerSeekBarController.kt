/*
 * The bar refreshes from the listener once a second on the main thread. setAsset starts or
 * restarts that tick and release stops it, so release must be called when the view goes away.
 * While the user drags, refreshing pauses and only the time-left label follows the thumb; letting
 * go makes one seek. showLiveControls switches to a disabled live mode and reset returns to a
 * clean, seekable state.
 */
package g

import android.os.Handler
import android.os.Looper
import android.widget.SeekBar
import android.widget.TextView
import app.norvator.tv.norvator.common.ui.seekbar.CustomSeekBar
import app.norvator.tv.norvator.model.tvapi.CastAsset
import mg.seekBarTextFormat

/**
 * Drives the full cast controller's seek bar from the remote player: it follows the position once a
 * second, shows the time left, and turns the user's drags and the seek buttons into seeks. A
 * fast-forward restriction refuses seeks ahead of the position with the restriction dialog; a live
 * stream can't be seeked.
 */
class PlayerSeekBarController(
    private val seekBar: CustomSeekBar,
    private val endTime: TextView,
    private val listener: Listener
) : SeekBar.OnSeekBarChangeListener {

    interface Listener {
        val duration: Long
        val durationRange: Long?
        val progress: Long
        fun onSeekStart()
        fun onSeekTo(seekPoint: Long)
        fun onProgressChanged(progress: Long, totalDuration: Long)
        fun showRestrictionDialog(title: String, message: String)
    }

    /**
     * Bound to the main looper, so the tick updates views on the UI thread wherever setAsset was
     * called from.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var asset: CastAsset? = null
    private var fastForwardRestricted = false
    private var live = false
    /**
     * True between touch down and touch up; update then leaves the bar alone, so it does not pull
     * the thumb back.
     */
    private var tracking = false
    private var onProgressChangedListener: ((Long) -> Unit)? = null

    private val ticker = object : Runnable {
        override fun run() {
            update()
            handler.postDelayed(this, TICK_MS)
        }
    }

    init {
        seekBar.setOnSeekBarChangeListener(this)
    }

    /**
     * A programme's own length takes precedence over the stream's whole duration.
     */
    private val totalDuration: Long
        get() = listener.durationRange ?: listener.duration

    fun setAsset(asset: CastAsset) {
        this.asset = asset
        update()
        // Removing the tick first keeps a second setAsset from running two ticks at once.
        handler.removeCallbacks(ticker)
        handler.postDelayed(ticker, TICK_MS)
    }

    fun setOnProgressChangedListener(listener: (Long) -> Unit) {
        onProgressChangedListener = listener
    }

    fun setFastForwardRestricted(restricted: Boolean) {
        fastForwardRestricted = restricted
    }

    fun showLiveControls() {
        live = true
        seekBar.isEnabled = false
        endTime.text = ""
    }

    fun reset() {
        live = false
        fastForwardRestricted = false
        seekBar.isEnabled = true
        seekBar.progress = 0
        endTime.text = ""
    }

    fun release() {
        handler.removeCallbacks(ticker)
        onProgressChangedListener = null
    }

    /** Seeks by the offset (ms) from the position, within the stream. */
    fun seekBy(offset: Long) {
        // Clamped to the stream: at 10000 ms with a total of 35000, +30000 seeks to 35000 and
        // -20000 seeks to 0.
        seekTo((listener.progress + offset).coerceIn(0, totalDuration))
    }

    private fun seekTo(position: Long) {
        if (live) return
        // Only forward moves are refused; seeking backward still works.
        if (fastForwardRestricted && position > listener.progress) {
            listener.showRestrictionDialog(RESTRICTION_TITLE, RESTRICTION_MESSAGE)
            // Redraws from the real position, so a dragged thumb snaps back.
            update()
            return
        }
        // onSeekStart always comes before onSeekTo for every seek that is allowed through.
        listener.onSeekStart()
        listener.onSeekTo(position)
        update()
    }

    private fun update() {
        if (tracking) return
        val progress = listener.progress
        val total = totalDuration
        seekBar.setDuration(total)
        seekBar.max = total.toInt()
        seekBar.progress = progress.toInt()
        // Time left is the total minus the position: 60000 minus 15000 formats 45000 with a
        // leading minus. Live mode leaves the label empty.
        if (!live) endTime.text = "-" + (total - progress).seekBarTextFormat()
        listener.onProgressChanged(progress, total)
        onProgressChangedListener?.invoke(progress)
    }

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        // Only drags by the user update the label here; when update moves the bar, update has
        // already set the label itself.
        if (fromUser && !live) endTime.text = "-" + (totalDuration - progress).seekBarTextFormat()
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
        tracking = true
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        tracking = false
        // The drop position goes through the same checks as the buttons: live mode first, then the
        // fast-forward restriction.
        seekTo(seekBar.progress.toLong())
    }

    companion object {
        private const val TICK_MS = 1000L
        /**
         * Translation keys, handed to the listener's dialog as they are.
         */
        const val RESTRICTION_TITLE = "sg.ui.player.ff.restricted.title"
        const val RESTRICTION_MESSAGE = "sg.ui.player.ff.restricted.message"
    }
}
