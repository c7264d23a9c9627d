package com.belritra.sixbuses.utils.share;

import android.app.Activity;
import android.content.Intent;

/**
 * Shares text through the system chooser.
 */
public class ShareUtils {

    /** The app's own share (Me tab): MainActivity answers its return (request 122) with the coupon dialog. */
    public static void shareText(Activity activity, String title, String text) {
        shareText(activity, title, text, 122);
    }

    /** The chooser's result comes back to the activity under requestCode. */
    public static void shareText(Activity activity, String title, String text, int requestCode) {
        activity.startActivityForResult(chooser(title, text), requestCode);
    }

    private static Intent chooser(String title, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return Intent.createChooser(intent, title);
    }
}
