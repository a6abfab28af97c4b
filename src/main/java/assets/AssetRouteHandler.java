/*
 * Holds the file opener one route uses.
 */
package assets;

import support.AssetFileOpener;

/**
 * Serves a route from the app's assets.
 */
public final class AssetRouteHandler {
    public final AssetFileOpener fileOpener;

    public AssetRouteHandler(AssetFileOpener fileOpener) {
        this.fileOpener = fileOpener;
    }
}
