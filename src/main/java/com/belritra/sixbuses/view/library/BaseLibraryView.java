/*
 * Shared base of a library page: the constructor inflates the list and the empty view, a subclass
 * supplies rows through queryData and hands its adapter to setAdapter, and loadData refills mList.
 * onRowClick indexes mList by adapter position, so the subclass's adapter must show mList in
 * order. Taps flow from the adapter into onRowClick, which toggles a row's selection in batch mode
 * and calls onItemOpen otherwise, while the more button goes to onItemMore. mBatchSelectMode
 * decides whether a refresh rereads the rows or only redraws them. Deleting, the confirm dialog,
 * the file menu and renaming sit here for subclasses to reuse.
 */
package com.belritra.sixbuses.view.library;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belritra.sixbuses.DataBaseManager;
import com.belritra.sixbuses.LoadingView;
import com.belritra.sixbuses.MainActivity;
import com.belritra.sixbuses.R;
import com.belritra.sixbuses.custom.CustomToast;
import com.belritra.sixbuses.dialog.CommonEditDialog;
import com.belritra.sixbuses.dialog.ConfirmDeleteLibraryDialog;
import com.belritra.sixbuses.entity.LibraryFileItem;
import com.belritra.sixbuses.music.player.MusicPlayerList;
import com.belritra.sixbuses.pop.CustomPopMenu;
import com.belritra.sixbuses.pop.bean.PopMenuItem;
import com.belritra.sixbuses.pop.menu.base.BasePoppuWindow;
import com.belritra.sixbuses.share.SharedPreferencesUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.kcode.lib.base.dialog.BaseDialog;
import com.kcode.lib.event.EventBase;
import com.kcode.lib.event.EventBusManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One page of the library (LibraryLayoutViewNeo): a list of library rows with an empty view,
 * batch selection (a row tap selects, the parent is told through OnItemSelectListener), deleting
 * and renaming rows. Outside batch mode the page reloads its rows on every refresh.
 */
public abstract class BaseLibraryView extends FrameLayout {

    /** The selection of a page in batch mode changed. */
    public interface OnItemSelectListener {
        void onItemSelect();
    }

    protected Activity mActivity;
    protected LibraryLayoutViewNeo mParentView;
    protected OnItemSelectListener mListener;
    /**
     * Final and refilled in place, so an adapter built over this list sees every reload.
     */
    protected final List<LibraryFileItem> mList = new ArrayList<>();
    /**
     * Changed only through openBatchSelectMode; read by taps, refreshes and back handling.
     */
    protected boolean mBatchSelectMode;
    protected boolean mHome;
    /** Shown while the page has no rows: a tip and the how-to-download / feedback buttons. */
    protected final LoadingView mEmptyView;
    private final RecyclerView mRecyclerView;
    /**
     * Set by setAdapter; loadData, setHome, allSelect, notifyAdapter and openBatchSelectMode all
     * notify it, so setAdapter must run first, as the subclass constructor does.
     */
    private BaseQuickAdapter<LibraryFileItem, ?> mAdapter;

    public BaseLibraryView(Activity activity, int emptyTip) {
        super(activity);
        mActivity = activity;
        inflate(activity, R.layout.library_page, this);
        mRecyclerView = findViewById(R.id.library_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        mEmptyView = findViewById(R.id.library_empty);
        // The empty view is fixed in its no-data state here; the observer in setAdapter only
        // toggles its visibility.
        mEmptyView.showNoData();
        mEmptyView.showFirstTip(activity.getString(emptyTip));
        mEmptyView.showDownloadBtn();
    }

    /** The page's rows, read again on each refresh. */
    protected abstract List<LibraryFileItem> queryData();

    /** Passes mHome and mBatchSelectMode on to the adapter. */
    protected abstract void onModeChanged();

    /** A row (or its play button) was tapped outside batch mode. */
    protected abstract void onItemOpen(LibraryFileItem item, View view);

    /** The row's more button was tapped. */
    protected abstract void onItemMore(LibraryFileItem item, View anchor);

    protected void setAdapter(BaseQuickAdapter<LibraryFileItem, ?> adapter) {
        mAdapter = adapter;
        // Both click paths end in onRowClick, so a row tap and a child tap toggle or open in the
        // same way.
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter a, View view, int position) {
                onRowClick(position, view);
            }
        });
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter a, View view, int position) {
                // The more button opens the menu only outside batch mode and only for a row still
                // in mList. In batch mode it shows the check mark, so a tap on it toggles
                // selection like a row tap, and any other child, such as the play button, also
                // counts as a row tap.
                if (view.getId() == R.id.iv_more && !mBatchSelectMode && position < mList.size()) {
                    onItemMore(mList.get(position), view);
                } else {
                    onRowClick(position, view);
                }
            }
        });
        // Count changes (full reloads, inserts, removals) keep the empty view in step; in-place
        // row changes leave the count alone and are not observed.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                updateEmptyView();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                updateEmptyView();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                updateEmptyView();
            }
        });
        mRecyclerView.setAdapter(adapter);
    }

    private void onRowClick(int position, View view) {
        // Drops stale positions, including -1 and positions past the end of a list that has just
        // shrunk.
        if (position < 0 || position >= mList.size()) {
            return;
        }
        LibraryFileItem item = mList.get(position);
        if (mBatchSelectMode) {
            // The flag is flipped on the row object itself and only that row redraws; the parent
            // is told after the flag has changed.
            item.setSelected(!item.isSelected());
            mAdapter.notifyItemChanged(position);
            if (mListener != null) {
                mListener.onItemSelect();
            }
        } else {
            onItemOpen(item, view);
        }
    }

    private void updateEmptyView() {
        mEmptyView.setVisibility(mList.isEmpty() ? VISIBLE : GONE);
    }

    /** Reads the rows again and redraws them. */
    protected void loadData() {
        // The list object itself is never replaced, only its contents, which keeps the adapter's
        // reference valid.
        List<LibraryFileItem> rows = queryData();
        mList.clear();
        mList.addAll(rows);
        // A full redraw; the observer's onChanged then shows or hides the empty view.
        mAdapter.notifyDataSetChanged();
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
        // Swapping the activity also rereads the rows.
        loadData();
    }

    public void setListener(OnItemSelectListener listener) {
        mListener = listener;
    }

    public void setParentView(LibraryLayoutViewNeo parentView) {
        mParentView = parentView;
    }

    public void setHome(boolean home) {
        mHome = home;
        // The subclass pushes the new flag into its adapter before the redraw, so the rows draw in
        // the new mode.
        onModeChanged();
        mAdapter.notifyDataSetChanged();
    }

    /** Redraws the rows; outside batch mode they are read again first. */
    public void notifyAdapter() {
        // In batch mode rereading is skipped, so the current rows and the selection flags on them
        // stay as they are.
        if (mBatchSelectMode) {
            mAdapter.notifyDataSetChanged();
        } else {
            loadData();
        }
    }

    public List<LibraryFileItem> getList() {
        return mList;
    }

    public void openBatchSelectMode(boolean enabled) {
        mBatchSelectMode = enabled;
        onModeChanged();
        // Entering redraws the current rows in batch look; leaving clears every selection flag
        // first, then rereads the rows, picking up changes that were only redrawn while batching.
        if (enabled) {
            mAdapter.notifyDataSetChanged();
        } else {
            allSelect(false);
            loadData();
        }
    }

    public void allSelect(boolean select) {
        for (LibraryFileItem item : mList) {
            item.setSelected(select);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Filters whatever list it is given, not just mList; a null list gives an empty result.
     */
    public List<LibraryFileItem> getSelectList(List<LibraryFileItem> list) {
        List<LibraryFileItem> selected = new ArrayList<>();
        if (list != null) {
            for (LibraryFileItem item : list) {
                if (item.isSelected()) {
                    selected.add(item);
                }
            }
        }
        return selected;
    }

    /** In batch mode back leaves it (through the parent) and is used up. */
    public boolean backPressed() {
        // Returns true only when batch mode is on and a parent is set; false leaves back to the
        // caller.
        if (mBatchSelectMode && mParentView != null) {
            mParentView.closeBatchMode();
            return true;
        }
        return false;
    }

    public void deleteSelectData(boolean deleteFile) {
        // With nothing selected this still reloads the rows and sends the event.
        deleteItems(getSelectList(mList), deleteFile);
    }

    /**
     * Removes the rows (their playlist entries go with them) and, with deleteFile, the files; the
     * library screens are told with event 10005.
     */
    protected void deleteItems(List<LibraryFileItem> items, boolean deleteFile) {
        // Rows are removed by id, one at a time.
        DataBaseManager db = DataBaseManager.Instance(mActivity);
        for (LibraryFileItem item : items) {
            db.removeLibraryItem(item.getId());
            if (deleteFile) {
                new File(item.getFileAbsolutePath()).delete();
            }
        }
        // The page reloads before event 10005 goes out.
        loadData();
        EventBusManager.sendEvent(new EventBase(10005));
    }

    /** Asks before deleting one row; the "also delete the file" choice is kept as in batch delete. */
    protected void confirmDelete(final LibraryFileItem item) {
        final ConfirmDeleteLibraryDialog dialog = new ConfirmDeleteLibraryDialog(mActivity);
        dialog.setFileId(item.getId());
        dialog.setOnSubmitListener(new BaseDialog.OnSubmitListener() {
            @Override
            public void onSubmit(Object... args) {
                // The remember box both decides whether the file is deleted and is stored: the key
                // holds its own name when checked and an empty string when not.
                SharedPreferencesUtils.setKey(mActivity, "DELETE_LOCAL_FILE", dialog.isRemember() ? "DELETE_LOCAL_FILE" : "");
                deleteItems(Collections.singletonList(item), dialog.isRemember());
            }

            @Override
            public void onCancel() {
            }
        });
        dialog.showDialog(mActivity.getString(R.string.library_delete_one));
    }

    /** The more menu of a finished file: open its folder, rename, delete. */
    protected void showFileMenu(final LibraryFileItem item, View anchor) {
        // Menu positions follow the add order: 0 opens the folder, 1 renames, and any other
        // position deletes.
        new CustomPopMenu(mActivity, anchor)
                .addItem(new PopMenuItem(0, mActivity.getString(R.string.library_open_folder)))
                .addItem(new PopMenuItem(0, mActivity.getString(R.string.library_rename)))
                .addItem(new PopMenuItem(0, mActivity.getString(R.string.library_delete)))
                .setListener(new BasePoppuWindow.PopItemListener() {
                    @Override
                    public void onPopItemSelect(int position, Object data) {
                        if (position == 0) {
                            // Without a MainActivity instance, open folder does nothing.
                            if (MainActivity.Instance() != null) {
                                MainActivity.Instance().openFileFolder(item.getFileAbsolutePath());
                            }
                        } else if (position == 1) {
                            rename(item);
                        } else {
                            confirmDelete(item);
                        }
                    }
                })
                .show();
    }

    /**
     * Renames the file on disk (the extension stays) and its row, and the track in the playlist.
     */
    protected void rename(final LibraryFileItem item) {
        final CommonEditDialog dialog = new CommonEditDialog(mActivity);
        dialog.setOnSubmitListener(new BaseDialog.OnSubmitListener() {
            @Override
            public void onSubmit(Object... args) {
                // The name is trimmed and taken without extension; for example song.mp3 with
                // format mp3 renamed to tune becomes tune.mp3 in the same folder, and an empty
                // format adds no extension.
                String name = String.valueOf(args[0]).trim();
                File from = new File(item.getFileAbsolutePath());
                String ext = TextUtils.isEmpty(item.getFormat()) ? "" : "." + item.getFormat();
                File to = new File(from.getParentFile(), name + ext);
                // An existing target or a failed rename shows a toast and leaves the dialog open,
                // with no change to the row, the database or the playlist.
                if (to.exists() || !from.renameTo(to)) {
                    CustomToast.showToast(mActivity, mActivity.getString(R.string.library_rename_failed), R.drawable.ic_toast_fail);
                    return;
                }
                String relative = item.getRelativePath();
                if (!TextUtils.isEmpty(relative)) {
                    // Keeps the path up to and including the last slash: Music/song.mp3 becomes
                    // Music/tune.mp3, and a path with no slash (index -1 + 1 = 0) becomes just
                    // tune.mp3.
                    item.setRelativePath(relative.substring(0, relative.lastIndexOf('/') + 1) + to.getName());
                }
                // The row's file name is stored without the extension, as typed.
                item.setFileName(name);
                DataBaseManager.Instance(mActivity).updateLibraryItem(item);
                // The playlist entry with this id follows the file to its new name and path.
                MusicPlayerList.getPlayer().renameMusic(item.getId(), name, to.getAbsolutePath());
                dialog.dismiss();
                loadData();
            }

            @Override
            public void onCancel() {
            }
        });
        dialog.showDialog(item.getFileName());
    }
}
