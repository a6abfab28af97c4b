/*
 * Holds the parts of one route as final fields, so a route cannot change once built.
 */
package assets;

/**
 * One route of the asset loader: http(s) requests to the authority under the path prefix go to the
 * handler (plain http only when httpEnabled).
 */
public final class RouteMatcher {
    public final boolean httpEnabled;
    public final String authority;
    public final String path;
    public final AssetRouteHandler handler;

    public RouteMatcher(String authority, String path, boolean httpEnabled, AssetRouteHandler handler) {
        this.authority = authority;
        this.path = path;
        this.httpEnabled = httpEnabled;
        this.handler = handler;
    }
}
