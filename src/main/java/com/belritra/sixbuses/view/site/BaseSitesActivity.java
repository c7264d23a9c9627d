package com.belritra.sixbuses.view.site;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.belritra.sixbuses.R;
import com.belritra.sixbuses.custom.CustomToast;
import com.belritra.sixbuses.custom.manager.CustomLinearLayoutManager;
import com.belritra.sixbuses.custom.title.CustomTitleView;
import com.belritra.sixbuses.db.search.RecordsDao;
import com.belritra.sixbuses.dialog.AddSiteDialog;
import com.belritra.sixbuses.entity.BaseMultiEntity;
import com.belritra.sixbuses.presenter.sites.SitesPresenter;
import com.belritra.sixbuses.presenter.sites.SitesView;
import com.belritra.sixbuses.router.IntentHelper;
import com.belritra.sixbuses.share.SharedPreferencesUtils;
import com.belritra.sixbuses.view.base.BaseLinkActivity;
import com.kcode.lib.base.dialog.BaseDialog;
import com.kcode.lib.bean.ResponseBean;
import com.kcode.lib.log.L;
import com.kcode.lib.utils.StatusBarUtils;
import com.kcode.lib.utils.http.JsonUtils;

import org.xutils.view.annotation.ViewInject;

import java.util.List;

/**
 * The site directory screens: a list (recycler_view), a title bar with "add a site" (right 1)
 * and site news (right 2, with a dot while news are unread), the add-site dialog (/addSite) and
 * the site news request (/6buses/home/getDesc). Opening a site keeps it in the "site" records.
 */
public abstract class BaseSitesActivity extends BaseLinkActivity implements CustomTitleView.TitleListener, SitesView {

    public static final int TITLE_ADD_SITE = 1;
    public static final int TITLE_SITE_NEWS = 2;

    @ViewInject(R.id.recycler_view)
    protected RecyclerView mRv;
    protected List<BaseMultiEntity> mList;
    protected CustomLinearLayoutManager linearLayoutManager;
    /** The page of site news asked for next. */
    protected int page = 1;
    protected AddSiteDialog addSiteDialog;
    /** Hides the plain title bar of the base: this one has the site actions. */
    protected SitesTitle mTitle;
    protected SitesPresenter sitesPresenter = new SitesPresenter(this);

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        mTitle = new SitesTitle(this);
        if (showImmersion()) {
            StatusBarUtils.setHeightAndPadding(this, mTitle.getTitleView().getTitleBar());
        }
        initAddSiteDialog();
        getUnReadSitesMessage();
    }

    private void initAddSiteDialog() {
        addSiteDialog = new AddSiteDialog(this);
        addSiteDialog.setOnSubmitListener(new BaseDialog.OnSubmitListener() {
            @Override
            public void onSubmit(Object... data) {
                showLoadingDialog();
                sitesPresenter.addSite(BaseSitesActivity.this, String.valueOf(data[0]), String.class);
            }

            @Override
            public void onCancel() {
                cancelAddSite();
            }
        });
    }

    /** The add-site dialog was closed without a site. */
    protected void cancelAddSite() {
        hideSoftInput(this);
    }

    /** Records the site as visited ("site" records) and opens it in the browser. */
    public void openSite(String url, String name) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        RecordsDao.getInstance(this, "site").addRecords(TextUtils.isEmpty(name) ? url : name, url, "", "site");
        IntentHelper.toDiscover(this, url);
    }

    public void jump(Activity from, Class<?> to, int enterAnim, int exitAnim) {
        from.startActivity(new Intent(from, to));
        from.overridePendingTransition(enterAnim, exitAnim);
    }

    /** News are unread while the newest news date differs from the one last seen. */
    public void getUnReadSitesMessage() {
        String newest = SharedPreferencesUtils.getKey(this, "DETAIL_SITE_UNREAD_DATE");
        String seen = SharedPreferencesUtils.getKey(this, "DETAIL_SITE_UNREAD");
        mTitle.showUnReadDetail(TextUtils.isEmpty(newest) || newest.equalsIgnoreCase(seen));
    }

    @Override
    public void onTitleLeft() {
    }

    @Override
    public void onTitleRight(int position) {
        if (position == TITLE_ADD_SITE) {
            addSiteDialog.showDialog();
        }
    }

    @Override
    public void onAddedSites(Object data) {
        dimissDialog();
        ResponseBean responseBean = (ResponseBean) data;
        boolean ok = "00000".equals(responseBean.getCode().getError());
        CustomToast.showToast(this, responseBean.getCode().getMsg(), ok ? R.drawable.ic_toast_success : R.drawable.ic_toast_fail);
    }

    /** Site news (/6buses/home/getDesc); a failed request only leaves the news as they were. */
    @Override
    public void onSitesDetail(Object data) {
        ResponseBean responseBean = (ResponseBean) data;
        if (!"00000".equals(responseBean.getCode().getError())) {
            L.e("onSitesDetail", responseBean.getCode().getMsg());
        }
    }

    /** A page of site news (a JSON array); a page with news moves page on to the next one. */
    protected void loadData(String data) {
        if (JsonUtils.isJSONArray(data) && JsonUtils.getJsonArray(data).size() > 0) {
            page++;
        }
    }

    /** The title bar of title_view with the site actions of layout_sites_title_actions. */
    public static class SitesTitle {

        private final CustomTitleView titleView;
        private final View newsDot;

        SitesTitle(final BaseSitesActivity activity) {
            titleView = activity.findViewById(R.id.title_view);
            titleView.setTitle(activity.getString(R.string.sites_title));
            titleView.setTitleListener(activity);
            View actions = LayoutInflater.from(activity).inflate(R.layout.layout_sites_title_actions, titleView.getTitleBar(), false);
            titleView.getTitleBar().addView(actions);
            newsDot = actions.findViewById(R.id.v_sites_news_dot);
            actions.findViewById(R.id.tv_sites_add).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.onTitleRight(TITLE_ADD_SITE);
                }
            });
            actions.findViewById(R.id.fl_sites_news).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.onTitleRight(TITLE_SITE_NEWS);
                }
            });
        }

        public CustomTitleView getTitleView() {
            return titleView;
        }

        /** read true hides the unread dot of the news action. */
        public void showUnReadDetail(boolean read) {
            newsDot.setVisibility(read ? View.GONE : View.VISIBLE);
        }
    }
}
