/*
 * Process-wide registry of dialogs keyed by a string, so one named dialog or all registered ones
 * can be dismissed from anywhere.
 */
package com.belritra.sixbuses.dialog;

import android.app.Dialog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DialogHunter {

    private ConcurrentHashMap<String, Dialog> map = new ConcurrentHashMap<>();
    private static DialogHunter hunter;

    public static DialogHunter getHunter() {
        // Lazily creates the single instance, taking the lock only while it is still null.
        if (hunter == null) {
            synchronized (DialogHunter.class) {
                if (hunter == null) {
                    hunter = new DialogHunter();
                }
            }
        }
        return hunter;
    }

    public void addDialog(String className, Dialog dialog) {
        // The first dialog registered under a name is kept; later ones with the same name are
        // ignored.
        if (!map.containsKey(className)) {
            map.put(className, dialog);
        }
    }


    public void dimissDialog(String className) {
        // An unknown name is a no-op.
        if (map.containsKey(className)) {
            map.get(className).dismiss();
            map.remove(className);
        }
    }

    public void dismissAllDialog() {
        // Dismisses every entry and then empties the map.
        for (Map.Entry<String, Dialog> entry : map.entrySet()) {
            entry.getValue().dismiss();
        }
        clearAllDialog();
    }

    public void clearAllDialog() {
        map.clear();
    }

}
