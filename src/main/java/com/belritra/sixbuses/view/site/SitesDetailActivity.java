/*
 * Shows site news in a list that grows a page at a time: the first request goes out when the
 * screen opens, and each later one when the user scrolls down to the end. loadPage sends the
 * request for the current page. onSitesDetail appends the answer and moves page on; for the first
 * page only, it stores the newest date under both unread keys that the sites screen reads. The
 * requesting and hasMore flags keep at most one request in flight and stop asking once a page
 * comes back empty.
 */
package com.belritra.sixbuses.view.site;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belritra.sixbuses.R;
import com.belritra.sixbuses.custom.CustomToast;
import com.belritra.sixbuses.custom.manager.CustomLinearLayoutManager;
import com.belritra.sixbuses.custom.text.CustomTextView;
import com.belritra.sixbuses.entity.ReleaseSiteEntity;
import com.belritra.sixbuses.presenter.sites.SitesPresenter;
import com.belritra.sixbuses.presenter.sites.SitesView;
import com.belritra.sixbuses.share.SharedPreferencesUtils;
import com.belritra.sixbuses.view.base.AbstractLinkActivity;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.kcode.lib.bean.ResponseBean;
import com.kcode.lib.event.EventBase;
import com.kcode.lib.event.EventBusManager;
import com.kcode.lib.presenter.base.KyoBasePresenter;
import com.kcode.lib.utils.StatusBarUtils;
import com.kcode.lib.utils.gson.GsonUtils;

import org.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Site news, newest first, page by page from /6buses/home/getDesc. The first page marks the
 * news as seen (DETAIL_SITE_UNREAD) and sends 7001 so that the sites screen drops its dot.
 */
public class SitesDetailActivity extends AbstractLinkActivity implements SitesView {

    @ViewInject(R.id.rv_sites_news)
    private RecyclerView mRv;
    @ViewInject(R.id.tv_sites_news_empty)
    private CustomTextView mTvEmpty;

    /**
     * Backs mAdapter directly, so items are added here and the adapter is then told to redraw.
     */
    private final List<ReleaseSiteEntity> mList = new ArrayList<>();
    private BaseQuickAdapter<ReleaseSiteEntity, BaseViewHolder> mAdapter;
    private final SitesPresenter sitesPresenter = new SitesPresenter(this);
    /**
     * The page asked for next. It only moves on after a page with news, so a failed request leaves
     * it where it was and the next scroll asks for the same page again.
     */
    private int page = 1;
    /**
     * Turns false for good once a page comes back empty or cannot be parsed; nothing sets it back,
     * so the list then stops growing.
     */
    private boolean hasMore = true;
    /**
     * Set while a request is out, so scroll events that arrive before its answer send no second
     * request for the same page.
     */
    private boolean requesting;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_sites_detail;
    }

    @Override
    protected KyoBasePresenter[] getPresenters() {
        return new KyoBasePresenter[]{sitesPresenter};
    }

    @Override
    protected void onInitPresenters() {
    }

    @Override
    protected boolean isHome() {
        return false;
    }

    @Override
    protected boolean needTitle() {
        return false;
    }

    @Override
    protected boolean loading() {
        return true;
    }

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        mTitle.setTitle(getString(R.string.sites_news_title));
        if (showImmersion()) {
            StatusBarUtils.setHeightAndPadding(this, mTitle.getTitleBar());
        }
        mAdapter = new BaseQuickAdapter<ReleaseSiteEntity, BaseViewHolder>(R.layout.item_sites_news, mList) {
            @Override
            protected void convert(BaseViewHolder helper, ReleaseSiteEntity item) {
                helper.setText(R.id.tv_news_date, item.getDate())
                        .setText(R.id.tv_news_title, item.getTitle())
                        .setText(R.id.tv_news_content, item.getContent());
            }
        };
        mRv.setLayoutManager(new CustomLinearLayoutManager(this));
        mRv.setAdapter(mAdapter);
        mRv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // The next page is asked for once the list is scrolled to its end.
                if (dy > 0 && !recyclerView.canScrollVertically(1)) {
                    loadPage();
                }
            }
        });
        // The loading dialog is shown only for the first page; onSitesDetail dismisses it on every
        // answer.
        showLoadingDialog();
        loadPage();
    }

    private void loadPage() {
        // Example: after pages 1 and 2 returned news, page is 3; if page 3 is empty, hasMore turns
        // false and every later scroll returns here.
        if (requesting || !hasMore) {
            return;
        }
        requesting = true;
        sitesPresenter.getSiteDetail(this, page, ReleaseSiteEntity.class);
    }

    @Override
    public void onSitesDetail(Object data) {
        // Cleared first, so that even a failed answer lets the next scroll try again.
        requesting = false;
        dimissDialog();
        ResponseBean responseBean = (ResponseBean) data;
        if (!"00000".equals(responseBean.getCode().getError())) {
            CustomToast.showToast(this, responseBean.getCode().getMsg(), R.drawable.ic_toast_fail);
        } else {
            ReleaseSiteEntity[] news = GsonUtils.jsonToObject(String.valueOf(responseBean.getData()), ReleaseSiteEntity[].class);
            if (news == null || news.length == 0) {
                hasMore = false;
            } else {
                // Only the first page counts as opening the news, and the date of its first item
                // is taken as the newest.
                if (page == 1) {
                    markRead(news[0].getDate());
                }
                page++;
                mList.addAll(Arrays.asList(news));
                mAdapter.notifyDataSetChanged();
            }
        }
        // Checked after every answer, so a failed first page also shows the empty text.
        mTvEmpty.setVisibility(mList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Writing the same date under both keys makes the sites screen's comparison see them as equal
     * and treat the news as read.
     */
    private void markRead(String newest) {
        SharedPreferencesUtils.setKey(this, "DETAIL_SITE_UNREAD_DATE", newest);
        SharedPreferencesUtils.setKey(this, "DETAIL_SITE_UNREAD", newest);
        EventBusManager.sendEvent(new EventBase<>(7001));
    }

    @Override
    public void onAddedSites(Object data) {
        // This screen adds no site.
    }

    @Override
    public void onPermissionGranted(int requestCode) {
    }

    @Override
    public void onPermissionNotGranted() {
    }
}
