/*
 * Static helpers shared by the lite screens. They build option dialogs and keep a process-wide
 * channel list, loaded synchronously once and then copied out. They also send the backend calls
 * (heartbeat, DRM session, content by id), all on one shared OkHttp client. Content requests are
 * signed with buildAuthHeader.
 */
package internal.shared.base.util;

import android.app.UiModeManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;

import androidx.appcompat.app.AlertDialog;

import com.google.android.exoplayer2.util.Util;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mivelio.kpluslite.AppUtils;
import com.mivelio.kpluslite.Channel;
import com.mivelio.kpluslite.PornApplication;

import internal.app.core.ui.RetryDialogOption;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** Helpers of the lite screens: dialogs, the channel list and the backend requests. */
public final class CommonHelpers {
    /**
     * One client for every request, so all calls share its connection pool and dispatcher.
     */
    public static final OkHttpClient CLIENT = new OkHttpClient();
    /**
     * The cached channel list. It is null until a load succeeds and again after clearChannels. It
     * is only touched inside the synchronized methods, which lock the class.
     */
    private static ArrayList<Channel> channels;

    private CommonHelpers() {
    }

    /** A dialog with one button per option; a button closes the dialog, then runs its option's listener. */
    public static AlertDialog getDialog(Context context, int icon, String title, String message, RetryDialogOption... options) {
        AlertDialog dialog = new AlertDialog.Builder(context).setIcon(icon).setTitle(title).setMessage(message).create();
        for (RetryDialogOption option : options) {
            // type 2 is positive, 1 is negative and any other value (0, for example) is neutral.
            // Two options with the same type use the same button slot, so the later one replaces
            // the earlier.
            int which = option.type == 2 ? DialogInterface.BUTTON_POSITIVE
                    : option.type == 1 ? DialogInterface.BUTTON_NEGATIVE : DialogInterface.BUTTON_NEUTRAL;
            dialog.setButton(which, option.label, (d, w) -> {
                if (option.listener != null) {
                    // The listener gets the dialog's Button view for the pressed slot, not the
                    // dialog itself.
                    option.listener.onClick(dialog.getButton(w));
                }
            });
        }
        return dialog;
    }

    /** All channels. The list is loaded from the backend once per process (on a worker thread, waited for). */
    public static synchronized ArrayList<Channel> getChannels(Context context) {
        // The request runs on its own thread because Android refuses network calls on the main
        // thread. The caller still blocks in join, and since the class lock is held, concurrent
        // callers wait and then find the cache filled.
        if (channels == null) {
            Object[] result = new Object[1];
            Thread loader = new Thread(() -> {
                try (Response response = CLIENT.newCall(new Request.Builder().url(PornApplication.getResourceName(1)).build()).execute()) {
                    // A non-2xx answer or any exception leaves result[0] null.
                    result[0] = response.isSuccessful() ? response.body().string() : null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            loader.start();
            try {
                loader.join();
            } catch (InterruptedException e) {
                // The interrupt flag is restored. result[0] may still be null, which leads to the
                // empty list below.
                Thread.currentThread().interrupt();
            }
            // A failure is not cached: channels stays null, so the next call tries the backend
            // again.
            if (result[0] == null) {
                return new ArrayList<>();
            }
            // The answer must be an object with a "channels" array and a "cdnServers" object; a
            // body that doesn't parse throws out of this method.
            JsonObject list = new Gson().fromJson((String) result[0], JsonObject.class);
            channels = new ArrayList<>(Arrays.asList(new Gson().fromJson(list.get("channels"), Channel[].class)));
            // The CDN table is replaced, not merged. Keys are parsed as integers, so {"3": "x"}
            // stores 3 → "x", and a non-numeric key throws NumberFormatException.
            Channel.cdnServer.clear();
            for (Map.Entry<String, com.google.gson.JsonElement> server : list.getAsJsonObject("cdnServers").entrySet()) {
                Channel.cdnServer.put(Integer.valueOf(server.getKey()), server.getValue().getAsString());
            }
        }
        // Callers get a copy, so changing the returned list never changes the cache.
        return new ArrayList<>(channels);
    }

    /** The channels of one group. */
    public static ArrayList<Channel> getChannels(Context context, int groupId) {
        // The result keeps the backend's order, and a group with no channels gives an empty list.
        ArrayList<Channel> group = new ArrayList<>();
        for (Channel channel : getChannels(context)) {
            if (channel.getGroupId() == groupId) {
                group.add(channel);
            }
        }
        return group;
    }

    /** Forgets the loaded channel list. */
    public static synchronized void clearChannels() {
        // The next getChannels call loads the list from the backend again.
        channels = null;
    }

    public static boolean isTv(Context context) {
        UiModeManager uiMode = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        // Without a UI mode service the device counts as not a TV.
        return uiMode != null && uiMode.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    public static String getUserAgent(Context context) {
        // ExoPlayer's helper combines "KPlusLite" with the app's version name and the Android
        // release.
        return Util.getUserAgent(context, "KPlusLite");
    }

    /** The stream address on CDN server `server` (0: the default server, the address as it is). */
    public static String getManifestUrl(String url, int server) {
        // For example, "a/b.m3u8" with server 3 becomes "a/b.m3u8?cdn=3", and "a/b.m3u8?x=1"
        // becomes "a/b.m3u8?x=1&cdn=3".
        return server == 0 ? url : url + (url.indexOf('?') >= 0 ? "&" : "?") + "cdn=" + server;
    }

    /** Tells the backend that a channel starts playing. */
    public static void sendHeartbeat(Callback callback) {
        // enqueue returns at once; OkHttp runs the callback on its own thread, not the main
        // thread.
        CLIENT.newCall(new Request.Builder().url(PornApplication.getResourceName(4)).build()).enqueue(callback);
    }

    /** Asks for a DRM session (SessionId and Ticket) for the signed-in user. */
    public static void validateToken(Callback callback) {
        String token = AppUtils.getSignInToken(PornApplication.get());
        // Without a sign-in token the header is "Bearer " with nothing after it. The POST carries
        // an empty body.
        Request request = new Request.Builder().url(PornApplication.getResourceName(3))
                .addHeader("Authorization", "Bearer " + (token == null ? "" : token))
                .post(RequestBody.create(new byte[0])).build();
        CLIENT.newCall(request).enqueue(callback);
    }

    /** Fetches one content or collection by id. */
    public static void getContent(String id, Callback callback) {
        // The id is appended to the base address as it is, with no encoding.
        String url = PornApplication.getResourceName(2) + id;
        // The signature covers the full address, id included, so it has to be built after the id
        // is appended.
        CLIENT.newCall(new Request.Builder().url(url).addHeader("Authorization", buildAuthHeader(url)).build()).enqueue(callback);
    }

    /** The request signature: SHA-256 of the signed-in token (if any) and the address, in hex. */
    public static String buildAuthHeader(String url) {
        try {
            String token = AppUtils.getSignInToken(PornApplication.get());
            StringBuilder hex = new StringBuilder();
            // The token comes before the address: token "t" and address "u" hash "tu", and with no
            // token only the address is hashed.
            for (byte b : MessageDigest.getInstance("SHA-256").digest(((token == null ? "" : token) + url).getBytes(StandardCharsets.UTF_8))) {
                // Two lowercase hex digits per byte give 64 characters for the 32-byte digest.
                hex.append(String.format("%02x", b));
            }
            return "Signature " + hex;
        } catch (Exception e) {
            // A failing digest lookup is rethrown unchecked, so callers need no try block.
            throw new IllegalStateException(e);
        }
    }
}
