/*
 * A mutable holder with public fields; the no-argument constructor leaves ratio at 0 and url null
 * until they are assigned.
 */
package tv.norvator.htmlapp;

/**
 * The poster of a feed asset: its aspect ratio (a TvContract poster aspect ratio) and url.
 */
public final class AssetImage {
    public int ratio;
    public String url;

    public AssetImage() {
    }

    public AssetImage(int ratio, String url) {
        this.ratio = ratio;
        this.url = url;
    }
}
