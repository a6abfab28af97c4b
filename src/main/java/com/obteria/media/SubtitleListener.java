/*
 * Sorts subtitle updates by kind: 0 goes to the closed caption view, 1 to the auxiliary overlay,
 * and every other kind to the video overlay.
 */
package com.obteria.media;

/**
 * New caption, overlay or diagram parts: drawn by the matching overlay view.
 */
class SubtitleListener implements ObteriaAndroidPlayerAPI.OnSubtitleListener {

    static final int SUBTITLE_CLOSED_CAPTION = 0;
    static final int SUBTITLE_AUXILIARY_OVERLAY = 1;

    private final PlayerEngine_Obteria engine;

    SubtitleListener(PlayerEngine_Obteria engine) {
        this.engine = engine;
    }

    @Override
    public boolean onSubtitle(int what, Object[] updatedParts) {
        switch (what) {
            case SUBTITLE_CLOSED_CAPTION:
                engine.dispatchToClosedCaption(updatedParts);
                break;
            case SUBTITLE_AUXILIARY_OVERLAY:
                engine.dispatchToAuxiliaryOverlay(updatedParts);
                break;
            default:
                engine.dispatchToVideoOverlay(updatedParts);
                break;
        }
        // Every kind is sent somewhere, so the result is always true.
        return true;
    }
}
