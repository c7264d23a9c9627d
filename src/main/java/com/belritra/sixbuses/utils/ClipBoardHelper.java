/*
 * Wraps the system clipboard behind one shared instance. getInstance keeps or replaces that
 * instance. getClipText reads the first item of the primary clip as text, and setClipData writes a
 * plain-text clip.
 */
package com.belritra.sixbuses.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * Reads and writes the plain-text clipboard.
 */
public class ClipBoardHelper {

    private static ClipBoardHelper sInstance;

    private final Context mContext;

    private ClipBoardHelper(Context context) {
        mContext = context;
    }

    public static synchronized ClipBoardHelper getInstance(Context context) {
        // The application context is preferred so the shared instance does not keep an activity
        // alive. If the resolved context differs from the stored one, a new helper replaces the
        // old.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (sInstance == null || sInstance.mContext != app) {
            sInstance = new ClipBoardHelper(app);
        }
        return sInstance;
    }

    private ClipboardManager manager() {
        return (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    /** The text of the current clip, or "" when there is none. */
    public String getClipText() {
        ClipboardManager cm = manager();
        if (!cm.hasPrimaryClip()) {
            return "";
        }
        ClipData clip = cm.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0) {
            return "";
        }
        // coerceToText turns a non-text item, such as a URI or an intent, into text. Only the
        // first item is read.
        CharSequence text = clip.getItemAt(0).coerceToText(mContext);
        return text == null ? "" : text.toString();
    }

    /** Puts the text on the clipboard; false when the clipboard refuses it. */
    public boolean setClipData(String text) {
        try {
            manager().setPrimaryClip(ClipData.newPlainText("text", text));
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }
}
