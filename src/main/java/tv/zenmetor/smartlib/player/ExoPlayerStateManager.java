/*
 * Polls an ExoPlayer's position every 200 ms on the player's application looper, or the main
 * looper if that is null, and passes each position to one IListener. A jump of more than 400 ms
 * from the predicted position is also reported as a seek. Each check sets expectedPosition to the
 * current position plus 200 ms for the next tick to compare against. Its public fields are also
 * adjusted directly by the adapter. attachPlayer cancels any earlier loop and starts a new one,
 * and destroy stops it.
 */
package tv.zenmetor.smartlib.player;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Timeline;

import tv.zenmetor.smartlib.engine.manager.LoggerManager;

public class ExoPlayerStateManager {

    public static ExoPlayerStateManager instance;

    /**
     * Lazily creates the shared instance under the class lock. The public field can still be read
     * directly.
     */
    public static synchronized ExoPlayerStateManager getInstance() {
        if (instance == null) {
            instance = new ExoPlayerStateManager();
        }
        return instance;
    }

    public interface IListener {
        void onSeek(ExoPlayer player, long beginningPosition, long endPosition);
        void onUpdatePlayerPosition(ExoPlayer player, long position);
    }

    public Handler handler;
    public IListener listener;
    public Runnable updateRunnable;
    public ExoPlayer player;
    public Timeline.Period period;

    public long expectedPosition;
    public long lastUpdateTime;

    public void destroy() {
        if (this.player != null) {
            LoggerManager.getInstance().printDebugLogs("BpkStateManager", "Destroying player state manager");
            handler.removeCallbacks(updateRunnable);
            updateRunnable = null;
            this.player = null;
            this.listener = null;
        }
    }

    public void attachPlayer(ExoPlayer player, IListener listener) {
        // Cancels the previous loop before the handler is replaced, so no earlier runnable keeps
        // reposting itself.
        if (this.handler != null && this.updateRunnable != null) {
            this.handler.removeCallbacks(this.updateRunnable);
        }
        this.player = player;
        this.period = new Timeline.Period();
        Looper looper = this.player.getApplicationLooper();
        if (looper == null) {
            looper = Looper.getMainLooper();
        }

        this.handler = new Handler(looper);
        this.expectedPosition = getPlayerPosition();
        // Stays 0 only briefly: the synchronous run below calls updatePosition, which stamps the
        // current time.
        this.lastUpdateTime = 0;
        this.listener = listener;

        updateRunnable = () -> scheduleUpdate();
        if (this.listener != null) {
            this.listener.onUpdatePlayerPosition(this.player, this.expectedPosition);
        }
        // The first tick runs synchronously on the caller's thread. Each tick then reposts itself
        // 200 ms later on the handler.
        updateRunnable.run();
    }

    private void scheduleUpdate() {
        updatePosition();
        handler.postDelayed(updateRunnable, 200);
    }

    /**
     * For a dynamic window with a known start, this returns the position plus windowStartTimeMs.
     * Without a known start, the period's offset in the window is subtracted. Otherwise it returns
     * the plain position.
     */
    public final long getPlayerPosition() {
        long pos = player.getCurrentPosition();
        if (player.isCurrentWindowDynamic()) {
            Timeline timeline = player.getCurrentTimeline();
            if (!timeline.isEmpty()) {
                Timeline.Window currentWindow = timeline.getWindow(player.getCurrentWindowIndex(), new Timeline.Window());
                if (currentWindow != null) {
                    long startPos = currentWindow.windowStartTimeMs;
                    if (startPos != C.TIME_UNSET) {
                        return player.getCurrentPosition() + startPos;
                    }
                }
                int currentPeriodIndex = player.getCurrentPeriodIndex();
                long positionInLiveWindow = pos;
                Timeline.Period currentPeriod = timeline.getPeriod(currentPeriodIndex, period);
                positionInLiveWindow -= currentPeriod.getPositionInWindowMs();
                return positionInLiveWindow;
            }
        }
        return pos;
    }

    static final long DEFAULT_STATE_UPDATE_TIME_IN_MS = 200;
    private static final long DEFAULT_POSITION_CHANGE_THRESHOLD_IN_MS = 200 * 2;

    public final void updatePosition() {
        synchronized (this) {
            if (player == null) {
                return;
            }
            try {
                checkSeek();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The timestamp is set outside the lock, and it is skipped when no player is attached.
        lastUpdateTime = System.currentTimeMillis();
    }

    // Reports a seek when the position moved further than the threshold from the expected one
    public final void checkSeek() {
        if (player == null || listener == null) {
            return;
        }
        long timeElapsedMs = getPlayerPosition();
        if (listener != null) {
            listener.onUpdatePlayerPosition(player, timeElapsedMs);
        }
        long ref = expectedPosition;

        long deltaMax = DEFAULT_POSITION_CHANGE_THRESHOLD_IN_MS;
        long refMax = ref + deltaMax;

        long deltaMin = DEFAULT_POSITION_CHANGE_THRESHOLD_IN_MS;
        long refMin = ref - deltaMin;

        // Example: expectedPosition 10200 gives a window of 9800 to 10600. A position of 11000 is
        // reported as a seek from 10200 to 11000, and 10500 is not.
        if (timeElapsedMs < refMin || timeElapsedMs > refMax) {
            if (listener != null) {
                listener.onSeek(player, ref, timeElapsedMs);
            }
            if (timeElapsedMs < refMin) {
                LoggerManager.getInstance().printDebugLogs("BpkStateManager","backward seek..." + "beginning : " + expectedPosition + "....end : " + timeElapsedMs);
            } else if (timeElapsedMs > refMax) {
                LoggerManager.getInstance().printDebugLogs("BpkStateManager","forward seek..." + "beginning : " + expectedPosition + "....end : " + timeElapsedMs);
            }
        }
        // The position is read again rather than reusing timeElapsedMs, so the next tick expects
        // this position plus 200 ms.
        expectedPosition = getPlayerPosition() + DEFAULT_STATE_UPDATE_TIME_IN_MS;
    }
}
