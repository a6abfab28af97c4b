/*
 * Holds one entry of the quality dialog: the track group index within the video renderer, the
 * track index within that group, and the label.
 */
package app.player.ui;

/** A video track of the quality dialog (trackIndex -1: automatic). */
public class TrackOption {
    public int groupIndex;
    public int trackIndex;
    public String name;

    public TrackOption(int groupIndex, int trackIndex, String name) {
        this.groupIndex = groupIndex;
        this.trackIndex = trackIndex;
        this.name = name;
    }
}
