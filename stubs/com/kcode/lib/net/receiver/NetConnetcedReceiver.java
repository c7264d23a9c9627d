/*
 * Stand-in for the private base library com.kcode.lib (not served by any registry):
 * the receiver that tells listeners when the network comes back or goes.
 */
package com.kcode.lib.net.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.kcode.lib.utils.NetWorkUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Registered for CONNECTIVITY_ACTION (and USER_PRESENT). A connection after a loss calls
 * onNetReConnect, a loss calls onNetWorkDisconnect; unlocking the device with a connection up
 * calls onNetReConnect so that failed loads are retried. Listeners are held weakly.
 */
public class NetConnetcedReceiver extends BroadcastReceiver {

    private static final List<WeakReference<NetWorkRetry>> LISTENERS = new ArrayList<>();
    /** The last state seen; null before the first broadcast. */
    private static Boolean connected;

    public static synchronized void addNetWorkRetryListener(NetWorkRetry listener) {
        for (WeakReference<NetWorkRetry> reference : LISTENERS) {
            if (reference.get() == listener) {
                return;
            }
        }
        LISTENERS.add(new WeakReference<>(listener));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean now = NetWorkUtils.isNetAvaliable(context);
        Boolean before = connected;
        connected = now;
        if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
            if (now) {
                notifyListeners(true);
            }
        } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            if (now && Boolean.FALSE.equals(before)) {
                notifyListeners(true);
            } else if (!now && !Boolean.FALSE.equals(before)) {
                notifyListeners(false);
            }
        }
    }

    private static void notifyListeners(boolean reconnect) {
        List<NetWorkRetry> listeners = new ArrayList<>();
        synchronized (NetConnetcedReceiver.class) {
            for (int i = LISTENERS.size() - 1; i >= 0; i--) {
                NetWorkRetry listener = LISTENERS.get(i).get();
                if (listener == null) {
                    LISTENERS.remove(i);
                } else {
                    listeners.add(0, listener);
                }
            }
        }
        for (NetWorkRetry listener : listeners) {
            if (reconnect) {
                listener.onNetReConnect();
            } else {
                listener.onNetWorkDisconnect();
            }
        }
    }

    public interface NetWorkRetry {
        void onNetReConnect();

        void onNetWorkDisconnect();
    }
}
