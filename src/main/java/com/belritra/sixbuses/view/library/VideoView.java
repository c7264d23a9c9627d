package com.belritra.sixbuses.view.library;

import android.app.Activity;
import android.view.View;

import com.belritra.filemanager.utils.FileUtils;
import com.belritra.sixbuses.DataBaseManager;
import com.belritra.sixbuses.MainActivity;
import com.belritra.sixbuses.R;
import com.belritra.sixbuses.custom.CustomToast;
import com.belritra.sixbuses.entity.LibraryFileItem;
import com.belritra.sixbuses.view.library.adapter.VideoAdapter;

import java.util.List;

/**
 * The library's video page: the finished video files; a tap plays one in VideoPlayerDemoActivity.
 */
public class VideoView extends BaseLibraryView {

    private final VideoAdapter mAdapter;

    public VideoView(Activity activity) {
        super(activity, R.string.library_no_video);
        mAdapter = new VideoAdapter(activity, mList);
        setAdapter(mAdapter);
    }

    @Override
    protected List<LibraryFileItem> queryData() {
        return DataBaseManager.Instance(mActivity).getFinishedItems(DataBaseManager.MEDIA_VIDEO);
    }

    @Override
    protected void onModeChanged() {
        mAdapter.setHome(mHome);
        mAdapter.openBatchSelectMode(mBatchSelectMode);
    }

    @Override
    protected void onItemOpen(LibraryFileItem item, View view) {
        playVideo(item, true);
    }

    @Override
    protected void onItemMore(LibraryFileItem item, View anchor) {
        showFileMenu(item, anchor);
    }

    /**
     * Opens the video player (MainActivity.playVideoPath) on the file. With checkFile a file that
     * is gone is only reported; without, the player shows its own error.
     */
    public void playVideo(LibraryFileItem item, boolean checkFile) {
        String path = item.getFileAbsolutePath();
        if (checkFile && (!FileUtils.exists(path) || !FileUtils.isFile(path))) {
            CustomToast.showToast(mActivity, mActivity.getString(R.string.file_has_deleted), R.drawable.ic_toast_fail);
            return;
        }
        if (MainActivity.Instance() != null) {
            MainActivity.Instance().playVideoPath(path, item.getFileName(), item.getMediaSource(), 0);
        }
    }
}
