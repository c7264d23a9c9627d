/*
 * Builds the site-directory screen. It asks HomePresenter for home data and acts only when the
 * response error code is "00000". It then fills the shared row list mList with the home entity's
 * after-the-sites entry, a history row from RecordsDao, a tip row, a tab row and the chosen tab's
 * sites, and adds a cached banner. Many steps find rows by scanning mList for an item type, so
 * positions shift as history and banner rows come and go. initData reruns whenever RecordsDao
 * reports a change, and setSiteList runs only while no tab row exists. A side index bar and tab
 * strip appear once the list is scrolled past the tab row on the "all" tab.
 */
package com.belritra.sixbuses.view.site;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belritra.sixbuses.LinkApplication;
import com.belritra.sixbuses.R;
import com.belritra.sixbuses.config.LinkConfig;
import com.belritra.sixbuses.custom.SlideTabView;
import com.belritra.sixbuses.custom.index.IndexBar;
import com.belritra.sixbuses.custom.index.IndexLayout;
import com.belritra.sixbuses.custom.manager.CustomLinearLayoutManager;
import com.belritra.sixbuses.custom.text.CustomEditText;
import com.belritra.sixbuses.db.search.RecordsDao;
import com.belritra.sixbuses.dialog.ConfirmDialog;
import com.belritra.sixbuses.dialog.SearchSiteFragmentDialog;
import com.belritra.sixbuses.dialog.SiteDetailDialog;
import com.belritra.sixbuses.entity.BannerEntity;
import com.belritra.sixbuses.entity.BaseMultiEntity;
import com.belritra.sixbuses.entity.BroadcastEntity;
import com.belritra.sixbuses.entity.BroadcastRectBean;
import com.belritra.sixbuses.entity.HomeEntity;
import com.belritra.sixbuses.entity.MoreSiteEntity;
import com.belritra.sixbuses.entity.MoreSiteEntity.SitesBean;
import com.belritra.sixbuses.entity.RecordBean;
import com.belritra.sixbuses.entity.ReleaseSiteEntity;
import com.belritra.sixbuses.entity.SiteEntity;
import com.belritra.sixbuses.presenter.home.HomePresenter;
import com.belritra.sixbuses.presenter.home.HomeView;
import com.belritra.sixbuses.share.SharedPreferencesUtils;
import com.belritra.sixbuses.utils.UIUtil;
import com.belritra.sixbuses.view.home.adapter.HomeAdapter;
import com.belritra.sixbuses.view.site.adapter.MoreSitesAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.kcode.lib.base.dialog.BaseDialog;
import com.kcode.lib.bean.ResponseBean;
import com.kcode.lib.event.EventBase;
import com.kcode.lib.event.EventBusManager;
import com.kcode.lib.log.L;
import com.kcode.lib.utils.ColorHelper;
import com.kcode.lib.utils.PixelUtils;
import com.kcode.lib.utils.StringUtil;
import com.kcode.lib.utils.http.JsonUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ViewInject;

public class MoreSitesActivity extends BaseSitesActivity implements RecordsDao.NotifyDataChanged, HomeView {
    @ViewInject(R.id.index_layout)
    private IndexLayout indexLayout;
    @ViewInject(R.id.rl_tab)
    private RelativeLayout mRlTab;
    @ViewInject(R.id.tab_sites)
    private SlideTabView mTab;

    /**
     * Created with this activity as its view, so the home data result comes back through
     * onHomeDataResponse.
     */
    private HomePresenter homePresenter = new HomePresenter(this);
    private HomeEntity homeEntity;
    private MoreSitesAdapter moreSitesAdapter;
    /**
     * Every tab's site data, stored by setSiteList. changeSite1000 and the index bar read from it,
     * so both need setSiteList to have run with a non-empty site list.
     */
    private List<MoreSiteEntity> sites1000;
    private String siteList;
    /**
     * Index-bar letters in the order they are first met, without duplicates, filled once by
     * initIndexBar.
     */
    private List<String> letters = new ArrayList<>();
    /**
     * Copy of the first tab's sites, taken before digit extraction and sorting change them. It is
     * the data handed to the search dialog.
     */
    List<MoreSiteEntity.SitesBean> originalSearchSite = new ArrayList<>();
    /**
     * Set by the first initIndexBar call, so the letters are collected and the bar configured only
     * once.
     */
    private boolean initIndex;
    private ConfirmDialog mConfirmDialog;
    private SiteDetailDialog siteDetailDialog;

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        // The id passed to the presenter is whatever is stored under "HOME_DATA_ID" in shared
        // preferences.
        homePresenter.getHomeData(this, HomeEntity.class, SharedPreferencesUtils.getKey(this, "HOME_DATA_ID"));
    }

    private void initAdapter() {
        // A new row list and adapter are made here, so this must run before setHomeData or
        // anything else that touches mList or moreSitesAdapter.
        mList = new ArrayList<>();

        linearLayoutManager = new CustomLinearLayoutManager(this);
        moreSitesAdapter = new MoreSitesAdapter(this, mList);
        mRv.setLayoutManager(linearLayoutManager);
        mRv.setAdapter(moreSitesAdapter);

        // Row taps are dispatched by entity class. A SiteEntity opens its url and title, and a
        // RecordBean opens its url with its keyword as the title. A SitesBean of type 2 or 4 opens
        // the detail dialog with its release text instead of a page. A BroadcastEntity is passed
        // to bannerClick with the "more_sites_" prefix.
        moreSitesAdapter.setOnSiteItemClickListener(new HomeAdapter.OnAdapterItemClickListener() {
            @Override
            public void onHomeItemClick(BaseMultiEntity baseMultiEntity) {
                if (baseMultiEntity instanceof SiteEntity) {
                    SiteEntity siteEntity = (SiteEntity) baseMultiEntity;
                    openSite(siteEntity.getUrl(), siteEntity.getTitle());
                } else if (baseMultiEntity instanceof RecordBean) {
                    RecordBean recordBean = (RecordBean) baseMultiEntity;
                    openSite(recordBean.getUrl(), recordBean.getKeyWord());
                } else if (baseMultiEntity instanceof MoreSiteEntity.SitesBean) {
                    MoreSiteEntity.SitesBean sitesBean = (MoreSiteEntity.SitesBean) baseMultiEntity;
                    if (sitesBean.getType() == 2 || sitesBean.getType() == 4) {
                        showSiteDetail(sitesBean.getRelease());
                    } else {
                        openSite(sitesBean.getUrl(), sitesBean.getName());
                    }
                } else if (baseMultiEntity instanceof BroadcastEntity) {
                    BroadcastEntity broadcastEntity = (BroadcastEntity) baseMultiEntity;
                    bannerClick(broadcastEntity, "more_sites_");
                }
            }
        });

        // Child-view taps use position directly as an index into mList, so the adapter's positions
        // must line up with mList.
        moreSitesAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                BaseMultiEntity baseMultiEntity = mList.get(position);
                switch (view.getId()) {
                    case R.id.iv_close:
                        showRemoveAdDiaolg("home_");
                        break;
                    case R.id.tv_sites_name:
                        if (baseMultiEntity instanceof MoreSiteEntity.SitesBean) {
                            MoreSiteEntity.SitesBean sitesBean = (MoreSiteEntity.SitesBean) baseMultiEntity;
                            openSite(sitesBean.getUrl(), sitesBean.getName());
                        }
                        break;
                    case R.id.tv_forward:
                        showConfirmDialog();
                        break;
                    case R.id.tv_search_site:
                        showSearchSiteDialog();
                        break;
                }
            }
        });

        UIUtil.setRecyclerViewDivider(mRv, 15, 0f, 0f, 2, android.R.color.transparent, 1);

        mRv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (recyclerView.getLayoutManager() instanceof CustomLinearLayoutManager) {
                    CustomLinearLayoutManager layoutManager = (CustomLinearLayoutManager) mRv.getLayoutManager();
                    int firstVisibility = layoutManager.findFirstVisibleItemPosition();
                    int firstComplete = layoutManager.findFirstCompletelyVisibleItemPosition();
                    View child = layoutManager.findViewByPosition(firstVisibility);
                    // If the layout manager has no view for the first visible position, as with an
                    // empty list, the visibility is left unchanged.
                    if (child == null) {
                        return;
                    }
                    // The index bar and tab strip show only once the first visible row is at or
                    // past the tab row and the adapter type is "all".
                    if (firstVisibility >= getItemIndex(MoreSitesAdapter.TYPE_TAB_ITEM)) {
                        if (moreSitesAdapter.getType().equalsIgnoreCase("all")) {
                            showIndexAndTab(View.VISIBLE);
                            setSelectLetter(firstVisibility, firstComplete);
                        } else {
                            showIndexAndTab(View.GONE);
                        }
                    } else {
                        showIndexAndTab(View.GONE);
                    }
                }
            }
        });

        // Tab 0 keeps the index bar and tab strip visible and other tabs hide them. Passing false
        // swaps the rows below the tab row without moving the tab strip itself.
        mTab.setOnTabSelectListener(new SlideTabView.onTabSelectListener() {
            @Override
            public void onTabSelected(int index) {
                showIndexAndTab(index > 0 ? View.GONE : View.VISIBLE);
                changeSite1000(index, false);
            }
        });
        mTab.setBackground(R.color.colorActivityBg);
        mTab.setNoCurrColor(R.color.color_c5c5c5);
    }

    /**
     * Opens only when originalSearchSite has entries. On confirm it opens the chosen site, hides
     * the keyboard using the edit text's window token, and dismisses the dialog.
     */
    private void showSearchSiteDialog() {
        if (originalSearchSite != null && originalSearchSite.size() > 0) {
            SearchSiteFragmentDialog searchSiteFragmentDialog = new SearchSiteFragmentDialog(originalSearchSite);
            searchSiteFragmentDialog.setOnSearchSiteKeyListener(new SearchSiteFragmentDialog.OnSearchSiteKeyListener() {
                @Override
                public void onConfirm(MoreSiteEntity.SitesBean sitesBean, CustomEditText mEtSearch) {
                    openSite(sitesBean.getUrl(), sitesBean.getName());
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mEtSearch.getWindowToken(), 0);
                    searchSiteFragmentDialog.dismiss();
                }
            });
            searchSiteFragmentDialog.setDragUp(true);
            searchSiteFragmentDialog.show(getSupportFragmentManager(), "searchSite");
        }
    }

    /**
     * Highlights the index letter of the first fully visible row, when that row is a site. The
     * letter is the first character of its pinyin, or of its name when the pinyin is empty, and a
     * digit becomes "#". For example, pinyin "baidu" gives "b", and an empty pinyin with a name
     * starting "7" gives "#".
     */
    public void setSelectLetter(int visibilityPosition, int completePosition) {
        BaseMultiEntity baseMultiEntity = mList.get(completePosition);
        if (baseMultiEntity instanceof MoreSiteEntity.SitesBean) {
            MoreSiteEntity.SitesBean sitesBean = (MoreSiteEntity.SitesBean) baseMultiEntity;
            String pinyin = sitesBean.getPinyin();
            String name = sitesBean.getName();
            String letter = String.valueOf((TextUtils.isEmpty(pinyin) ? name.charAt(0) : pinyin.charAt(0)));
            letter = StringUtil.isDigital(letter) ? "#" : letter;
            indexLayout.getIndexBar().setLetterStr(letter);
        }
    }

    /**
     * Replaces every row after the tab row with the sites of tab index. For example, with the tab
     * row at 3 and ten rows, rows 4 to 9 are removed and the new tab's sites are appended after
     * row 3. With refresh true the tab strip is moved to the tab. Otherwise only the adapter's tab
     * changes, and for tabs past 0 the list scrolls back to the tab row.
     */
    public void changeSite1000(int index, boolean refresh) {
        MoreSiteEntity tabSites = sites1000.get(index);
        if (tabSites != null) {
            int recordIndex = getItemIndex(MoreSitesAdapter.TYPE_TAB_ITEM);
            for (int i = 0; i < mList.size(); i++) {
                if (i > recordIndex) {
                    mList.remove(i);
                    i--;
                }
            }
            mList.addAll(tabSites.getSites());
            moreSitesAdapter.setType(tabSites.getType());
            if (refresh) {
                setTab(index);
            } else {
                moreSitesAdapter.setTab(index);
                if (index > 0) {
                    linearLayoutManager.scrollToPosition(recordIndex);
                }
            }
            moreSitesAdapter.notifyDataSetChanged();
        }
    }

    public void showIndexAndTab(int visibility) {
        mRlTab.setVisibility(visibility);
        indexLayout.setVisibility(visibility);
    }

    /**
     * Both selects and scrolls the tab strip to target, so the selected tab is also in view.
     */
    public void setTab(int target) {
        mTab.setCurrIndex(target);
        mTab.scrollToChild(target);
    }

    @Override
    protected boolean needTitle() {
        return false;
    }

    /**
     * The confirm dialog's submit deletes all "site" history records and drops the history row
     * from the list. The detail dialog's submit sets a feedback flag and opens the add-site
     * dialog, and cancelAddSite reads that flag.
     */
    private void initDialog() {
        mConfirmDialog = new ConfirmDialog(this);
        mConfirmDialog.setOnSubmitListener(new BaseDialog.OnSubmitListener() {
            @Override
            public void onSubmit(Object... data) {
                RecordsDao.getInstance(MoreSitesActivity.this, "site").deleteUsernameAllRecords("site");
                hideHistory();
            }

            @Override
            public void onCancel() {
            }
        });
        siteDetailDialog = new SiteDetailDialog(this);
        siteDetailDialog.setOnSubmitListener(new BaseDialog.OnSubmitListener() {
            @Override
            public void onSubmit(Object... data) {
                siteDetailDialog.setFeedbackClick(true);
                addSiteDialog.showDialog();
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Removes history-type rows from mList and notifies the adapter after each removal.
     */
    protected void hideHistory() {
        if (mList != null && mList.size() > 0) {
            for (int i = 0; i < mList.size(); i++) {
                if (mList.get(i).getItemType() == MoreSitesAdapter.TYPE_SITE_HISTORY) {
                    mList.remove(i);
                    moreSitesAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * When the add-site dialog was opened from the detail dialog, cancelling it reopens the detail
     * dialog and resets the flag through initFeedbackClick.
     */
    @Override
    protected void cancelAddSite() {
        super.cancelAddSite();
        if (siteDetailDialog.isFeedbackClick()) {
            siteDetailDialog.show();
            siteDetailDialog.initFeedbackClick();
        }
    }

    /**
     * The isShowing check stops a second tap from showing the clear-history prompt again.
     */
    private void showConfirmDialog() {
        if (!mConfirmDialog.isShowing()) {
            mConfirmDialog.showDialog(getResources().getString(R.string.clear_all_history), "", getResources().getString(R.string.clear));
        }
    }

    private void showSiteDetail(String release) {
        if (!siteDetailDialog.isShowing()) {
            siteDetailDialog.showDialog(release);
        }
    }

    @Override
    public void onPermissionGranted(int requestCode) {

    }

    @Override
    public void onPermissionNotGranted() {

    }

    /**
     * Setup runs only on a success code and in this order. The adapter comes first because it
     * creates mList, the home row goes into that fresh list, and the dialogs are built before any
     * click can reach them. Registering with RecordsDao makes later record changes rerun initData.
     * page is reset to 1 before site details are requested.
     */
    @Override
    public void onHomeDataResponse(Object data) {
        ResponseBean responseBean = (ResponseBean) data;
        if (responseBean.getCode().getError().equals("00000")) {
            homeEntity = (HomeEntity) responseBean.getData();
            initRemoveAdDialog();
            initAdapter();
            setHomeData(homeEntity);
            initDialog();
            RecordsDao.getInstance(this, "site").setNotifyDataChanged(this);
            initData();
            page = 1;
            sitesPresenter.getSiteDetail(this, page, ReleaseSiteEntity.class);
        }
    }

    @Override
    protected void onInitPresenters() {

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_more_sites;
    }

    @Override
    protected boolean loading() {
        return true;
    }

    /**
     * Adds the home entity's after-the-sites entry, when present, to the list that initAdapter has
     * just emptied.
     */
    public void setHomeData(HomeEntity homeEntity) {
        if (homeEntity.getAfter_the_sites() != null) {
            mList.add(homeEntity.getAfter_the_sites());
        }
        moreSitesAdapter.notifyDataSetChanged();
    }

    /**
     * Builds the tab rows from the home entity's site list and does nothing when that list is
     * empty. The first tab's sites are copied for search. Its digit-initial sites are moved onto
     * its first site, and tab titles are taken from each tab's type. Each tab is then sorted, its
     * "all" tab regrouped by letter into a new list and the others sorted in place. Finally the
     * first tab's sites are appended after the tab row and the index bar is built.
     */
    public void setSiteList() {
        List<MoreSiteEntity> sites = homeEntity.getSiteList();
        originalSearchSite.clear();
        if (sites.size() > 0) {
            sites1000 = sites;   // 数据备份，tab点击的时候不需要重复请求
            originalSearchSite.addAll(sites1000.get(0).getSites());
            List<MoreSiteEntity.SitesBean> allSits = getAllDigitalSites(sites1000.get(0).getSites());
            // getAllDigitalSites never removes entry 0, so the site that receives the extracted
            // digit list is still in the first tab.
            sites1000.get(0).getSites().get(0).setSites(allSits);
            moreSitesAdapter.setType(sites1000.get(0).getType());
            List<String> strings = new ArrayList<>();
            for (MoreSiteEntity entitySite : sites1000) {
                strings.add(entitySite.getType());
            }
            mTab.initTab(strings);
            // The TYPE_TIP_ITEM row and then the TYPE_TAB_ITEM row are each appended only once, so a later
            // call does not duplicate them.
            if (getItemIndex(MoreSitesAdapter.TYPE_TIP_ITEM) == -1) {
                mList.add(new BaseMultiEntity(MoreSitesAdapter.TYPE_TIP_ITEM));
            }
            if (getItemIndex(MoreSitesAdapter.TYPE_TAB_ITEM) == -1) {
                mList.add(new BaseMultiEntity(MoreSitesAdapter.TYPE_TAB_ITEM, strings));
            }
            for (MoreSiteEntity moreSiteEntity : sites1000) {
                if (moreSiteEntity.getType().equalsIgnoreCase("all")) {
                    List<SitesBean> listNew = new ArrayList<>();
                    listNew.addAll(moreSiteEntity.getSites());
                    moreSiteEntity.setSites(sortAllNewHotData(listNew));
                } else {
                    sortByType(moreSiteEntity.getSites());
                }
            }
            mList.addAll(sites1000.get(0).getSites());
            initIndexBar();
        }
    }

    /**
     * 初始化索引
     */
    public void initIndexBar() {
        if (initIndex) {
            return;
        }
        initIndex = true;
        // Example: first characters "apple", "Bank" and "7x", in that order, give the letters A, B
        // and #. Letters are upper-cased and digits fold into a single "#".
        for (int i = 0; i < sites1000.get(0).getSites().size(); i++) {
            SitesBean sitesBean = sites1000.get(0).getSites().get(i);
            String pinyin = sitesBean.getPinyin();
            String name = sitesBean.getName();
            String str = TextUtils.isEmpty(pinyin) ? name : pinyin;
            String letter = String.valueOf(str.charAt(0));
            if (StringUtil.isDigital(letter)) {
                if (!letters.contains("#")) {
                    letters.add("#");
                }
            } else {
                if (!TextUtils.isEmpty(pinyin)) {
                    letter = pinyin.substring(0, 1).toUpperCase();
                } else {
                    letter = name.substring(0, 1).toUpperCase();
                }
                if (!letters.contains(letter)) {
                    letters.add(letter);
                }
            }
        }

        indexLayout.setIndexBarHeightRatio(0.9f);
        // Circle and bar text colours come from the theme's select and unselect attributes, so the
        // bar follows the active theme.
        int selectColor = ColorHelper.getColorHelper().getColorFromAttr(this, R.attr.common_select_color);
        int unSelectColor = ColorHelper.getColorHelper().getColorFromAttr(this, R.attr.common_unselect_color);
        indexLayout.setCircleTextColor(selectColor);
        indexLayout.setCircleRadius(200);
        indexLayout.setCirCleTextSize(150);
        indexLayout.setIndexBarHeightRatio(1.0f);
        indexLayout.setIndexBarWidth(PixelUtils.dp2px(this, 25));
        indexLayout.setCircleColor(getResources().getColor(android.R.color.transparent));
        indexLayout.getIndexBar().setIndexsList(letters);
        indexLayout.getIndexBar().setIndexTextSize(36);
        indexLayout.getIndexBar().setBackgroundResource(R.drawable.index_bg);
        indexLayout.setIndexBarTextColor(unSelectColor, selectColor);
        // On a letter touch, it finds the first site of the first tab whose first character
        // matches the letter, ignoring case and counting digits as "#". It then scrolls that site
        // to the top. Nothing moves when no site matches.
        indexLayout.getIndexBar().setIndexChangeListener(new IndexBar.IndexChangeListener() {
            @Override
            public void indexChanged(String index) {
                for (int i = 0; i < sites1000.get(0).getSites().size(); i++) {
                    SitesBean sitesBean = sites1000.get(0).getSites().get(i);
                    String pinyin = sitesBean.getPinyin();
                    String name = sitesBean.getName();
                    String str = TextUtils.isEmpty(pinyin) ? name : pinyin;
                    String letter = String.valueOf(str.charAt(0));
                    if (StringUtil.isDigital(letter)) {
                        letter = "#";
                    }
                    if (index.compareToIgnoreCase(letter) == 0) {
                        L.e("position", i + ",");
                        // i counts in the first tab's sites, which follow the tab row in mList.
                        linearLayoutManager.scrollToPositionWithOffset(getItemIndex(MoreSitesAdapter.TYPE_TAB_ITEM) + 1 + i, 0);
                        break;
                    }
                }
            }
        });

    }

    /**
     * Collects the sites whose first pinyin or name character is a digit into a new list and
     * removes them from the given list, except the entry at index 0, which is copied but stays.
     * The i-- after a removal makes the loop re-check the entry that slid into slot i.
     */
    private List<MoreSiteEntity.SitesBean> getAllDigitalSites(List<MoreSiteEntity.SitesBean> list) {
        List<MoreSiteEntity.SitesBean> newList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            MoreSiteEntity.SitesBean bean = list.get(i);
            String pinyin = bean.getPinyin();
            String name = bean.getName();
            String str = String.valueOf(TextUtils.isEmpty(pinyin) ? name.charAt(0) : pinyin.charAt(0));
            if (StringUtil.isDigital(str)) {
                newList.add(bean);
                if (i == 0) {
                    continue;
                }
                list.remove(i);
                i--;
            }
        }
        return newList;
    }

    /**
     * The 27 entries match the 27 buckets built in sortAllNewHotData. The "#" bucket comes last,
     * so digit sites sort after Z.
     */
    private String[] groupLetters = new String[]{"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    /**
     * Groups sites into 27 buckets in the order of groupLetters, A to Z and then "#", and within each
     * bucket orders them by getSortType from highest to lowest. For example, sites starting "b"
     * with sort types 1, 3, 3 come out as 3, 3, 1, and all "B" sites come before any digit site.
     * An entry whose upper-cased first character is neither A–Z nor a digit matches no bucket and
     * is left out of the returned list.
     */
    private List<MoreSiteEntity.SitesBean> sortAllNewHotData(List<MoreSiteEntity.SitesBean> list) {
        List<MoreSiteEntity.SitesBean> sortList = new ArrayList<>();
        List<List<MoreSiteEntity.SitesBean>> newSortsList = new ArrayList<>();
        // Each of the 27 passes scans the whole input, so the work grows as 27 times the number of
        // sites.
        for (int i = 0; i < 27; i++) {
            List<MoreSiteEntity.SitesBean> betweenList = new ArrayList<>();
            for (int j = 0; j < list.size(); j++) {
                MoreSiteEntity.SitesBean bean = list.get(j);
                String pinyin = bean.getPinyin();
                String name = bean.getName();
                String str = String.valueOf(TextUtils.isEmpty(pinyin) ? name.charAt(0) : pinyin.charAt(0));
                str = str.toUpperCase();
                str = StringUtil.isDigital(str) ? "#" : str;
                if (str.equalsIgnoreCase(groupLetters[i])) {
                    betweenList.add(bean);
                }
            }
            newSortsList.add(betweenList);
        }

        for (int i = 0; i < newSortsList.size(); i++) {
            List<MoreSiteEntity.SitesBean> oldSitesBeanList = newSortsList.get(i);
            // Bubble sort that swaps only when the left sort type is strictly smaller, so entries
            // with equal sort types keep their input order.
            for (int j = 0; j < oldSitesBeanList.size() - 1; j++) {
                for (int k = 0; k < oldSitesBeanList.size() - 1 - j; k++) {
                    MoreSiteEntity.SitesBean a = oldSitesBeanList.get(k);
                    MoreSiteEntity.SitesBean b = oldSitesBeanList.get(k + 1);
                    if (a.getSortType() < b.getSortType()) {
                        oldSitesBeanList.set(k, b);
                        oldSitesBeanList.set(k + 1, a);
                    }
                }
            }
        }

        for (int i = 0; i < newSortsList.size(); i++) {
            List<MoreSiteEntity.SitesBean> betweenList = newSortsList.get(i);
            for (int j = 0; j < betweenList.size(); j++) {
                sortList.add(betweenList.get(j));
            }
        }
        return sortList;
    }

    /**
     * Sorts in place by getSortType from highest to lowest with the same stable bubble sort. For
     * example, sort types 1, 3, 2 become 3, 2, 1.
     */
    private void sortByType(List<MoreSiteEntity.SitesBean> list) {
        for (int i = 0; i < list.size() - 1; i++) {
            for (int j = 0; j < list.size() - 1 - i; j++) {
                MoreSiteEntity.SitesBean a = list.get(j);
                MoreSiteEntity.SitesBean b = list.get(j + 1);
                if (a.getSortType() < b.getSortType()) {
                    list.set(j, b);
                    list.set(j + 1, a);
                }
            }
        }
    }

    /**
     * Loads up to 10 "site" history records on the io scheduler and handles them on the main
     * thread. The result updates or removes the history row and builds the site tabs if no tab row
     * exists yet. It then reloads the cached banner and refreshes the adapter. The emitter sends
     * one list and never completes.
     */
    private void initData() {
        Observable.create(new ObservableOnSubscribe<List<RecordBean>>() {
            @Override
            public void subscribe(ObservableEmitter<List<RecordBean>> emitter) throws Exception {
                RecordsDao recordsDao = RecordsDao.getInstance(MoreSitesActivity.this, "site");
                emitter.onNext(recordsDao.getRecordsByNumber("site", 10));
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<RecordBean>>() {
            @Override
            public void accept(List<RecordBean> recordBeans) throws Exception {
                // The history row is a TYPE_SITE_HISTORY entry that sits right after the TYPE_SITES popular
                // sites row (index 1), or first when the home data has no such row.
                if (recordBeans.size() == 0) {
                    if (getItemIndex(MoreSitesAdapter.TYPE_SITE_HISTORY) == 1) {
                        mList.remove(1);
                    }
                } else {
                    if (getItemIndex(MoreSitesAdapter.TYPE_SITE_HISTORY) == -1) {
                        BaseMultiEntity historyEntity = new BaseMultiEntity(MoreSitesAdapter.TYPE_SITE_HISTORY);
                        historyEntity.setData(recordBeans);
                        mList.add(getItemIndex(MoreSitesAdapter.TYPE_SITES) + 1, historyEntity);
                        moreSitesAdapter.notifyRecordHistory(recordBeans);
                    } else {
                        moreSitesAdapter.notifyRecordHistory(recordBeans);
                    }
                }
                if (getItemIndex(MoreSitesAdapter.TYPE_TAB_ITEM) == -1) {
                    setSiteList();
                }
                getBanner();
                moreSitesAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Handles posted events by code. 40002 removes banner rows and closes the remove-ad dialog,
     * and 5001 calls getRemoveAdLogin. 7001, which loadData posts after storing a date, calls
     * getUnReadSitesMessage.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBase messageEvent) {
        switch (messageEvent.getCode()) {
            case 40002:
                hideAdvData();
                dimissRemoveAdDialog();
                break;
            case 5001:
                getRemoveAdLogin();
                break;
            case 7001:
                getUnReadSitesMessage();
                break;
        }
    }

    @Override
    protected boolean hasRegistor() {
        return true;
    }

    @Override
    protected boolean isHome() {
        return false;
    }

    @Override
    protected boolean isDarkIconEnabled() {
        return false;
    }

    /**
     * For the site-news title button, it checks the date stored by loadData against the last
     * recorded one. When they differ, it records the new date and calls showUnReadDetail(true) on
     * the title. It opens SitesDetailActivity in either case.
     */
    @Override
    public void onTitleRight(int position) {
        super.onTitleRight(position);
        if (position == TITLE_SITE_NEWS) {
            //消息
            String currentDate = SharedPreferencesUtils.getKey(this, "DETAIL_SITE_UNREAD_DATE");
            String detailsDate = SharedPreferencesUtils.getKey(this, "DETAIL_SITE_UNREAD");
            if (!detailsDate.equalsIgnoreCase(currentDate)) {
                SharedPreferencesUtils.setKey(this, "DETAIL_SITE_UNREAD", currentDate);
                mTitle.showUnReadDetail(true);
            }
            jump(this, SitesDetailActivity.class, 0, 0);
        }
    }

    /**
     * Called by RecordsDao on record changes and directly by setAdvList. It ignores the table name
     * and always reruns initData.
     */
    @Override
    public void notifyDataChanged(String table) {
        initData();
    }

    /**
     * On a success code the response data is cast to a String and parsed by loadData.
     */
    @Override
    public void onSitesDetail(Object data) {
        super.onSitesDetail(data);
        ResponseBean responseBean = (ResponseBean) data;
        if (responseBean.getCode().getError().equals("00000")) {
            loadData((String) responseBean.getData());
        }
    }

    /**
     * When the data is a JSON array, only the first item's "date" is stored and announced with
     * event 7001. Every item's "date" is still read, so a later item lacking one throws. Any such
     * parse error is caught and printed, after the first date has already been stored.
     */
    @Override
    protected void loadData(String data) {
        super.loadData(data);
        try {
            if (JsonUtils.isJSONArray(data)) {
                JsonArray mArray = JsonUtils.getJsonArray(data);
                for (int i = 0; i < mArray.size(); i++) {
                    JsonObject item = mArray.get(i).getAsJsonObject();
                    String date = item.get("date").getAsString();
                    if (i == 0) {
                        SharedPreferencesUtils.setKey(this, "DETAIL_SITE_UNREAD_DATE", date);
                        EventBusManager.sendEvent(new EventBase(7001));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Linear scan that returns the first row index with the given item type, or -1 when there is
     * none. Callers use -1 both as a not-present check and, plus one, as a top-of-list insert
     * position.
     */
    private int getItemIndex(int type) {
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).getItemType() == type) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super stops RecordsDao from calling initData on a destroyed
        // activity.
        RecordsDao.getInstance(this, "site").removeNotifyDataChanged(this);
        super.onDestroy();
    }

    /**
     * Reads the banner cache from shared preferences. An empty or missing cache leaves the list
     * unchanged, and otherwise the parsed list is kept in bannerList and passed to setAdvList.
     */
    protected void getBanner() {
        String cache = SharedPreferencesUtils.getKey(this, "HOME_ADV_CACHE_NEW");
        if (!TextUtils.isEmpty(cache)) {
            List<BannerEntity> bannerEntities = LinkConfig.getBannerData(cache);
            bannerList = bannerEntities;
            setAdvList(bannerEntities);
        }
    }

    private List<BannerEntity> bannerList;

    /**
     * Each entry whose broadcast rect is a more-sites banner is tagged as a banner row. Non-pro
     * users get at most one inserted, and an empty list returns at once. The insert calls
     * notifyDataChanged("site"), which reruns initData and, through it, getBanner.
     */
    protected void setAdvList(List<BannerEntity> advList) {
        if (advList.isEmpty()) {
            return;
        }
        for (int i = 0; i < advList.size(); i++) {
            BannerEntity bannerBean = advList.get(i);
            if (BroadcastRectBean.isMoreSitesBannerAds(bannerBean.getBroadcastRect().getBar())) {
                bannerBean.setItemType(MoreSitesAdapter.TYPE_BANNER);
                // Pro users get no banner. Only the first qualifying entry is inserted, right
                // after the TYPE_SITES row, or at the top if there is none.
                if (!LinkApplication.getApplication().isPro() && existsType(3) == -1) {
                    int index = existsType(MoreSitesAdapter.TYPE_SITES);
                    if (index >= 0) {
                        index += 1;
                    } else {
                        index = 0;
                    }
                    mList.add(index, bannerBean);
                    notifyDataChanged("site");
                    return;
                }
            }
        }
    }

    /**
     * Finds rows the same way getItemIndex does: the first index with the given item type, or -1.
     */
    private int existsType(int type) {
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).getItemType() == type) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Removes banner rows from mList and refreshes the adapter once at the end.
     */
    public void hideAdvData() {
        for (int i = 0; i < mList.size(); i++) {
            BaseMultiEntity entity = mList.get(i);
            if (entity.getItemType() == MoreSitesAdapter.TYPE_BANNER) {
                mList.remove(i);
            }
        }
        moreSitesAdapter.notifyDataSetChanged();
    }
}
