/*
 * Receives mDNS discovery events and passes service arrivals and departures on to JavaScript.
 * Found and lost services are reported by calling onServiceFound or onServiceLost on the engine's
 * MdnsManager singleton with the service name and a textual IP address; start, stop and failure
 * events are only logged. The JS context is taken from the engine once, at construction.
 */
package tv.zenmetor.smartlib.engine.system;

import com.hippo.quickjs.android.JSFunction;
import com.hippo.quickjs.android.JSObject;
import com.hippo.quickjs.android.JSValue;

import kotlin.jvm.internal.Intrinsics;

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.net.InetAddress;

import mdns.MdnsServiceInfo;

import tv.zenmetor.motorjs.JSContext;
import tv.zenmetor.smartlib.engine.CoreEngine;
import tv.zenmetor.smartlib.engine.manager.InternalMdnsManager;
import tv.zenmetor.smartlib.engine.manager.LoggerManager;

public final class MdnsDiscoveryListener implements InternalMdnsManager.DiscoveryListener {
    public static final Companion Companion = new Companion(null);
    public final CoreEngine coreEngine;
    /**
     * Taken from the engine once, so JS values are created in the context that was current at
     * construction.
     */
    public final JSContext jsContext;

    public static final class Companion {
        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
        }

        private Companion() {
        }
    }

    public MdnsDiscoveryListener(CoreEngine coreEngine) {
        Intrinsics.checkNotNullParameter(coreEngine, "coreEngine");
        this.coreEngine = coreEngine;
        this.jsContext = coreEngine.getJSContext();
    }

    public static final void dispatchServiceFound(MdnsDiscoveryListener listener, MdnsServiceInfo serviceInfo, String ipAddress, JSObject jsObject) {
        Intrinsics.checkNotNullParameter(listener, "this$0");
        Intrinsics.checkNotNullParameter(serviceInfo, "$serviceInfo");
        Intrinsics.checkNotNullParameter(jsObject, "jsObject");
        ((JSFunction) jsObject.getProperty("onServiceFound").cast(JSFunction.class)).invoke(jsObject, new JSValue[]{listener.jsContext.createJSString(serviceInfo.getName()), listener.jsContext.createJSString(ipAddress)});
    }

    /**
     * Same shape as dispatchServiceFound, but calls onServiceLost.
     */
    public static final void dispatchServiceLost(MdnsDiscoveryListener listener, MdnsServiceInfo serviceInfo, String ipAddress, JSObject jsObject) {
        Intrinsics.checkNotNullParameter(listener, "this$0");
        Intrinsics.checkNotNullParameter(serviceInfo, "$serviceInfo");
        Intrinsics.checkNotNullParameter(jsObject, "jsObject");
        ((JSFunction) jsObject.getProperty("onServiceLost").cast(JSFunction.class)).invoke(jsObject, new JSValue[]{listener.jsContext.createJSString(serviceInfo.getName()), listener.jsContext.createJSString(ipAddress)});
    }

    @Override
    public void onDiscoveryStarted(String serviceType) {
        Intrinsics.checkNotNullParameter(serviceType, "serviceType");
        // Only logged at debug level; nothing is sent to JS.
        LoggerManager.Companion.getInstance().printDebugLogs("BpkMdnsDiscoveryListener", "Service discovery started");
    }

    @Override
    public void onDiscoveryStopped(String serviceType) {
        Intrinsics.checkNotNullParameter(serviceType, "serviceType");
        LoggerManager.Companion.getInstance().printDebugLogs("BpkMdnsDiscoveryListener", "Discovery stopped: ".concat(serviceType));
    }

    @Override
    public void onServiceFound(MdnsServiceInfo serviceInfo) {
        Intrinsics.checkNotNullParameter(serviceInfo, "serviceInfo");
        LoggerManager.Companion.getInstance().printDebugLogs("BpkMdnsDiscoveryListener", "Service discovery success: " + serviceInfo);
        // The first IPv4 address is reported to JS, and others are ignored; a service with no
        // IPv4 address is reported with its own address.
        InetAddress inetAddress = serviceInfo.getInet4Addresses().length > 0 ? serviceInfo.getInet4Addresses()[0] : serviceInfo.address;
        // If the service has neither an IPv4 address nor its own address, this throws and nothing
        // reaches JS; the message text names only the IPv4 case.
        Intrinsics.checkNotNullExpressionValue(inetAddress, "serviceInfo.inet4Addresses[0]");
        this.coreEngine.getSingleton("MdnsManager", jsObject -> dispatchServiceFound(this, serviceInfo, inetAddress.getHostAddress(), jsObject));
    }

    @Override
    public void onServiceLost(MdnsServiceInfo serviceInfo) {
        Intrinsics.checkNotNullParameter(serviceInfo, "serviceInfo");
        // Lost events use the address found events use, so JS can match the two by address.
        InetAddress inetAddress = serviceInfo.getInet4Addresses().length > 0 ? serviceInfo.getInet4Addresses()[0] : serviceInfo.address;
        Intrinsics.checkNotNullExpressionValue(inetAddress, "serviceInfo.inet4Addresses[0]");
        // Lost events go to the same MdnsManager singleton as found ones, through onServiceLost.
        this.coreEngine.getSingleton("MdnsManager", jsObject -> dispatchServiceLost(this, serviceInfo, inetAddress.getHostAddress(), jsObject));
    }

    @Override
    public void onStartDiscoveryFailed(String serviceType, int errorCode) {
        Intrinsics.checkNotNullParameter(serviceType, "serviceType");
        // Failures are only logged as warnings with the numeric code; the service type is left out
        // and JS is not told.
        LoggerManager.Companion.getInstance().printWarnLogs("BpkMdnsDiscoveryListener", "Discovery failed: Error code:" + errorCode);
    }

    @Override
    public void onStopDiscoveryFailed(String serviceType, int errorCode) {
        Intrinsics.checkNotNullParameter(serviceType, "serviceType");
        // Uses the same message as a failed start, so the two cases differ only in which callback
        // ran.
        LoggerManager.Companion.getInstance().printWarnLogs("BpkMdnsDiscoveryListener", "Discovery failed: Error code:" + errorCode);
    }
}
