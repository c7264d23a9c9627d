/*
 * Builds the rows of the home feed from a list of BaseMultiEntity items: the constructor ties each
 * type id to a layout, and convert sends each bound row to the binder for its view type. The
 * adapter keeps state that its owner reads and drives afterwards: the bound loading view, the
 * small loading row's view, the loading listener and the item click listener. Listeners can be set
 * before or after the rows bind, because the binders read the stored listeners at bind or click
 * time and setListener also updates a loading view already bound.
 */
package com.belritra.sixbuses.view.home.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.belritra.sixbuses.LoadingView;
import com.belritra.sixbuses.R;
import com.belritra.sixbuses.config.DataTrace;
import com.belritra.sixbuses.custom.decoration.GridSpacingItemDecoration;
import com.belritra.sixbuses.custom.manager.CustomGridLayoutManager;
import com.belritra.sixbuses.entity.BannerEntity;
import com.belritra.sixbuses.entity.BaseMultiEntity;
import com.belritra.sixbuses.entity.BehaviorBean;
import com.belritra.sixbuses.entity.BroadcastEntity;
import com.belritra.sixbuses.entity.HomeTopEntity;
import com.belritra.sixbuses.entity.SiteEntity;
import com.belritra.sixbuses.entity.SitesEntity;
import com.belritra.sixbuses.picasso.PicassoUtils;
import com.belritra.sixbuses.view.banner.adapter.ImageAdapter;
import com.belritra.sixbuses.view.site.adapter.SitesAdapter;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.kcode.lib.utils.PixelUtils;
import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.banners.UnityBannerSize;
import com.youth.banner.Banner;
import com.youth.banner.indicator.CircleIndicator;
import com.youth.banner.listener.OnBannerListener;

import java.util.List;

/**
 * The Discover feed. Rows by item type: the search box with the optional gift banner (1), the
 * popular sites (2), the loading row (5), a home ad banner (6), a broadcast banner (7), the small
 * search-loading row (11) and the contact-us line (16). Child clicks (search box, more sites,
 * gift, ad close, contact) go to the OnItemChildClickListener; a tapped site or banner page goes
 * to the OnAdapterItemClickListener.
 */
public class HomeAdapter extends BaseMultiItemQuickAdapter<BaseMultiEntity, BaseViewHolder> {

    /**
     * Type ids of the rows; each is tied to a layout in the constructor and picked out again in
     * convert.
     */
    public static final int TYPE_TOP = 1;
    public static final int TYPE_SITES = 2;
    public static final int TYPE_LOADING = 5;
    public static final int TYPE_BANNER_ADS = 6;
    public static final int TYPE_BROADCAST = 7;
    public static final int TYPE_SMALL_LOADING = 11;
    public static final int TYPE_CONTACT_US = 16;

    /**
     * Used for resources, image loading, the Unity banner view and dp-to-pixel conversions.
     */
    private Activity mActivity;
    /**
     * The loading row's view last bound; convertLoading compares it by identity so that a new view
     * is put into its loading state only once.
     */
    private LoadingView mLoadingView;
    /**
     * Item view of the last bound small-loading row, handed out by getSmallLoadingView.
     */
    private View mSmallLoadingView;
    /**
     * Stored so that a loading row bound after setListener was called still gets the listener.
     */
    private LoadingView.LoadingViewListener mLoadingListener;
    /**
     * Read at click time, so it may be set after rows are bound; while it is null, site and banner
     * taps are dropped.
     */
    private OnAdapterItemClickListener mItemClickListener;

    public HomeAdapter(Activity context, List<BaseMultiEntity> data) {
        super(data);
        this.mActivity = context;
        addItemType(TYPE_TOP, R.layout.item_home_top);
        addItemType(TYPE_SITES, R.layout.layout_home_item_list);
        addItemType(TYPE_LOADING, R.layout.item_home_loading);
        // Both banner types share one layout; convert tells them apart by passing closable as true
        // for home ads and false for broadcasts.
        addItemType(TYPE_BANNER_ADS, R.layout.layout_banner);
        addItemType(TYPE_BROADCAST, R.layout.layout_banner);
        addItemType(TYPE_SMALL_LOADING, R.layout.item_home_small_loading);
        addItemType(TYPE_CONTACT_US, R.layout.item_home_contact);
    }

    @Override
    protected void convert(BaseViewHolder helper, BaseMultiEntity item) {
        // Dispatches on the view type, not on the item's class; the top, sites and banner binders
        // check the item's class themselves.
        switch (helper.getItemViewType()) {
            case TYPE_TOP:
                convertTop(helper, item);
                break;
            case TYPE_SITES:
                convertSites(helper, item);
                break;
            case TYPE_LOADING:
                convertLoading(helper);
                break;
            case TYPE_BANNER_ADS:
                convertBanner(helper, item, true);
                break;
            case TYPE_BROADCAST:
                convertBanner(helper, item, false);
                break;
            case TYPE_SMALL_LOADING:
                // Nothing is bound here, only the view is kept; a later small-loading row replaces
                // the stored one.
                mSmallLoadingView = helper.itemView;
                break;
            case TYPE_CONTACT_US:
                // The contact line's only action goes to the child-click listener.
                helper.addOnClickListener(R.id.tv_contact_us);
                break;
            default:
                break;
        }
    }

    /**
     * The gift icon shows the first picture of the top banner, and only while there is one.
     */
    private void convertTop(BaseViewHolder helper, BaseMultiEntity item) {
        // Search box and more-sites clicks reach the child-click listener whatever the banner
        // state.
        helper.addOnClickListener(R.id.search_text);
        helper.addOnClickListener(R.id.iv_more_sites);
        ImageView present = helper.getView(R.id.iv_present);
        // Any other entity in this row counts as having no banner, so the gift icon hides.
        BannerEntity banner = item instanceof HomeTopEntity ? ((HomeTopEntity) item).getBannerEntity() : null;
        if (banner != null && banner.getBroadcasts() != null && !banner.getBroadcasts().isEmpty()) {
            present.setVisibility(View.VISIBLE);
            PicassoUtils.loadImage(mActivity, banner.getBroadcasts().get(0).getPicture(), present, android.R.color.transparent);
            helper.addOnClickListener(R.id.iv_present);
        } else {
            present.setVisibility(View.GONE);
        }
    }

    /**
     * Four-column grid; a row replaced by new data gets a grid adapter over its own list.
     */
    private void convertSites(BaseViewHolder helper, BaseMultiEntity item) {
        // A non-sites entity or a null list leaves the row's views as they were last bound.
        if (!(item instanceof SitesEntity) || ((SitesEntity) item).getSites() == null) {
            return;
        }
        final List<SiteEntity> sites = ((SitesEntity) item).getSites();
        helper.setText(R.id.tv_title, mActivity.getResources().getString(R.string.popular_sites));
        helper.setText(R.id.tv_forward, mActivity.getResources().getString(R.string.home_more_sites));
        helper.getView(R.id.tv_forward).setVisibility(View.VISIBLE);
        helper.addOnClickListener(R.id.tv_forward);
        RecyclerView recyclerView = helper.getView(R.id.recycler_view);
        // The layout manager doubles as a marker that this RecyclerView is already set up: a
        // recycled row skips this block, so the spacing decoration is added once and does not
        // stack on each bind.
        if (recyclerView.getLayoutManager() == null) {
            recyclerView.setLayoutManager(new CustomGridLayoutManager(mActivity, 4));
            recyclerView.addItemDecoration(new GridSpacingItemDecoration(4, PixelUtils.dp2px(mActivity, 6), false));
        }
        // A new adapter is made on every bind; the click handler closes over this bind's list, so
        // position indexes the same list the grid shows.
        SitesAdapter sitesAdapter = new SitesAdapter(mActivity, sites);
        sitesAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (mItemClickListener != null) {
                    mItemClickListener.onHomeItemClick(sites.get(position));
                }
            }
        });
        recyclerView.setAdapter(sitesAdapter);
    }

    /**
     * A newly made loading row starts in its loading state; the owner drives it afterwards.
     */
    private void convertLoading(BaseViewHolder helper) {
        LoadingView loadingView = helper.getView(R.id.loading_view);
        // A rebound row with the same view keeps whatever state its owner set; only a different
        // view is reset to loading.
        if (loadingView != mLoadingView) {
            mLoadingView = loadingView;
            mLoadingView.showLoading();
        }
        // Applied on every bind so that a listener set before the row existed still reaches it.
        mLoadingView.setListener(mLoadingListener);
    }

    /**
     * Banner rows: a picture carousel, or a Unity ad when the first broadcast asks for one. Only
     * home ads (closable) have the close button.
     */
    private void convertBanner(final BaseViewHolder helper, BaseMultiEntity item, final boolean closable) {
        if (!(item instanceof BannerEntity)) {
            return;
        }
        final List<BroadcastEntity> list = ((BannerEntity) item).getBroadcasts();
        // A missing or empty list returns before any view is touched.
        if (list == null || list.isEmpty()) {
            return;
        }
        final View close = helper.getView(R.id.iv_close);
        // Only closable rows report close clicks; for broadcasts the button is hidden further
        // down.
        if (closable) {
            helper.addOnClickListener(R.id.iv_close);
        }
        Banner banner = helper.getView(R.id.banner);
        final RelativeLayout rlBanner = helper.getView(R.id.rl_banner);
        // The first broadcast's click type alone picks the mode for the whole row.
        if (!BehaviorBean.isUnity(list.get(0).getBehavior().getClickType())) {
            banner.setVisibility(View.VISIBLE);
            rlBanner.setVisibility(View.GONE);
            close.setVisibility(closable ? View.VISIBLE : View.GONE);
            // The position passed to OnBannerClick indexes list, the same list the ImageAdapter
            // shows.
            banner.setAdapter(new ImageAdapter(list)).setIndicator(new CircleIndicator(mActivity)).setOnBannerListener(new OnBannerListener() {
                @Override
                public void OnBannerClick(Object data, int position) {
                    if (mItemClickListener != null) {
                        mItemClickListener.onHomeItemClick(list.get(position));
                    }
                }
            });
            // Pages advance every 3000 ms; the indicator dots are 5 dp wide in both states and 6
            // dp apart.
            banner.setLoopTime(3000);
            banner.setIndicatorWidth(PixelUtils.dp2px(mActivity, 5), PixelUtils.dp2px(mActivity, 5));
            banner.setIndicatorSpace(PixelUtils.dp2px(mActivity, 6));
        } else {
            banner.setVisibility(View.GONE);
            // One ad view per container; a rebound row keeps the one it has.
            if (rlBanner.getChildCount() == 0) {
                // The close button waits for the ad: it appears in onBannerLoaded, and then only
                // for closable rows.
                close.setVisibility(View.GONE);
                // Placement "banner_home", sized to the full screen width and to the height of the
                // dp75 dimension converted to pixels.
                BannerView bannerView = new BannerView(mActivity, "banner_home", new UnityBannerSize(PixelUtils.getScreenWidth(mActivity), (int) mActivity.getResources().getDimension(R.dimen.dp75)));
                bannerView.setListener(new BannerView.IListener() {
                    @Override
                    public void onBannerLoaded(BannerView view) {
                        rlBanner.setVisibility(View.VISIBLE);
                        close.setVisibility(closable ? View.VISIBLE : View.GONE);
                        // The show event is traced only once an ad has actually loaded.
                        DataTrace.formatDataTrace("ad_banner_%s_show", "home", null);
                    }

                    @Override
                    public void onBannerClick(BannerView view) {
                        DataTrace.formatDataTrace("ad_banner_%s_click", "home", null);
                    }

                    @Override
                    public void onBannerFailedToLoad(BannerView view, BannerErrorInfo errorInfo) {
                        // On failure the container hides while the carousel and close button are
                        // already hidden, so the row shows nothing.
                        rlBanner.setVisibility(View.GONE);
                    }

                    @Override
                    public void onBannerLeftApplication(BannerView view) {
                    }
                });
                // load() is called before the view joins the container; the listener above handles
                // the showing once the ad arrives.
                bannerView.load();
                rlBanner.addView(bannerView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
    }

    /**
     * The loading row's view once bound, else null.
     */
    public LoadingView getLoadingView() {
        return mLoadingView;
    }

    public void setLoadingView(LoadingView loadingView) {
        this.mLoadingView = loadingView;
    }

    public View getSmallLoadingView() {
        return mSmallLoadingView;
    }

    public void setSmallLoadingView(View smallLoadingView) {
        this.mSmallLoadingView = smallLoadingView;
    }

    /**
     * The retry and feedback buttons of the loading row.
     */
    public void setListener(LoadingView.LoadingViewListener listener) {
        // Kept for rows bound later, and passed at once to a loading view that is already bound.
        this.mLoadingListener = listener;
        if (mLoadingView != null) {
            mLoadingView.setListener(listener);
        }
    }

    /**
     * Replaces any previous listener; null stops site and banner taps from going anywhere.
     */
    public void setOnItemAdapterClickListener(OnAdapterItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    /**
     * A tapped entry of a row: a site, a banner's broadcast, a history record.
     */
    public interface OnAdapterItemClickListener {
        void onHomeItemClick(BaseMultiEntity entity);
    }
}
