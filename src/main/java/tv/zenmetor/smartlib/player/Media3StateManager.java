/*
 * Polls an ExoPlayer about every 200 ms on the player's application looper, reports each playback
 * position to a listener, and reports a seek when a reading falls outside a window around the
 * expected position. init stores the player and listener, records a starting position, and starts
 * a self-rescheduling Runnable whose first run happens at once on the calling thread. destroy
 * removes the pending Runnable and clears player and listener. lastPosition holds the position
 * expected at the next poll and is shared by notifyPlayerPosition and forcePollPlayerPosition. One
 * eagerly built instance is exposed through getInstance.
 */
package tv.zenmetor.smartlib.player;

import android.os.Handler;
import android.os.Looper;

import androidx.media3.common.Timeline;
import androidx.media3.exoplayer.ExoPlayer;

import tv.zenmetor.smartlib.engine.manager.LoggerManager;

/**
 * A polling player state manager for media3 player instances.
 * Polls the player to determine playback position and to detect seek events.
 */
public final class Media3StateManager {

    public static final String TAG = "BpkStateManager";

    public interface IListener {
        void onUpdatePlayerPosition(ExoPlayer player, long currentPosition);

        void onSeek(ExoPlayer player, long lastPosition, long currentPosition);
    }

    public static final int kPollingPeriod = 200; // msec; period to poll the system player state

    /**
     * getInstance here is synchronized on the Companion object but only reads the final field
     * already set by the static initializer.
     */
    public static final class Companion {
        public Companion() {
        }

        public final synchronized Media3StateManager getInstance() {
            return Media3StateManager.instance;
        }
    }

    public static final Media3StateManager.Companion Companion = new Media3StateManager.Companion();

    public static Media3StateManager getInstance() {
        return Companion.getInstance();
    }

    /**
     * Assigned once in the static initializer, so getInstance never returns null, and every init
     * and destroy works on this same object.
     */
    public static final Media3StateManager instance;

    public Runnable pollingRunnable;
    public Handler handler;

    public ExoPlayer player;
    public Media3StateManager.IListener listener;
    /**
     * Position in ms expected at the next poll: the last reading plus kPollingPeriod.
     */
    public long lastPosition;
    public Timeline.Period period;
    /**
     * Wall-clock time of the latest poll; init resets it to 0 and then polls at once, which sets
     * it again.
     */
    public long lastPollTime;

    // Returns the current playback position from the specified player.
    // For vod contents, returns a relative position, starting at 0.
    // For live contents, returns the absolute position of the player.
    public final long getPlaybackPosition() {
        ExoPlayer player = this.player;
        if (player != null) {
            long playbackPosition = player.getCurrentPosition();

            if (player.isCurrentMediaItemDynamic()) {
                Timeline currentTimeline = player.getCurrentTimeline();
                if (!currentTimeline.isEmpty()) {
                    Timeline.Window currentWindow = currentTimeline.getWindow(
                            player.getCurrentMediaItemIndex(),
                            new Timeline.Window()
                    );
                    long windowStartTime = currentWindow.windowStartTimeMs;
                    // -9223372036854775807L is media3's C.TIME_UNSET; when the window start is
                    // known, a live position moves onto that absolute scale, e.g. a position of
                    // 5,000 with a window start of 60,000 returns 65,000.
                    if (windowStartTime != -9223372036854775807L) {
                        return player.getCurrentPosition() + windowStartTime;
                    }
                    Timeline.Period period = this.period;
                    if (period != null) {
                        // With no window start, the position is made relative to the current
                        // period by subtracting the period's offset in the window, using the
                        // period object init allocated; before init, period is null and the raw
                        // position is returned.
                        long periodPos = currentTimeline.getPeriod(player.getCurrentPeriodIndex(), period).getPositionInWindowMs();
                        return playbackPosition - periodPos;
                    }
                }
            }
            return playbackPosition;
        }
        return 0L;
    }

    // Polls the player to update the player position and detect seek.
    public final void pollPlayerPosition() {
        // Locking on this keeps polls from overlapping, and the null check makes a poll after
        // destroy do nothing.
        synchronized (this) {
            if (this.player == null) {
                return;
            }
            try {
                // Listener exceptions are caught and printed so they cannot escape into the
                // Runnable, which would then skip its postDelayed and end the loop.
                notifyPlayerPosition();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // Recorded even when a listener callback threw.
        this.lastPollTime = System.currentTimeMillis();
    }

    public final void notifyPlayerPosition() {
        ExoPlayer player = this.player;
        if (player != null) {
            Media3StateManager.IListener listener = this.listener;
            if (listener != null) {
                listener.onUpdatePlayerPosition(
                        player,
                        getPlaybackPosition()
                );

                long lastPosition = this.lastPosition;
                // Tolerance is 400 ms: one polling period plus 200 ms.
                long tolerance = kPollingPeriod + 200;

                // Example: with lastPosition 10,200 the accepted range is 9,800 to 10,600; a
                // reading of 10,210 is normal, 30,000 reports a forward seek and 2,000 a backward
                // one.
                long thresholdHigh = lastPosition + tolerance;
                long thresholdLow = lastPosition - tolerance;

                // getPlaybackPosition is read again for each test, callback argument and log line,
                // so these readings can differ slightly from one another.
                if (getPlaybackPosition() < thresholdLow || getPlaybackPosition() > thresholdHigh) {
                    listener.onSeek(
                            player,
                            this.lastPosition,
                            getPlaybackPosition()
                    );

                    if (getPlaybackPosition() < thresholdLow) {
                        LoggerManager.Companion.getInstance().printDebugLogs(
                                TAG,
                                "backward seek...beginning : " + this.lastPosition + "....end : " + getPlaybackPosition()
                        );
                    } else if (getPlaybackPosition() > thresholdHigh) {
                        LoggerManager.Companion.getInstance().printDebugLogs(
                                TAG,
                                "forward seek...beginning : " + this.lastPosition + "....end : " + getPlaybackPosition()
                        );
                    }
                }

                // Stores the position expected one period from now, e.g. a reading of 10,000
                // stores 10,200 for the next poll to compare against.
                this.lastPosition = getPlaybackPosition() + kPollingPeriod;
            }
        }
    }

    // Destroys the player state manager.
    public final void destroy() {
        // Does nothing when no player is set, so a second call or a call before init has no
        // effect.
        if (player != null) {
            LoggerManager.Companion.getInstance().printDebugLogs(
                    TAG,
                    "Destroying player state manager"
            );

            Runnable runnable = pollingRunnable;
            if (runnable != null) {
                Handler currentHandler = handler;
                if (currentHandler != null) {
                    // Removing the pending Runnable is what stops the loop; clearing the fields
                    // alone would leave it reposting itself every period.
                    currentHandler.removeCallbacks(runnable);
                }
                pollingRunnable = null;
            }

            player = null;
            listener = null;
        }
    }

    // Force a poll of the player position for the next period.
    public final void forcePollPlayerPosition() {
        // Moves lastPosition from the position expected at the next tick to the position expected
        // now: take off the period that notifyPlayerPosition added and add the real time since the
        // last poll, e.g. 10,200 set 50 ms ago becomes 10,200 - 200 + 50 = 10,050.
        lastPosition -= kPollingPeriod;
        lastPosition += System.currentTimeMillis() - lastPollTime;
        pollPlayerPosition();
    }

    // Initializes player state and starts the polling.
    public final void init(ExoPlayer player, Media3StateManager.IListener listener) {
        // A second init without destroy stops the old polling loop before starting a new one.
        if (this.handler != null && this.pollingRunnable != null) {
            this.handler.removeCallbacks(this.pollingRunnable);
        }
        this.player = player;
        // Allocated before the first getPlaybackPosition call, which needs it for live streams
        // that have no window start.
        this.period = new Timeline.Period();
        this.listener = listener;
        // Starting point for seek detection; the immediate first poll below compares its reading
        // against this value.
        this.lastPosition = getPlaybackPosition();
        this.lastPollTime = 0L;
        // Create a handler on the player's application looper, or on the main looper
        ExoPlayer currentObj = this.player;
        if (currentObj != null) {
            Looper applicationLooper = currentObj.getApplicationLooper();
            final Handler newHandler = new Handler(applicationLooper != null ? applicationLooper : Looper.getMainLooper());
            this.handler = newHandler;

            // Polls, then reposts itself after kPollingPeriod, so the loop continues until destroy
            // or a later init removes it from the handler.
            pollingRunnable = new Runnable() {
                @Override
                public void run() {
                    Media3StateManager.this.pollPlayerPosition();
                    newHandler.postDelayed(this, (long)Media3StateManager.kPollingPeriod);
                }
            };

            Media3StateManager.IListener listener2 = this.listener;

            if (listener2 != null) {
                // Reports the starting position before the first poll runs.
                listener2.onUpdatePlayerPosition(currentObj, lastPosition);
            }

            Runnable runnable = pollingRunnable;
            if (runnable != null) {
                // Runs the first poll on the calling thread right away instead of waiting for the
                // handler.
                runnable.run();
            }
        }
    }

    public Media3StateManager() {
    }

    static {
        Media3StateManager sPrivateInstance = new Media3StateManager();
        instance = sPrivateInstance;
    }
}
