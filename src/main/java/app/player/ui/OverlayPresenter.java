package app.player.ui;

/** The player's overlay (its field is kept by LivePlayerActivity; nothing is drawn over the video here). */
public class OverlayPresenter {
}
