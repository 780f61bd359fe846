/*
 * Forwards analytics events and listener registrations to an analytics connector that only becomes
 * available later, through a provider callback started in the constructor. Until then, events go
 * to whatever logger was supplied, and listeners are registered with the supplied registrar. While
 * that registrar is a PendingLoadCallback, listeners are also queued in pendingListeners. When the
 * connector arrives, a CrashlyticsListener is registered on it. On success, the queued listeners
 * are replayed into a ListenerBroadcaster, and the bridge swaps its registrar and logger for that
 * broadcaster and a 500 ms ThrottledLogger over the connector. The lock on this keeps the queue
 * and the swap consistent, and the objects returned by the getters delegate back to the bridge, so
 * they follow the swap.
 */
package app.analytics;

import app.crashlytics.CrashLogger;

import app.analytics.events.ConnectorLogger;
import app.analytics.events.EventLogger;
import app.analytics.events.ListenerBroadcaster;
import app.analytics.events.NoOpEventLogger;
import app.analytics.events.ThrottledLogger;

import app.analytics.listeners.AnalyticsListener;
import app.analytics.listeners.LoadCallback;
import app.analytics.listeners.PendingLoadCallback;

import app.analytics.connector.AnalyticsConnector;
import app.analytics.connector.AnalyticsConnector.ListenerRegistration;

import app.deferred.ConnectorFuture;
import app.deferred.ConnectorProvider;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class AnalyticsBridge {
    private final ConnectorProvider connectorProvider;

    /**
     * Guarded by the lock on this; listeners are appended only while the registrar is still a
     * PendingLoadCallback, and the whole list is copied once when the connector becomes available.
     */
    private final List pendingListeners;

    /**
     * Volatile because logEvent reads it without taking the lock, while onConnectorAvailable
     * replaces it under the lock.
     */
    private volatile EventLogger eventLogger;

    /**
     * Replaced by the ListenerBroadcaster once the connector registration succeeds; after that,
     * addListener no longer queues anything.
     */
    private volatile LoadCallback listenerRegistrar;

    public AnalyticsBridge(ConnectorProvider connectorProvider) {
        this(connectorProvider, new PendingLoadCallback(), new NoOpEventLogger());
    }

    public AnalyticsBridge(ConnectorProvider connectorProvider, LoadCallback listenerRegistrar, EventLogger eventLogger) {
        this.connectorProvider = connectorProvider;
        this.listenerRegistrar = listenerRegistrar;
        this.pendingListeners = new ArrayList();
        this.eventLogger = eventLogger;
        subscribeToConnector();
    }

    private void subscribeToConnector() {
        this.connectorProvider.whenAvailable(provider -> onConnectorAvailable(provider));
    }

    private void logEvent(String str, Bundle bundle) {
        this.eventLogger.logEvent(str, bundle);
    }

    private void addListener(AnalyticsListener analyticsListener) {
        synchronized (this) {
            // Listeners added before the connector is ready are kept for replay.
            if (this.listenerRegistrar instanceof PendingLoadCallback) {
                this.pendingListeners.add(analyticsListener);
            }
            // The listener is registered with the current registrar even when it is also queued,
            // so it reaches both the pending registrar and, later, the broadcaster.
            this.listenerRegistrar.register(analyticsListener);
        }
    }

    private void onConnectorAvailable(ConnectorFuture provider) {
        CrashLogger.getLogger().debug("AnalyticsConnector now available.");
        AnalyticsConnector analyticsConnector = (AnalyticsConnector) provider.get();
        ConnectorLogger connectorLogger = new ConnectorLogger(analyticsConnector);
        CrashlyticsListener crashlyticsAnalyticsListener = new CrashlyticsListener();
        // A null registration means both origin names were refused; the bridge then keeps its
        // original logger and registrar, and the queued listeners are never replayed.
        if (registerCrashlyticsListener(analyticsConnector, crashlyticsAnalyticsListener) != null) {
            CrashLogger.getLogger().debug("Registered Firebase Analytics listener.");
            ListenerBroadcaster listenerBroadcaster = new ListenerBroadcaster();
            ThrottledLogger throttledAnalyticsEventLogger = new ThrottledLogger(connectorLogger, 500, TimeUnit.MILLISECONDS);
            // Because addListener takes the same lock, a listener added concurrently either lands
            // in pendingListeners before this copy or is registered directly on the new
            // broadcaster, so none is lost between the two.
            synchronized (this) {
                Iterator it = this.pendingListeners.iterator();
                while (it.hasNext()) {
                    listenerBroadcaster.register((AnalyticsListener) it.next());
                }
                crashlyticsAnalyticsListener.setListenerBroadcaster(listenerBroadcaster);
                crashlyticsAnalyticsListener.setEventLogger(throttledAnalyticsEventLogger);
                this.listenerRegistrar = listenerBroadcaster;
                this.eventLogger = throttledAnalyticsEventLogger;
            }
            return;
        }
        CrashLogger.getLogger().warn("Could not register Firebase Analytics listener; a listener is already registered.");
    }

    /**
     * Tries the "clx" origin first and the "crash" origin second, returning null only when the
     * connector rejects both.
     */
    private static ListenerRegistration registerCrashlyticsListener(AnalyticsConnector analyticsConnector, CrashlyticsListener crashlyticsAnalyticsListener) {
        ListenerRegistration registerListener = analyticsConnector.registerListener("clx", crashlyticsAnalyticsListener);
        if (registerListener != null) {
            return registerListener;
        }
        CrashLogger.getLogger().debug("Could not register AnalyticsConnectorListener with Crashlytics origin.");
        // Fall back to the older origin name.
        ListenerRegistration registerListener2 = analyticsConnector.registerListener("crash", crashlyticsAnalyticsListener);
        if (registerListener2 != null) {
            CrashLogger.getLogger().warn("A new version of the Google Analytics for Firebase SDK is now available. For improved performance and compatibility with Crashlytics, please update to the latest version.");
        }
        return registerListener2;
    }

    /**
     * The returned logger calls back into the bridge on every event, so a caller that keeps it
     * picks up the throttled logger after the swap.
     */
    public EventLogger getEventLogger() {
        return (name, params) -> logEvent(name, params);
    }

    /**
     * Like getEventLogger, the returned callback routes through addListener, which applies the
     * current queueing rule and registrar on each call.
     */
    public LoadCallback getListenerRegistrar() {
        return listener -> addListener(listener);
    }
}
