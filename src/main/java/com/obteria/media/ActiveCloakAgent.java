/*
 * Exposes an agent over one static core object that every instance shares. Each constructor first
 * checks that the jar and native versions match. It then creates the shared ApplicationManager if
 * none exists and initialises the core once: plainly, with an event adapter, or with telemetry.
 * Later agents reuse that state. Most instance methods forward straight to the core for headers,
 * provisioning, entitlements, session info and URL traffic. getDeviceInfo builds a static map of
 * hardware, OS, screen and network facts; some entries are filled once and others are refreshed on
 * every call. Builds whose version string carries the pass stub marker show and log a warning when
 * an agent is constructed.
 */
package com.obteria.media;

import android.app.Activity;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.ir.app.ApplicationManager;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

public class ActiveCloakAgent {
	private static final String logTag = "ActiveCloak";
	/**
	 * Matched case-insensitively against getVersionString() by isPassStubBuild, so it may appear
	 * in either the jar part or the native part.
	 */
	private static final String passStubMarker = "PASS STUB";
	/**
	 * Limit checked by countUrlRequest; the counter is static, so the limit applies per process
	 * rather than per agent.
	 */
	private static final int maxContentUrls = 10;

	// For getDeviceInfo()
	static final String versionKey = "ActiveCloakVersion";
	static final String manufacturerKey = "Manufacturer";
	static final String deviceNameKey = "DeviceName";
	static final String modelNameKey = "ModelName";
	static final String serialNumberKey = "SerialNumber";
	static final String cpuKey = "CPU";
	static final String osKey = "OS";
	static final String osVersionKey = "OSVersion";
	static final String drmCapabilityKey = "DRMCapability";
	static final String deviceIdKey = "DeviceID";
	static final String kernelVersionKey = "KernelVersion";
	static final String physicalRamKey = "PhysicalRAM";
	static final String physicalDiskKey = "PhysicalDisk";
	static final String fingerPrintKey = "FingerPrint";
	/**
	 * Unlike most keys, the available RAM, available disk, rooted and network entries are
	 * rewritten on every getDeviceInfo call.
	 */
	static final String availableRamKey = "AvailableRAM";
	static final String availableDiskKey = "AvailableDisk";
	static final String ipAddressKey = "IPAddress";
	static final String ethernetMacKey = "EthernetMacAddress";
	static final String wifiMacKey = "WifiMacAddress";
	static final String bluetoothMacKey = "BluetoothMacAddress";
	static final String screenDensityKey = "ScreenDensity";
	static final String screenWidthKey = "ScreenWidth";
	static final String screenHeightKey = "ScreenHeight";
	/**
	 * The link, IP, link speed, RSSI and Ethernet MAC entries are written only by fillNetworkInfo,
	 * in its finally block.
	 */
	static final String physicalLinkKey = "PhysicalLink";
	static final String linkSpeedKey = "LinkSpeed";
	static final String rssiKey = "RSSI";
	static final String rootedKey = "Rooted";
	/**
	 * Declared as CharSequence but holds a String literal, so the cast in logWarning succeeds.
	 */
	static final CharSequence warningMessage = "WARNING: A development library is being used in this application. It should not be used in a Production environment.";
	private static int urlRequestCount = 0;
	/**
	 * Records whether the core was initialised with telemetry; the telemetry constructor refuses
	 * to run after a non-telemetry initialisation.
	 */
	private static boolean telemetryEnabled = false;
	/**
	 * Process-wide flag: only the first successful constructor initialises the core, and later
	 * agents skip that step.
	 */
	private static boolean initialized = false;

	/**
	 * Created by the first constructor and kept for the process; later constructors see it
	 * non-null and skip creation.
	 */
	private static ApplicationManager applicationManager = null;
	static ActiveCloakCore core = new ActiveCloakCore();
	/**
	 * One map shared by all agents and returned as is by getDeviceInfo; an empty map means the
	 * once-only entries have not been filled yet.
	 */
	private static Map deviceInfo = new HashMap();
	private Context context;
	ActiveCloakEventListener eventListener;
	private ActiveCloakDeviceIdChangedListener deviceIdListener;
	
	public ActiveCloakAgent(Context context, ActiveCloakDeviceIdChangedListener listener) throws ActiveCloakException {
		this.context = context;
		deviceIdListener = listener;
		// Runs before any shared state is touched, so a version mismatch leaves nothing
		// half-initialised.
		checkVersion();
		if (null == applicationManager) {
			try {
				applicationManager = new ApplicationManager("DALVIKVM", context.getApplicationContext(), null);
			} catch (Exception ex){
				throw new ActiveCloakException(ExceptionErrorResult.APPLICATION_MANAGER_INIT_FAILED.getResultCode() , ExceptionErrorResult.APPLICATION_MANAGER_INIT_FAILED.getMessage());
			}
		}
		if (!initialized) {
			try {
				core.initialize(context);
				reportDeviceInfo(context);
			} catch (IOException ex) {
				throw new ActiveCloakException(ExceptionErrorResult.AGENT_INIT_FAILED.getResultCode() , ExceptionErrorResult.AGENT_INIT_FAILED.getMessage());
			}
			initialized = true;
			// Marks the core as non-telemetry, so a later telemetry constructor throws instead of
			// silently running without telemetry.
			telemetryEnabled = false;
		}
		showWarning(context);
	}
	
	public ActiveCloakAgent(Context context, ActiveCloakDeviceIdChangedListener listener, ActiveCloakEventListener eventListener) throws ActiveCloakException {
		this.context = context;
		this.eventListener = eventListener;
		this.deviceIdListener = listener;
		checkVersion();
		if (null == applicationManager) {
			try {
				applicationManager = new ApplicationManager("DALVIKVM", context.getApplicationContext(), null);
			} catch (Exception ex){
				throw new ActiveCloakException(ExceptionErrorResult.APPLICATION_MANAGER_INIT_FAILED.getResultCode() , ExceptionErrorResult.APPLICATION_MANAGER_INIT_FAILED.getMessage());
			}
		}
		// The core is initialised only once, so an agent created afterwards would never hear
		// AGENT_INITIALIZED; the event is raised here directly for its listener.
		if (initialized && null != this.eventListener) {
			this.eventListener.onEvent(ActiveCloakEventType.AGENT_INITIALIZED, 0, 0, 0, null);
		}

		if (!initialized) {
			try {
				// The adapter wraps this agent, so core events reach the eventListener of the
				// agent that did the initialising.
				core.initializeWithEventListener(context, new ActiveCloakEventAdapter(this));
				reportDeviceInfo(context);
			} catch (IOException ex) {
				throw new ActiveCloakException(ExceptionErrorResult.AGENT_INIT_FAILED.getResultCode() , ExceptionErrorResult.AGENT_INIT_FAILED.getMessage());
			}
			// Set once the core is initialised, so a failed initialisation is tried again by the
			// next agent.
			initialized = true;
			telemetryEnabled = false;
		}
		showWarning(context);
	}

	public ActiveCloakAgent(Context context, ActiveCloakDeviceIdChangedListener listener, ActiveCloakSendUrlRequestListener sendUrlListener, String sessionToken) throws ActiveCloakException {
		this.context = context;
		deviceIdListener = listener;
		checkVersion();
		if (null == applicationManager) {
			try {
				applicationManager = new ApplicationManager("DALVIKVM", context.getApplicationContext(), null);
			} catch (Exception ex) {
				// Unlike the other constructors, failures here carry the underlying exception
				// message rather than a fixed error code.
				throw new ActiveCloakException(ex.getMessage());
			}
		}
		if (!initialized) {
			try {
				core.initializeWithTelemetry(context, new ActiveCloakSendUrlAdapter(this, sendUrlListener), sessionToken);
				reportDeviceInfo(context);
			} catch (IOException ex) {
				throw new ActiveCloakException(ex.getMessage());
			}
			
			initialized = true;
			telemetryEnabled = true;
		} 
		else if(!telemetryEnabled) {
			throw new ActiveCloakException("Attempt to construct agent with telemetry after agent has already been initialized without it");
		}
		showWarning(context);
	}
	
	private static String ipToString(int addr) {
		return (addr & 0xff) + "." + ((addr >> 8) & 0xff) + "." + ((addr >> 16) & 0xff) + "." + ((addr >> 24) & 0xff);
	}
	
	/**
	 * Returns available RAM in Megabytes.
	 * @param context
	 * @return
	 */
	private static long availableRam(Context context) {
        long ret = 0;
        try {
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
            activityManager.getMemoryInfo(info);
            // Bytes are converted to megabytes by integer division; for example 2147483648 bytes
            // gives 2048. Any exception, such as a null context when the agent isn't built from an
            // Activity, returns 0.
            ret = info.availMem / 1024 / 1024;
        } catch (Exception ex) {
            return ret;
        }
        return ret;
    }

    private static long totalRam(Context context) {
    	 long ret = 0;
         try {
             ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
             ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
             activityManager.getMemoryInfo(info);
             // Same conversion as availableRam, but using total memory; it also returns 0 on any
             // exception.
             ret = info.totalMem / 1024 / 1024;
         } catch (Exception ex) {
             return ret;
         }
         return ret;
     }

	public static void dumpPerfReport() throws ActiveCloakException {
		core.perfReport(false);
	}

    private static String[] networkAddresses(Context context) {
    	// Defaults remain when no non-loopback address is found or enumeration fails.
    	String[] result = { "0.0.0.0", "FF:FF:FF:FF:FF:FF" };
        try {
        	for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
        		NetworkInterface networkInterface = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = networkInterface.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                	InetAddress inetAddress = enumIpAddr.nextElement();
                    // The break leaves only this interface's address loop, so a later interface
                    // with a non-loopback address overwrites the IP.
                    if (!inetAddress.isLoopbackAddress()) {
                    	result[0] = inetAddress.getHostAddress().toUpperCase();

                    	byte[] mac = networkInterface.getHardwareAddress();
                    	if (mac != null) {
                    		StringBuilder sb = new StringBuilder();
                            for (int i=0; i<mac.length; i++) {
                                // Each byte becomes two uppercase hex digits plus a colon;
                                // negative bytes print unsigned, so -1 becomes "FF". The trailing
                                // colon is removed below, so bytes 0x0A, 0x1B give "0A:1B".
                                sb.append(String.format("%02X:", mac[i]));
                            }
                            if (sb.length() > 0) {
                                sb.deleteCharAt(sb.length() - 1);
                                result[1] = sb.toString();
                            }
                    	}
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            return result;
        }
        return result;
    }

	public static String getVersionString() throws ActiveCloakException {
		// Produces "Jar: <jar version> -- <native string>", which isPassStubBuild and
		// getDeviceInfo both read.
		return "Jar: " + version.jarVersion + " -- " + core.getNativeVersionString();
	}

	private static long diskTotal() {
		StatFs stat = new StatFs(Environment.getDataDirectory().getAbsolutePath());
		long blockSize = stat.getBlockSize();
		long totalBlocks = stat.getBlockCount();
		// Works on the data partition and returns megabytes; for example 4096-byte blocks times
		// 262144 blocks gives 1024.
		return (blockSize * totalBlocks) / 1024 / 1024;
	}

	private static long diskAvailable() {
		StatFs stat = new StatFs(Environment.getDataDirectory().getAbsolutePath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		// Counts only blocks available to the app, so it can be lower than the free space the file
		// system reports.
		return (blockSize * availableBlocks) / 1024 / 1024;
	}
	
	private void checkVersion() throws ActiveCloakException{
		String jarVersionString = version.jarVersion;
		String cwsVersionString = core.getNativeVersionString();
		int index = cwsVersionString.indexOf("CWS:");
		cwsVersionString = cwsVersionString.substring(index + "CWS:".length()).substring(0, jarVersionString.length());
		if (!jarVersionString.equals(cwsVersionString)) {
			throw new ActiveCloakException(ExceptionErrorResult.VERSION_NOT_MATCHED.getResultCode() , ExceptionErrorResult.VERSION_NOT_MATCHED.getMessage());
		}
	}
	
	private void fillNetworkInfo() {
		String physicalLink = "NONE";
		String ipAddress = "0.0.0.0";
		int linkSpeed = 0;
		int rssi = 0;
		String mac = "FF:FF:FF:FF:FF:FF";
		
		try {
			Activity activity = getActivity();
			// A missing permission throws into the catch below, so the finally block still records
			// the default values.
			if (context.checkCallingOrSelfPermission("android.permission.ACCESS_WIFI_STATE") != PackageManager.PERMISSION_GRANTED ||
				context.checkCallingOrSelfPermission("android.permission.ACCESS_NETWORK_STATE") != PackageManager.PERMISSION_GRANTED) {
				throw new ActiveCloakException("there is no permission to access network/wifi state");
			}
			
			ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo wintel = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        	NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	        
			// Wi-Fi takes precedence over mobile data, and mobile over Bluetooth; a connecting
			// link counts the same as a connected one.
			if (wintel != null && (wintel.getState() == NetworkInfo.State.CONNECTED || wintel.getState() == NetworkInfo.State.CONNECTING)) {
	        	physicalLink = "TYPE_WIFI";
	        	
	        	WifiManager wifiManager = (WifiManager) this.getActivity().getSystemService(Context.WIFI_SERVICE);
				WifiInfo wifiInfo = wifiManager.getConnectionInfo(); 
				// With Wi-Fi disabled or no connection info, the link type is still TYPE_WIFI but
				// the IP, speed and RSSI keep their defaults. The MAC is never changed on this
				// path.
				if (wifiInfo != null && wifiManager.isWifiEnabled()) {
					ipAddress = ipToString(wifiInfo.getIpAddress());
					linkSpeed = wifiInfo.getLinkSpeed();
					rssi = wifiInfo.getRssi();	
				} 
	        } else if (mobile != null && (mobile.getState() == NetworkInfo.State.CONNECTING || mobile.getState() == NetworkInfo.State.CONNECTED)) {
	        	
	        	physicalLink = "TYPE_MOBILE";
	        	
	        	TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
	    		switch (tm.getNetworkType()){
	    		case TelephonyManager.NETWORK_TYPE_GPRS:
	    			physicalLink = "TYPE_MOBILE_GPRS";
	    			break;
	    		case TelephonyManager.NETWORK_TYPE_EDGE:
	    			physicalLink = "TYPE_MOBILE_EDGE";
	    			break;
	    		case TelephonyManager.NETWORK_TYPE_HSDPA:
	    			physicalLink = "TYPE_MOBILE_HSDPA";
	    			break;
	    		case TelephonyManager.NETWORK_TYPE_HSPAP:
	    			physicalLink = "TYPE_MOBILE_HSPAP";
	    			break;	
	    		default:
	    			physicalLink = "TYPE_MOBILE";
	    			break;
	    		}
	    		
	    		// Mobile links have no WifiInfo, so the IP and MAC come from scanning the network
	    		// interfaces.
	    		String[] addresses = networkAddresses(this.getActivity());
	    		ipAddress = addresses[0];
	    		mac = addresses[1];
	        } else if(context.checkCallingPermission("android.permission.BLUETOOTH") == PackageManager.PERMISSION_GRANTED){
	        	BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
	        	// Only the link type is set for Bluetooth; the address fields keep their defaults.
	        	if(null != bluetooth && (bluetooth.getState() == BluetoothAdapter.STATE_ON || bluetooth.getState() == BluetoothAdapter.STATE_TURNING_ON)) {
	        		physicalLink = "TYPE_BLUETOOTH";
	        	}
	        }
		} catch(Exception ex) {
		} finally {
			// Running in finally means every call writes all five entries, whether detection
			// succeeded or threw, including when the context isn't an Activity.
			deviceInfo.put(physicalLinkKey, physicalLink);
			deviceInfo.put(ipAddressKey, ipAddress);
			deviceInfo.put(linkSpeedKey, linkSpeed);
			deviceInfo.put(rssiKey, rssi);
			deviceInfo.put(ethernetMacKey, mac);
		}
	}

	public static void resetPerfReport() throws ActiveCloakException {
		core.perfReport(true);
	}

	public static void setAssetContext(Context context) {
		core.setAssetContext(context);
	}

	public static void setEnableSke(boolean enable) throws ActiveCloakException {
		// getDeviceInfo reads the same option to decide whether to add the SKE label to its DRM
		// capability string.
		core.setOption(28, enable ? 1 : 0);
	}

	public enum ActiveCloakRightsProvider { OBTERIA, THIRD_PARTY; }
	
	public static void setRightsProvider(ActiveCloakRightsProvider rights) throws ActiveCloakException {
		// OBTERIA maps to 1; THIRD_PARTY, and also null, map to 0.
		core.setOption(30, (rights == ActiveCloakRightsProvider.OBTERIA) ? 1 : 0);
	}

	protected Activity getActivity() {
		// Null when the agent was built from a non-Activity context; several device info lookups
		// then fall back to defaults.
		return context instanceof Activity ? (Activity) context : null;
	}

	void reportDeviceInfo(Context context) {
		TelephonyManager telephonyService = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// The last argument is true when the device has any phone radio; getDeviceInfo uses the
		// same rule to choose between "Android Phone" and "Android Tablet".
		core.setDeviceProperties(
			Build.BRAND, 
			Build.MANUFACTURER + " " + Build.MODEL, 
			Build.VERSION.RELEASE, 
			TelephonyManager.PHONE_TYPE_NONE != telephonyService.getPhoneType());
	}
	
	public void addHttpHeaders(String headerString) throws ActiveCloakException {
		core.addHttpHeaders(headerString);
	}

	protected void logWarning() throws ActiveCloakException {
		Log.w(logTag, (String) warningMessage);
	}

	protected void showWarning(Context context) throws ActiveCloakException {
		// Non-stub builds skip both the toast and the log entry.
		if (isPassStubBuild()) {
			try {
				if (context instanceof Activity) {
					Activity activity = (Activity) context;
					// Posting to the UI thread lets an agent built on a worker thread still show
					// the toast; the toast class receives this agent and the activity.
					activity.runOnUiThread(new ActiveCloakUiToast(this, activity));
				} else {
					Toast.makeText(context, warningMessage, Toast.LENGTH_LONG)
							.show();
				}
			} catch (Exception ignored) {
			}
			// The warning is logged even when showing the toast threw and was ignored.
			logWarning();
		}
	}

	protected boolean isPassStubBuild() throws ActiveCloakException {
		String version = getVersionString();
		// An empty version string is an error rather than a non-stub result.
		if (null == version || version.length() == 0){
			throw new ActiveCloakException(ExceptionErrorResult.VERSION_STRING_NOT_FOUND.getResultCode(),ExceptionErrorResult.VERSION_STRING_NOT_FOUND.getMessage());
		}
		return (version.toLowerCase().contains(passStubMarker.toLowerCase()));
	}

	public void clearHTTPHeaders() throws ActiveCloakException {
		core.clearHttpHeaders();
	}

	protected void countUrlRequest() throws ActiveCloakException {
		// Compares before incrementing, so the first ten calls pass while the count goes from 0 to
		// 9, and the eleventh call throws. Nothing resets the count except restarting the process.
		if (urlRequestCount++ >= maxContentUrls) {
			throw new ActiveCloakException("The pass stub allows a maximum of "
					+ maxContentUrls
					+ " content URLs per invocation. Restart your application to reset the counter.");
		}
	}

	/**
	 * 
	 * @param reason
	 * @param url
	 * @param headerString
	 * @param body
	 * @return true once the request has been sent.
	 * @throws ActiveCloakException
	 */
	public boolean defaultSendUrlRequest(ActiveCloakSendUrlRequestReason reason, String url, 
			String headerString, byte[] body) throws ActiveCloakException {
		boolean ret = false;
		try {
			core.sendUrlRequest(0, url, headerString, body);
			// true is returned only when the core call returns normally; the reason argument is
			// not passed on to the core.
			ret = true;
		}catch (ActiveCloakException ex){
			throw ex;
		}
		return ret;
	}

	public void deleteAllEntitlements() throws ActiveCloakException {
		core.deleteAllEntitlements();
	}

	public void deleteLicenseStore() throws ActiveCloakException {
		core.deleteLicenseStore();
	}

	protected String userAgent() {
		// The result has the form "<manufacturer> <model>; Android <release>; ActiveCloak for
		// Media <jar version>;".
		String deviceString = Build.MANUFACTURER + " " + Build.MODEL + "; ";
		deviceString = deviceString + "Android " + Build.VERSION.RELEASE + "; ";
		deviceString = deviceString + "ActiveCloak for Media " + version.jarVersion
				+ ";";
		return deviceString;
	}

	public String getDeviceId() throws ActiveCloakException {
		ActiveCloakDeviceIdChangedListener listener = deviceIdListener;
		// The adapter ties the stored listener to this agent so the core can report device ID
		// changes through it.
		return core.getDeviceId(new ActiveCloakDeviceIdAdapter(this, listener), null);
	}

	public Map getDeviceInfo() throws ActiveCloakException {
		if (null == this.context){
			throw new ActiveCloakException(4124);
		}
		
		// Entries from here down are computed only on the first call; later calls, from any agent,
		// reuse them.
		if (deviceInfo.size() <= 0) {
			deviceInfo.put(versionKey, this.getVersionString());
			deviceInfo.put("InternalPlayerVersion", ObteriaAndroidPlayerAPI.getVersion());
			
			String drmCapabilityString = "";
			// When both options equal 1, both labels are concatenated, the first keeping its
			// trailing space.
			if (1 == core.getOption(28)){
				drmCapabilityString += "SKE 1.5 ";
			}
			
			if (1 == core.getOption(35)) {
				drmCapabilityString += "playready 2.0";
			}
			deviceInfo.put(drmCapabilityKey, drmCapabilityString);
			deviceInfo.put(deviceIdKey, getDeviceId());
			deviceInfo.put(manufacturerKey, Build.MANUFACTURER);
			deviceInfo.put(deviceNameKey, Build.BRAND + "," + Build.MANUFACTURER + "," + Build.MODEL);
			deviceInfo.put(modelNameKey, Build.MODEL);
			deviceInfo.put(serialNumberKey, Build.SERIAL);
			deviceInfo.put(cpuKey, Build.CPU_ABI2 + "," + Build.CPU_ABI);
			
			boolean isPhone = TelephonyManager.PHONE_TYPE_NONE != ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getPhoneType();
			String deviceType = isPhone ? "Android Phone" : "Android Tablet";
			deviceInfo.put(osKey, deviceType);
			deviceInfo.put(osVersionKey, Build.VERSION.RELEASE);
			deviceInfo.put(kernelVersionKey, System.getProperty("os.version"));
			// Stored as 0 when the agent was not built from an Activity, because totalRam catches
			// the resulting exception.
			deviceInfo.put(physicalRamKey, totalRam(getActivity()));
			deviceInfo.put(physicalDiskKey, diskTotal());
			deviceInfo.put(fingerPrintKey, Build.FINGERPRINT);			

			String mac = "";
			if(context.checkCallingOrSelfPermission("android.permission.BLUETOOTH") == PackageManager.PERMISSION_GRANTED){
				BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
				if(null != bluetooth && null != bluetooth.getAddress()){
					mac = bluetooth.getAddress();
				}
			}
			deviceInfo.put(bluetoothMacKey, mac);
			
			mac = "";
			// Without an Activity or the Wi-Fi state permission, the Wi-Fi MAC stays an empty
			// string.
			if (null == this.getActivity() || context.checkCallingOrSelfPermission("android.permission.ACCESS_WIFI_STATE") != PackageManager.PERMISSION_GRANTED) {
			} else {							
				WifiManager wifiManager = (WifiManager) this.getActivity().getSystemService(Context.WIFI_SERVICE);
				WifiInfo wifiInfo = wifiManager.getConnectionInfo(); 
				if (null != wifiInfo && null != wifiInfo.getMacAddress()) {
					mac = wifiInfo.getMacAddress();
				}
			}
			deviceInfo.put(wifiMacKey, mac);	
			
			float density = 0;
			int width = 0;
			int height = 0;
			Activity activity = this.getActivity();
			// Screen values stay 0 when no Activity is available.
			if (null != activity) {
				DisplayMetrics dm = activity.getResources().getDisplayMetrics();
				density = dm.density;
				width = dm.widthPixels;
				height = dm.heightPixels;
			}
			deviceInfo.put(screenDensityKey, density);
			deviceInfo.put(screenWidthKey, width);
			deviceInfo.put(screenHeightKey, height);
		}
		// The device counts as rooted when the check throws.
		boolean rooted = true;
		try {
			core.verifyNotRooted();
			rooted = false;
		}catch(Exception ignored) {
		}
		deviceInfo.put(rootedKey,rooted);
		// These values and the network entries change while the app runs, so they are refreshed on
		// every call, unlike the block above.
		deviceInfo.put(availableRamKey, availableRam(getActivity()));
		deviceInfo.put(availableDiskKey, diskAvailable());
		fillNetworkInfo();
		return deviceInfo;
	}

	/**
	 * Gets the HTTP headers.
	 * 
	 * @return
	 * @throws ActiveCloakException
	 */
	public String getHttpHeaders() throws ActiveCloakException {
		return core.getHttpHeaders();
	}
	
	public String getProvisioningData() throws ActiveCloakException {
		return core.getProvisioningData();
	}
	
	public String getSessionInfo() throws ActiveCloakException {
		return core.getSessionInfo();
	}
	
	public boolean isProvisioned() throws ActiveCloakException {
		return core.isProvisioned();
	}
	
	public void processUrlResponse(byte[] body) throws ActiveCloakException {
		try {
			// Sends the response body to the core, which uses the same 0 first argument as the one
			// in defaultSendUrlRequest.
			core.processUrlResponse(0, body);
		}catch (ActiveCloakException ex){
			throw ex;
		}
	}
	
	public void provision(byte[] provisionData) throws ActiveCloakException {
		core.provision(provisionData);
	}
	
	public void restore() throws ActiveCloakException {
		// Sends an empty array, where revoke sends null, and then re-runs core initialisation with
		// this agent's context.
		core.provision(new byte[]{});
		try {
			core.initialize(context);
		} catch (IOException ex) {
			throw new ActiveCloakException(ex.getMessage());
		}
	}
	
	public void revoke() throws ActiveCloakException {
		core.provision(null);
	}

	public void setSessionInfo(String sessionInfo) throws ActiveCloakException {
		core.setSessionInfo(sessionInfo);
	}
	
	public boolean telemetryState() throws ActiveCloakException {
		// Reads option 1 from the core, which is separate from the telemetryEnabled flag set by
		// the constructors.
		return core.isOptionEnabled(1);
	}
}
