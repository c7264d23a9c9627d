/*
 * Shows the browser history or the bookmarks kept by DataBaseManager in one list, and lets the
 * user open, delete or clear the entries. initEvent picks the mode from the intent, builds the one
 * adapter that mode needs and calls loadData. loadData rereads the store and refills that
 * adapter's backing list in place. Each delete and each clear writes to the store first and then
 * calls loadData, so the screen is rebuilt from the store rather than edited row by row.
 */
package com.belritra.sixbuses.view.browser;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belritra.sixbuses.DataBaseManager;
import com.belritra.sixbuses.R;
import com.belritra.sixbuses.custom.manager.CustomLinearLayoutManager;
import com.belritra.sixbuses.custom.title.CustomTitleView;
import com.belritra.sixbuses.dialog.ConfirmDialog;
import com.belritra.sixbuses.entity.BaseMultiEntity;
import com.belritra.sixbuses.entity.BrowserItem;
import com.belritra.sixbuses.entity.BrowserItems;
import com.belritra.sixbuses.router.IntentHelper;
import com.belritra.sixbuses.view.base.BaseLinkActivity;
import com.belritra.sixbuses.view.fragment.browser.adapter.BookmarksAdapter;
import com.belritra.sixbuses.view.fragment.browser.adapter.BrowserHistoryAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.kcode.lib.base.dialog.BaseDialog;

import org.xutils.view.annotation.ViewInject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The browser's history (EXTRA_TYPE 1, grouped by day) or bookmarks (EXTRA_TYPE 0). Tapping an
 * entry opens it in the browser; entries are deleted one by one or all at once.
 */
public class BrowserHistoryActivity extends BaseLinkActivity implements CustomTitleView.TitleListener {

    /**
     * Any EXTRA_TYPE other than this value, 0 included, selects bookmarks. A missing extra selects
     * history.
     */
    private static final int TYPE_HISTORY = 1;
    private static final String DATE_FORMAT = "yyyy-MM-dd hh:mm:ss";

    @ViewInject(R.id.recycler_view)
    private RecyclerView mRv;
    @ViewInject(R.id.tv_browser_empty)
    private TextView mTvEmpty;

    private boolean mHistory;
    /**
     * Flat rows for the history adapter: each day header followed by its visits, or a single empty
     * row. The adapter holds this same list, so loadData changes it in place and then notifies.
     */
    private final List<MultiItemEntity> mHistoryRows = new ArrayList<>();
    private final List<BrowserItem> mBookmarks = new ArrayList<>();
    /**
     * Only the adapter for the current mode is created. The other stays null, and loadData touches
     * only the one that matches mHistory.
     */
    private BrowserHistoryAdapter mHistoryAdapter;
    private BookmarksAdapter mBookmarksAdapter;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_browser_history;
    }

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        mHistory = getIntent().getIntExtra("EXTRA_TYPE", TYPE_HISTORY) == TYPE_HISTORY;
        mTitle.setTitle(getString(mHistory ? R.string.title_history : R.string.title_book_remark));
        mTitle.setOperateTitle(getString(R.string.clear_all));
        mTitle.setTitleListener(this);
        mRv.setLayoutManager(new CustomLinearLayoutManager(this));
        // Both adapters share this listener. position indexes the adapter's own data, where
        // history headers and the empty row are not BrowserItems and are ignored.
        BaseQuickAdapter.OnItemChildClickListener childClick = new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                Object item = adapter.getData().get(position);
                if (!(item instanceof BrowserItem)) {
                    return;
                }
                BrowserItem browserItem = (BrowserItem) item;
                // Deletes by id, type and URL, then reloads. In history this also regroups the
                // list, so deleting the only visit of a day drops that day's header.
                if (view.getId() == R.id.delete) {
                    DataBaseManager.Instance(BrowserHistoryActivity.this)
                            .removeFromBrowser(browserItem.getId(), browserItem.getType(), browserItem.getSourceUrl());
                    loadData();
                } else {
                    open(browserItem);
                }
            }
        };
        if (mHistory) {
            mHistoryAdapter = new BrowserHistoryAdapter(this, mHistoryRows);
            mHistoryAdapter.setOnItemChildClickListener(childClick);
            mRv.setAdapter(mHistoryAdapter);
        } else {
            mBookmarksAdapter = new BookmarksAdapter(this, mBookmarks);
            mBookmarksAdapter.setOnItemChildClickListener(childClick);
            // Only bookmarks react to a tap on the whole row. History entries open through the
            // child-click listener.
            mBookmarksAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    open(mBookmarks.get(position));
                }
            });
            mRv.setAdapter(mBookmarksAdapter);
        }
        loadData();
    }

    private int browserType() {
        return mHistory ? DataBaseManager.BROWSER_HISTORY : DataBaseManager.BROWSER_BOOKMARK;
    }

    /** History: a header for each day (the latest first) above its visits. */
    private void loadData() {
        List<BrowserItem> items = DataBaseManager.Instance(this).getBrowserItems(browserType());
        if (mHistory) {
            mHistoryRows.clear();
            // Both formatters use the device's default time zone, so day boundaries follow local
            // time.
            SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            SimpleDateFormat time = new SimpleDateFormat(DATE_FORMAT, Locale.US);
            String lastDay = null;
            BrowserItems header = null;
            // A header starts whenever an item's day differs from the previous item's day. A day
            // therefore gets one header only if the store returns its items together. Days 05, 05,
            // 04 give two headers, while 05, 04, 05 give three.
            for (BrowserItem item : items) {
                Date date = new Date(item.getDate());
                String itemDay = day.format(date);
                if (!itemDay.equals(lastDay)) {
                    // The header's time text comes from the first item of its run.
                    header = new BrowserItems(itemDay, time.format(date));
                    mHistoryRows.add(header);
                    lastDay = itemDay;
                }
                // header is never null here, because the first item always starts a header while
                // lastDay is still null.
                header.getSubItems().add(item);
                // Each visit is added both under its header and as its own row.
                mHistoryRows.add(item);
            }
            if (mHistoryRows.isEmpty()) {
                // An empty store yields one ITEM_EMPTY row, so the list shows its empty row
                // instead of nothing.
                mHistoryRows.add(new BaseMultiEntity(BrowserHistoryAdapter.ITEM_EMPTY));
            }
            mHistoryAdapter.notifyDataSetChanged();
        } else {
            mBookmarks.clear();
            mBookmarks.addAll(items);
            mBookmarksAdapter.notifyDataSetChanged();
        }
        // The history list has an empty row of its own.
        mTvEmpty.setVisibility(!mHistory && items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void open(BrowserItem item) {
        IntentHelper.toDiscover(this, item.getSourceUrl());
        // finish closes this screen once the browser screen has been started.
        finish();
    }

    /** Clears the whole list after a confirmation. */
    @Override
    public void onTitleRight(int code) {
        // The code argument is not read. Submit clears every entry of the current mode, and cancel
        // leaves the store untouched.
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setOnSubmitListener(new BaseDialog.OnSubmitListener() {
            @Override
            public void onSubmit(Object... objects) {
                DataBaseManager.Instance(BrowserHistoryActivity.this).removeAllFromBrowser(browserType());
                loadData();
            }

            @Override
            public void onCancel() {
            }
        });
        dialog.showDialog(getString(mHistory ? R.string.clear_all_history : R.string.browser_clear_bookmarks),
                "", getString(R.string.clear));
    }

    @Override
    public void onTitleLeft() {
        finish();
    }

    @Override
    protected boolean needTitle() {
        return false;
    }

    @Override
    protected boolean isHome() {
        return false;
    }

    @Override
    protected void onInitPresenters() {
    }

    @Override
    public void onPermissionGranted(int requestCode) {
    }

    @Override
    public void onPermissionNotGranted() {
    }
}
