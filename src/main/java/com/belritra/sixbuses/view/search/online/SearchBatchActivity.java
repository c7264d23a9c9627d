/*
 * Lists the entries found for one address and lets the user pick some of them for a batch
 * download. initEvent picks one of two adapters from EXTRA_TYPE, registers as the LinkMobileUtil
 * search listener and starts the first search; onSearchResponse accepts only the reply to the
 * latest request id, and showEntries appends its entries. select keeps each entity's flag and
 * mSelected in step, and the count button, the download dialog and the title's select-all all read
 * that list. startBatchDownload builds the job JSON and passes it through the free-download limit,
 * and queue posts it and closes the screen.
 */
package com.belritra.sixbuses.view.search.online;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belritra.linkutil.LinkMobileUtil;
import com.belritra.linkutil.callback.OnSearchListener;
import com.belritra.sixbuses.LinkApplication;
import com.belritra.sixbuses.R;
import com.belritra.sixbuses.config.LinkConfig;
import com.belritra.sixbuses.custom.CustomToast;
import com.belritra.sixbuses.custom.manager.CustomLinearLayoutManager;
import com.belritra.sixbuses.custom.title.CustomTitleView;
import com.belritra.sixbuses.dialog.BatchDownloadDialog;
import com.belritra.sixbuses.dialog.BatchProDialog;
import com.belritra.sixbuses.entity.BaseMultiEntity;
import com.belritra.sixbuses.entity.SearchResultEntity;
import com.belritra.sixbuses.entity.SearchResults;
import com.belritra.sixbuses.net.CookiesManagerUtils;
import com.belritra.sixbuses.router.IntentHelper;
import com.belritra.sixbuses.view.base.BaseLinkActivity;
import com.belritra.sixbuses.view.search.adapter.BatchDownloadAdapter;
import com.belritra.sixbuses.view.search.adapter.SearchBatchAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.kcode.lib.base.dialog.BaseDialog;
import com.kcode.lib.event.EventBase;
import com.kcode.lib.event.EventBusManager;
import com.kcode.lib.utils.StringUtil;
import com.kcode.lib.utils.gson.GsonUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * Batch download of the entries of a search (EXTRA_URL; EXTRA_TYPE "0" a keyword search, listed
 * page by page with a "more" row, "1" a link, listed with the media kind of each entry). Users who
 * are not pro may select one entry; more opens the upgrade prompt. Download asks for the quality,
 * passes the free-download limit, queues the batch (event 20007, Instagram 20008) and answers
 * the caller with EXTRA_BATCH_DOWNLOAD.
 */
public class SearchBatchActivity extends BaseLinkActivity implements OnSearchListener, CustomTitleView.TitleListener {

    /**
     * Any other EXTRA_TYPE, a missing one included, is treated as a keyword search.
     */
    private static final String TYPE_LINK = "1";

    @ViewInject(R.id.recycler_view)
    private RecyclerView mRv;
    @ViewInject(R.id.pb_batch_loading)
    private ProgressBar mPbLoading;
    @ViewInject(R.id.tv_batch_empty)
    private TextView mTvEmpty;
    @ViewInject(R.id.tv_batch_start)
    private TextView mTvStart;

    private String mUrl;
    private boolean mLink;
    /**
     * Id of the search awaited, -1 when none is; replies carrying any other id are dropped.
     */
    private int mSearchId = -1;
    /**
     * Next page token of a keyword search; null or empty means no more row is shown.
     */
    private String mNextPage;
    /** Keyword search rows: entries and a trailing "more" row. */
    private final List<BaseMultiEntity> mRows = new ArrayList<>();
    /** Link entries. */
    private final List<SearchResultEntity> mItems = new ArrayList<>();
    /**
     * The entries chosen for the download; it is passed to the download dialog in initRv and again
     * in showBatchDownload.
     */
    private final List<SearchResultEntity> mSelected = new ArrayList<>();
    private SearchBatchAdapter mSearchBatchAdapter;
    private BatchDownloadAdapter mBatchDownloadAdapter;
    private BatchProDialog mBatchProDialog;
    private BatchDownloadDialog mBatchDownloadDialog;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_search_batch;
    }

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        mTitle.setTitle(getString(R.string.batch_download));
        mTitle.setOperateTitle(getString(R.string.search_batch_select_all));
        mTitle.setTitleListener(this);
        mUrl = getIntent().getStringExtra("EXTRA_URL");
        // Only the link mode fills mItems; the keyword mode fills mRows.
        mLink = TYPE_LINK.equals(getIntent().getStringExtra("EXTRA_TYPE"));
        mRv.setLayoutManager(new CustomLinearLayoutManager(this));
        if (mLink) {
            mBatchDownloadAdapter = new BatchDownloadAdapter(this, mItems);
            mBatchDownloadAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    // A tap asks for the opposite of the entity's current flag; select may refuse
                    // the change.
                    SearchResultEntity entity = mItems.get(position);
                    select(entity, !entity.isSelected());
                }
            });
            mRv.setAdapter(mBatchDownloadAdapter);
        } else {
            mSearchBatchAdapter = new SearchBatchAdapter(mRv, mRows);
            mSearchBatchAdapter.setSearchBatchItemCheckListener(new SearchBatchAdapter.SearchBatchItemCheckListener() {
                @Override
                public void onSearchBatchItemCheckListener(SearchResultEntity entity, boolean checked) {
                    select(entity, checked);
                }
            });
            mSearchBatchAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                @Override
                public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                    // The more row marks itself loading and requests mNextPage; showEntries later
                    // takes the row away.
                    if (view.getId() == R.id.ll_more) {
                        mSearchBatchAdapter.searchMore(true);
                        search(mNextPage);
                    }
                }
            });
            mRv.setAdapter(mSearchBatchAdapter);
        }
        // The dialogs are built before the first search, so select and the start button find them
        // ready.
        initDialogs();
        // Shows a count of zero and disables the start button until something is selected.
        updateCount();
        // Registered before the first search is started; onDestroy removes it.
        LinkMobileUtil.get().setSearchListener(this);
        search(mUrl);
    }

    private void initDialogs() {
        mBatchProDialog = new BatchProDialog(this);
        mBatchProDialog.setOnSubmitListener(new BaseDialog.OnSubmitListener() {
            @Override
            public void onSubmit(Object... objects) {
                // Opens the price page built from buy_url.
                IntentHelper.toPriceSchema(SearchBatchActivity.this,
                        LinkApplication.getApplication().makeEntireUrl(R.string.buy_url), "", "", 2);
            }

            @Override
            public void onCancel() {
            }
        });
        mBatchDownloadDialog = new BatchDownloadDialog(this);
        mBatchDownloadDialog.initBatchDialog();
        mBatchDownloadDialog.initRv(mSelected);
        mBatchDownloadDialog.setBatchListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (view.getId() == R.id.delete) {
                    // Deleting in the dialog also unselects the entity in the list; the dialog
                    // closes when nothing is left and is otherwise shown again with the new count.
                    select(mSelected.get(position), false);
                    if (mSelected.isEmpty()) {
                        mBatchDownloadDialog.dismiss();
                    } else {
                        showBatchDialog();
                    }
                }
            }
        });
        mBatchDownloadDialog.setOnSubmitListener(new BaseDialog.OnSubmitListener() {
            @Override
            public void onSubmit(Object... objects) {
                startBatchDownload();
            }

            @Override
            public void onCancel() {
            }
        });
    }

    private void search(String url) {
        // Each call replaces mSearchId, so only the newest request's reply is shown; the cookies
        // stored for that address are sent with it.
        mSearchId = LinkMobileUtil.get().search(url, CookiesManagerUtils.getCookiesByUrl(url, this));
    }

    @Override
    public void onSearchResponse(int callbackId, int code, String json) {
        if (callbackId != mSearchId) {
            return;
        }
        // Reset once handled, so a second reply with the same id is dropped by the check above.
        mSearchId = -1;
        mPbLoading.setVisibility(View.GONE);
        List<SearchResultEntity> entries = new ArrayList<>();
        // Cleared first, so a failed or unexpected reply ends paging and no more row is added.
        mNextPage = null;
        try {
            JSONObject reply = new JSONObject(json);
            JSONObject codeObj = reply.optJSONObject("code");
            JSONObject data = reply.optJSONObject("data");
            // Only error "00000" with a data object counts; any other reply yields no entries, yet
            // showEntries still runs and updates the empty text.
            if (codeObj != null && "00000".equals(codeObj.optString("error")) && data != null) {
                JSONObject info = data.optJSONObject("info");
                // source_url is read from the code object, falling back to mUrl, so a reply
                // without it lists mUrl itself.
                if (info != null) {
                    // The address is one media item: it is the only entry.
                    entries.add(new SearchResultEntity(info.optString("title"), info.optString("thumbnail"),
                            codeObj.optString("source_url", mUrl), info.optString("duration")));
                } else {
                    // Otherwise data is a result list: its items are appended and its next page
                    // kept for the more row.
                    SearchResults results = GsonUtils.jsonToObject(data.toString(), SearchResults.class);
                    if (results != null && results.getItems() != null) {
                        entries.addAll(results.getItems());
                        mNextPage = results.getNextPage();
                    }
                }
            }
        } catch (JSONException e) {
            // A reply that is not JSON is only logged; the entries stay empty.
            e.printStackTrace();
        }
        showEntries(entries);
    }

    private void showEntries(List<SearchResultEntity> entries) {
        if (mLink) {
            mItems.addAll(entries);
            mBatchDownloadAdapter.notifyDataSetChanged();
        } else {
            // The old more row is removed before appending so it always stays last: e.g. 20
            // entries with a next page give 20 rows plus more, and tapping it for 10 more entries
            // with no next page leaves 30 rows and no more row.
            int more = mSearchBatchAdapter.getIndex(SearchBatchAdapter.TYPE_SEARCH_BATCH_MORE);
            if (more != -1) {
                mRows.remove(more);
            }
            for (SearchResultEntity entity : entries) {
                entity.setItemType(SearchBatchAdapter.TYPE_SEARCH_BATCH_ITEM);
                mRows.add(entity);
            }
            if (mNextPage != null && !mNextPage.isEmpty()) {
                mRows.add(new BaseMultiEntity(SearchBatchAdapter.TYPE_SEARCH_BATCH_MORE));
            }
            // Clears the loading state that the more row set.
            mSearchBatchAdapter.searchMore(false);
        }
        boolean empty = mLink ? mItems.isEmpty() : mRows.isEmpty();
        mTvEmpty.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    /** Users who are not pro keep at most one entry selected. */
    private void select(SearchResultEntity entity, boolean selected) {
        // Refuses only adding a further entry for users who are not pro: the entity is not yet
        // selected and mSelected already holds one. The list is redrawn so the row shows the
        // entity's unchanged state, then the upgrade prompt opens.
        if (selected && !entity.isSelected() && !mSelected.isEmpty() && !LinkApplication.getApplication().isPro()) {
            refreshList();
            mBatchProDialog.showUpgradeProDialog();
            return;
        }
        entity.setSelected(selected);
        // The contains check keeps an entity that is selected again from being added twice.
        if (selected && !mSelected.contains(entity)) {
            mSelected.add(entity);
        } else if (!selected) {
            mSelected.remove(entity);
        }
        refreshList();
        updateCount();
    }

    private void refreshList() {
        if (mLink) {
            mBatchDownloadAdapter.notifyDataSetChanged();
        } else {
            mSearchBatchAdapter.notifyDataSetChanged();
        }
    }

    private void updateCount() {
        // The count and the enabled state both follow mSelected, e.g. zero entries gives a
        // disabled button.
        mTvStart.setText(getString(R.string.search_batch_download_count, mSelected.size()));
        mTvStart.setEnabled(!mSelected.isEmpty());
    }

    @Event(R.id.tv_batch_start)
    private void onStart(View view) {
        if (mSelected.isEmpty()) {
            CustomToast.showToast(this, getString(R.string.search_batch_select_none), R.drawable.ic_toast_fail);
            return;
        }
        showBatchDialog();
    }

    private void showBatchDialog() {
        int size = mSelected.size();
        // E.g. one entry gives "1 task", three give "3 tasks".
        mBatchDownloadDialog.showBatchDownload(size + " " + (size > 1 ? "tasks" : "task"), mUrl, mSelected);
    }

    private boolean isInstagram() {
        // The address decides the Instagram path both for the job JSON and for the event code.
        return StringUtil.isPlatform(mUrl, "instagram");
    }

    /** The selection at the chosen quality, through the free-download limit. */
    private void startBatchDownload() {
        // Instagram builds its JSON from the selection alone; other sites also take the type and
        // quality picked in the dialog, read before it is dismissed.
        String json = isInstagram() ? LinkConfig.getBatchDownloadJson4Instagram(this, mSelected)
                : LinkConfig.getBatchDownloadJson(this, mSelected, mBatchDownloadDialog.getType(), mBatchDownloadDialog.getQuality());
        mBatchDownloadDialog.dismiss();
        // For users who are not pro, a true result from downloadLimit stops here without queueing;
        // the first selected entry's url goes with the JSON, and onDownloadLimitAdsWatched may
        // queue that JSON later.
        if (!LinkApplication.getApplication().isPro() && downloadLimit(json, mSelected.get(0).getUrl(), true)) {
            return;
        }
        queue(json);
    }

    private void queue(String json) {
        // 20008 for Instagram addresses, 20007 otherwise; the caller then gets RESULT_OK with
        // EXTRA_BATCH_DOWNLOAD and the screen closes.
        EventBusManager.sendEvent(new EventBase<>(isInstagram() ? 20008 : 20007, json));
        setResult(Activity.RESULT_OK, new Intent().putExtra("EXTRA_BATCH_DOWNLOAD", true));
        finish();
    }

    /** A watched ad released the held batch. */
    @Override
    protected void onDownloadLimitAdsWatched(Object eventRoot, String from, boolean show) {
        super.onDownloadLimitAdsWatched(eventRoot, from, show);
        // Only a String root is taken as the held JSON and queued.
        if (eventRoot instanceof String) {
            queue((String) eventRoot);
        }
    }

    /** Selects every entry; users who are not pro get the upgrade prompt instead. */
    @Override
    public void onTitleRight(int code) {
        // Select-all is refused for users who are not pro.
        if (!LinkApplication.getApplication().isPro()) {
            mBatchProDialog.showUpgradeProDialog();
            return;
        }
        // The link mode selects from mItems, the keyword mode from the entity rows; select adds an
        // entity already in mSelected only once.
        for (SearchResultEntity entity : mLink ? mItems : entriesOfRows()) {
            select(entity, true);
        }
    }

    private List<SearchResultEntity> entriesOfRows() {
        List<SearchResultEntity> entries = new ArrayList<>();
        for (BaseMultiEntity row : mRows) {
            // Rows that are not SearchResultEntity, such as the more row, are skipped.
            if (row instanceof SearchResultEntity) {
                entries.add((SearchResultEntity) row);
            }
        }
        return entries;
    }

    @Override
    public void onTitleLeft() {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Stops search replies from reaching this finished screen.
        LinkMobileUtil.get().removeSearchListener(this);
        super.onDestroy();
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
