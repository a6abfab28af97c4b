/*
 * Chooses and owns a PAL manager, exposes it to the script runtime, and hands out PAL sessions
 * with a cached request that expires later. The PAL manager is picked by probing for library
 * classes: initOnSameThread tries the 17.1.0 classes, and init only tries 16.3.4 if no manager is
 * set yet, so running initOnSameThread first lets a 17.1.0 manager win. The palSessionRequest
 * field is shared by three paths: generateAdPalSession, the manager's result callback and the
 * ResetRequestTask thread. Once it is cleared, the next session call issues a fresh generation.
 */
package tv.zenmetor.smartlib.ad;

import android.content.Context;

import com.hippo.quickjs.android.JSFunction;
import com.hippo.quickjs.android.JSObject;
import com.hippo.quickjs.android.JSValue;
import com.hippo.quickjs.android.Method;

import tv.zenmetor.motorjs.JSContext;
import tv.zenmetor.motorjs.QuickJSUtils;
import tv.zenmetor.smartlib.ad.pal.AdPalManager;
import tv.zenmetor.smartlib.ad.pal.AdPalManager16_3_4;
import tv.zenmetor.smartlib.ad.pal.AdPalManager17_1_0;
import tv.zenmetor.smartlib.ad.pal.AdPalSession;
import tv.zenmetor.smartlib.ad.pal.AdPalSessionRequest;
import tv.zenmetor.smartlib.engine.CoreEngine;
import tv.zenmetor.smartlib.engine.manager.LoggerManager;

public class InternalAdManager {
  public final CoreEngine engine;
  public final Context context;
  /**
   * Null means no request is pending; a session generated with no request present is only logged
   * and then dropped.
   */
  public AdPalSessionRequest palSessionRequest;
  public AdPalManager palManager;
  public ResetRequestTask resetTask;
  /**
   * Makes initOnSameThread probe at most once between releases, whether or not the probe
   * succeeded.
   */
  public boolean palSdk1710Loaded = false;
  public boolean palManagerLoaded = false;

  public JSObject jsInternalAdManager;
  public JSContext jsContext;

  public InternalAdManager(Context context, CoreEngine engine) {
    this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    this.engine = engine;
  }

  /**
   * The same request serves calls until it is cleared. For example, calls with isNew true at 0 s
   * and 1 s share one request, because the second call cancels the first timer and starts a new 3
   * s one, so the request is cleared at about 4 s. A call with isNew false clears it at once.
   */
  public AdPalSession generateAdPalSession(boolean isNew) {
    if (palManager != null) {
      // Setting active to false before interrupting means the old task wakes from its sleep but
      // leaves the request alone.
      if (resetTask != null) {
        resetTask.active = false;
        resetTask.interrupt();
      }

      if (palSessionRequest == null) {
        palSessionRequest = new AdPalSessionRequest();
        // The result reaches the request asynchronously through the callback registered in init,
        // not through this call's return value.
        palManager.generateAdPalSession();
      }

      AdPalSession adPalSession = palSessionRequest.getAdPalSession();
      if (isNew) {
        resetTask = new ResetRequestTask();
        resetTask.start();
      } else {
        palSessionRequest = null;
      }

      return adPalSession;
    }

    return null;
  }

  public AdPalManager getPalManager() {
    return palManager;
  }

  /**
   * palManagerLoaded is set only after the whole setup succeeds. If both probes fail, the
   * registerPalManagerCallback call below throws on the null manager and the outer catch logs it.
   * The flag stays false, so a later init call retries.
   */
  public void init() {
    if (palManagerLoaded) {
      return;
    }

    engine.getCoreExecutor();
    jsContext = engine.getJSContext();

    try {
      if (palManager == null) {
        try {
          tryLoad16_3_4();
          LoggerManager.getInstance().printDebugLogs("BpkInternalAdMgr", "PAL SDK 16.3.4 loaded");
        } catch (Exception e) {
          LoggerManager.getInstance().printDebugLogs("BpkInternalAdMgr", "PAL SDK not loaded (" + e.getMessage() + ", " + e.getCause() + ")");
        }
      }

      palManager.registerPalManagerCallback(new AdPalManager.AdPalManagerCallback() {
        @Override
        public void onPalSessionGeneration(AdPalSession adPalSession) {
          // The field is read once into a local, so a reset between the null check and the use
          // cannot change which request gets the result.
          AdPalSessionRequest currentRequest = palSessionRequest;
          if (currentRequest != null) {
            currentRequest.setAdPalSession(adPalSession);
          } else {
            LoggerManager.getInstance().printDebugLogs("BpkInternalAdMgr", "Received a nonce success while the request has been reset");
          }
        }

        @Override
        public void onPalSessionGenerationFailure(Exception error) {
          AdPalSessionRequest currentRequest = palSessionRequest;
          if (currentRequest != null) {
            // A failure still resolves the request, with a null session, so that it is not left
            // waiting.
            currentRequest.setAdPalSession(null);
          } else {
            LoggerManager.getInstance().printDebugLogs("BpkInternalAdMgr", "Received a nonce failure while the request has been reset");
          }
        }
      });

      jsInternalAdManager = engine.getCoreSingleton().getSingleton("SmartLib").getProperty("internalAdManager").cast(JSObject.class);

      // Each property binds a script function to the same-named method on the current palManager
      // through reflection. If a lookup throws, the properties after it are not set, but the
      // object is still passed on below.
      JSObject jsPalManager = QuickJSUtils.create(jsContext, "smartlib.AdPalManager");
      try {
        jsPalManager.setProperty("setDescriptionURL", jsContext.createJSFunction(
            palManager,
            Method.create(
                Void.class,
                AdPalManager.class.getMethod(
                    "setDescriptionURL",
                    String.class))));
        jsPalManager.setProperty("setOmidPartner", jsContext.createJSFunction(
            palManager,
            Method.create(
                Void.class,
                AdPalManager.class.getMethod(
                    "setOmidPartner",
                    String.class, String.class))));
        jsPalManager.setProperty("setOmidVersion", jsContext.createJSFunction(
            palManager,
            Method.create(
                Void.class,
                AdPalManager.class.getMethod(
                    "setOmidVersion",
                    String.class))));
        jsPalManager.setProperty("setPlayerType", jsContext.createJSFunction(
            palManager,
            Method.create(
                Void.class,
                AdPalManager.class.getMethod(
                    "setPlayerType",
                    String.class))));
        jsPalManager.setProperty("setPlayerVersion", jsContext.createJSFunction(
            palManager,
            Method.create(
                Void.class,
                AdPalManager.class.getMethod(
                    "setPlayerVersion",
                    String.class))));
        jsPalManager.setProperty("setPpid", jsContext.createJSFunction(
            palManager,
            Method.create(
                Void.class,
                AdPalManager.class.getMethod(
                    "setPpid",
                    String.class))));
        jsPalManager.setProperty("setVideoPlayerHeight", jsContext.createJSFunction(
            palManager,
            Method.create(
                Void.class,
                AdPalManager.class.getMethod(
                    "setVideoPlayerHeight",
                    int.class))));
        jsPalManager.setProperty("setVideoPlayerWidth", jsContext.createJSFunction(
            palManager,
            Method.create(
                Void.class,
                AdPalManager.class.getMethod(
                    "setVideoPlayerWidth",
                    int.class))));
        jsPalManager.setProperty("setWillAdAutoPlay", jsContext.createJSFunction(
            palManager,
            Method.create(
                Void.class,
                AdPalManager.class.getMethod(
                    "setWillAdAutoPlay",
                    boolean.class))));
        jsPalManager.setProperty("setWillAdPlayMuted", jsContext.createJSFunction(
            palManager,
            Method.create(
                Void.class,
                AdPalManager.class.getMethod(
                    "setWillAdPlayMuted",
                    boolean.class))));
        jsPalManager.setProperty("reset", jsContext.createJSFunction(
            palManager,
            Method.create(
                Void.class,
                AdPalManager.class.getMethod(
                    "reset"))));
      } catch (
          NoSuchMethodException e) {
        e.printStackTrace();
      }

      // Hands the bound object to the script-side internal ad manager, which reaches PAL only
      // through these functions.
      jsInternalAdManager.getProperty("setPalManager").cast(JSFunction.class)
          .invoke(jsInternalAdManager, new JSValue[] {jsPalManager});

      palManagerLoaded = true;
      LoggerManager.getInstance().printDebugLogs("BpkInternalAdMgr", "PAL manager loaded");
    } catch (
        Exception e) {
      LoggerManager.getInstance().printDebugLogs("BpkInternalAdMgr", "PAL manager not loaded (" + e.getMessage() + ", " + e.getCause() + ")");
    }
  }

  /**
   * Sets the flag even when the probe fails, so the class lookups are not repeated until release.
   */
  public void initOnSameThread() {
    if (palSdk1710Loaded) {
      return;
    }

    try {
      // trying to find PAL SDK 17.1.0
      tryLoad17_1_0();
      LoggerManager.getInstance().printDebugLogs("BpkInternalAdMgr", "PAL SDK 17.1.0 loaded");
    } catch (Exception e) {
      LoggerManager.getInstance().printDebugLogs("BpkInternalAdMgr", "PAL SDK 17.1.0 not present (" + e.getMessage() + ", " + e.getCause() + ")");
    }

    palSdk1710Loaded = true;
  }

  /**
   * Does nothing unless init has completed. Clearing both flags lets init and initOnSameThread
   * probe again, and the next session call creates a new request.
   */
  public void release() {
    if (palManagerLoaded) {
      palManager.reset();
      palManager.release();
      palManager = null;
      palSessionRequest = null;
      palManagerLoaded = false;
      palSdk1710Loaded = false;
    }
  }

  /**
   * Set consent settings.
   *
   * @param consentSettings consent settings object to set
   */
  public void setConsentSettings(
      Object consentSettings) {
    // Consent settings passed while no manager exists are not stored.
    if (palManager != null) {
      palManager.setConsentSettings(consentSettings);
    }
  }

  public void tryLoad16_3_4() throws ClassNotFoundException {
    LoggerManager.getInstance().printDebugLogs("BpkInternalAdMgr", "Trying to load PAL SDK 16.3.4...");
    // Class.forName throws ClassNotFoundException when a class is absent. That happens before
    // construction, so palManager keeps its previous value.
    Class.forName("com.google.ads.interactivemedia.pal.NonceGenerator");
    Class.forName("com.google.ads.interactivemedia.pal.NonceGeneratorException");
    Class.forName("com.google.ads.interactivemedia.pal.NonceGenerator$NonceGeneratorCallback");

    palManager = new AdPalManager16_3_4(context);
  }

  public void tryLoad17_1_0() throws ClassNotFoundException {
    LoggerManager.getInstance().printDebugLogs("BpkInternalAdMgr", "Trying to load PAL SDK 17.1.0...");
    // This probe uses a different class set than the 16.3.4 probe, so finding these classes
    // selects the 17.1.0 manager.
    Class.forName("com.google.ads.interactivemedia.pal.ConsentSettings");
    Class.forName("com.google.ads.interactivemedia.pal.NonceLoader");
    Class.forName("com.google.ads.interactivemedia.pal.NonceRequest");
    Class.forName("com.google.ads.interactivemedia.pal.NonceManager");

    palManager = new AdPalManager17_1_0(context);
  }

  /**
   * A one-shot timer thread. After 3 s it clears the shared request, unless generateAdPalSession
   * has cancelled it in the meantime.
   */
  public class ResetRequestTask extends Thread {
    public boolean active = true;

    @Override
    public final void run() {
      try {
        // An interrupt ends the sleep early; whether the request is cleared then depends only on
        // active.
        Thread.sleep(3_000);
      } catch (InterruptedException e) {
        // interrupted when a newer session request cancels this reset
      }
      if (active) {
        palSessionRequest = null;
      }
    }
  }
}
