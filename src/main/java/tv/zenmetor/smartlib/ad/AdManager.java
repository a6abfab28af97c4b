package tv.zenmetor.smartlib.ad;

import com.hippo.quickjs.android.JSContext;
import com.hippo.quickjs.android.JSFunction;
import com.hippo.quickjs.android.JSObject;
import com.hippo.quickjs.android.JSString;
import com.hippo.quickjs.android.JSValue;
import com.hippo.quickjs.android.Method;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import tv.zenmetor.smartlib.engine.CoreEngine;

/**
 * Java facade over the JS AdManager singleton; each public call resolves that singleton through
 * the core engine and forwards to a JS method of the same name.
 */
public class AdManager {

  public static AdManager instance;
  public static String TAG = "BpkAdMgr";

  /**
   * Lazy singleton without synchronization; concurrent first calls can each create an instance.
   */
  public static AdManager getInstance() {
    if (instance == null) {
      instance = new AdManager();
    }
    return instance;
  }

  /**
   * Activates the ad component.
   */
  public void activateAdvertising() {
    // The JS singleton is passed to the callback rather than returned, so the call runs when the
    // engine supplies it.
    CoreEngine.getInstance().getSingleton("AdManager", (jsAdManager) -> activateJsAdvertising(jsAdManager));
  }

  public static void activateJsAdvertising(JSObject jsAdManager) {
    JSFunction fn = jsAdManager.getProperty("activateAdvertising").cast(JSFunction.class);
    fn.invoke(jsAdManager, new JSValue[0]);
  }

  /**
   * Returns the version of the ad component.
   *
   * @return The version of the ad component.
   */
  public String getVersion() {
    // The holder starts at "" so an empty string comes back if the callback never sets a value.
    final AtomicReference result = new AtomicReference<>("");
    CoreEngine.getInstance().getSingleton("AdManager", (obj) -> {
      fetchJsVersion(result, (JSObject) obj);
    });
    // Returns only what the callback stored before getSingleton returned; a deferred callback
    // leaves "" here.
    return (String) result.get();
  }

  public static void fetchJsVersion(AtomicReference result, JSObject jsAdManager) {
    JSFunction fn = jsAdManager.getProperty("getVersion").cast(JSFunction.class);
    JSValue jsVersion = fn.invoke(jsAdManager, new JSValue[0]);
    result.set(jsVersion.cast(JSString.class).getString());
  }

  /**
   * Sets the listener for ad events (starts, ends, etc.)
   *
   * @param listener the listener for these events.
   */
  public void setAdEventsListener(AdEventsListener listener) {
    // Converts the JS values into ad objects before forwarding them to the listener
    AdManager.AdEventsListenerWrapper wrapper = new AdEventsListenerWrapper() {
      // Each callback builds fresh data objects from the JS values, so the listener never holds JS
      // handles.
      @Override
      public void onAdBreakBegin(JSValue adBreak) throws IOException {
        listener.onAdBreakBegin(new AdBreakData(adBreak.cast(JSObject.class)));
      }

      @Override
      public void onAdBegin(JSValue ad, JSValue adBreak) throws IOException {
        listener.onAdBegin(new AdData(ad.cast(JSObject.class)), new AdBreakData(adBreak.cast(JSObject.class)));
      }

      @Override
      public void onAdSkippable(JSValue ad, JSValue adBreak, long adRemainingTime, long abRemainingTime, long cRemainingTime) throws IOException {
        listener.onAdSkippable(new AdData(ad.cast(JSObject.class)), new AdBreakData(adBreak.cast(JSObject.class)),
            adRemainingTime, abRemainingTime, cRemainingTime);
      }

      @Override
      public void onAdEnd(JSValue ad, JSValue adBreak) {
        listener.onAdEnd(new AdData(ad.cast(JSObject.class)), new AdBreakData(adBreak.cast(JSObject.class)));
      }

      @Override
      public void onAdBreakEnd(JSValue adBreak) throws IOException {
        listener.onAdBreakEnd(new AdBreakData(adBreak.cast(JSObject.class)));
      }
    };
    // The wrapper, not the user listener, is what the JS side receives, since JS can only pass
    // JSValue and primitives.
    CoreEngine.getInstance().getSingleton("AdManager", (obj) -> {
      setJsAdEventsListener(wrapper, (JSObject) obj);
    });
  }

  /**
   * Builds a plain JS object whose five functions call the wrapper by reflection, then hands it to
   * the JS setAdEventsListener.
   */
  public static void setJsAdEventsListener(AdEventsListenerWrapper wrapper, JSObject jsAdManager) {
    JSContext jsContext = CoreEngine.getInstance().getJSContext();
    JSObject jsListener = jsContext.createJSObject();
    try {
      jsListener.setProperty("onAdBreakBegin", jsContext.createJSFunction(
          wrapper,
          Method.create(
              Void.class,
              AdEventsListenerWrapper.class.getMethod("onAdBreakBegin", JSValue.class))));
      jsListener.setProperty("onAdBegin", jsContext.createJSFunction(
          wrapper,
          Method.create(
              Void.class,
              AdEventsListenerWrapper.class.getMethod(
                  "onAdBegin", JSValue.class, JSValue.class))));
      // The three remaining-time arguments are declared as primitive long, so the JS caller must
      // pass numbers for them.
      jsListener.setProperty("onAdSkippable",
          jsContext.createJSFunction(
              wrapper,
              Method.create(
                  Void.class,
                  AdEventsListenerWrapper.class.getMethod(
                      "onAdSkippable",
                      JSValue.class, JSValue.class,
                      long.class, long.class, long.class))));
      jsListener.setProperty("onAdEnd", jsContext.createJSFunction(
          wrapper,
          Method.create(
              Void.class,
              AdEventsListenerWrapper.class.getMethod(
                  "onAdEnd", JSValue.class, JSValue.class))));
      jsListener.setProperty("onAdBreakEnd", jsContext.createJSFunction(
          wrapper,
          Method.create(
              Void.class,
              AdEventsListenerWrapper.class.getMethod(
                  "onAdBreakEnd", JSValue.class))));
    } catch (NoSuchMethodException e) {
      // A missing wrapper method is only logged; the listener object is still registered with
      // whatever functions were set before the failure.
      e.printStackTrace();
    }

    // Registration happens even if building the listener failed partway.
    JSFunction fn = jsAdManager.getProperty("setAdEventsListener").cast(JSFunction.class);
    fn.invoke(jsAdManager, new JSValue[] {jsListener});
  }

  /**
   * Sets a parameter of the ad component.
   *
   * @param key the parameter key
   * @param value the parameter value
   */
  public void setAdParameter(String key, String value) {
    CoreEngine.getInstance().getSingleton("AdManager", (obj) -> {
      setJsAdParameter(key, value, (JSObject) obj);
    });
  }

  public static void setJsAdParameter(String key, String value, JSObject jsAdManager) {
    JSContext jsContext = CoreEngine.getInstance().getJSContext();
    JSFunction fn = jsAdManager.getProperty("setAdParameter").cast(JSFunction.class);
    fn.invoke(jsAdManager, new JSValue[] {jsContext.createJSString(key), jsContext.createJSString(value)});
  }

  /**
   * Sets the PAL parameters.
   */
  public void setPalParameters(
      String rdp,
      String idtype,
      String nw,
      String tfcd,
      String ltd,
      String npa,
      String vpa,
      int isVpaidAdapter,
      int profileId,
      boolean profileVersionId,
      boolean isLatEnabled) {
    // Argument order must match the JS setPalParameters signature exactly: seven strings, two
    // numbers, then two booleans.
    CoreEngine.getInstance().getSingleton("AdManager", (obj) -> {
      JSContext jsContext = CoreEngine.getInstance().getJSContext();
      JSFunction fn = obj.getProperty("setPalParameters").cast(JSFunction.class);
      fn.invoke(
          obj,
          new JSValue[] {
              jsContext.createJSString(rdp),
              jsContext.createJSString(idtype),
              jsContext.createJSString(nw),
              jsContext.createJSString(tfcd),
              jsContext.createJSString(ltd),
              jsContext.createJSString(npa),
              jsContext.createJSString(vpa),
              jsContext.createJSNumber(isVpaidAdapter),
              jsContext.createJSNumber(profileId),
              jsContext.createJSBoolean(profileVersionId),
              jsContext.createJSBoolean(isLatEnabled)});
    });
  }

  /**
   * Enables/disables trigger of ad events + ad data listener callbacks.
   *
   * @param enabled true for enabling, false for disabling
   */
  public void setEventCallbackEnabled(boolean enabled) {
    CoreEngine.getInstance().getSingleton("AdManager", (obj) -> {
      setJsEventCallbackEnabled(enabled, (JSObject) obj);
    });
  }

  public static void setJsEventCallbackEnabled(boolean enabled, JSObject jsAdManager) {
    JSContext jsContext = CoreEngine.getInstance().getJSContext();
    JSFunction fn = jsAdManager.getProperty("setEventCallbackEnabled").cast(JSFunction.class);
    fn.invoke(jsAdManager, new JSValue[] {jsContext.createJSBoolean(enabled)});
  }

  /**
   * Set consent settings.
   *
   * @param consentSettings consent settings object to set
   */
  public void setConsentSettings(
      Object consentSettings) {
    // Goes straight to the internal manager, not through the JS singleton; ignored there if no PAL
    // manager is loaded.
    InternalAdManager internalAdManager = CoreEngine.getInstance().getInternalAdManager();
    internalAdManager.setConsentSettings(consentSettings);
  }

  /**
   * An interface to catch and manage ad events.
   */
  public interface AdEventsListener {
    /**
     * Called whenever the player starts an ad break.
     *
     * @param adBreak the ad break which started
     */
    void onAdBreakBegin(AdBreakData adBreak) throws IOException;

    /**
     * Called whenever an ad starts playing in the player.
     *
     * @param ad the ad starting to play
     * @param adBreak the ad break the play is currently in
     */
    void onAdBegin(AdData ad, AdBreakData adBreak) throws IOException;

    /**
     * Called whenever the skip button appears in the player
     *
     * @param ad        the current ad for which the skip button appears
     * @param adBreak   the current ad break
     * @param adRemainingTime the time remaining in the ad
     * @param abRemainingTime the time remaining in the ad break
     * @param cRemainingTime  the time remaining in the content
     */
    void onAdSkippable(AdData ad, AdBreakData adBreak, long adRemainingTime, long abRemainingTime, long cRemainingTime) throws IOException;

    /**
     * Called whenever the current ad is completed
     *
     * @param ad      the ad which has entered the ended state
     * @param adBreak the current ad break
     */
    void onAdEnd(AdData ad, AdBreakData adBreak);

    /**
     * Called whenever an ad break has been played by the player
     *
     * @param adBreak the ad break that has ended
     */
    void onAdBreakEnd(AdBreakData adBreak) throws IOException;
  }

  /**
   * Reflection target for the JS listener functions; method names and parameter types must stay in
   * step with the getMethod lookups in setJsAdEventsListener.
   */
  public interface AdEventsListenerWrapper {
    void onAdBreakBegin(JSValue adBreak) throws IOException;

    void onAdBegin(JSValue ad, JSValue adBreak) throws IOException;

    void onAdSkippable(JSValue ad, JSValue adBreak, long adRemainingTime, long abRemainingTime, long cRemainingTime) throws IOException;

    void onAdEnd(JSValue ad, JSValue adBreak);

    void onAdBreakEnd(JSValue adBreak) throws IOException;
  }

  /**
   * @suppress
   */
  public interface AdDataListener {
    void onAdData(ArrayList<AdBreakData> adBreaks) throws IOException;
  }
}
