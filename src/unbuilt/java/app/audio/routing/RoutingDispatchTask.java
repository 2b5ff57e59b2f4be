/*
 * Wraps an action code and two objects in a Runnable so routing and playback work can be posted to
 * a handler and run later. run() casts target and payload to whatever types the chosen action
 * expects. Action 3 reads the currently routed device and, if one exists, reposts itself as action
 * 4 on the host's handler. That later task compares the device with the stored one and rebuilds
 * output capabilities only on a change.
 */
package app.audio.routing;

import device.RoutedDeviceHolder;

import media.RouteCallbackRegistry;

import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioRouting;
import android.media.metrics.PlaybackStateEvent;

import app.ui.MultiplexCallback;

import logging.AudioLogTags;

import events.RouteEventPoster;
import events.RouteListenerEntry;
import events.RouteLock;
import events.RouteSession;

import format.OutputAttributes;

import host.RouteCallbackHost;

import output.RouteDeviceCallbacks;
import output.RouteDeviceFactory;
import output.RouterState;

import v4.RouteTarget;

public final class RoutingDispatchTask implements Runnable {

    // Selects which branch of run() executes.
    public final int action;

    /**
     * Object the branch works on; its required type depends on action, so a mismatch throws
     * ClassCastException in run().
     */
    public final Object target;

    /**
     * Second argument for the branch, such as an event, lock, router or device.
     */
    public final Object payload;

    public RoutingDispatchTask(Object target, int action, Object payload) {
        this.action = action;
        this.target = target;
        this.payload = payload;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int action = this.action;
        Object obj = this.target;
        Object obj2 = this.payload;
        switch (action) {
            case 0:
                // Action 0 passes the event straight to the handler's static reporter.
                PlaybackStateHandler.reportPlaybackState((PlaybackStateHandler) obj, (PlaybackStateEvent) obj2);
                break;
            case 1:
                RouteTarget routeTarget = (RouteTarget) obj;
                RouteListenerEntry entry = (RouteListenerEntry) obj2;
                RouteSession routeSession = (RouteSession) routeTarget.session;
                String str = AudioLogTags.LOG_TAG;
                RouteEventPoster.dispatch(routeSession.owner.routeEventSink, entry);
                break;
            case 2:
                RouteTarget routeTarget2 = (RouteTarget) obj;
                // Entering and leaving the monitor makes this thread wait until no other thread
                // holds the lock before the event is sent.
                synchronized ((RouteLock) obj2) {
                }
                RouteSession routeSession2 = (RouteSession) routeTarget2.session;
                String str2 = AudioLogTags.LOG_TAG;
                EventDispatcher dispatcher = routeSession2.owner.eventDispatcher;
                // The event is timestamped against the dispatcher's current period before being
                // sent.
                dispatcher.sendEvent(dispatcher.createEventTime((RouteCallbackRegistry) dispatcher.periodQueue.currentPeriod), 1013, new ListenerTask(16));
                return;
            case 3:
                RouteCallbackHost csMediaSessionHost = (RouteCallbackHost) obj;
                // AudioRouting returns null when no device is routed, and nothing is posted in
                // that case.
                AudioDeviceInfo device = ((AudioRouting) obj2).getRoutedDevice();
                if (device != null) {
                    csMediaSessionHost.handler.post(new RoutingDispatchTask(csMediaSessionHost, 4, device));
                    break;
                }
                break;
            default:
                // Any action other than 0 to 3, such as the 4 posted above, lands here.
                RouteCallbackHost csMediaSessionHost2 = (RouteCallbackHost) obj;
                AudioDeviceInfo device2 = (AudioDeviceInfo) obj2;
                if (((RouteDeviceCallbacks) csMediaSessionHost2.routeCallbacks) != null) {
                    MultiplexCallback callbackBridge = (MultiplexCallback) csMediaSessionHost2.callbackBridge;
                    RoutedDeviceHolder activeResources = ((RouterState) callbackBridge.routerState).activeResources;
                    // Skips the rebuild when there are no active resources or the device is
                    // unchanged.
                    if (activeResources != null && !device2.equals((AudioDeviceInfo) activeResources.routedDevice)) {
                        activeResources.routedDevice = device2;
                        activeResources.updateCapabilities(RouteDeviceFactory.create((Context) activeResources.context, (OutputAttributes) activeResources.attributes, device2));
                        break;
                    }
                }
                break;
        }
    }
}
