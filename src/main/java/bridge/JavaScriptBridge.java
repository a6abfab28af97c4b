/*
 * A static-only relay from a player bridge to its page's event channel.
 */
package bridge;

import app.pelvotia.TvPlayerController;
import app.pelvotia.WebViewBridge;

/**
 * Sends a JSON message of a player (ad events, ad data) to the page.
 */
public final class JavaScriptBridge {
    private JavaScriptBridge() {}

    public static void sendJSONToJavaSCript(WebViewBridge bridge, String json) {
        // Bridges that are not a TvPlayerController drop the message silently; a controller
        // forwards it under its tag as a "json" event.
        if (bridge instanceof TvPlayerController) {
            TvPlayerController controller = (TvPlayerController) bridge;
            controller.activity.sendEvent(controller.tag, "json", json);
        }
    }
}
