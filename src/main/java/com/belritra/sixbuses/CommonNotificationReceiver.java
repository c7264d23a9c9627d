package com.belritra.sixbuses;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.List;

/**
 * Opens the app when a notification is tapped, and passes EXTRA_GOOGLE_PUSH_DATA on to whichever
 * activity is started.
 */
public class CommonNotificationReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent activityIntent = null;
		// If the main screen is up, MainActivity is opened directly. Otherwise (also when the
		// process was just started to deliver this broadcast) the launcher entry is used, so
		// normal startup runs first.
		if(MainActivity.Instance() != null){
			Log.e("CommonNotificationReceiver", "the app process is alive");
			activityIntent = new Intent(context,MainActivity.class);
			// FLAG_ACTIVITY_NEW_TASK is required because a receiver's context is not an activity.
			activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			String googlePushData= intent.getStringExtra("EXTRA_GOOGLE_PUSH_DATA");
			activityIntent.putExtra("EXTRA_GOOGLE_PUSH_DATA", googlePushData);
		}else{
			Log.e("CommonNotificationReceiver2", "the app process is alive");
			activityIntent= context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()) ;
			// setFlags replaces the flags the launch intent already carries. addFlags would have
			// kept them.
			activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK  | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

			String googlePushData= intent.getStringExtra("EXTRA_GOOGLE_PUSH_DATA");
			activityIntent.putExtra("EXTRA_GOOGLE_PUSH_DATA", googlePushData);

		}
		context.startActivity(activityIntent);
	}
	
	/**
	 * Returns whether a running process with the given name exists.
	 */
	public static  boolean isProessRunning(Context mContext,String proessName) {
		boolean isRunning = false;
		ActivityManager activityManger = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> lists = activityManger.getRunningAppProcesses();
		for (RunningAppProcessInfo appProcess : lists) {
			if (appProcess.processName.equals(proessName)) {
				isRunning = true;
			}
		}
		return isRunning;
	}
}
