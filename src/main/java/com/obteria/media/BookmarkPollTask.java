/*
 * Body of the bookmark thread. It saves the open player's position once per bookmarkFrequency
 * seconds, and once joiningBookmarkThread is set it writes the last known position one final time
 * before ending.
 */
package com.obteria.media;

/**
 * While a player plays, saves its position to the bookmark manager every bookmarkFrequency
 * seconds, and once more when the player is closed (the close joins this thread).
 */
class BookmarkPollTask implements Runnable {

    private final ActiveCloakMediaPlayer player;
    private final ActiveCloakBookmarkManager bookmarkManager;

    BookmarkPollTask(ActiveCloakMediaPlayer player, ActiveCloakBookmarkManager bookmarkManager) {
        this.player = player;
        this.bookmarkManager = bookmarkManager;
    }

    @Override
    public void run() {
        // The frequency is read only once; 0 or less becomes one second, while a frequency of 5
        // gives 5000 ms.
        long periodMillis = Math.max(1, player.bookmarkFrequency) * 1000L;
        while (!player.joiningBookmarkThread) {
            try {
                if (player.isOpen()) {
                    player.latest_bookmark = player.getPosition();
                    bookmarkManager.setBookmark(player.bookmarkId, player.latest_bookmark);
                }
                long waited = 0;
                // Waits in 100 ms steps so a join request ends the wait within about 100 ms
                // instead of after a full period.
                while (waited < periodMillis && !player.joiningBookmarkThread) {
                    Thread.sleep(100);
                    waited += 100;
                }
            } catch (InterruptedException e) {
                // An interrupt, or a failure while reading the position, ends the thread without
                // the final save.
                return;
            } catch (ActiveCloakException e) {
                return;
            }
        }
        bookmarkManager.setBookmark(player.bookmarkId, player.latest_bookmark);
    }
}
