/*
 * Stand-in for the private base library com.kcode.lib (not served by any registry):
 * a thin wrapper over greenrobot's EventBus.
 */
package com.kcode.lib.event;

import org.greenrobot.eventbus.EventBus;

public class EventBusManager {

    /** Registers a subscriber (a class with @Subscribe methods) once. */
    public static void register(Object subscriber) {
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    public static void unregister(Object subscriber) {
        if (EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().unregister(subscriber);
        }
    }

    public static void sendEvent(EventBase event) {
        EventBus.getDefault().post(event);
    }
}
