/*
 * Listens for two in-app broadcasts that carry a link in EXTRA_URL and shows the link in a
 * full-width panel at the bottom of the screen, drawn over other windows. Only one panel exists at
 * a time: each new offer removes the previous one and restarts the auto-hide timer. The panel, the
 * timer and offeredUrl change only on the main thread. The open button sends the link on as a
 * broadcast limited to this app's package, while close, the timer and onDestroy all go through
 * hidePanel.
 */
package com.belritra.sixbuses.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.belritra.sixbuses.R;
import com.kcode.lib.utils.permission.PermissionUtils;

/**
 * Offers a link found on the clipboard (or handed over by the search screen) in a small panel
 * drawn over the app. Accepting hands the link to the main screen's sniffer through
 * ACTION_SHOW_SNIFFER. Bound by the main and settings screens while overlays are allowed.
 */
public class MessageService extends Service {

    public static final String ACTION_SHOW_MESSAGE = "android.intent.action.com.amonyshare.sixbuses.action_show_message";
    public static final String ACTION_SHOW_SEARCH_TIP = "android.intent.action.com.amonyshare.sixbuses.action_show_search_tip";
    public static final String ACTION_SHOW_SNIFFER = "com.amoysharebuses.ACTION_SHOW_SNIFFER";
    public static final String EXTRA_SNIFFER_URL = "amoysharebuses_extra_url";
    /** The panel hides by itself after this many ms. */
    private static final long SHOW_TIME = 10000;

    private final IBinder binder = new Binder();
    /**
     * Bound to the main looper so that autoHide runs on the thread that added the panel.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private WindowManager windowManager;
    private View panel;
    /**
     * The link shown in the current panel, read when its open button is tapped.
     */
    private String offeredUrl;
    /** The last clipboard link offered; the clipboard is read on every resume. */
    private String lastClipUrl;

    private final Runnable autoHide = new Runnable() {
        @Override
        public void run() {
            hidePanel();
        }
    };

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String url = intent.getStringExtra("EXTRA_URL");
            // Null, empty and blank links are ignored.
            if (TextUtils.isEmpty(url) || TextUtils.isEmpty(url.trim())) {
                return;
            }
            // Trimmed first, so " x " and "x" count as the same link below.
            url = url.trim();
            // Only clipboard offers are deduplicated: the same clipboard link seen on two resumes
            // is offered once, and a new link replaces lastClipUrl. Search tips are always offered
            // and leave lastClipUrl alone.
            if (ACTION_SHOW_MESSAGE.equals(intent.getAction())) {
                if (url.equals(lastClipUrl)) {
                    return;
                }
                lastClipUrl = url;
            }
            offer(url);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_SHOW_MESSAGE);
        filter.addAction(ACTION_SHOW_SEARCH_TIP);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // RECEIVER_NOT_EXPORTED, available from API 33, keeps broadcasts from other apps out.
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        // Removes a panel that is still shown and cancels its timer before the service goes away.
        hidePanel();
        super.onDestroy();
    }

    private void offer(String url) {
        if (!PermissionUtils.hasOverLays(this)) {
            return;
        }
        // Clears an earlier panel and its pending timer, so the new panel gets the full SHOW_TIME.
        hidePanel();
        offeredUrl = url;
        panel = LayoutInflater.from(this).inflate(R.layout.service_message, null);
        ((TextView) panel.findViewById(R.id.service_message_url)).setText(url);
        panel.findViewById(R.id.service_message_open).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accept();
            }
        });
        panel.findViewById(R.id.service_message_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hidePanel();
            }
        });
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        // Full width at the bottom edge; not focusable, so the app below keeps key input.
        params.gravity = Gravity.BOTTOM;
        windowManager.addView(panel, params);
        handler.postDelayed(autoHide, SHOW_TIME);
    }

    /** Hands the offered link to the main screen, which shows its sniff dialog. */
    private void accept() {
        String url = offeredUrl;
        hidePanel();
        // setPackage keeps the broadcast inside this app.
        sendBroadcast(new Intent(ACTION_SHOW_SNIFFER).setPackage(getPackageName()).putExtra(EXTRA_SNIFFER_URL, url));
    }

    private void hidePanel() {
        // The timer is cancelled first so that a panel closed by hand does not leave a pending
        // hide behind; when no panel is shown, this is all the call does.
        handler.removeCallbacks(autoHide);
        if (panel != null) {
            windowManager.removeView(panel);
            panel = null;
        }
    }
}
