/*
 * Shows how far the current program has aired as a progress bar. While attached and visible, it
 * runs a countdown that redraws the bar each interval and reports the program id to a
 * ProgramFinishListener when time runs out. setProgram stores the program's times and id and
 * redraws at once, and the attach, detach and visibility callbacks start or stop the timer. Bar
 * values are whole steps of KeyboardUtils.progressStepMillis(). Without a program the bar is
 * hidden and visibility changes leave the timer alone.
 */
package app.norvator.tv.norvator.common.ui.tv

import android.content.Context
import android.os.CountDownTimer
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import app.norvator.tv.norvator.ds.models.listeners.ProgramFinishListener
import app.norvator.tv.norvator.model.tvapi.ShortEpg
import app.norvator.tv.norvator.model.tvapi.now
import com.obteria.kplus.R
import util.KeyboardUtils
import java.util.Date

class ProgramView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    private var startTime: Long = 0
    private var endTime: Long = 0
    private var locId: String? = null
    private var isProgram: Boolean = false
    /**
     * Tick period of the countdown; each setProgram call overwrites it.
     */
    private var interval: Long = KeyboardUtils.progressStepMillis()
    var progressBar: ProgressBar? = null
    /**
     * At most one timer is live: startTimer mutes and cancels the previous one before creating the
     * next.
     */
    private var timer: CountdownTimer? = null
    /**
     * Gates timer start in setProgram and the visibility callbacks, and gates the finish report.
     */
    private var isAttached = false
    private var programFinishListener: ProgramFinishListener? = null

    /**
     * Visible only when startTime < now < endTime. With a 60000 ms step, a program from 0 to
     * 3600000 viewed at 1200000 gives max 60 and progress 20. Outside airing the bar is INVISIBLE
     * and keeps its space, while a zero time makes it GONE.
     */
    private fun setProgressParams() {
        if (startTime > 0 && endTime > 0) {
            val now = now
            val visible = startTime + 1 <= now && now < endTime
            if (visible) {
                val total = ((endTime - startTime) / KeyboardUtils.progressStepMillis()).toInt()
                val progress =
                    (Date().time / KeyboardUtils.progressStepMillis() - startTime / KeyboardUtils.progressStepMillis()).toInt()
                progressBar?.apply {
                    max = total
                    this.progress = progress
                }
            }
            progressBar?.visibility = if (visible) View.VISIBLE else View.INVISIBLE
        } else {
            progressBar?.visibility = View.GONE
        }
    }

    private fun startTimer() {
        // With a listener set, a missing start time or a past end reports the finish at once and
        // clears the listener, so later calls don't report again.
        val programEnded = programFinishListener != null && (startTime == 0L || endTime < now)
        if (programEnded) {
            locId?.let {
                programFinishListener?.onProgramFinished(it)
            }
            programFinishListener = null
            return
        }
        // Falls back to a lookup if onFinishInflate has not set the bar yet.
        if (progressBar == null)
            progressBar = findViewById(R.id.progressProgram)
        val total = progressBar?.max ?: 0
        val progress = progressBar?.progress ?: 0
        // While airing, remaining time is derived from the bar's current progress, so
        // setProgressParams must have run first; with max 60 and progress 20, 40 steps remain.
        // Before airing, it runs from now to the end time.
        val procTime = if (now < startTime + 1) (endTime - now).toInt()
        else ((total - progress) * KeyboardUtils.progressStepMillis()).toInt()
        // Muting the old timer first means any callback it still delivers does nothing.
        timer?.setShouldWork(false)
        timer?.cancel()
        // Each tick redraws the bar, and the finish is reported only if the view is still
        // attached.
        timer = CountdownTimer(procTime.toLong(), interval, ::setProgressParams, {
            val ended = isAttached
            if (ended) {
                locId?.let {
                    programFinishListener?.onProgramFinished(it)
                }
            }
        })
        timer?.start()
    }

    private fun stopTimer() {
        timer?.setShouldWork(false)
        timer?.cancel()
    }

    /**
     * The timer restarts only when attached; otherwise the visibility callbacks start it later.
     */
    fun setProgram(program: ShortEpg?, interval: Long = KeyboardUtils.progressStepMillis()) {
        this.interval = interval
        isProgram = program != null
        if (program != null) {
            this.startTime = program.startTime
            this.endTime = program.endTime
            this.locId = program.id
            progressBar?.visibility = View.VISIBLE
            setProgressParams()
            if (isAttached) {
                stopTimer()
                startTimer()
            }
        } else {
            // Clears isProgram, so later visibility changes no longer touch the timer.
            progressBar?.visibility = View.GONE
            if (isAttached) {
                stopTimer()
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        isAttached = true
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        isAttached = false
        // Stopping here keeps a detached view's timer from ticking or reporting a finish.
        stopTimer()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        progressBar = findViewById(R.id.progressProgram)
        progressBar?.visibility = VISIBLE
    }

    /**
     * Fires for changes to this view or an ancestor. Showing restarts the countdown from the bar's
     * last progress, and hiding stops it.
     */
    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        if (!isProgram)
            return
        if (isAttached && visibility == VISIBLE) {
            startTimer()
        } else {
            stopTimer()
        }
    }

    /**
     * Same rule when the window is shown or hidden, for example when the screen goes to the
     * background.
     */
    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        if (!isProgram)
            return
        if (isAttached && visibility == VISIBLE) {
            startTimer()
        } else {
            stopTimer()
        }
    }

    fun setProgramFinishListener(listener: ProgramFinishListener) {
        this.programFinishListener = listener
    }

    /**
     * A CountDownTimer with a flag: once muted, or after its finish has run once, no further tick
     * or finish reaches the view.
     */
    private class CountdownTimer(
        millisInFuture: Long,
        countDownInterval: Long,
        private val doOnTick: () -> Unit,
        private val doOnFinish: () -> Unit,
    ) : CountDownTimer(millisInFuture, countDownInterval) {

        private var shouldWork: Boolean = true

        fun setShouldWork(shouldWork: Boolean) {
            this.shouldWork = shouldWork
        }

        override fun onFinish() {
            if (shouldWork) {
                doOnFinish()
                shouldWork = false
            }
        }

        override fun onTick(millisUntilFinished: Long) {
            if (shouldWork) {
                doOnTick()
            }
        }
    }
}
