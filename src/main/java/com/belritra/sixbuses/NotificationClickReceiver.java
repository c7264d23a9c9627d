/*
 * Opens the music screen when the notification is tapped. If a process named after the app package
 * is running it starts PlayerActivity directly; otherwise it starts the app's launch activity.
 * Both intents carry the "atcion"="showmusic" extra.
 */
package com.belritra.sixbuses;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.belritra.sixbuses.music.PlayerActivity;

import java.util.List;

public class NotificationClickReceiver extends BroadcastReceiver {
    public static final int CLICK_MUSIC_TYPE = 1;
    public static final int CLICK_DOWNLOADING_TYPE = 2;

    private static final String tag = "NotificationClickReceiver";

    public NotificationClickReceiver() {
        super();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String packageName = context.getPackageName();
        boolean isAppRunning = isProessRunning(context, packageName);
        if (isAppRunning) {
            Log.i(tag, "the app process is alive");
            // FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context is not an activity.
            Intent i = new Intent(context, PlayerActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            i.putExtra("atcion","showmusic");
            context.startActivity(i);
        } else {
            Log.i(tag, "the app process is dead");
            Intent launchIntent =
                    context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            launchIntent.putExtra("atcion","showmusic");
            context.startActivity(launchIntent);
        }
    }

    /**
     * Scans every running process and returns true if any has exactly the given name. It does not
     * stop at the first match.
     */
    public static boolean isProessRunning(Context context, String proessName) {
        boolean isRunning = false;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> lists = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo info : lists) {
            if (info.processName.equals(proessName)) {
                isRunning = true;
            }
        }
        return isRunning;
    }
}
