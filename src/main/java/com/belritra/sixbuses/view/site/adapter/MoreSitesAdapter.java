/*
 * Binds a mixed list of rows for a site directory screen, one binder per registered row type. The
 * row types are a popular-sites grid, a banner that is either an image carousel or a Unity ad, a
 * recently-visited grid, a tip header, a tab strip, and alphabetical site rows with letter
 * headers. The nested grid adapters, their layout managers and the tab view are created on first
 * bind and kept in fields, so later binds reuse them. Record history lives in mRecords, which
 * notifyRecordHistory refills. Clicks go to onSiteItemClickListener, and tab selection calls back
 * into the hosting MoreSitesActivity.
 */
package com.belritra.sixbuses.view.site.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.belritra.sixbuses.R;
import com.belritra.sixbuses.config.DataTrace;
import com.belritra.sixbuses.custom.SlideTabView;
import com.belritra.sixbuses.custom.decoration.GridSpacingItemDecoration;
import com.belritra.sixbuses.custom.flow.FlowLayout;
import com.belritra.sixbuses.custom.flow.TagAdapter;
import com.belritra.sixbuses.custom.flow.TagFlowLayout;
import com.belritra.sixbuses.custom.manager.CustomGridLayoutManager;
import com.belritra.sixbuses.custom.text.CustomTextView;
import com.belritra.sixbuses.custom.text.GradientTextView;
import com.belritra.sixbuses.entity.BannerEntity;
import com.belritra.sixbuses.entity.BaseMultiEntity;
import com.belritra.sixbuses.entity.BehaviorBean;
import com.belritra.sixbuses.entity.BroadcastEntity;
import com.belritra.sixbuses.entity.MoreSiteEntity;
import com.belritra.sixbuses.entity.RecordBean;
import com.belritra.sixbuses.entity.SiteEntity;
import com.belritra.sixbuses.entity.SitesEntity;
import com.belritra.sixbuses.view.banner.adapter.ImageAdapter;
import com.belritra.sixbuses.view.home.adapter.HomeAdapter;
import com.belritra.sixbuses.view.search.adapter.SearchSuggestionAdapter;
import com.belritra.sixbuses.view.site.MoreSitesActivity;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.kcode.lib.utils.PixelUtils;
import com.kcode.lib.utils.StringUtil;
import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.banners.UnityBannerSize;
import com.youth.banner.Banner;
import com.youth.banner.indicator.CircleIndicator;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.List;

public class MoreSitesAdapter extends BaseMultiItemQuickAdapter<BaseMultiEntity, BaseViewHolder> {

    private TagFlowLayout tagFlowLayout;
    /**
     * Backing list shared with mSiteHistoryAdapter; created on the first history bind and then
     * refilled in place by addDatas, so the nested adapter sees changes without being rebuilt.
     */
    private List<RecordBean> mRecords;
    private TagAdapter mRecordsAdapter;
    private SearchSuggestionAdapter.onItemDataListener listener;
    private HomeAdapter.OnAdapterItemClickListener onSiteItemClickListener;
    /**
     * Filter mode read only by convert1000Item; letter headers can appear only while it equals
     * "all", ignoring case.
     */
    private String type = "all";

    public static final int TYPE_SITES = 2;
    public static final int TYPE_BANNER = 3;
    public static final int TYPE_SITE_HISTORY = 4;

    public static final int TYPE_1000PLUS_SITES = 0X5;
    public static final int TYPE_1000PLUS_ITEM = 0X6;
    public static final int TYPE_TAB_ITEM = 0X7;
    public static final int TYPE_TIP_ITEM = 0X8;

    /**
     * Kept as an Activity because the tab listener casts it to MoreSitesActivity and the Unity
     * BannerView is built from it.
     */
    private Activity mContext;

    /**
     * Registers a layout per view type; the sites and history rows share one list layout and are
     * told apart in their binders by title, margins and nested adapter.
     */
    public MoreSitesAdapter(Activity context, List<BaseMultiEntity> data) {
        super(data);
        this.addItemType(TYPE_SITES, R.layout.layout_home_item_list);
        this.addItemType(TYPE_BANNER, R.layout.layout_banner);
        this.addItemType(TYPE_SITE_HISTORY, R.layout.layout_home_item_list);
        this.addItemType(TYPE_TIP_ITEM, R.layout.include_1000_site);
        this.addItemType(TYPE_TAB_ITEM, R.layout.layout_tab_item);
        this.addItemType(TYPE_1000PLUS_ITEM, R.layout.layout_1000_item);
        this.mContext = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, BaseMultiEntity item) {
        // Dispatches on the holder's view type; a type with no case leaves the row unbound.
        switch (helper.getItemViewType()) {
            case TYPE_TIP_ITEM:
                convert1000TipItem(helper, item);
                break;
            case TYPE_SITES:
                convertSites(helper, item);
                break;
            case TYPE_BANNER:
                convertBanner(helper, item);
                break;
            case TYPE_SITE_HISTORY:
                convertBrowserHistory(helper, item);
                break;
            case TYPE_TAB_ITEM:
                convert1000TabItem(helper, item);
                break;
            case TYPE_1000PLUS_ITEM:
                convert1000Item(helper, item);
                break;
        }
    }

    /**
     * Taken from the first bound tab row and then kept; setTab drives it from outside.
     */
    private SlideTabView slideTabView;

    /**
     * Sets up the tab strip only on first bind; later binds return without touching it, so tab
     * titles passed later are not applied. The item's data must be a list of SlideTabView.Tab.
     */
    private void convert1000TabItem(BaseViewHolder helper, BaseMultiEntity item) {
        List<SlideTabView.Tab> titles = (List<SlideTabView.Tab>) item.getData();
        if (slideTabView == null) {
            slideTabView = helper.getView(R.id.tab);
            slideTabView.initTab(titles);
            slideTabView.setBackground(R.color.colorActivityBg);
            slideTabView.setNoCurrColor(R.color.color_c5c5c5);
            slideTabView.setOnTabSelectListener(new SlideTabView.onTabSelectListener() {
                @Override
                public void onTabSelected(int pos) {
                    // Tabs in the upper half scroll the strip to the end and the rest to the
                    // start, then the activity switches the list to the chosen tab. With 6 tabs,
                    // size/2 is 3, so positions 3 to 5 scroll to child 5 and 0 to 2 to child 0;
                    // with 5 tabs, positions 2 to 4 go to the end and 0 to 1 to the start.
                    if (pos >= titles.size() / 2) {
                        slideTabView.scrollToChild(titles.size() - 1);
                    }else if (pos <= titles.size() / 2 - 1){
                        slideTabView.scrollToChild(0);
                    }
                    ((MoreSitesActivity)mContext).changeSite1000(pos, true);
                }
            });
        }
    }

    /**
     * Binds one alphabetical site row: a letter header when its initial differs from the previous
     * row's, a single name or a flow of child sites, and badges by bean type. It reads mData at
     * adapterPosition - 1, so this row must not be the first in the list.
     */
    private void convert1000Item(BaseViewHolder helper, BaseMultiEntity data) {
        if (data instanceof MoreSiteEntity.SitesBean) {
            // Registers the name view with the base adapter's child click callback.
            helper.addOnClickListener(R.id.tv_sites_name);
            MoreSiteEntity.SitesBean bean = (MoreSiteEntity.SitesBean) data;
            GradientTextView sitesName = helper.getView(R.id.tv_sites_name);
            String pinyin = bean.getPinyin();
            String name = bean.getName();
            // Initial is the first character of pinyin, or of the name when pinyin is null or
            // empty; pinyin "baidu" gives "b". The name must be non-empty when pinyin is empty,
            // since charAt(0) is called on it.
            String showName = String.valueOf(TextUtils.isEmpty(pinyin) ? name.charAt(0) : pinyin.charAt(0));
            String prevShowName = "";
            // A tab row above gives "-", which differs from any letter, so the first site after
            // the tabs shows its header; a row of another type leaves prevShowName empty, which
            // also shows it.
            if (mData.get(helper.getAdapterPosition() - 1).getItemType() == TYPE_TAB_ITEM) {
                prevShowName = "-";
            } else if (mData.get(helper.getAdapterPosition() - 1).getItemType() == TYPE_1000PLUS_ITEM) {
                BaseMultiEntity baseMultiEntity = mData.get(helper.getAdapterPosition() - 1);
                if (baseMultiEntity instanceof MoreSiteEntity.SitesBean) {
                    MoreSiteEntity.SitesBean bean1 = (MoreSiteEntity.SitesBean) baseMultiEntity;
                    String pinyin1 = bean1.getPinyin();
                    String name1 = bean1.getName();
                    prevShowName = String.valueOf(TextUtils.isEmpty(pinyin1) ? name1.charAt(0) : pinyin1.charAt(0));
                }
            }

            // Initials accepted by StringUtil.isDigital become "#" on both sides, so such rows
            // share a single header.
            if (StringUtil.isDigital(showName)) {
                showName = "#";
            }

            if (StringUtil.isDigital(prevShowName)) {
                prevShowName = "#";
            }

            // Visible only in "all" mode when the initials differ ignoring case: previous "b" then
            // "B" hides the header, while "b" then "c" shows "C". INVISIBLE keeps the header's
            // space in the layout, unlike GONE.
            int visibility = type.equalsIgnoreCase("all") && showName.compareToIgnoreCase(prevShowName) != 0
                    ? View.VISIBLE : View.INVISIBLE;
            helper.getView(R.id.tv_site_tag).setVisibility(visibility);

            // Text is set even when the header is hidden, upper-cased so "b" shows as "B".
            helper.setText(R.id.tv_site_tag, String.valueOf(showName.toUpperCase()));
            // A bean with null sites shows its own name; a bean with sites hides the name and
            // shows a flow of child tags instead.
            sitesName.setVisibility(bean.getSites() == null ? View.VISIBLE : View.GONE);
            sitesName.setText(bean.getName());
            helper.getView(R.id.tag_site).setVisibility(bean.getSites() == null ? View.GONE : View.VISIBLE);
            if (bean.getSites() != null) {
                final TagFlowLayout tagFlowLayout = helper.getView(R.id.tag_site);
                // A new TagAdapter is built on every bind; each tag inflates its own view and
                // shows the child site's name.
                TagAdapter<MoreSiteEntity.SitesBean> tagAdapter = new TagAdapter<MoreSiteEntity.SitesBean>(bean.getSites()) {
                    @Override
                    public View getView(FlowLayout parent, int position, MoreSiteEntity.SitesBean sitesBean) {
                        View tagView = LayoutInflater.from(mContext).inflate(R.layout.layout_1000_tag_item, tagFlowLayout, false);
                        GradientTextView tv_sites_name = tagView.findViewById(R.id.tv_sites_name);
                        tv_sites_name.setText(sitesBean.getName());
                        return tagView;
                    }
                };

                tagFlowLayout.setAdapter(tagAdapter);
                tagFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
                    @Override
                    public void onTagClick(View view, int position, FlowLayout parent) {
                        // Tag position indexes bean.getSites(), the same list the TagAdapter was
                        // built from.
                        MoreSiteEntity.SitesBean sitesBean = bean.getSites().get(position);
                        if (onSiteItemClickListener != null) {
                            onSiteItemClickListener.onHomeItemClick(sitesBean);
                        }
                    }
                });
                tagAdapter.setData(bean.getSites());
            }
            ImageView ivQuestion = helper.getView(R.id.iv_question);
            // Type 2 shows hot and question, 3 shows new only, 4 shows all three, and any other
            // value hides all three. Each branch sets all three views because holders are recycled
            // and would otherwise keep an earlier row's badges.
            if (bean.getType() == 2) {
                helper.getView(R.id.iv_hot).setVisibility(View.VISIBLE);
                helper.getView(R.id.iv_new).setVisibility(View.GONE);
                helper.getView(R.id.iv_question).setVisibility(View.VISIBLE);
            } else if (bean.getType() == 3) {
                helper.getView(R.id.iv_hot).setVisibility(View.GONE);
                helper.getView(R.id.iv_new).setVisibility(View.VISIBLE);
                helper.getView(R.id.iv_question).setVisibility(View.GONE);
            } else if (bean.getType() == 4) {
                helper.getView(R.id.iv_hot).setVisibility(View.VISIBLE);
                helper.getView(R.id.iv_new).setVisibility(View.VISIBLE);
                helper.getView(R.id.iv_question).setVisibility(View.VISIBLE);
            } else {
                helper.getView(R.id.iv_hot).setVisibility(View.GONE);
                helper.getView(R.id.iv_new).setVisibility(View.GONE);
                helper.getView(R.id.iv_question).setVisibility(View.GONE);
            }
            // The listener is set again on each bind and reports the whole bean, not a child site,
            // to the site listener.
            ivQuestion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onSiteItemClickListener != null) {
                        onSiteItemClickListener.onHomeItemClick(bean);
                    }
                }
            });
        }
    }

    /**
     * Styles the tip header with fixed title text at size 16, sets title and search icon margins
     * in dp, and routes the icon click through the base adapter's child click callback.
     */
    private void convert1000TipItem(BaseViewHolder helper, BaseMultiEntity item) {
        final CustomTextView tvTitle = helper.getView(R.id.tv_title);
        ImageView tv_search_site = helper.getView(R.id.tv_search_site);
        helper.addOnClickListener(R.id.tv_search_site);
        tvTitle.setTextSize(16);
        helper.setText(R.id.tv_title, mContext.getResources().getString(R.string.thousand_site_support));
        ViewGroup.MarginLayoutParams titleLayout = (ViewGroup.MarginLayoutParams) tvTitle.getLayoutParams();
        titleLayout.leftMargin = PixelUtils.dp2px(mContext, 16);
        titleLayout.topMargin = PixelUtils.dp2px(mContext, 12);
        tvTitle.setLayoutParams(titleLayout);

        ViewGroup.MarginLayoutParams forwardLayout = (ViewGroup.MarginLayoutParams) tv_search_site.getLayoutParams();
        forwardLayout.rightMargin = PixelUtils.dp2px(mContext, 16);
        forwardLayout.topMargin = PixelUtils.dp2px(mContext, 14);
        tv_search_site.setLayoutParams(forwardLayout);
    }

    /**
     * Binds the popular-sites row as a 4-column grid of the item's sites under a fixed title, with
     * the forward view hidden.
     */
    private void convertSites(BaseViewHolder helper, BaseMultiEntity item) {
        if (item instanceof SitesEntity) {
            List<SiteEntity> list = ((SitesEntity) item).getSites();
            final CustomTextView tvTitle = helper.getView(R.id.tv_title);
            tvTitle.setTextSize(16);
            helper.setTextColor(R.id.tv_title, mContext.getResources().getColor(R.color.colorTitleFont));
            helper.getView(R.id.tv_forward).setVisibility(View.GONE);
            final RecyclerView recyclerView = helper.getView(R.id.recycler_view);
            helper.setText(R.id.tv_title, mContext.getResources().getString(R.string.popular_sites));
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) recyclerView.getLayoutParams();
            layoutParams.topMargin = PixelUtils.dp2px(mContext, 20);
            layoutParams.leftMargin = PixelUtils.dp2px(mContext, 15);
            layoutParams.rightMargin = PixelUtils.dp2px(mContext, 15);
            recyclerView.setLayoutParams(layoutParams);
            // The nested adapter is built from the first list seen and then reused; home=false
            // selects SitesAdapter's smaller icons and text.
            if (homeSitesAdapter == null)
                homeSitesAdapter = new SitesAdapter(mContext, list, false);
            // Decoration, manager and adapter are attached only together on first bind, so
            // rebinding does not add the spacing decoration again and stack the gaps.
            if (sitesLayoutManager == null) {
                sitesLayoutManager = new CustomGridLayoutManager(mContext, 4);
                recyclerView.addItemDecoration(new GridSpacingItemDecoration(4, PixelUtils.dp2px(mContext, 6), false));
                recyclerView.setLayoutManager(sitesLayoutManager);
                recyclerView.setAdapter(homeSitesAdapter);
            }
            // Replaced on each bind; the click position indexes the list from the current item,
            // and that entity goes to the site listener.
            homeSitesAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    BaseMultiEntity entity = list.get(position);
                    if (onSiteItemClickListener != null)
                        onSiteItemClickListener.onHomeItemClick(entity);
                }
            });
            homeSitesAdapter.notifyDataSetChanged();
        }
    }

    private SitesAdapter homeSitesAdapter;
    private CustomGridLayoutManager sitesLayoutManager;

    /**
     * The first broadcast decides the mode: if its click type is not Unity, every broadcast goes
     * into an auto-looping image carousel; otherwise a Unity banner is loaded into rl_banner. The
     * broadcasts list must be non-empty and the first entry's behavior non-null, since both are
     * read first.
     */
    private void convertBanner(final BaseViewHolder helper, BaseMultiEntity item) {
        if (item instanceof BannerEntity) {
            helper.addOnClickListener(R.id.iv_close);
            final List<BroadcastEntity> list = ((BannerEntity) item).getBroadcasts();
            final BroadcastEntity data = list.get(0);
            if (data != null) {
                if (!BehaviorBean.isUnity(data.getBehavior().getClickType())) {
                    Banner banner = helper.getView(R.id.banner);
                    banner.setVisibility(View.VISIBLE);
                    helper.getView(R.id.iv_close).setVisibility(View.VISIBLE);
                    ImageAdapter bannerImageAdapter = new ImageAdapter(list);
                    bannerImageAdapter.adjust(true);
                    // Carousel clicks map position back to the same list the ImageAdapter shows.
                    banner.setAdapter(bannerImageAdapter).setIndicator(new CircleIndicator(mContext)).setOnBannerListener(new OnBannerListener() {
                        @Override
                        public void OnBannerClick(Object data, int position) {
                            if (onSiteItemClickListener != null)
                                onSiteItemClickListener.onHomeItemClick(list.get(position));
                        }
                    });
                    // Slides advance every 3000 ms; indicator dots are 5 dp wide with 6 dp gaps,
                    // and the indicator sits 8 dp from the right edge.
                    banner.setLoopTime(3000);
                    banner.setIndicatorWidth(PixelUtils.dp2px(mContext, 5), PixelUtils.dp2px(mContext, 5));
                    banner.setIndicatorSpace(PixelUtils.dp2px(mContext, 6));
                    ViewGroup.MarginLayoutParams indicatorLayoutParams = (ViewGroup.MarginLayoutParams) banner.getIndicator().getIndicatorView().getLayoutParams();
                    indicatorLayoutParams.rightMargin = PixelUtils.dp2px(mContext, 8);
                    banner.getIndicator().getIndicatorView().setLayoutParams(indicatorLayoutParams);

                } else {
                    final RelativeLayout rl_banner = helper.getView(R.id.rl_banner);
                    // An empty container means no ad view yet, so the Unity banner is created and
                    // loaded once per container; rebinding the same view keeps the ad already
                    // there.
                    if (rl_banner.getChildCount() == 0) {
                        // Ad size is the full screen width by the dp75 dimension, placement
                        // "banner_home".
                        BannerView bottomBannerView = new BannerView(mContext, "banner_home", new UnityBannerSize(PixelUtils.getScreenWidth(mContext), (int) mContext.getResources().getDimension(R.dimen.dp75)));
                        bottomBannerView.load();
                        bottomBannerView.setListener(new BannerView.IListener() {
                            @Override
                            public void onBannerLoaded(BannerView bannerView) {
                                // Container and close button turn visible only after the ad loads,
                                // the row gets a 20 dp top margin, and a show event is traced.
                                rl_banner.setVisibility(View.VISIBLE);
                                helper.getView(R.id.iv_close).setVisibility(View.VISIBLE);
                                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) helper.itemView.getLayoutParams();
                                layoutParams.topMargin = PixelUtils.dp2px(mContext, 20);
                                helper.itemView.setLayoutParams(layoutParams);
                                DataTrace.formatDataTrace("ad_banner_%s_show", "site", null);
                            }

                            @Override
                            public void onBannerFailedToLoad(BannerView bannerView, BannerErrorInfo bannerErrorInfo) {
                                // On failure only the container is hidden; the close button keeps
                                // its current visibility.
                                rl_banner.setVisibility(View.GONE);
                            }

                            @Override
                            public void onBannerClick(BannerView bannerView) {
                                DataTrace.formatDataTrace("ad_banner_%s_click", "site", null);
                            }

                            @Override
                            public void onBannerLeftApplication(BannerView bannerView) {
                            }
                        });
                        rl_banner.removeAllViews();
                        rl_banner.addView(bottomBannerView);
                    }
                }
            }
        }
    }

    /**
     * History grid adapter over mRecords and its 2-column manager, both created on the first
     * history bind.
     */
    private SitesHistoryAdapter mSiteHistoryAdapter;
    private CustomGridLayoutManager sitesHistoryLayoutManager;

    /**
     * Binds the recently-visited row: title, a clear-all action with its drawables removed,
     * margins in dp, and a 2-column grid over mRecords. The item's list seeds mRecords only on
     * first bind; later changes arrive through notifyRecordHistory. The item's data must be a list
     * of RecordBean.
     */
    private void convertBrowserHistory(BaseViewHolder helper, BaseMultiEntity item) {
        List<RecordBean> list = (List<RecordBean>) item.getData();
        if (mRecords == null) {
            mRecords = new ArrayList<>();
            addDatas(list);
        }
        final CustomTextView tvTitle = helper.getView(R.id.tv_title);
        tvTitle.setTextSize(16);
        final RecyclerView recyclerView = helper.getView(R.id.recycler_view);
        helper.setText(R.id.tv_title, mContext.getResources().getString(R.string.recently_visited));
        // The clear-all click is delivered through the base adapter's child click callback.
        helper.addOnClickListener(R.id.tv_forward);
        CustomTextView tv_forward = helper.getView(R.id.tv_forward);
        tv_forward.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        helper.setText(R.id.tv_forward, mContext.getResources().getString(R.string.clear_all));
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) recyclerView.getLayoutParams();
        layoutParams.topMargin = PixelUtils.dp2px(mContext, 18);
        layoutParams.leftMargin = PixelUtils.dp2px(mContext, 19);
        layoutParams.rightMargin = PixelUtils.dp2px(mContext, 19);
        recyclerView.setLayoutParams(layoutParams);

        if (mSiteHistoryAdapter == null) {
            mSiteHistoryAdapter = new SitesHistoryAdapter(mContext, mRecords);
        }
        if (sitesHistoryLayoutManager == null) {
            sitesHistoryLayoutManager = new CustomGridLayoutManager(mContext, 2);
            recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, PixelUtils.dp2px(mContext, 18), false));
            recyclerView.setLayoutManager(sitesHistoryLayoutManager);
            recyclerView.setAdapter(mSiteHistoryAdapter);
        }
        mSiteHistoryAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Indexes mRecords rather than the bound item's list, so clicks follow the latest
                // records set by notifyRecordHistory.
                RecordBean entity = mRecords.get(position);
                if (onSiteItemClickListener != null)
                    onSiteItemClickListener.onHomeItemClick(entity);
            }
        });
        mSiteHistoryAdapter.notifyDataSetChanged();
    }

    /**
     * Clears before adding, so the list holds exactly the new records, and keeps the same list
     * object that mSiteHistoryAdapter reads. The argument must be non-null for addAll.
     */
    private void addDatas(List<RecordBean> records) {
        mRecords.clear();
        mRecords.addAll(records);
    }

    /**
     * Does nothing until the history row has been bound once, since mRecords and the nested
     * adapter exist only from then; afterwards it swaps the records and refreshes both the nested
     * grid and this adapter.
     */
    public void notifyRecordHistory(List<RecordBean> list) {
        if (mSiteHistoryAdapter != null) {
            addDatas(list);
            mSiteHistoryAdapter.notifyDataSetChanged();
            notifyDataSetChanged();
        }
    }

    public void setOnSiteItemClickListener(HomeAdapter.OnAdapterItemClickListener onSiteItemClickListener) {
        this.onSiteItemClickListener = onSiteItemClickListener;
    }

    /**
     * Highlights and scrolls to the given tab from outside; ignored until the tab row has been
     * bound.
     */
    public void setTab(int position) {
        if (slideTabView != null) {
            slideTabView.setCurrIndex(position);
            slideTabView.scrollToChild(position);
        }
    }

    /**
     * Applies only to rows bound afterwards; the caller must notify the adapter for existing
     * headers to change.
     */
    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
