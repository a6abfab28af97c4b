package tv.zenmetor.smartlib.engine.manager;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import java.net.InetAddress;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import mdns.MdnsServiceInfo;

/**
 * mDNS discovery of one service type over the platform's NsdManager; found services are resolved to their
 * addresses before they are reported.
 */
public final class InternalMdnsManager {
    public final NsdManager nsdManager;
    public final String serviceType;
    public final Map<DiscoveryListener, NsdManager.DiscoveryListener> listeners = new HashMap<>();

    public interface DiscoveryListener {
        void onDiscoveryStarted(String serviceType);

        void onDiscoveryStopped(String serviceType);

        void onServiceFound(MdnsServiceInfo serviceInfo);

        void onServiceLost(MdnsServiceInfo serviceInfo);

        void onStartDiscoveryFailed(String serviceType, int errorCode);

        void onStopDiscoveryFailed(String serviceType, int errorCode);
    }

    public InternalMdnsManager(Context context, String serviceType) {
        this.nsdManager = (NsdManager) context.getSystemService(Context.NSD_SERVICE);
        this.serviceType = serviceType;
    }

    public void discoverServices(DiscoveryListener listener) {
        if (listener == null) {
            return;
        }
        if (nsdManager == null) {
            listener.onStartDiscoveryFailed(serviceType, NsdManager.FAILURE_INTERNAL_ERROR);
            return;
        }
        Map<String, InetAddress> resolvedHosts = new ConcurrentHashMap<>();
        NsdManager.DiscoveryListener nsdListener = new NsdManager.DiscoveryListener() {
            @Override
            public void onStartDiscoveryFailed(String type, int errorCode) {
                listener.onStartDiscoveryFailed(type, errorCode);
            }

            @Override
            public void onStopDiscoveryFailed(String type, int errorCode) {
                listener.onStopDiscoveryFailed(type, errorCode);
            }

            @Override
            public void onDiscoveryStarted(String type) {
                listener.onDiscoveryStarted(type);
            }

            @Override
            public void onDiscoveryStopped(String type) {
                listener.onDiscoveryStopped(type);
            }

            // NsdManager resolves one service at a time: a service found meanwhile waits here, and
            // the head of the queue is the one being resolved.
            private final ArrayDeque<NsdServiceInfo> toResolve = new ArrayDeque<>();

            @Override
            public void onServiceFound(NsdServiceInfo info) {
                synchronized (toResolve) {
                    toResolve.add(info);
                    if (toResolve.size() > 1) {
                        return;
                    }
                }
                resolve(info);
            }

            private void resolveNext() {
                NsdServiceInfo next;
                synchronized (toResolve) {
                    toResolve.poll();
                    next = toResolve.peek();
                }
                if (next != null) {
                    resolve(next);
                }
            }

            private void resolve(NsdServiceInfo info) {
                nsdManager.resolveService(info, new NsdManager.ResolveListener() {
                    @Override
                    public void onResolveFailed(NsdServiceInfo failed, int errorCode) {
                        LoggerManager.getInstance().printWarnLogs("BpkMdnsManager", "Resolve failed: " + errorCode);
                        resolveNext();
                    }

                    @Override
                    public void onServiceResolved(NsdServiceInfo resolved) {
                        if (resolved.getHost() != null) {
                            resolvedHosts.put(resolved.getServiceName(), resolved.getHost());
                            listener.onServiceFound(new MdnsServiceInfo(resolved.getServiceName(), resolved.getHost()));
                        }
                        resolveNext();
                    }
                });
            }

            @Override
            public void onServiceLost(NsdServiceInfo info) {
                InetAddress host = resolvedHosts.remove(info.getServiceName());
                if (host != null) {
                    listener.onServiceLost(new MdnsServiceInfo(info.getServiceName(), host));
                }
            }
        };
        listeners.put(listener, nsdListener);
        try {
            nsdManager.discoverServices(serviceType, NsdManager.PROTOCOL_DNS_SD, nsdListener);
        } catch (RuntimeException e) {
            listeners.remove(listener);
            listener.onStartDiscoveryFailed(serviceType, NsdManager.FAILURE_INTERNAL_ERROR);
        }
    }

    public void stopServiceDiscovery(DiscoveryListener listener) {
        NsdManager.DiscoveryListener nsdListener = listeners.remove(listener);
        if (nsdListener != null && nsdManager != null) {
            try {
                nsdManager.stopServiceDiscovery(nsdListener);
            } catch (RuntimeException e) {
                listener.onStopDiscoveryFailed(serviceType, NsdManager.FAILURE_INTERNAL_ERROR);
            }
        }
    }
}
