/*
 * Holds a fixed list of route matchers.
 */
package assets;

import java.util.List;

/**
 * The routes whose requests the web view client answers from the app's assets.
 */
public final class AssetRequestLoader {
    public final List<RouteMatcher> matchers;

    public AssetRequestLoader(List<RouteMatcher> matchers) {
        this.matchers = matchers;
    }
}
