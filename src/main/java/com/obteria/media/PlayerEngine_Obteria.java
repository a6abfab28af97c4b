/*
 * Plays one URL through an ObteriaAndroidPlayerAPI instance and keeps a surface view, a poster
 * image, caption, auxiliary, video and fingerprint overlays, and any added images sized and
 * centred over the video. setup either builds a SecureSurfaceView and its overlays inside the
 * given FrameLayout or adopts the caller's surface view, and registers this engine as that
 * surface's holder callback. start resets the playback fields, creates the player, opens and
 * prepares the data source, and hands over a surface that already exists; surfaceCreated does the
 * same for a surface that appears later. The prepared flag gates every query to the player, while
 * pendingSeekPosition and playbackState hold requests made before then. stop releases the player
 * and views and sets released, so late surface callbacks do nothing.
 */
package com.obteria.media;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Build;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Player events reach this engine through the listener objects that initPlayer builds with it;
 * overlay content arrives through the package-level dispatch methods and onBitRateChanged.
 */
public class PlayerEngine_Obteria extends PlayerEngine implements SurfaceHolder.Callback, AudioCapabilitiesReceiver.Listener {
    static final private int STREAM_TYPE_HLS = 0;
    static final private int STREAM_TYPE_IISSS = 1;
    static final private int STREAM_TYPE_ENVELOPE = 2;
    static final private String defaultCodecFileName = "impa_def_codec.xml";
    static final private String codecConfigFileName = "impa_codec_config.xml";
    static final private int DEFAULT_VALUE = 1;
    static final private String TAG = "PlayerEngine_Obteria";
    static final private String AUDIO_OUTPUT_LATENCY_KEY = "audio_out_put_latency";

    static final public String displayName = "Obteria";
    static final public String name = "Obteria";
    /**
     * Created lazily by initPlayer and set back to null by stop, so every use outside initPlayer
     * either checks for null or sits behind the prepared flag.
     */
    ObteriaAndroidPlayerAPI player;
    /**
     * Either the caller's view or the SecureSurfaceView that setup builds; stop sets it to null,
     * and later calls that use it without a check, such as show, then throw.
     */
    SurfaceView surfaceView;
    /**
     * Stored by surfaceCreated once the player accepts it as its display; stop clears it.
     */
    SurfaceHolder surfaceHolder;

    // indicate the whether the scrubbing function is supported by current Obteria player engine.
    private boolean scrubbingSupported = false;

    // Surface view that receives the scrubbing preview; null when none is set.
    SurfaceView scrubbingSurfaceView = null;
    /**
     * One instance serves whatever scrubbing view is set; it is created on the first
     * setScrubbingDisplay call and dropped by stop.
     */
    ScrubbingSurfaceCallback scrubbingCallback = null;

    // URL of prepared content
    String url;
    // Options passed to the data source
    Map options;

    // Callback object, whereby the application obtain the playing state of current file
    PlayerEngineCallbacks callbacks;

    // Whether the player is prepared for playback.
    boolean prepared = false;

    // indicate the playback source is a live stream or not.
    boolean live = false;

    // indicate the engine has been stopped.
    private boolean released = false;

    // Position to seek to as soon as data source is loaded
    int pendingSeekPosition = -1;

    // The queried video size
    int videoWidth2, videoHeight2;
    private int pendingWidth, pendingHeight;
    private int reservedInt;

    // Indicate the player should honor the video dimension as set by setOutputPos().
    // false for automatic change.
    private boolean layoutFixed = false;

    // Stream object is created specifically for the data source type
    private MediaXDataSource dataSource = null;

    /**
     * Last position read from the player, returned as-is when the player is not prepared, so it
     * survives surfaceDestroyed.
     */
    private int currentPosition = 0;
    /**
     * Same caching as currentPosition, holding the duration in whatever unit the player reports.
     */
    int duration = 0;

    private int pendingWidth2 = 0;
    private int pendingHeight2 = 0;

    // Get the hint whether to wait the advertisement finish
    boolean waitAdvertisementEnabled = false;

    // indicate which action should be excute after surface created or prepared done.
    // 0 for performed play/resume, 1 for pause, 2 for start.
    int playbackState = 0;

    /**
     * Only set when setup builds its own surface; stop removes it from parentLayout.
     */
    private RelativeLayout layoutContainer = null;
    private FrameLayout parentLayout = null;

    /**
     * Package-visible, and also created lazily by layoutOverlays when setup was given an external
     * surface view.
     */
    ImageView posterView = null;
    /**
     * Recreated on every surfaceCreated and disabled on surfaceDestroyed and stop, so at most one
     * listener is enabled at a time.
     */
    private OrientationEventListener orientationListener;
    /**
     * Registered in initPlayer and unregistered in stop; its changes arrive through
     * onAudioCapabilitiesChanged.
     */
    private AudioCapabilitiesReceiver audioCapabilitiesReceiver;

    /**
     * Kept so the value can be applied to a player or caption view that is created after the
     * setter call.
     */
    private boolean closedCaptionEnabled;

    private boolean backgroundPlaybackMode;
    /**
     * Already divided by 1000 in onBitRateChanged; reset to 0 by start and stop.
     */
    int bitRate;
    private OverlayView closedCaptionView;
    private OverlayView auxiliaryOverlayView;
    private OverlayView videoOverlayView;
    TextView fingerPrintView;

    /**
     * Maps each displayed Renderable to the ImageView showing it, so layoutOverlays can reposition
     * it and removeRenderable can find it.
     */
    private HashMap renderableViews = new HashMap();
    /**
     * Stored by start; read by code that prepared or selected tracks, and set to null by stop.
     */
    ActiveCloakLocaleOption audioOption = null;
    ActiveCloakLocaleOption subtitleOption = null;

    /**
     * HTTP headers to be passed to media player.
     */
    private HashMap httpHeaders = new HashMap();

    /**
     * The no-argument form leaves every view and the player unset; attachEngine or setup must run
     * before start.
     */
    public PlayerEngine_Obteria() {
    }

    /**
     * The VideoView argument of setup is always null here, since this engine draws on a
     * SurfaceView.
     */
    public PlayerEngine_Obteria(Activity activity, String uri, SurfaceView surfaceView, FrameLayout frameLayout, PlayerEngine.PlayerEngineCallbacks callbacks) {
        setup(activity, uri, null, surfaceView, frameLayout, callbacks);
    }

    /**
     * Ignores the VideoView and returns a fresh engine rather than reusing this one.
     */
    @Override
    protected PlayerEngine attachEngine(Activity activity, String uri, VideoView videoView, SurfaceView surfaceView, FrameLayout frameLayout, PlayerEngine.PlayerEngineCallbacks callbacks) {
        PlayerEngine_Obteria newPlayerEngine = new PlayerEngine_Obteria(activity, uri, surfaceView, frameLayout, callbacks);
        return newPlayerEngine;
    }

    /**
     * A surface view that measures itself to the video aspect ratio, reading the enclosing
     * engine's videoWidth2 and videoHeight2 on each measure pass.
     */
    class SecureSurfaceView extends SurfaceView {
        Context context;

        public SecureSurfaceView(Context context) {
            super(context);
            this.context = context;

            PlayerEngine.setSecureView(this);
        }

        /**
         * Fits the video inside the offered size. For a 1920x1080 video in a 1000x1000 spec,
         * 1920*1000 > 1000*1080, so the height becomes 1000*1080/1920 = 562 and the width stays
         * 1000.
         */
        protected void onMeasure(int width, int height) {
            int originalWidth = videoWidth2;
            int originalHeight = videoHeight2;
            int selectedWidth = View.MeasureSpec.getSize(width);
            int selectedHeight = View.MeasureSpec.getSize(height);
            int calculatedWidth = selectedWidth;
            int calculatedHeight = selectedHeight;

            // Cross-multiplying avoids floating point; with a 0x0 video both sides are 0, neither
            // branch runs, and the offered size is used unchanged.
            if (originalWidth * calculatedHeight > calculatedWidth * originalHeight) {
                calculatedHeight = calculatedWidth * originalHeight / originalWidth;
            } else if (originalWidth * calculatedHeight < calculatedWidth * originalHeight) {
                calculatedWidth = calculatedHeight * originalWidth / originalHeight;
            }

            // EXACTLY forces the parent to accept the fitted size instead of the original spec.
            int widthSpec = View.MeasureSpec.makeMeasureSpec(calculatedWidth, View.MeasureSpec.EXACTLY);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(calculatedHeight, View.MeasureSpec.EXACTLY);
            super.onMeasure(widthSpec, heightSpec);
        }
    }

    private void initPreparedListener() {
        // Replaces any listener the player already had; stop clears it with null.
        player.setOnPreparedListener(new PreparedListener(this));
    }

    /**
     * Integer division truncates, so 2,500,999 becomes 2500; the view update is posted to the UI
     * thread while the callback runs on the calling thread.
     */
    void onBitRateChanged(int newBitRate) {
        bitRate = newBitRate / 1000;

        // The surface view's context must be an Activity here, or the cast throws.
        Activity activity = (Activity) surfaceView.getContext();
        activity.runOnUiThread(new BitRateUpdater(this));

        callbacks.onPlayerEngineBitRateChanged(bitRate);
    }

    /**
     * Overwrites the destination file each time; in finally the output stream is closed before the
     * input stream, and each only if it was opened.
     */
    private void copyAsset(Context context, String filename, String assetName) throws IOException {
        InputStream in = null;
        FileOutputStream out = null;

        try {
            in = context.getAssets().open(assetName);
            out = new FileOutputStream(filename);

            // A 4096-byte buffer is enough since copyStream loops until end of stream.
            copyStream(in, out, 4096);
        } finally {
            if (out != null) {
                out.close();
            }

            if (in != null) {
                in.close();
            }
        }
    }

    /**
     * Copies until read returns -1 and leaves both streams open for the caller to close; an empty
     * input writes nothing.
     */
    public void copyStream(InputStream in, OutputStream out, int buffSize) throws IOException {
        byte[] buff = new byte[buffSize];
        int i;
        while ((i = in.read(buff)) != -1) {
            out.write(buff, 0, i);
        }
    }

    /**
     * Does nothing when the caption view is absent, so captions that arrive after stop or before
     * the overlays exist are dropped.
     */
    void dispatchToClosedCaption(Object[] captionBuffer) {
        if (closedCaptionView != null) {
            closedCaptionView.setContent(captionBuffer);
            closedCaptionView.invalidate();
        }

    }

    /**
     * Maps the stream-type code to the name given to the data source and player; 3 maps to "dash"
     * and any code outside 0 to 3 gives null.
     */
    private String streamTypeName(int type) {
        String name = null;
        switch (type) {
            case STREAM_TYPE_HLS:
                name = "hls";
                break;

            case STREAM_TYPE_IISSS:
                name = "iisss";
                break;

            case STREAM_TYPE_ENVELOPE:
                name = "envelope";
                break;

            case 3:
                name = "dash";
                break;


            default:
                break;
        }

        return name;
    }

    /**
     * Initialize started listener
     */
    private void initStartedListener() {
        // Replaces any started listener; stop clears it with null.
        player.setOnStartedListener(new StartedListener(this));
    }

    /**
     * Same drop-when-absent rule as dispatchToClosedCaption, for the auxiliary overlay.
     */
    void dispatchToAuxiliaryOverlay(Object[] overlayBuffer) {
        if (auxiliaryOverlayView != null) {
            auxiliaryOverlayView.setContent(overlayBuffer);
            auxiliaryOverlayView.invalidate();
        }

    }

    /**
     * The completion listener is created with this engine so it can reach the engine's state and
     * callbacks.
     */
    private void initCompletionListener() {
        player.setOnCompletionListener(new CompletionListener(this));
    }

    /**
     * Final, unlike the other dispatchers; content is dropped when the video overlay does not
     * exist.
     */
    final void dispatchToVideoOverlay(Object[] diagramBuffer) {
        if (videoOverlayView != null) {
            videoOverlayView.setContent(diagramBuffer);
            videoOverlayView.invalidate();
        }
    }

    /**
     * Installed once per player in initPlayer and cleared in stop.
     */
    private void initSeekCompleteListener() {
        player.setOnSeekCompleteListener(new SeekCompleteListener(this));
    }

    /**
     * Initialize timed meta data listener
     */
    private void initTimedMetaDataListener() {
        // Installed once per player in initPlayer and cleared in stop.
        player.setOnTimedMetaDataListener(new TimedMetaDataListener(this));
    }

    /**
     * Installed once per player in initPlayer and cleared in stop.
     */
    private void initSubtitleListener() {
        player.setOnSubtitleListener(new SubtitleListener(this));
    }

    /**
     * Installed once per player in initPlayer and cleared in stop.
     */
    private void initErrorListener() {
        player.setOnErrorListener(new ErrorListener(this));
    }

    /**
     * Installed once per player in initPlayer; stop does not clear it before release.
     */
    private void initInfoListener() {
        player.setOnInfoListener(new InfoListener(this));
    }

    /**
     * Prefers the ActiveCloakCore context and falls back to the surface view's application
     * context, so surfaceView must be set when the core has no context.
     */
    private void copyCodecConfigFiles() {
        Context context = ActiveCloakCore.getContext();
        if (context == null) {
            context = surfaceView.getContext().getApplicationContext();
        }

        String destinationFile0 = context.getFilesDir() + "/" + defaultCodecFileName;
        String destinationFile1 = context.getFilesDir() + "/" + codecConfigFileName;

        // An IOException from either copy is swallowed, so the second copy is skipped if the first
        // fails and the files may be absent or partly written.
        try {
            // Copy codec files
            copyAsset(context, destinationFile0, defaultCodecFileName);
            copyAsset(context, destinationFile1, codecConfigFileName);
        } catch (IOException ignore) {
            // do nothing
        }
    }

    /**
     * Routes the scrubbing view's surface to the player as it appears and disappears, separately
     * from the main display handled by the engine's own callbacks.
     */
    class ScrubbingSurfaceCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // A surface that appears after stop, or before a player exists, is not passed on.
            if(released || player == null)
                return;

            player.setScrubbingDisplay(holder.getSurface());
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Unlike surfaceCreated this does not check released, since clearing the scrubbing
            // display is harmless while a player still exists.
            if(player == null)
                return;

            player.setScrubbingDisplay(null);
        }
    }

    /**
     * Reads the music-stream output latency and passes it to the player under
     * AUDIO_OUTPUT_LATENCY_KEY.
     */
    private void applyAudioOutputLatency() {
        try {
            Context cxt = surfaceView.getContext().getApplicationContext();
            AudioManager am = (AudioManager) cxt.getSystemService(cxt.AUDIO_SERVICE);
            Method method;
            // Looked up by reflection; if the method is absent or the call fails, the exception is
            // printed and the property is not set.
            method = am.getClass().getMethod("getOutputLatency", int.class);
            int latencyMs = (Integer) method.invoke(am, AudioManager.STREAM_MUSIC);
            Log.d(TAG, "setAudioOutputLatency latency " + latencyMs);
            // Runs before the data source is opened, since initPlayer calls it straight after
            // creating the player.
            player.setProperty(AUDIO_OUTPUT_LATENCY_KEY, latencyMs);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies both codec XML assets into the app's files directory and then points the player at
     * those two paths, default file first.
     */
    private void configureCodecFiles() {
        Context context = ActiveCloakCore.getContext();
        if (context == null) {
            context = surfaceView.getContext().getApplicationContext();
        }

        String destinationFile0 = context.getFilesDir() + "/" + defaultCodecFileName;
        String destinationFile1 = context.getFilesDir() + "/" + codecConfigFileName;

        // The copy must finish before setConfigFile so the player reads the current asset
        // contents.
        copyCodecConfigFiles();

        player.setConfigFile(destinationFile0, destinationFile1);

    }

    /**
     * Builds the player only when none exists, so repeated calls from start and surfaceCreated
     * create a single instance per run.
     */
    private void initPlayer() {
        if (player == null) {
            Context hostContext = surfaceView.getContext().getApplicationContext();

            player = new ObteriaAndroidPlayerAPI(hostContext, true);

            // Only Integer values of the shared engine properties are copied into the player;
            // values of other types are skipped.
            Map propertyMap = PlayerEngine.getProperties();
            if (propertyMap != null && !propertyMap.isEmpty()) {
                Set<Map.Entry<String, Object>> propertySet = propertyMap.entrySet();
                for (Map.Entry<String, Object> property : propertySet
                ) {
                    if (property.getValue() instanceof Integer) {
                        player.setProperty(property.getKey(), (int) property.getValue());
                    }
                }
            }

            // Latency and codec files are set before any listener or data source, in this order.
            applyAudioOutputLatency();
            configureCodecFiles();

            initPreparedListener();
            initStartedListener();
            initCompletionListener();
            initSeekCompleteListener();
            initErrorListener();
            initInfoListener();
            initTimedMetaDataListener();
            initSubtitleListener();
            player.setOnVideoSizeChangedListener(new VideoSizeChangedListener(this));

            // Re-applies settings that callers may have made before the player existed, since the
            // setters store them in fields first.
            setClosedCaptionEnabled(closedCaptionEnabled);
            setBackgroundPlaybackMode(backgroundPlaybackMode);

            // register returns the current capabilities, which are pushed at once; later changes
            // come through onAudioCapabilitiesChanged.
            audioCapabilitiesReceiver = new AudioCapabilitiesReceiver(hostContext, this);
            AudioCapabilitiesState audioCapabilities = audioCapabilitiesReceiver.register();
            player.setAudioCapabilities(audioCapabilities.getSupportedEncodings(), audioCapabilities.getMaxChannelCount());
        }
    }

    /**
     * Returns this engine so calls can be chained; the callbacks and URL are stored even when no
     * surface can be set up.
     */
    public PlayerEngine setup(Activity activity, String uri, VideoView videoView, SurfaceView surfaceView, FrameLayout frameLayout, PlayerEngine.PlayerEngineCallbacks callbacks) {
        this.callbacks = callbacks;
        this.url = uri;

        // Builds its own view stack only when no surface is given and a FrameLayout is; otherwise
        // the given surface, possibly null, is used as-is.
        if (surfaceView == null && frameLayout != null) {
            SecureSurfaceView surfaceView2 = new SecureSurfaceView(frameLayout.getContext());
            RelativeLayout layoutContainer2 = new RelativeLayout(frameLayout.getContext());
            FrameLayout.LayoutParams layoutUsingFill = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutContainer2.setLayoutParams(layoutUsingFill);

            RelativeLayout.LayoutParams layout2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            layout2.addRule(RelativeLayout.CENTER_IN_PARENT);
            surfaceView2.setLayoutParams(layout2);
            // The RelativeLayout fills the FrameLayout and centres every child, which
            // layoutOverlays relies on when it resizes the overlays.
            frameLayout.addView(layoutContainer2);
            layoutContainer2.addView(surfaceView2);
            this.surfaceView = surfaceView2;

            this.layoutContainer = layoutContainer2;
            this.parentLayout = frameLayout;

            // Place the overlay views in the same container as the surface view.
            if (posterView == null) {
                posterView = new ImageView(frameLayout.getContext(), null);
                RelativeLayout.LayoutParams posterlayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                posterlayout.addRule(RelativeLayout.CENTER_IN_PARENT);

                // Each overlay is added after the one before and brought to front, so the poster
                // sits under captions, then the auxiliary overlay, the video overlay and the
                // fingerprint view on top.
                layoutContainer2.addView(posterView, posterlayout);
                posterView.bringToFront();
            }

            if (closedCaptionView == null) {
                closedCaptionView = new ClosedCaptionView(frameLayout.getContext());
                closedCaptionView.setAnchorView(this.surfaceView);

                RelativeLayout.LayoutParams ccParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                ccParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                closedCaptionView.setVisibility(closedCaptionEnabled ? View.VISIBLE : View.INVISIBLE);

                layoutContainer2.addView(closedCaptionView, ccParams);
                closedCaptionView.bringToFront();
            }

            if (auxiliaryOverlayView == null) {
                auxiliaryOverlayView = new AuxiliaryOverlayView(frameLayout.getContext());
                auxiliaryOverlayView.setAnchorView(this.surfaceView);

                RelativeLayout.LayoutParams caParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                caParams.addRule(RelativeLayout.CENTER_IN_PARENT);

                layoutContainer2.addView(auxiliaryOverlayView, caParams);
                auxiliaryOverlayView.bringToFront();
            }

            if (videoOverlayView == null) {
                videoOverlayView = new VideoOverlayView(frameLayout.getContext());
                videoOverlayView.setAnchorView(this.surfaceView);
                videoOverlayView.setVideoSize(videoWidth2, videoHeight2);

                RelativeLayout.LayoutParams caParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                caParams.addRule(RelativeLayout.CENTER_IN_PARENT);

                layoutContainer2.addView(videoOverlayView, caParams);
                videoOverlayView.bringToFront();
            }

            if (fingerPrintView == null) {
                fingerPrintView = FingerPrintManager.getInstance().createView(frameLayout.getContext());

                RelativeLayout.LayoutParams caParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                caParams.addRule(RelativeLayout.CENTER_IN_PARENT);

                layoutContainer2.addView(fingerPrintView, caParams);
                fingerPrintView.bringToFront();
            }

        } else {
            // With an external surface, no overlays are built here; layoutOverlays creates them
            // lazily inside that surface's parent.
            this.surfaceView = surfaceView;
        }

        // Registers this engine so surfaceCreated and surfaceDestroyed drive attaching and
        // detaching the display.
        if (this.surfaceView != null) {
            this.surfaceView.getHolder().addCallback(this);
        }

        return this;
    }

    /**
     * Fits the video into the surface's parent, resizes the overlays and repositions added images;
     * it runs on surfaceCreated and is skipped once setOutputPos has fixed the layout.
     */
    final void layoutOverlays() {
        if (!layoutFixed && surfaceView != null) {
            int originalWidth = videoWidth2;
            int originalHeight = videoHeight2;

            // The parent's measured size is the space available; if the surface has no View parent
            // its own size is used.
            View container = surfaceView;
            if (surfaceView.getParent() instanceof View) {
                container = (View) surfaceView.getParent();
            }

            int parentWidth = container.getMeasuredWidth();
            int parentHeight = container.getMeasuredHeight();

            // Calculate the size of video based on the aspect ratio and the size of the parent available.
            int finalWidth = parentWidth;
            int finalHeight = parentHeight;
            // Same fit as SecureSurfaceView.onMeasure. A 1920x1080 video in a 1000x1000 parent
            // gives 1000x562, and the captions below get 800x449.
            if (originalWidth * parentHeight > parentWidth * originalHeight) {
                finalHeight = parentWidth * originalHeight / originalWidth;
            } else if (originalWidth * parentHeight < parentWidth * originalHeight) {
                finalWidth = parentHeight * originalWidth / originalHeight;
            }

            // Pass the video size to the fingerprint overlay
            FingerPrintManager.getInstance().setDisplaySize(finalWidth, finalHeight);
            // The closed caption area is 4/5 of the video size.
            int captionWidth = finalWidth * 4 / 5;
            int captionHeight = finalHeight * 4 / 5;

            // A SecureSurfaceView already sizes itself in onMeasure, so only the overlays are
            // resized here, with captions at four fifths of the video area.
            if (surfaceView instanceof SecureSurfaceView) {
                if (closedCaptionView != null) {
                    RelativeLayout.LayoutParams ccParentParams = (RelativeLayout.LayoutParams) closedCaptionView.getLayoutParams();
                    ccParentParams.width = captionWidth;
                    ccParentParams.height = captionHeight;

                    closedCaptionView.setLayoutParams(ccParentParams);

                    closedCaptionView.setDisplaySize(ccParentParams.width, ccParentParams.height);
                    closedCaptionView.invalidate();
                }

                if (auxiliaryOverlayView != null) {
                    auxiliaryOverlayView.setDisplaySize(finalWidth, finalHeight);
                    auxiliaryOverlayView.invalidate();
                }

                if (videoOverlayView != null) {
                    videoOverlayView.setVideoSize(videoWidth2, videoHeight2);
                    videoOverlayView.setDisplaySize(finalWidth, finalHeight);
                    videoOverlayView.invalidate();
                }

                if (fingerPrintView != null) {
                    RelativeLayout.LayoutParams caParams = (RelativeLayout.LayoutParams) fingerPrintView.getLayoutParams();
                    caParams.width = finalWidth;
                    caParams.height = finalHeight;
                    fingerPrintView.setLayoutParams(caParams);
                }

            } else {
                // The external surface is resized and centred here; the casts assume its parent is
                // a RelativeLayout.
                RelativeLayout.LayoutParams surfaceViewParams = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();

                surfaceViewParams.width = finalWidth;
                surfaceViewParams.height = finalHeight;
                surfaceViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);

                surfaceView.setLayoutParams(surfaceViewParams);

                // The poster and the overlays are created lazily at the surface's current measured
                // size and added to the container, which must be a ViewGroup.
                if (posterView == null) {
                    Context context = surfaceView.getContext();
                    posterView = new ImageView(context, null);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(surfaceView.getMeasuredWidth(), surfaceView.getMeasuredHeight());
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

                    ((ViewGroup) (container)).addView(posterView, layoutParams);
                    posterView.bringToFront();
                } else {
                    RelativeLayout.LayoutParams posterParams = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();

                    posterParams.width = finalWidth;
                    posterParams.height = finalHeight;

                    posterView.setLayoutParams(posterParams);
                }

                if (closedCaptionView == null) {
                    Context context = surfaceView.getContext();
                    closedCaptionView = new ClosedCaptionView(context);
                    closedCaptionView.setAnchorView(surfaceView);
                    RelativeLayout.LayoutParams ccParams = new RelativeLayout.LayoutParams(surfaceView.getMeasuredWidth(), surfaceView.getMeasuredHeight());
                    ccParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    closedCaptionView.setVisibility(closedCaptionEnabled ? View.VISIBLE : View.INVISIBLE);

                    ((ViewGroup) (container)).addView(closedCaptionView, ccParams);
                    closedCaptionView.bringToFront();
                } else {
                    // In this branch the caption view gets the full fitted size rather than four
                    // fifths.
                    RelativeLayout.LayoutParams ccParams = (RelativeLayout.LayoutParams) closedCaptionView.getLayoutParams();

                    closedCaptionView.setAnchorView(surfaceView);

                    ccParams.width = finalWidth;
                    ccParams.height = finalHeight;

                    closedCaptionView.setLayoutParams(ccParams);

                    // Re-calculate the text allocation area
                    closedCaptionView.setDisplaySize(ccParams.width, ccParams.height);
                }

                if (auxiliaryOverlayView == null) {
                    Context context = surfaceView.getContext();
                    auxiliaryOverlayView = new AuxiliaryOverlayView(context);
                    auxiliaryOverlayView.setAnchorView(surfaceView);

                    RelativeLayout.LayoutParams ccParams = new RelativeLayout.LayoutParams(surfaceView.getMeasuredWidth(), surfaceView.getMeasuredHeight());
                    ccParams.addRule(RelativeLayout.CENTER_IN_PARENT);

                    ((ViewGroup) (container)).addView(auxiliaryOverlayView, ccParams);
                    auxiliaryOverlayView.bringToFront();
                } else {
                    RelativeLayout.LayoutParams ccParams = (RelativeLayout.LayoutParams) auxiliaryOverlayView.getLayoutParams();

                    auxiliaryOverlayView.setAnchorView(surfaceView);

                    ccParams.width = finalWidth;
                    ccParams.height = finalHeight;

                    auxiliaryOverlayView.setLayoutParams(ccParams);

                    auxiliaryOverlayView.setDisplaySize(ccParams.width, ccParams.height);
                    auxiliaryOverlayView.invalidate();
                }

                if (videoOverlayView == null) {
                    Context context = surfaceView.getContext();
                    videoOverlayView = new VideoOverlayView(context);
                    videoOverlayView.setAnchorView(surfaceView);
                    videoOverlayView.setVideoSize(videoWidth2, videoHeight2);

                    RelativeLayout.LayoutParams voParams = new RelativeLayout.LayoutParams(surfaceView.getMeasuredWidth(), surfaceView.getMeasuredHeight());
                    voParams.addRule(RelativeLayout.CENTER_IN_PARENT);

                    ((ViewGroup) (container)).addView(videoOverlayView, voParams);
                    videoOverlayView.bringToFront();
                } else {
                    RelativeLayout.LayoutParams voParams = (RelativeLayout.LayoutParams) videoOverlayView.getLayoutParams();

                    videoOverlayView.setAnchorView(surfaceView);

                    voParams.width = finalWidth;
                    voParams.height = finalHeight;

                    videoOverlayView.setVideoSize(videoWidth2, videoHeight2);
                    videoOverlayView.setLayoutParams(voParams);

                    videoOverlayView.setDisplaySize(voParams.width, voParams.height);
                    videoOverlayView.invalidate();
                }
            }

            // Put the widgets in the center of the container
            int leftMargin = (container.getMeasuredWidth() - finalWidth) / 2;
            // Margins centre the fitted video; for the 1000x1000 example the top margin is
            // (1000-562)/2 = 219 and the left margin is 0.
            int topMargin = (container.getMeasuredHeight() - finalHeight) / 2;

            // The loop reads renderableViews without changing it, so removing an entry during
            // layout is not expected.
            Set<Renderable> tdSet = renderableViews.keySet();
            for (Iterator<Renderable> iterator = tdSet.iterator(); iterator.hasNext(); ) {
                Renderable renderable = iterator.next();
                ImageView imageView = (ImageView) renderableViews.get(renderable);

                int left = 0;
                int top = 0;
                // An image with right and bottom both zero is placed by ratios of the fitted
                // video; otherwise its stored pixel left and top are used.
                if (renderable.getRight() == 0 && renderable.getBottom() == 0) {
                    left = (int) (renderable.getLeftRatio() * finalWidth);
                    top = (int) (renderable.getTopRatio() * finalHeight);
                } else {
                    left = renderable.getLeft();
                    top = renderable.getTop();
                }
                // Padding is the offset, since displayRenderable adds images with WRAP_CONTENT
                // parameters.
                imageView.setPadding(left + leftMargin, top + topMargin, 0, 0);
            }

        }
    }

    /**
     * Does nothing without a player; the data source is opened only once per run, and later calls
     * just prepare again.
     */
    private void openDataSourceAndPrepare() {
        if (player != null) {
            try {
                // stop resets dataSource to null, so the next run opens a fresh source.
                if (dataSource == null) {
                    dataSource = new MediaXDataSource();
                    dataSource.open(url, streamTypeName(sourceType), options);

                    // The pending seek, -1 when none, goes to the player with the source, so a
                    // seek made before preparation starts from that position.
                    player.setDataSource(url, httpHeaders, streamTypeName(sourceType), pendingSeekPosition, null, null);
                }

                // Preparation is asynchronous, so prepared stays false here and the prepared
                // listener takes over.
                player.prepareAsync();
            } catch (Exception ex) {
                // Any failure while opening or preparing is reported as error (0, 0) with
                // playbackState reset to 0.
                prepared = false;
                // Reported as the player's own errors are, so the host stops waiting for prepare.
                playbackState = 0;
                callbacks.onPlayerEngineVideoError(0, 0);
            }
        }
    }

    /**
     * Detaches each overlay from the surface, clears its content, hides it and removes it from its
     * parent; each must have a parent at this point, or the cast throws.
     */
    private void removeOverlays() {
        if (closedCaptionView != null) {
            closedCaptionView.setAnchorView((View) null);  // disassociate view from surface view
            closedCaptionView.setContent((Object[]) null);

            closedCaptionView.setVisibility(View.INVISIBLE);
            ((ViewGroup) closedCaptionView.getParent()).removeView(closedCaptionView);
            closedCaptionView = null;
        }

        if (auxiliaryOverlayView != null) {
            auxiliaryOverlayView.setAnchorView((View) null);
            auxiliaryOverlayView.setContent((Object[]) null);

            auxiliaryOverlayView.setVisibility(View.INVISIBLE);
            ((ViewGroup) auxiliaryOverlayView.getParent()).removeView(auxiliaryOverlayView);
            auxiliaryOverlayView = null;
        }

        if (videoOverlayView != null) {
            videoOverlayView.setAnchorView((View) null);
            videoOverlayView.setContent((Object[]) null);

            videoOverlayView.setVisibility(View.INVISIBLE);
            ((ViewGroup) videoOverlayView.getParent()).removeView(videoOverlayView);
            videoOverlayView = null;
        }
    }

    /**
     * Loads an image and places it over the video; http and https URIs are used as-is and anything
     * else is read from the app's files directory as a file URL.
     */
    public void displayRenderable(Renderable renderable) {
        try {
            String uri = renderable.getUri();
            if (uri.startsWith("http://") || uri.startsWith("https://")) {
                uri = renderable.getUri();
            } else {
                File file = new File(surfaceView.getContext().getFilesDir(), uri);
                uri = "file://" + file.getAbsolutePath();
            }
            // Any exception, from a bad URL through a failed read or decode, is swallowed, so
            // nothing is shown or recorded for that image.
            URL url = new URL(uri);

            View container = surfaceView;
            if (surfaceView.getParent() instanceof View) {
                container = (View) surfaceView.getParent();
            }

            int parentWidth = container.getMeasuredWidth();
            int parentHeight = container.getMeasuredHeight();

            // Calculate the size of video based on the aspect ratio and the size of the parent available.
            int videoWidth = getVideoWidth();
            int videoHeight = getVideoHeight();
            int finalWidth = parentWidth;
            int finalHeight = parentHeight;
            if (videoWidth * parentHeight > parentWidth * videoHeight) {
                finalHeight = parentWidth * videoHeight / videoWidth;
            } else if (videoWidth * parentHeight < parentWidth * videoHeight) {
                finalWidth = parentHeight * videoWidth / videoHeight;
            }

            // Put the widgets in the center of the container
            int leftMargin = (container.getMeasuredWidth() - finalWidth) / 2;
            int topMargin = (container.getMeasuredHeight() - finalHeight) / 2;

            int left = 0;
            int right = 0;
            int top = 0;
            int bottom = 0;
            // Coordinates follow the same rule as in layoutOverlays, and right and bottom are also
            // resolved so the image can be scaled.
            if (renderable.getRight() == 0 && renderable.getBottom() == 0) {
                // Use the distance to calculate the actual coordination of renderable.
                left = (int) (renderable.getLeftRatio() * finalWidth);
                right = (int) (renderable.getRightRatio() * finalWidth);
                top = (int) (renderable.getTopRatio() * finalHeight);
                bottom = (int) (renderable.getBottomRatio() * finalHeight);
            } else {
                // Use the pixel dimension as the coordination of renderable.
                left = renderable.getLeft();
                right = renderable.getRight();
                top = renderable.getTop();
                bottom = renderable.getBottom();
            }


            // The image is read in the calling thread before any view is created.
            Bitmap bitmap = BitmapFactory.decodeStream(url.openConnection().getInputStream());

            // ImageView setup
            ImageView imageView = new ImageView(surfaceView.getContext());

            // Scaled to right minus left by bottom minus top only when both are positive;
            // otherwise it is shown at its decoded size.
            if (right - left > 0 && bottom - top > 0) {
                imageView.setImageBitmap(Bitmap.createScaledBitmap(bitmap, right - left, bottom - top, false));
            } else {
                imageView.setImageBitmap(bitmap);
            }
            // The offset is built from padding plus the centring margins, which layoutOverlays
            // recomputes later from the same entry.
            imageView.setPadding(left + leftMargin, top + topMargin, 0, 0);

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            ((ViewGroup) container).addView(imageView, params);
            imageView.setVisibility(View.VISIBLE);
            imageView.bringToFront();

            // Adding the same renderable twice replaces its map entry, while the first ImageView
            // stays in the container.
            renderableViews.put(renderable, imageView);
        } catch (Exception ignore) {
            // do nothing
        }
    }

    /**
     * Returns null until the player is prepared; the media id is not used.
     */
    public List getAvailableAudioOptions(long mediaId) {
        List<ActiveCloakLocaleOption> audioList = null;

        if (prepared) {
            audioList = player.getAvailableAudioOptions();
        }

        return audioList;
    }

    /**
     * Returns null until prepared; the media id is not used.
     */
    public List getAvailableSubtitleOptions(long mediaId) {
        List subtitleList = null;

        if (prepared) {
            subtitleList = player.getAvailableSubtitleOptions();
        }

        return subtitleList;
    }

    /**
     * The value cached by onBitRateChanged, after dividing by 1000.
     */
    public int getBitRate() {
        return bitRate;
    }

    /**
     * Always returns 0.
     */
    public int getBufferStatus() {
        int timeMS = 0;

        return timeMS;
    }

    /**
     * Returns an empty map when there is no player, so callers receive null only if the player
     * itself returns it.
     */
    public Map getContentInfo() {
        Map infoMap = null;
        if (player != null) {
            infoMap = player.getInfo();
        } else {
            infoMap = new HashMap();
        }
        return infoMap;
    }

    /**
     * Refreshes the cache only while prepared; otherwise it returns the last known value, or 0
     * after start or stop.
     */
    public int getCurrentPosition() {
        if (prepared && player != null) {
            currentPosition = player.getCurrentPosition();
        }
        return currentPosition;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * Same caching as getCurrentPosition.
     */
    public int getDuration() {
        if (prepared && player != null) {
            duration = player.getDuration();
        }
        return duration;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns an empty string until prepared.
     */
    public String getSelectedAudioLocale(long mediaId) {
        String locale = "";

        if (prepared) {
            locale = player.getSelectedAudioLocale();
        }

        return locale;
    }

    public ActiveCloakLocaleOption getSelectedAudioLocaleOption() {
        ActiveCloakLocaleOption option = null;

        if (prepared) {
            option = player.getSelectedAudioLocaleOption();
        }

        return option;
    }

    public String getSelectedSubtitlesLocale(long mediaId) {
        String locale = "";

        if (prepared) {
            locale = player.getSelectedSubtitlesLocale();
        }

        return locale;
    }

    public ActiveCloakLocaleOption getSelectedSubtitlesLocaleOption() {
        ActiveCloakLocaleOption option = null;

        if (prepared) {
            option = player.getSelectedSubtitlesLocaleOption();
        }

        return option;
    }

    /**
     * Always returns an empty array.
     */
    public String[] getSharedObjects() {
        String[] objects = new String[]{};

        return objects;
    }

    public int getVideoHeight() {
        return videoHeight2;
    }

    public int getVideoWidth() {
        return videoWidth2;
    }

    /**
     * The player reports a count, where any positive value means live; the result is cached and
     * returned unchanged while not prepared.
     */
    public boolean isLive() {
        if (prepared) {
            int ret = player.isLive();
            if (ret > 0) {  // live
                live = true;
            } else { // VOD
                live = false;
            }
        }
        return live;
    }

    public boolean isPlaying() {
        return (prepared && null != player ? player.isPlaying() : false);
    }

    /**
     * Recomputed on each call, so the field is false whenever the player is not prepared; only a
     * return value of exactly 1 counts as supported.
     */
    @Override
    public boolean isScrubbingSupported() {
        scrubbingSupported = false;

        if(prepared && player.isScrubbingSupported() == 1) {
            scrubbingSupported = true;
        }
        return scrubbingSupported;
    }

    /**
     * Forwards new audio capabilities to the player; a change that arrives before initPlayer or
     * after stop is dropped.
     */
    public void onAudioCapabilitiesChanged(AudioCapabilitiesState audioCapabilities) {
        if (player != null) {
            player.setAudioCapabilities(audioCapabilities.getSupportedEncodings(), audioCapabilities.getMaxChannelCount());
        }
    }

    /**
     * Before preparation, records 1 so the pause can be applied once the player is ready; once
     * prepared it pauses at once and records 0.
     */
    public void pause() {
        if (prepared) {
            player.pause();
            playbackState = 0;
        } else {
            playbackState = 1;
        }
    }

    /**
     * Before preparation, records 2 so playback can begin later; otherwise it starts only if the
     * player is not already playing.
     */
    public void play() {
        if (player == null || !prepared) {
            playbackState = 2;
        } else {
            if (!player.isPlaying()) {
                player.start();
            }

            playbackState = 0;
        }
    }

    /**
     * Does nothing; the player is released in stop.
     */
    public void releasePlayer() {
    }

    /**
     * Removes the image added by displayRenderable; a renderable that was never shown, or was
     * already removed, is ignored.
     */
    public void removeRenderable(Renderable renderable) {

        ImageView imageView = (ImageView) renderableViews.get(renderable);

        if (imageView != null) {
            View container = surfaceView;
            if (surfaceView.getParent() instanceof View) {
                container = (View) surfaceView.getParent();
            }

            ((ViewGroup) (container)).removeView(imageView);
            renderableViews.remove(renderable);
        }
    }

    /**
     * Unlike play, this calls start without checking whether the player is already playing.
     */
    public void resume() {
        if (prepared) {
            player.start();
            playbackState = 0;
        } else {
            playbackState = 2;
        }
    }

    /**
     * Scrubbing seeks are dropped until prepared, and negative positions are ignored.
     */
    public void seekScrubbingTo(int position) {
        if(position >= 0 && prepared) {
            player.seekScrubbingTo(position);
        }
    }

    /**
     * Negative positions are ignored; before preparation the last requested position wins and is
     * passed to setDataSource.
     */
    public void seekTo(int position) {
        if (position >= 0) {
            if (prepared) {
                player.seekTo(position);
            } else {
                pendingSeekPosition = position;
            }
        }
    }

    /**
     * Stored first so initPlayer can apply it to a player created later.
     */
    public void setBackgroundPlaybackMode(boolean backgroundMode) {
        backgroundPlaybackMode = backgroundMode;

        if (player != null) {
            player.setBackgroundPlaybackMode(backgroundMode);
        }

    }

    /**
     * Does nothing with the cancel value.
     */
    public void setCancelRead(int cancel) {
    }

    /**
     * Stores the flag for players and caption views created later, and applies it to those that
     * already exist.
     */
    public void setClosedCaptionEnabled(boolean enabled) {
        closedCaptionEnabled = enabled;

        if (player != null) {
            player.setClosedCaption(enabled);
        }

        if (closedCaptionView != null) {
        closedCaptionView.setVisibility(closedCaptionEnabled ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Parses CRLF-separated "name:value" lines, and only a line with exactly one colon is kept.
     * "A: b\r\nC:d" gives A = " b" and C = "d", with the space kept, while "Host: a:b" is dropped.
     */
    public void setHttpHeaders(String headers) throws ActiveCloakException {
        if (headers != null && headers.length() >= 3) {
            // Input shorter than 3 characters is ignored and earlier headers stay.
            String[] headerList = headers.split("\r\n");
            boolean firstTime = true;
            for (String s : headerList
            ) {
                String[] value = s.split(":");
                if (value.length == 2) {
                    // The old headers are cleared only when the first valid line is found, so
                    // input with no valid line keeps them.
                    if (firstTime) {
                        httpHeaders.clear();
                        firstTime = false;
                    }
                    httpHeaders.put(value[0], value[1]);
                     }
            }
        }

    }

    /**
     * Places the surface and its overlays at a fixed position and size, and returns 0 in every
     * case.
     */
    public int setOutputPos(int left, int top, int right, int bottom) {
        if (surfaceView != null) {
            // right and bottom are used as the width and height. For (10, 20, 800, 450) the
            // surface is 800x450 at (10, 20) and the captions are 640x360 at the same margins.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(right, bottom);
            layoutParams.leftMargin = left;
            layoutParams.topMargin = top;
            surfaceView.setLayoutParams(layoutParams);
            surfaceView.invalidate();

            if (posterView != null) {
                posterView.setLayoutParams(layoutParams);
                posterView.invalidate();
            }

            if (closedCaptionView != null) {
                RelativeLayout.LayoutParams ccParams = new RelativeLayout.LayoutParams(right * 4 / 5, bottom * 4 / 5);
                ccParams.leftMargin = left;
                ccParams.topMargin = top;
                closedCaptionView.setLayoutParams(ccParams);
                closedCaptionView.invalidate();
            }

            if (auxiliaryOverlayView != null) {
                auxiliaryOverlayView.setLayoutParams(layoutParams);
                auxiliaryOverlayView.invalidate();
            }

            if (videoOverlayView != null) {
                videoOverlayView.setLayoutParams(layoutParams);
                videoOverlayView.invalidate();
            }

            // From now on layoutOverlays leaves this layout alone until stop clears the flag.
            layoutFixed = true;
        }

        return 0;
    }

    /**
     * The view must not be null, since its holder is read at once.
     */
    public void setScrubbingDisplay(SurfaceView scrubbingView) {
        scrubbingSurfaceView = scrubbingView;

        SurfaceHolder holder = scrubbingSurfaceView.getHolder();
        if(scrubbingCallback == null)
            scrubbingCallback = new ScrubbingSurfaceCallback();

        // Add callback to support scrubbing before the surface is created
        holder.addCallback(scrubbingCallback);
        // Sets the push-buffers surface type on the scrubbing holder after the callback is added.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    /**
     * Ignored until prepared; the media id is not used.
     */
    public void setSelectedAudioLocale(long mediaId, String locale) {
        if (prepared) {
            player.setSelectedAudioLocale(locale);
        }
    }

    public void setSelectedAudioLocaleOption(ActiveCloakLocaleOption option) {
        if (prepared) {
            player.setSelectedAudioLocaleOption(option);
        }
    }

    public void setSelectedSubtitlesLocale(long mediaId, String locale) {
        if (prepared) {
            player.setSelectedSubtitlesLocale(locale);
        }
    }

    public void setSelectedSubtitlesLocaleOption(ActiveCloakLocaleOption option) {
        if (prepared) {
            player.setSelectedSubtitlesLocaleOption(option);
        }
    }

    /**
     * Only stores the URL; it is used when the data source is next opened.
     */
    public void setUrl(String source) {
        url = source;
    }

    /**
     * Only stored here, and stop resets it to false.
     */
    public void setWaitAdvertisementEnabled(boolean enabled) {
        waitAdvertisementEnabled = enabled;
    }

    /**
     * Needs a surface view and throws after stop; overlays that do not exist are skipped.
     */
    public void show(boolean show) {
        if (show) {
            surfaceView.setVisibility(View.VISIBLE);

            if (posterView != null) {
                posterView.setVisibility(View.VISIBLE);
            }

            if (closedCaptionView != null) {
                closedCaptionView.setVisibility(View.VISIBLE);
            }

            if (auxiliaryOverlayView != null) {
                auxiliaryOverlayView.setVisibility(View.VISIBLE);
            }

            if (videoOverlayView != null) {
                videoOverlayView.setVisibility(View.VISIBLE);
            }

        } else {
            surfaceView.setVisibility(View.INVISIBLE);

            if (posterView != null) {
                posterView.setVisibility(View.INVISIBLE);
            }

            if (closedCaptionView != null) {
                closedCaptionView.setVisibility(View.INVISIBLE);
            }

            if (auxiliaryOverlayView != null) {
                auxiliaryOverlayView.setVisibility(View.INVISIBLE);
            }

            if (videoOverlayView != null) {
                videoOverlayView.setVisibility(View.INVISIBLE);
            }

        }

    }

    /**
     * Starts without preferred audio or subtitle options.
     */
    public void start(Activity activity, int seekToMS) {
        start(activity, seekToMS, null, null);
    }

    /**
     * Each start resets the playback fields; the player is then created if a surface view exists,
     * and preparation is started.
     */
    public void start(Activity activity, int seekToMS, ActiveCloakLocaleOption audioOption, ActiveCloakLocaleOption subtitleOption) {
        // Any negative seek means no pending seek and is stored as -1.
        if (seekToMS < 0) {
            pendingSeekPosition = -1;
        } else {
            pendingSeekPosition = seekToMS;
        }

        this.audioOption = audioOption;
        this.subtitleOption = subtitleOption;

        // Reset the state of player engine
        released = false;
        prepared = false;
        live = false;
        bitRate = 0;
        currentPosition = 0;
        duration = 0;
        // 2 means playback should start once the engine is ready, so a fresh run plays without a
        // separate play call.
        playbackState = 2;

        // Without a surface view no player is created, and openDataSourceAndPrepare then does
        // nothing.
        if (surfaceView != null) {
            initPlayer();
        }

        // When the surface already exists, surfaceCreated below calls this again, which reuses the
        // opened source and prepares again.
        openDataSourceAndPrepare();

        if (null != surfaceView) {
            SurfaceHolder holder = surfaceView.getHolder();

            // If surface is available, set it immediately
            // to setup the surface if it was created before
            // attaching the player engine to the host.
            if ((null != holder.getSurface()) && holder.getSurface().isValid()) {

                // A surface created before the callback was added gets no surfaceCreated event, so
                // it is handed over directly.
                surfaceCreated(holder);
            }
        }

    }

    /**
     * Tears down in order: audio receiver, player, views and listeners, then fields; the engine
     * can be set up again afterwards.
     */
    public void stop() {
        try {
            if (audioCapabilitiesReceiver != null) {
                audioCapabilitiesReceiver.unregister();
                audioCapabilitiesReceiver = null;
            }
        } catch (Exception ignore) {
            // do nothing
        }

        // Listeners are cleared before release so no event reaches this engine during teardown.
        if (player != null) {
            player.setOnPreparedListener(null);
            player.setOnStartedListener(null);
            player.setOnCompletionListener(null);
            player.setOnSeekCompleteListener(null);
            player.setOnErrorListener(null);
            player.setOnVideoSizeChangedListener(null);
            player.setOnTimedMetaDataListener(null);
            player.setOnSubtitleListener(null);

            // The stop callback is sent only when the player was playing; callbacks must still be
            // set at this point.
            if (player.isPlaying()) {
                player.stop();
                callbacks.onPlayerEngineVideoStop();
            }

            // After release the player reference and prepared are cleared, so later queries return
            // cached values.
            player.release();
            player = null;
            prepared = false;
        }

        // Only a surface that setup built is removed; a caller's surface stays in the caller's
        // layout.
        if (surfaceView != null) {
            if (surfaceView instanceof SecureSurfaceView) {
                if (layoutContainer != null) {
                    layoutContainer.removeView(surfaceView);
                }
            }
        }

        // Removes the container that setup added to the caller's FrameLayout.
        if (layoutContainer != null && parentLayout != null) {
            parentLayout.removeView(layoutContainer);
        }
        /**
         * Disable orientation listener before closing the player.
         */
        if (orientationListener != null) {
            orientationListener.disable();
            orientationListener = null;
        }

        // Closing the source and nulling it lets the next start open a new one.
        if (dataSource != null) {
            dataSource.close();
            dataSource = null;
        }

        // Overlays are removed before the poster and fingerprint views, each of which must still
        // have a parent or the cast throws.
        removeOverlays();

        if (posterView != null) {
            posterView.setVisibility(View.INVISIBLE);
            ((ViewGroup) posterView.getParent()).removeView(posterView);
            posterView = null;
        }

        if (fingerPrintView != null) {
            fingerPrintView.setVisibility(View.INVISIBLE);
            ((ViewGroup) fingerPrintView.getParent()).removeView(fingerPrintView);
            fingerPrintView = null;
        }

        if (surfaceView != null) {
            surfaceView.getHolder().removeCallback(this);
        }

        if(scrubbingSurfaceView != null && scrubbingCallback != null) {
            scrubbingSurfaceView.getHolder().removeCallback(scrubbingCallback);
        }

        // Clearing the surface means this engine needs setup again before start can create a
        // player.
        surfaceView = null;
        surfaceHolder = null;
        layoutContainer = null;

        scrubbingSurfaceView = null;
        scrubbingCallback = null;

        parentLayout = null;
        url = null;
        options = null;
        pendingSeekPosition = -1;
        videoWidth2 = 0;
        videoHeight2 = 0;
        layoutFixed = false;
        waitAdvertisementEnabled = false;
        // Set last among the flags so surface callbacks that arrive after stop do nothing.
        released = true;
        bitRate = 0;
        currentPosition = 0;
        duration = 0;

        closedCaptionEnabled = false;
        backgroundPlaybackMode = false;

        // After this, any code that still calls callbacks would throw.
        callbacks = null;
        audioOption = null;
        subtitleOption = null;
        playbackState = 0;
    }

    /**
     * Always true for this engine.
     */
    public boolean supportsHls() {
        return true;
    }

    /**
     * True only when the OS release string starts with "3.1", "3.2" or "4."; "4.4.2" gives true
     * and "10" gives false.
     */
    public boolean supportsHttps() {
        boolean isSupported = false;
        String[] fws = new String[]{"3.1", "3.2", "4."};

        for (String fw : fws
        ) {
            if (Build.VERSION.RELEASE.toLowerCase().startsWith(fw.toLowerCase())) {
                isSupported = true;
            }
        }

        return isSupported;
    }

    /**
     * Always false for this engine.
     */
    public boolean supportsIis() {
        return false;
    }

    /**
     * Size changes are ignored; layout is redone on surfaceCreated and by the orientation
     * listener.
     */
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    /**
     * Attaches the new surface to the player, starts preparation and redoes the layout.
     */
    public void surfaceCreated(SurfaceHolder holder) {
        // After stop, released is true, so a late surface event neither creates a player nor
        // touches views.
        if (!released) {
            initPlayer();

            if (player != null) {
                surfaceHolder = holder;
                // The display is set before preparation so the player has a surface when it
                // becomes ready.
                player.setDisplay(surfaceHolder);
                openDataSourceAndPrepare();
            }

            // Any earlier orientation listener is disabled before a new one replaces it.
            if (orientationListener != null) {
                orientationListener.disable();
                orientationListener = null;
            }

            orientationListener = new DeviceOrientationListener(this, surfaceView.getContext());
            // Layout runs before the orientation listener is enabled, so the first layout is not
            // raced by its events.
            layoutOverlays();

            // The listener is built with this engine and the surface's context.
            orientationListener.enable();
        }
    }

    /**
     * Pauses and detaches the display, stops orientation tracking and snapshots the position
     * before the player counts as not prepared.
     */
    public void surfaceDestroyed(SurfaceHolder holder) {
        try {
            if (player != null) {
                // pause sets playbackState to 0; it is then set to 2 so that a later surface
                // resumes playback.
                if (player.isPlaying()) {
                    pause();
                    playbackState = 2;
                }

                // A NullPointerException from the player during detach is swallowed.
                player.dettachDisplay();
            }
        } catch (NullPointerException ignore) {
            // do nothing
        }

        /**
         * Disable and nullify the orientation listener.
         */
        if (orientationListener != null) {
            orientationListener.disable();
            orientationListener = null;
        }

        if (orientationListener != null) {
            orientationListener.disable();
            orientationListener = null;
        }

        // Read while prepared is still true so the caches hold the player's last values; reversing
        // these steps would keep stale ones.
        duration = getDuration();
        currentPosition = getCurrentPosition();
        // Cleared so queries use the cache until preparation is done again on the next surface.
        prepared = false;
    }
}
