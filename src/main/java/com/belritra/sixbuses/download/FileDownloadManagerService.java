/*
 * Returns one binder per service instance from onBind, so a bound client can reach this service
 * and call its inherited listener-registration methods.
 */
package com.belritra.sixbuses.download;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/** The download service MainActivity binds for the app's lifetime. */
public class FileDownloadManagerService extends FileDownloadService {

    private final IBinder mBinder = new LocalBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public class LocalBinder extends Binder {
        /**
         * Returns the service object itself, so this only works for a client running in the same
         * process.
         */
        public FileDownloadManagerService getService() {
            return FileDownloadManagerService.this;
        }
    }
}
