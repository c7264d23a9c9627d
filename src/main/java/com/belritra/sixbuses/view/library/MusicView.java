package com.belritra.sixbuses.view.library;

import android.app.Activity;
import android.view.View;

import com.belritra.filemanager.utils.FileUtils;
import com.belritra.sixbuses.DataBaseManager;
import com.belritra.sixbuses.MainActivity;
import com.belritra.sixbuses.R;
import com.belritra.sixbuses.custom.CustomToast;
import com.belritra.sixbuses.entity.LibraryFileItem;
import com.belritra.sixbuses.music.MusicContent;
import com.belritra.sixbuses.music.player.MusicPlayerList;
import com.belritra.sixbuses.music.player.PlayerServicePlus;
import com.belritra.sixbuses.router.IntentHelper;
import com.belritra.sixbuses.view.library.adapter.MusicAdapter;
import com.kcode.lib.event.EventBase;
import com.kcode.lib.event.EventBusManager;

import java.util.List;

/**
 * The library's music page: the finished audio files, the playing one marked. A tap plays the
 * file and opens the player; the play button plays it, or pauses / resumes it when it is the
 * current track.
 */
public class MusicView extends BaseLibraryView {

    private final MusicAdapter mAdapter;

    public MusicView(Activity activity) {
        super(activity, R.string.library_no_music);
        mAdapter = new MusicAdapter(activity, mList);
        setAdapter(mAdapter);
    }

    @Override
    protected List<LibraryFileItem> queryData() {
        MusicContent.MusicItem current = MusicPlayerList.getPlayer().getCurrentMusic();
        if (current != null) {
            mAdapter.setCurrentFileId(current.getFileId());
        }
        return DataBaseManager.Instance(mActivity).getFinishedItems(DataBaseManager.MEDIA_AUDIO);
    }

    @Override
    protected void onModeChanged() {
        mAdapter.setHome(mHome);
        mAdapter.openBatchSelectMode(mBatchSelectMode);
    }

    @Override
    protected void onItemOpen(LibraryFileItem item, View view) {
        if (view.getId() != R.id.iv_play) {
            playSingle(item, true);
            return;
        }
        MusicPlayerList playList = MusicPlayerList.getPlayer();
        MusicContent.MusicItem current = playList.getCurrentMusic();
        if (current != null && current.getFileId() == item.getId() && playList.hasInit()) {
            if (playList.isPlaying()) {
                playList.pause();
            } else {
                playList.restart();
            }
            mAdapter.notifyDataSetChanged();
        } else {
            playSingle(item, false);
        }
    }

    @Override
    protected void onItemMore(LibraryFileItem item, View anchor) {
        showFileMenu(item, anchor);
    }

    /**
     * Plays the file through the app's playlist (MainActivity.playAudio: the playlist table, then
     * the service); with showPlayer the player screen opens too.
     */
    public void playSingle(LibraryFileItem item, boolean showPlayer) {
        String path = item.getFileAbsolutePath();
        if (!FileUtils.exists(path) || !FileUtils.isFile(path)) {
            CustomToast.showToast(mActivity, mActivity.getString(R.string.file_has_deleted), R.drawable.ic_toast_fail);
            return;
        }
        if (MainActivity.Instance() == null) {
            return;
        }
        MainActivity.Instance().playAudio(path);
        mAdapter.setCurrentFileId(item.getId());
        mAdapter.notifyDataSetChanged();
        if (showPlayer) {
            IntentHelper.showMusicPlayer(mActivity);
        }
    }

    /** The files also leave the playlist; an emptied playlist clears the mini players (10004). */
    @Override
    protected void deleteItems(List<LibraryFileItem> items, boolean deleteFile) {
        MusicPlayerList playList = MusicPlayerList.getPlayer();
        boolean inPlaylist = false;
        for (LibraryFileItem item : items) {
            if (playList.getIndex(item.getId(), true) != -1) {
                inPlaylist = true;
                playList.removeMusic(true, item.getId(), true);
            }
        }
        super.deleteItems(items, deleteFile);
        if (inPlaylist) {
            EventBusManager.sendEvent(new EventBase(playList.getPlayList().isEmpty() ? 10004 : 10003));
        }
    }

    public void setPlayerService(PlayerServicePlus playerService) {
        mAdapter.setPlayerService(playerService);
    }

    public void removePlaylistener() {
        mAdapter.setPlayerService(null);
    }

    /** The saved current track (CURRENT_PLAY) changed. */
    public void updatePlaylistCache() {
        mAdapter.initCache(mActivity, getClass().getSimpleName());
        mAdapter.notifyDataSetChanged();
    }

    /** The playlist was emptied: no row is current any more. */
    public void onLastPlayMusicDelete() {
        mAdapter.setCurrentFileId(-1);
        mAdapter.notifyDataSetChanged();
    }
}
