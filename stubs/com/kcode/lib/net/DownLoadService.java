/*
 * Stand-in for the private base library com.kcode.lib (not served by any registry):
 * the bound service that downloads the app's update file.
 */
package com.kcode.lib.net;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.kcode.lib.utils.http.HttpEntity;
import com.yolanda.nohttp.Headers;
import com.yolanda.nohttp.download.DownloadListener;

/**
 * Bind it, take getService() from the DownLoadBinder, then call download(url, dir, fileName,
 * listener). One download runs at a time. While "background" is set (the default), its progress
 * is shown in a notification; setBackground(false) leaves progress to the listener alone.
 */
public class DownLoadService extends Service {

    private static final String CHANNEL = "kcode_download";
    private static final int NOTIFICATION_ID = 0x6b64;

    private final DownLoadBinder binder = new DownLoadBinder();
    private boolean downloading;
    private boolean background = true;

    public class DownLoadBinder extends Binder {
        public DownLoadService getService() {
            return DownLoadService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public boolean isDownloading() {
        return downloading;
    }

    public void setBackground(boolean background) {
        this.background = background;
        if (!background) {
            notificationManager().cancel(NOTIFICATION_ID);
        }
    }

    /**
     * Downloads url to dir/fileName off the main thread. The listener gets NoHttp's callbacks on
     * the main thread (what = 0; onFinish carries the file path). Returns the
     * download's id, or -1 when a download is already running.
     */
    public int download(String url, String dir, String fileName, final DownloadListener listener) {
        if (downloading) {
            return -1;
        }
        downloading = true;
        return HttpEntity.download(this, url, dir, fileName, 0, new DownloadListener() {
            @Override
            public void onStart(int what, boolean isResume, long rangeSize, Headers headers, long allCount) {
                listener.onStart(what, isResume, rangeSize, headers, allCount);
            }

            @Override
            public void onProgress(int what, int progress, long fileCount) {
                if (background) {
                    notifyProgress(progress);
                }
                listener.onProgress(what, progress, fileCount);
            }

            @Override
            public void onFinish(int what, String filePath) {
                end();
                listener.onFinish(what, filePath);
            }

            @Override
            public void onDownloadError(int what, Exception exception) {
                end();
                listener.onDownloadError(what, exception);
            }

            @Override
            public void onCancel(int what) {
                end();
                listener.onCancel(what);
            }

            @Override
            public void onPause(int what) {
                listener.onPause(what);
            }

            @Override
            public void onResume(int what) {
                listener.onResume(what);
            }
        });
    }

    private void end() {
        downloading = false;
        notificationManager().cancel(NOTIFICATION_ID);
    }

    private void notifyProgress(int progress) {
        NotificationManager manager = notificationManager();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(CHANNEL) == null) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Download", NotificationManager.IMPORTANCE_LOW));
        }
        manager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(this, CHANNEL)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(getApplicationInfo().loadLabel(getPackageManager()))
                .setProgress(100, progress, false)
                .setOnlyAlertOnce(true)
                .setOngoing(true)
                .build());
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
