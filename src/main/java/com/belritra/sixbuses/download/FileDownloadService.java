package com.belritra.sixbuses.download;

import android.app.Service;

import com.belritra.linkutil.LinkMobileUtil;
import com.belritra.linkutil.callback.OnParseRemoteUrlListener;
import com.kcode.lib.event.EventBase;
import com.kcode.lib.event.EventBusManager;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Keeps the download queue working while it runs: it takes the download events (20005 single,
 * 20007 batch, 20008 Instagram batch, with LinkConfig's JSON) into FileDownloadManager and hands
 * it the LinkMobileUtil parse replies of the pages it parses. FileDownloadManagerService is the
 * bound one.
 */
public abstract class FileDownloadService extends Service implements OnParseRemoteUrlListener {

    private FileDownloadManager mManager;

    @Override
    public void onCreate() {
        super.onCreate();
        mManager = FileDownloadManager.getInstance(this);
        EventBusManager.register(this);
        LinkMobileUtil.get().setParseListener(this);
        mManager.start();
    }

    @Override
    public void onDestroy() {
        EventBusManager.unregister(this);
        LinkMobileUtil.get().removeParseListener(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadEvent(EventBase event) {
        int code = event.getCode();
        if ((code == 20005 || code == 20007 || code == 20008) && event.getData() != null) {
            mManager.addDownloads(event.getData().toString());
        }
    }

    @Override
    public void onParseRemoteResponse(int callbackId, int code, String json) {
        mManager.onParsed(callbackId, json);
    }

    public void addDownloadListener(FileDownloadManager.DownloadListener listener) {
        mManager.addDownloadListener(listener);
    }

    public void addDownloadOperateListener(FileDownloadManager.DownloadOperateListener listener) {
        mManager.addDownloadOperateListener(listener);
    }
}
