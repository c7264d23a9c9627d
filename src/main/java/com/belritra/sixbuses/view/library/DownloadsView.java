/*
 * Shows the download queue as a library page: queryData reads FileDownloadManager's tasks, taps
 * pause, resume or open a login page, and deletes go through the manager rather than the database.
 * DownloadsAdapter draws each task's progress from the manager and implements the queue's listener
 * interfaces, updating single rows as progress arrives, states change and tasks join or leave,
 * with rows matched by id. Those row inserts and removals reach the base page's data observer,
 * which keeps the empty view right. The remaining public methods are hooks the owner calls to
 * reload, follow speed-up or set the player service.
 */
package com.belritra.sixbuses.view.library;

import android.app.Activity;
import android.content.Context;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ImageButton;

import com.belritra.sixbuses.DataBaseManager;
import com.belritra.sixbuses.R;
import com.belritra.sixbuses.business.SpeedUp;
import com.belritra.sixbuses.dialog.library.LibraryDownloadFeedbackDialog;
import com.belritra.sixbuses.download.FileDownloadManager;
import com.belritra.sixbuses.entity.LibraryFileItem;
import com.belritra.sixbuses.music.player.PlayerServicePlus;
import com.belritra.sixbuses.pop.CustomPopMenu;
import com.belritra.sixbuses.pop.bean.PopMenuItem;
import com.belritra.sixbuses.pop.menu.base.BasePoppuWindow;
import com.belritra.sixbuses.router.IntentHelper;
import com.belritra.sixbuses.view.browser.ItemLoginDiscoverActivity;
import com.belritra.sixbuses.view.search.adapter.LibraryFileAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.kcode.lib.event.EventBase;
import com.kcode.lib.event.EventBusManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The library's downloads page: the download queue's tasks (FileDownloadManager) with their
 * progress. A tap pauses a running task and resumes a paused or failed one (a task whose site
 * wants a login opens the login page first); the more menu deletes a task or reports a failed one.
 */
public class DownloadsView extends BaseLibraryView {

    /**
     * Handed the base page's mList, whose contents loadData replaces on each refresh.
     */
    private final DownloadsAdapter mAdapter;

    public DownloadsView(Activity activity) {
        super(activity, R.string.library_no_downloads);
        mAdapter = new DownloadsAdapter(activity, mList);
        setAdapter(mAdapter);
    }

    private FileDownloadManager manager() {
        return FileDownloadManager.getInstance(mActivity);
    }

    @Override
    protected List<LibraryFileItem> queryData() {
        // A copy, so the base page can clear and refill mList without touching the list the
        // manager returned.
        return new ArrayList<>(manager().getDownloads());
    }

    @Override
    protected void onModeChanged() {
        mAdapter.setHome(mHome);
        // The outer class can reach the nested adapter's private flag; convert reads it to choose
        // the check-mark icons.
        mAdapter.mBatchSelectMode = mBatchSelectMode;
    }

    @Override
    protected void onItemOpen(LibraryFileItem item, View view) {
        // A running task pauses; every other state goes on below to the login page or to resume.
        if (item.getState() == DataBaseManager.STATE_DOWNLOADING) {
            manager().pause(item);
            return;
        }
        String loginUrl = manager().getLoginUrl(item);
        if (loginUrl != null) {
            // After the login the page sends 6004, and MainActivity calls itemLoginStartDownLoad.
            mActivity.startActivity(IntentHelper.dispatch(mActivity, ItemLoginDiscoverActivity.class)
                    .putExtra("url_extra", loginUrl).putExtra("EXTRA_FLAG_AUTO_CLOSE", true));
        } else {
            manager().resume(item);
        }
    }

    @Override
    protected void onItemMore(final LibraryFileItem item, View anchor) {
        // Only failed tasks get a second entry, so position 1 exists only for them and always
        // means feedback.
        final boolean failed = item.getState() == DataBaseManager.STATE_FAILED;
        CustomPopMenu menu = new CustomPopMenu(mActivity, anchor)
                .addItem(new PopMenuItem(0, mActivity.getString(R.string.library_delete)));
        if (failed) {
            menu.addItem(new PopMenuItem(0, mActivity.getString(R.string.library_feedback)));
        }
        menu.setListener(new BasePoppuWindow.PopItemListener() {
            @Override
            public void onPopItemSelect(int position, Object data) {
                if (position == 0) {
                    confirmDelete(item);
                } else {
                    // A null error still sends feedback, with a fixed "download failed" message.
                    String error = manager().getError(item);
                    new LibraryDownloadFeedbackDialog(mActivity).showFeedback(
                            new Exception(error == null ? "download failed" : error), item.getMediaSource(), "download");
                }
            }
        }).show();
    }

    /** Deleting a task stops it and removes its row and partial file. */
    @Override
    protected void deleteItems(List<LibraryFileItem> items, boolean deleteFile) {
        for (LibraryFileItem item : items) {
            // Each task goes through the manager, not through the database as in the base version.
            manager().delete(item);
        }
        loadData();
        EventBusManager.sendEvent(new EventBase(10005));
    }

    /** The listener of the queue's progress and of tasks joining and leaving it. */
    public DownloadsAdapter getDownloadsAdapter() {
        return mAdapter;
    }

    /** Shows the queue's tasks. */
    public void getData() {
        loadData();
    }

    public void onNotifyDataSetChange() {
        // Behaves as notifyAdapter does: it only redraws in batch mode and otherwise rereads the
        // queue.
        notifyAdapter();
    }

    /** The page is going away: it stops following the queue. */
    public void destoryDownLoad() {
        manager().removeDownloadListener(mAdapter);
    }

    /** After a login, the tasks that waited for it are parsed again. */
    public void itemLoginStartDownLoad() {
        manager().startLoginItems();
    }

    /** Every task is being deleted: the queue must not stay held by "pause all". */
    public void notifyClearAll() {
        manager().pauseAll(false);
        manager().setBtnPauseAll(false);
    }

    /** Hides the ad of the empty page (its place goes to the how-to-download buttons). */
    public void hideDownloadBannerAD() {
        mEmptyView.showDownloadBtn();
    }

    /** Speed-up started or ended: the running rows say so. */
    public void updateSpeedUp() {
        mAdapter.notifyDataSetChanged();
    }

    public void setPlayerService(PlayerServicePlus playerService) {
        mAdapter.setPlayerService(playerService);
    }

    public void removePlaylistener() {
        mAdapter.setPlayerService(null);
    }

    public void updatePlaylistCache() {
        // Passes this class's simple name to initCache, then redraws every row.
        mAdapter.initCache(mActivity, getClass().getSimpleName());
        mAdapter.notifyDataSetChanged();
    }

    /**
     * The task rows: the file row with the progress (or the state) as its text, a pause or resume
     * icon, and in batch mode a check mark in place of the more button.
     */
    public static class DownloadsAdapter extends LibraryFileAdapter
            implements FileDownloadManager.DownloadListener, FileDownloadManager.DownloadOperateListener {

        private final Context mContext;
        private boolean mBatchSelectMode;

        DownloadsAdapter(Context context, List<LibraryFileItem> data) {
            super(context, data);
            mContext = context;
        }

        @Override
        protected void convert(BaseViewHolder helper, LibraryFileItem item) {
            // The plain file row is drawn first, then its info text and buttons are overwritten
            // for the task view.
            super.convert(helper, item);
            helper.setText(R.id.info, stateText(item));
            helper.getView(R.id.state_play).setVisibility(View.GONE);
            ImageButton play = helper.getView(R.id.iv_play);
            ImageButton more = helper.getView(R.id.iv_more);
            // The play button doubles as pause and resume and hides in batch mode; the more button
            // then shows the check mark, which the base page treats as a row tap.
            play.setVisibility(mBatchSelectMode ? View.GONE : View.VISIBLE);
            play.setImageResource(item.getState() == DataBaseManager.STATE_DOWNLOADING
                    ? R.drawable.ic_pause_blue : R.drawable.ic_play_blue);
            if (mBatchSelectMode) {
                more.setImageResource(item.isSelected() ? R.drawable.ic_selected : R.drawable.ic_unselect);
            } else {
                more.setImageResource(R.drawable.ic_more_vertical);
            }
        }

        private String stateText(LibraryFileItem item) {
            // progress holds the downloaded bytes, then the total bytes. For 512000 of 2048000 the
            // percentage is 512000 * 100 / 2048000 = 25, so the text reads 25% · downloaded /
            // total. Integer division rounds down, and when the total is 0 only the downloaded
            // size shows.
            long[] progress = FileDownloadManager.getInstance(mContext).getProgress(item);
            String bytes = "";
            if (progress != null && progress[0] > 0) {
                bytes = Formatter.formatFileSize(mContext, progress[0]);
                if (progress[1] > 0) {
                    bytes = progress[0] * 100 / progress[1] + "% · " + bytes + " / "
                            + Formatter.formatFileSize(mContext, progress[1]);
                }
            }
            // Paused shows the state plus any bytes; failed shows the login text when a login URL
            // exists and the failed text otherwise; every other state shows waiting until bytes
            // arrive, then the bytes, with the speed-up note while speed-up is on.
            switch (item.getState()) {
                case DataBaseManager.STATE_PAUSED:
                    return join(mContext.getString(R.string.library_download_paused), bytes);
                case DataBaseManager.STATE_FAILED:
                    return mContext.getString(FileDownloadManager.getInstance(mContext).getLoginUrl(item) != null
                            ? R.string.library_download_login : R.string.library_download_failed);
                default:
                    if (bytes.isEmpty()) {
                        return mContext.getString(R.string.library_download_waiting);
                    }
                    return SpeedUp.getInstance().isSpeedUp()
                            ? join(bytes, mContext.getString(R.string.accelerating_now)) : bytes;
            }
        }

        private static String join(String a, String b) {
            // An empty second part adds no separator: join of the paused text and "" is just the
            // paused text.
            return b.isEmpty() ? a : a + " · " + b;
        }

        private int position(LibraryFileItem item) {
            // Linear search by id, so an item object from the queue finds its row even when it is
            // a different object; returns -1 when there is none.
            for (int i = 0; i < getData().size(); i++) {
                if (getData().get(i).getId() == item.getId()) {
                    return i;
                }
            }
            return -1;
        }

        @Override
        public void onDownloadProgress(LibraryFileItem item, long downloaded, long total) {
            // Only redraws the row; stateText reads the numbers from the manager again, not from
            // these arguments.
            int position = position(item);
            if (position != -1) {
                notifyItemChanged(position);
            }
        }

        @Override
        public void onDownloadStateChanged(LibraryFileItem item, String error) {
            int position = position(item);
            if (position != -1) {
                // Copies the new state onto the row's own object, which may not be the one passed
                // in.
                getData().get(position).setState(item.getState());
                notifyItemChanged(position);
            }
        }

        @Override
        public void onDownloadAdded(LibraryFileItem item) {
            // Duplicate adds are ignored; new tasks go to the end.
            if (position(item) == -1) {
                getData().add(item);
                notifyItemInserted(getData().size() - 1);
            }
        }

        @Override
        public void onDownloadRemoved(LibraryFileItem item) {
            int position = position(item);
            if (position != -1) {
                getData().remove(position);
                // notifyItemRemoved, like notifyItemInserted above, reaches the base page's
                // observer, which shows the empty view once the last task is gone.
                notifyItemRemoved(position);
            }
        }
    }
}
