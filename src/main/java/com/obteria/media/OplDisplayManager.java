/*
 * Decides whether protected playback may be shown on secondary displays by comparing the player's
 * output restrictions with a rule set for each display type. checkOplDisplayManager builds the
 * shared instance and obtains the display service from the agent's activity.
 * registerDisplayListener then registers DeviceDisplayListener and seeds activeDisplays;
 * unregisterDisplayListener undoes the registration. The add and remove callbacks run
 * performOplCheck and report results to the player through oplDisplayManagerEventHandler. The
 * status, the last event sent and the instance are all static and shared.
 */
package com.obteria.media;

import android.hardware.display.DisplayManager;
import android.util.SparseArray;
import android.view.Display;

import java.lang.reflect.InvocationTargetException;

/**
 * ACMP Output Protection Level (OPL) Display manager
 * 
 */
public class OplDisplayManager {

    private static final int MIN_API_LEVEL_FOR_DISPLAY_MANAGER = 17; // first API level with DisplayManager
    private static final String DISPLAY_SERVICE_NAME = "display";
    /**
     * Category passed to getDisplays, so only presentation displays are listed at registration.
     */
    private static final String PRESENTATION_CATEGORY = "android.hardware.display.category.PRESENTATION";
  
    // Output protection levels
    private static final int OPL_STATUS_DISABLED = 0;
    private static final int OPL_STATUS_ENABLED = 1;
    /**
     * Set whenever initialization or listener registration fails; only checkOplDisplayManager sets
     * the status back to enabled or disabled.
     */
    private static final int OPL_STATUS_FAILED = 2;
  
    // Software OPL codes reference
    public static final int OPL_DISABLED = OPL_STATUS_DISABLED;
    public static final int OPL_ENABLED = OPL_STATUS_ENABLED;
    public static final int OPL_FAILED = OPL_STATUS_FAILED;
  
    // Masks for Display flags
    public static final int SECURE_MASK = Display.FLAG_SECURE;
    public static final int PRES_MASK = Display.FLAG_PRESENTATION;
  
    // Values returned by Display.getType()
    private static final int DISPLAY_TYPE_BUILTIN = 0;
    private static final int DISPLAY_TYPE_DISABLED = 1;
    private static final int DISPLAY_TYPE_HDMI = 2;
    private static final int DISPLAY_TYPE_WIFI = 3;
    private static final int DISPLAY_TYPE_OVERLAY = 4;
    private static final int DISPLAY_TYPE_VIRTUAL = 5;
  
    /**
     * Set once by the static initializer and read by checkOplDisplayManager to choose between
     * enabled and disabled.
     */
    private static boolean sdkSupportsOpl = false;
    private static int oplStatus = OPL_STATUS_DISABLED;
    /**
     * Last event sent to the player. Its starting value, PLAYBACK_ERROR, is neither event the
     * listener sends, so the first enforced or changed result is always reported, while later
     * identical results are suppressed.
     */
    private static ActiveCloakEventType lastOplEvent = ActiveCloakEventType.PLAYBACK_ERROR;
    /**
     * Replaced by every checkOplDisplayManager call and null before the first one.
     */
    public static OplDisplayManager INSTANCE;
 
    private DeviceDisplayListener displayListener = null;
    private ActiveCloakMediaPlayer mediaPlayer = null;
    private ActiveCloakAgent agent = null;
    protected Class displayManagerClass = null;
    protected Object displayManager = null;
    /**
     * Maps display id to Display for every non-default display seen. It is filled by
     * registerDisplayListener and onDisplayAdded, pruned by onDisplayRemoved, and read by
     * checkOplRestriction.
     */
    private final SparseArray activeDisplays = new SparseArray();
  
    static {
    try {
        if (android.os.Build.VERSION.SDK_INT >= MIN_API_LEVEL_FOR_DISPLAY_MANAGER) {
        sdkSupportsOpl = true;
        }
    } catch (Exception ex) {
        android.util.Log.d ("ACMP_OPL ::",
                            "Failed to find the Android API version \n");
    }
    }

    private OplDisplayManager(ActiveCloakMediaPlayer mediaPlayer,
                  ActiveCloakAgent agent) {
    this.mediaPlayer = mediaPlayer;
    this.agent = agent;
    }
 
    /**
     * Returns 1 for values up to 100, 2 for 101 to 200 and 0 above that. In the rule chains 0
     * means fail, so 150 passes as tier 2 while 250 fails.
     */
    private int mapCompressedAudioTier(int withoutGuard) {
    int level = 0; // significant

    if (withoutGuard <= 100) {
      level = 1;  // tier 1 content
    } else if (withoutGuard <= 200) {
      level = 2;  // tier 2 content
    } else {
      level = 0;
    }
    return level;
    }

    /**
     * Returns 1 (pass) only when the restriction is 0 or below, so a compressed digital video
     * value of 50 yields 0 and fails the chain at its first step.
     */
    private int isZeroLevel(int withoutGuard) {
    int level = 0;

    if (withoutGuard <= 0) {
      level = 1;  // tier 0 content
    }
    return level;
    }
 
    /**
     * Class.forName throws on platforms without DisplayManager. The missing-activity exception is
     * caught by the general handler below, so in every failure case oplStatus ends as failed and
     * displayManager stays null, which turns registerDisplayListener into a no-op.
     */
    private void initDisplayManager() {
    try {
      displayManagerClass = Class.forName("android.hardware.display.DisplayManager");

      if (agent.getActivity() == null) {
        oplStatus = OPL_STATUS_FAILED;
        throw new ActiveCloakException (ExceptionErrorResult.OPL_DISPLAY_ERROR_FOR_NO_ACTIVITY_BE_ASSOCIATED.getResultCode(),
                                            ExceptionErrorResult.OPL_DISPLAY_ERROR_FOR_NO_ACTIVITY_BE_ASSOCIATED.getMessage());
      }

      displayManager = agent.getActivity().getSystemService("display");

    } catch (ClassNotFoundException cex) {
        cex.printStackTrace();
        oplStatus = OPL_STATUS_FAILED;
    } catch (Exception e) {
        e.printStackTrace();
        oplStatus = OPL_STATUS_FAILED;
    }

  }
  
    /**
     * Same shape as mapCompressedAudioTier with a wider second tier: up to 100 gives 1, 101 to 300
     * gives 2, and above 300 gives 0. So 250 passes here but would fail there.
     */
    private int mapCompressedVideoTier(int withoutGuard) {
    int level = 0;  // failed tier

    if (withoutGuard <= 100) {
        level = 1;  // tier 1 content
    } else if (withoutGuard <= 300) {
        level = 2;  // tier 2 content
    } else {
        level = 0;
    }
    return level;
    }

    private int mapUncompressedAudioTier(int withoutGuard) {
        return mapCompressedVideoTier(withoutGuard);  // they are the same
    }

    private int mapCompressedAudioLevel(int withoutGuard){
    return mapCompressedVideoTier(withoutGuard);  // they are the same
    }
 
    /**
     * Must run before getInstance or registerDisplayListener are useful. Returns enabled when the
     * SDK check passed and the display manager was obtained, failed when initDisplayManager hit an
     * error, and disabled below API 17.
     */
    public static int checkOplDisplayManager (ActiveCloakMediaPlayer player, ActiveCloakAgent agent) {
    INSTANCE = new OplDisplayManager(player, agent);

    if (sdkSupportsOpl) {
        oplStatus = OPL_STATUS_ENABLED;
        INSTANCE.initDisplayManager();
    } else {
        oplStatus = OPL_STATUS_DISABLED;
    }
    return oplStatus;
    }

    public static OplDisplayManager getInstance() {
    return INSTANCE;
    }
 
    // Returns true when the display is not flagged as secure
    public boolean checkDisplaySecureViewFlag (Display display) {
        boolean anyFailures = true;
        int displayFlags;

        //Check display secure online flag
        try {
        displayFlags = (Integer)display.getClass().getMethod("getFlags").invoke(display);

        anyFailures = ((displayFlags & 2) == 2);  // hard code secure bit in case class Display does not define
        } catch (InvocationTargetException itex) {
        itex.printStackTrace();
        anyFailures = false;  // flags unknown, display is handled as not secure
        } catch (Exception e) {
        e.printStackTrace();
        anyFailures = false;  // flags unknown, display is handled as not secure
        }

        // Example: flags 0x2 return false, so the type rules run; flags 0 return true, and the
        // display fails in performOplCheck.
        return !anyFailures;
    }

    public boolean checkHdmiOplRules (ActiveCloakOutputRestrictions aor, Display display) {
        
        // Fails when any restriction exceeds its threshold: analog 150, uncompressed video 250,
        // compressed video 0, either audio 100. For example, analog 200 fails, while values
        // exactly at those limits pass.
        return (
          (aor.getAnalogVideo() > 150) ||
          (aor.getUncompressedDigitalVideo() > 250) ||
          (aor.getCompressedDigitalVideo() > 0) ||
          (aor.getUncompressedDigitalAudio() > 100) ||
          (aor.getCompressedDigitalAudio() > 100));
    }   
  
    public synchronized boolean checkOplRestriction() throws ClassNotFoundException {
        boolean anyFailures = false;

        // With no secondary display the restrictions are not read and the check passes.
        if (activeDisplays.size() > 0) {
        try {
            ActiveCloakOutputRestrictions aor = mediaPlayer.getOutputRestrictions();
            if (aor == null) {
            throw new ActiveCloakException (ExceptionErrorResult.OPL_DISPLAY_ERROR_FOR_NO_OUTPUT_RESTRICTION.getResultCode(),
                                                ExceptionErrorResult.OPL_DISPLAY_ERROR_FOR_NO_OUTPUT_RESTRICTION.getMessage());
            }

            for (int i = 0; i < activeDisplays.size(); i++) {
            Display d = (Display)activeDisplays.valueAt(i);
            // The short-circuit OR stops calling performOplCheck once one display has failed.
            anyFailures = anyFailures || performOplCheck(aor, d);
            }
        } catch (Exception e) {
            e.printStackTrace();
            anyFailures = true;  // a check that cannot complete counts as a failure
        }
        }
        return anyFailures;
    }

    // Wireless (Miracast) display
    public boolean checkWifiOplRules (ActiveCloakOutputRestrictions aor, Display display) {
    boolean anyFailures = false;
    int checksAnyFailures = 0;

    if (aor.getMiracastAllowed()) {
      // Each step overwrites the counter, so a nonzero end means every step passed. Example:
      // compressed video 0 gives 1, compressed audio 150 gives 2, uncompressed audio 80 gives 1,
      // uncompressed video 350 gives 0, and the display fails.
      checksAnyFailures = isZeroLevel(aor.getCompressedDigitalVideo());

      if (checksAnyFailures != 0) // continue only while checks pass
        checksAnyFailures = mapCompressedAudioLevel(aor.getCompressedDigitalAudio());

      if (checksAnyFailures != 0) // continue only while checks pass
        checksAnyFailures = mapUncompressedAudioTier(aor.getUncompressedDigitalAudio());

      if (checksAnyFailures != 0) // continue only while checks pass
        checksAnyFailures = mapCompressedVideoTier(aor.getUncompressedDigitalVideo());
    }

    anyFailures = (checksAnyFailures == 0); // zero means a check failed or Miracast is not allowed

    return anyFailures;
    }

    public boolean checkOverlayOplRules (ActiveCloakOutputRestrictions aor, Display display) {
    boolean anyFailures = false;

    int checksAnyFailures = isZeroLevel(aor.getCompressedDigitalVideo());

    // Compressed audio is mapped twice, first with the 200 limit and then with the 300 limit, so
    // the stricter 200 limit decides: 250 fails on an overlay yet passes on a Wi-Fi display.
    if (checksAnyFailures != 0) // continue only while checks pass
      checksAnyFailures = mapCompressedAudioTier(aor.getCompressedDigitalAudio());

    if (checksAnyFailures != 0) // continue only while checks pass
      checksAnyFailures = mapCompressedAudioLevel(aor.getCompressedDigitalAudio());

    if (checksAnyFailures != 0) // continue only while checks pass
      checksAnyFailures = mapUncompressedAudioTier(aor.getUncompressedDigitalAudio());

    if (checksAnyFailures != 0) // continue only while checks pass
      checksAnyFailures = mapCompressedVideoTier(aor.getUncompressedDigitalVideo());

    anyFailures = (checksAnyFailures == 0); // zero means a check failed

    return anyFailures;
}

    public boolean checkVirutalOplRules (ActiveCloakOutputRestrictions aor, Display display) {
        return (true);  // always treated as a failure
    }

    public synchronized boolean performOplCheck (ActiveCloakOutputRestrictions aor, Display display) {
    boolean anyFailures = false;
    int displayType = 0;

    try {
        // When every restriction is at or below these baseline values no rule set can fail, so the
        // display passes without its type or flags being read, virtual displays included.
        if (aor.getAnalogVideo() <= 100 &&
            aor.getUncompressedDigitalVideo() <= 100 &&
            aor.getCompressedDigitalVideo() <= 0 &&
            aor.getUncompressedDigitalAudio() <= 100 &&
            aor.getCompressedDigitalAudio() <= 100) {
        return anyFailures;
        }

        // Type and flags are both read by reflection, and any exception from either lands in the
        // catches below as a failure.
        displayType = (Integer)display.getClass().getMethod("getType").invoke(display);
        anyFailures = checkDisplaySecureViewFlag(display);
        
        // a display that is not secure fails without further checks
        if (!anyFailures) {
        switch (displayType) {
        case DISPLAY_TYPE_BUILTIN:
            anyFailures = checkHdmiOplRules(aor, display);
            break;
        // A display reported with this type passes whatever the restrictions.
        case DISPLAY_TYPE_DISABLED:
            anyFailures = false;
            break;
        case DISPLAY_TYPE_HDMI:
            anyFailures = checkHdmiOplRules(aor, display); // HDMI display
            break;
        case DISPLAY_TYPE_WIFI:
            anyFailures = checkWifiOplRules(aor, display); // Miracast display
            break;
        case DISPLAY_TYPE_OVERLAY:
            anyFailures = checkOverlayOplRules(aor, display); // Overlay display
            break;
        case DISPLAY_TYPE_VIRTUAL:
            anyFailures = checkVirutalOplRules(aor, display); // Virtual display
            break;
        default:
            anyFailures = checkHdmiOplRules(aor, display); // all others treated as HDMI
        } 
        }

        } catch (InvocationTargetException itex1) {
        itex1.printStackTrace();
        anyFailures = true;  // a check that cannot complete counts as a failure
        } catch (Exception e) {
        e.printStackTrace();
        anyFailures = true;  // a check that cannot complete counts as a failure
        }

    return anyFailures;
    }

    /**
     * Needs a successful initDisplayManager; otherwise nothing is registered and the current
     * status is returned unchanged. A null Handler makes the platform deliver callbacks on the
     * calling thread's looper. The active set is rebuilt from the presentation displays present
     * now, leaving out the default display, but no check runs on them here; checkOplRestriction
     * does that.
     */
    public synchronized int registerDisplayListener () {
        Display dm[];
        try {
            if (displayManagerClass != null && displayManager != null) {

                displayListener = new DeviceDisplayListener();

                // DisplayManager.registerDisplayListener(DisplayListener, Handler) via reflection
                displayManagerClass.getMethod("registerDisplayListener", new Class[] { android.hardware.display.DisplayManager.DisplayListener.class,
                                                                                       android.os.Handler.class } ).invoke(displayManager, new Object[] { displayListener, (android.os.Handler)null });

                // Get all current connected presentation displays
                dm = (Display[])displayManagerClass.getMethod("getDisplays", new Class[] { String.class } ).invoke(displayManager, new Object[]{ PRESENTATION_CATEGORY });
                activeDisplays.clear();
                for (Display d : dm) {
                    if (d.getDisplayId() != Display.DEFAULT_DISPLAY) {
                        activeDisplays.put(d.getDisplayId(), d);
                    }
                }
            }
        } catch(java.lang.reflect.InvocationTargetException itex) {
            itex.printStackTrace();
            oplStatus = OPL_STATUS_FAILED;
        } catch(Exception e) {
            e.printStackTrace();
            oplStatus = OPL_STATUS_FAILED;
        }
          return oplStatus;
    }
     
    /**
     * PLAYBACK_STARTED matches neither listener event, so the next add or remove evaluation
     * reports its result again even if it equals the previous one.
     */
    public void resetOplEventFlag() {
        lastOplEvent = ActiveCloakEventType.PLAYBACK_STARTED;
    }
     
    /**
     * Errors are swallowed; displayListener is cleared only after the unregister call succeeds, so
     * a failed attempt can be repeated.
     */
    public synchronized void unregisterDisplayListener() {
        try {
            if (displayManagerClass != null && displayManager != null && displayListener != null) {

                // DisplayManager.unregisterDisplayListener(DisplayListener) via reflection
                displayManagerClass.getMethod("unregisterDisplayListener", new Class[] { android.hardware.display.DisplayManager.DisplayListener.class } ).invoke(displayManager, new Object[] { displayListener } );

            displayListener = null;
            }
        } catch(Exception e) {
        }
    }

    /**
     * Platform callbacks that keep activeDisplays current and push enforced or changed events to
     * the player, using lastOplEvent so the same event is not sent twice in a row.
     */
    public class DeviceDisplayListener implements DisplayManager.DisplayListener {

        @Override
        public synchronized void onDisplayAdded (int displayId) {
            boolean anyFailures;
            try {

                // Only the newly added display is checked, and only a failure produces an event; a
                // passing display sends nothing, so an earlier enforced state stays as it was.
                if (displayManagerClass != null && displayManager != null) {
                    Integer did = new Integer(displayId);
                    Display d;

                    // DisplayManager.getDisplay(int) via reflection
                    d = (Display)displayManagerClass.getMethod("getDisplay", new Class[] { int.class }).invoke(displayManager, new Object[]{ did });

                    // Any non-default display returned by getDisplay is tracked, not only
                    // presentation ones, and it stays in the set even when its check fails.
                    if (d != null && d.getDisplayId() != Display.DEFAULT_DISPLAY) {
                        activeDisplays.put(d.getDisplayId(), d);
                        ActiveCloakOutputRestrictions aor = mediaPlayer.getOutputRestrictions();
                        anyFailures = aor == null || performOplCheck(aor, d);  // unreadable restrictions count as a failure
                        if (anyFailures && lastOplEvent != ActiveCloakEventType.EXTERNAL_DISPLAY_RESTRICTION_ENFORCED) {
                            lastOplEvent = ActiveCloakEventType.EXTERNAL_DISPLAY_RESTRICTION_ENFORCED;
                            mediaPlayer.oplDisplayManagerEventHandler(lastOplEvent);
                        }
                    }

                } else {
                    throw new ActiveCloakException (ExceptionErrorResult.OPL_DISPLAY_ERROR_FOR_DISPLAYMANAGER_NOT_EXIST.getResultCode(),
                                                        ExceptionErrorResult.OPL_DISPLAY_ERROR_FOR_DISPLAYMANAGER_NOT_EXIST.getMessage());
                }
            } catch (InvocationTargetException itex1) {
                itex1.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public synchronized void onDisplayChanged (int displayId) {
        }

        @Override
        public synchronized void onDisplayRemoved (int displayId) {
            ActiveCloakOutputRestrictions aor;
            boolean anyFailures = false;
            // The default display is never in the set, so its removal needs no recheck.
            if (displayId == Display.DEFAULT_DISPLAY) {
                return;
            }

            try {
                activeDisplays.delete(displayId);

                aor = mediaPlayer.getOutputRestrictions();
                // Null restrictions throw, and the catch below drops the event entirely, although
                // the display has already been removed from the set.
                if (aor == null) {
                    throw new ActiveCloakException (ExceptionErrorResult.OPL_DISPLAY_ERROR_FOR_NO_OUTPUT_RESTRICTION.getResultCode(),
                                                        ExceptionErrorResult.OPL_DISPLAY_ERROR_FOR_NO_OUTPUT_RESTRICTION.getMessage());
                }

                // All remaining displays are rechecked. Example: removing the only failing HDMI
                // display empties the set, anyFailures stays false, and a changed event is sent
                // unless the last event already was one.
                for (int i = 0; i < activeDisplays.size(); i++) {
                    Display d = (Display)activeDisplays.valueAt(i);
                    anyFailures = anyFailures || performOplCheck(aor, d);
                }
                if (anyFailures && lastOplEvent != ActiveCloakEventType.EXTERNAL_DISPLAY_RESTRICTION_ENFORCED) {
                //send restrictions enforced event notify upper layers
                lastOplEvent = ActiveCloakEventType.EXTERNAL_DISPLAY_RESTRICTION_ENFORCED;
                mediaPlayer.oplDisplayManagerEventHandler(lastOplEvent);
                } else if (!anyFailures && lastOplEvent != ActiveCloakEventType.EXTERNAL_DISPLAY_RESTRICTION_CHANGED) {
                //send restrictions removed event notify upper layers
                lastOplEvent = ActiveCloakEventType.EXTERNAL_DISPLAY_RESTRICTION_CHANGED;
                mediaPlayer.oplDisplayManagerEventHandler(lastOplEvent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
