/*
 * Renders the search screen's list from four row types: a banner (an image carousel or a Unity ad
 * banner), keyword history tags, a suggestion list and a "contact us" link row. convert picks one
 * binder per row type from the holder's view type. The history tags and the suggestion list use
 * nested adapters that are built on the first bind, kept in fields and reused on later binds.
 * mRecords is the state shared between the history binder and notifyRecordHistory. Banner taps and
 * history tag taps are sent to the listener given at construction, and the suggestion adapter is
 * handed that same listener.
 */
package com.belritra.sixbuses.view.search.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belritra.sixbuses.LinkApplication;
import com.belritra.sixbuses.R;
import com.belritra.sixbuses.config.DataTrace;
import com.belritra.sixbuses.custom.flow.FlowLayout;
import com.belritra.sixbuses.custom.flow.TagAdapter;
import com.belritra.sixbuses.custom.flow.TagFlowLayout;
import com.belritra.sixbuses.custom.manager.CustomLinearLayoutManager;
import com.belritra.sixbuses.custom.text.CustomTextView;
import com.belritra.sixbuses.entity.BannerEntity;
import com.belritra.sixbuses.entity.BaseMultiEntity;
import com.belritra.sixbuses.entity.BehaviorBean;
import com.belritra.sixbuses.entity.BroadcastEntity;
import com.belritra.sixbuses.entity.RecordBean;
import com.belritra.sixbuses.entity.SearchSuggestionEntity;
import com.belritra.sixbuses.router.IntentHelper;
import com.belritra.sixbuses.utils.UIUtil;
import com.belritra.sixbuses.view.banner.adapter.ImageAdapter;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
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

public class SearchAdapter extends BaseMultiItemQuickAdapter<BaseMultiEntity, BaseViewHolder> {

    public static final int TYPE_SEARCH_BANNER = 1;
    public static final int TYPE_SEARCH_HISTORY = 2;
    public static final int TYPE_SEARCH_SUGGESTION = 3;
    public static final int TYPE_SEARCH_CONTACT_US = 4;
    private Context mContext;
    /**
     * Backing list of the history tag adapter. It is created once on the first history bind and
     * afterwards only refilled in place by addDatas, so the tag adapter keeps pointing at this
     * same list object.
     */
    private List<RecordBean> mRecords;
    /**
     * Taken from the holder of the first history bind and kept. Together with mRecordsAdapter it
     * marks whether the history tags have been set up; notifyRecordHistory does nothing until they
     * exist.
     */
    private TagFlowLayout tagFlowLayout;
    private TagAdapter mRecordsAdapter;
    private SearchSuggestionAdapter.onItemDataListener listener;

    /**
     * Created from the tips of the first suggestion item that is bound. Later binds only call
     * notifyDataSetChanged on it.
     */
    private SearchSuggestionAdapter mSearchSuggestionAdapter;
    /**
     * Registers one layout per row type so the base adapter inflates the right view for each
     * item's type. The context is used for inflation, resources and dp conversion, and in the
     * Unity banner branch it is also cast to Activity.
     */
    public SearchAdapter(Context context, List<BaseMultiEntity> data, SearchSuggestionAdapter.onItemDataListener listener) {
        super(data);
        addItemType(TYPE_SEARCH_BANNER, R.layout.layout_banner);
        addItemType(TYPE_SEARCH_HISTORY, R.layout.layout_search_history_item);
        addItemType(TYPE_SEARCH_SUGGESTION, R.layout.layout_search_suggestion_list);
        addItemType(TYPE_SEARCH_CONTACT_US, R.layout.item_pop_subtitle);
        this.mContext = context;
        this.listener = listener;
    }

    @Override
    protected void convert(BaseViewHolder holder, BaseMultiEntity item) {
        // A view type that is not listed below gets no binding.
        switch (holder.getItemViewType()) {
            case TYPE_SEARCH_BANNER:
                convertBanner(holder, item);
                break;
            case TYPE_SEARCH_HISTORY:
                convertSearchHistory(holder, item);
                break;
            case TYPE_SEARCH_SUGGESTION:
                convertSearchSuggestion(holder, item);
                break;
            case TYPE_SEARCH_CONTACT_US:
                convertContactItem(holder);
                break;
        }
    }


    /**
     * Binds only BannerEntity items. The click type of the first broadcast chooses the branch: a
     * non-Unity type shows every broadcast in the image carousel, and a Unity type puts an ad
     * banner into rl_banner.
     */
    private void convertBanner(BaseViewHolder helper,  BaseMultiEntity data) {
        if (data instanceof BannerEntity) {
            // The close button's click goes to the base adapter's child-click listener, whichever
            // branch runs.
            helper.addOnClickListener(R.id.iv_close);

            List<BroadcastEntity> list = ((BannerEntity) data).getBroadcasts();
            BroadcastEntity item = list.get(0);
            if (item != null ) {
                if (!BehaviorBean.isUnity(item.getBehavior().getClickType())) {
                    Banner banner = helper.getView(R.id.banner);
                    banner.setVisibility(View.VISIBLE);

                    helper.getView(R.id.iv_close).setVisibility(View.VISIBLE);

                    ImageAdapter adapter = new ImageAdapter(list);
                    adapter.adjust(true);
                    banner.setAdapter(adapter)
                            .setIndicator(new CircleIndicator(mContext))
                            .setOnBannerListener(new OnBannerListener() {
                                @Override
                                public void OnBannerClick(Object data, int position) {
                                    // position indexes the same list that was given to
                                    // ImageAdapter, so the tapped broadcast itself is passed to
                                    // the listener.
                                    if (listener != null) {
                                        listener.onItemData(list.get(position));
                                    }
                                }
                            });

                    // The loop time is 5000. The indicator dots are 5dp wide and tall with 6dp
                    // between them.
                    banner.setLoopTime(5000);
                    banner.setIndicatorWidth(PixelUtils.dp2px(mContext, 5), PixelUtils.dp2px(mContext, 5));
                    banner.setIndicatorSpace(PixelUtils.dp2px(mContext, 6));

                    // The indicator's layout params are cast to MarginLayoutParams so the
                    // indicator can be moved 8dp in from the right edge.
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) banner.getIndicator().getIndicatorView().getLayoutParams();
                    params.rightMargin = PixelUtils.dp2px(mContext, 8);
                    banner.getIndicator().getIndicatorView().setLayoutParams(params);
                } else {
                    // The Unity ad banner is created only once per container
                    RelativeLayout bannerParent = helper.getView(R.id.rl_banner);
                    // Because row views are recycled, a rebind of the same view finds the ad
                    // already attached and does not create or load another one.
                    if (bannerParent.getChildCount() == 0) {
                        // The ad is as wide as the screen and as tall as the dp75 dimension,
                        // converted to pixels.
                        UnityBannerSize size = new UnityBannerSize(PixelUtils.getScreenWidth((Activity) mContext), (int) mContext.getResources().getDimension(R.dimen.dp75));
                        BannerView unityBanner = new BannerView((Activity) mContext, "banner_search", size);
                        unityBanner.load();
                        unityBanner.setListener(new BannerView.IListener() {
                            @Override
                            public void onBannerLoaded(BannerView bannerView) {
                                // The container, the close button and the 20dp top margin appear
                                // only once an ad has loaded; if loading fails, the container is
                                // hidden instead.
                                bannerParent.setVisibility(View.VISIBLE);
                                helper.getView(R.id.iv_close).setVisibility(View.VISIBLE);
                                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) helper.itemView.getLayoutParams();
                                params.topMargin = PixelUtils.dp2px(mContext, 20);
                                helper.itemView.setLayoutParams(params);
                                // Logs the show event, with "search" filled into the name pattern.
                                // The click handler below logs the click event the same way.
                                DataTrace.formatDataTrace("ad_banner_%s_show", "search", null);
                            }

                            @Override
                            public void onBannerFailedToLoad(BannerView bannerView, BannerErrorInfo bannerErrorInfo) {
                                bannerParent.setVisibility(View.GONE);
                            }

                            @Override
                            public void onBannerClick(BannerView bannerView) {
                                DataTrace.formatDataTrace("ad_banner_%s_click", "search", null);
                            }

                            @Override
                            public void onBannerLeftApplication(BannerView bannerView) {

                            }
                        });
                        bannerParent.removeAllViews();
                        bannerParent.addView(unityBanner);
                    }
                }
            }
            // Every bind of a BannerEntity gives the row a 20dp top margin, whichever branch ran
            // above.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) helper.itemView.getLayoutParams();
            params.topMargin = PixelUtils.dp2px(mContext, 20);
            helper.itemView.setLayoutParams(params);
        }
    }

    /**
     * The item's data is cast to List<RecordBean>. Records are copied only on the first bind, when
     * mRecords is still null. After that the tags change only through notifyRecordHistory, so a
     * rebind with another item keeps showing the current tags.
     */
    private void convertSearchHistory(BaseViewHolder holder,  BaseMultiEntity item) {
        holder.addOnClickListener(R.id.iv_delete_all);
        List<RecordBean> recordBeans = (List<RecordBean>) item.getData();
        if (mRecords == null) {
            mRecords = new ArrayList<>();
            addDatas(recordBeans);
        }
        if (tagFlowLayout == null) {
            tagFlowLayout = holder.getView(R.id.layout_search_history);
            mRecordsAdapter = new TagAdapter<RecordBean>(mRecords) {

                @Override
                public View getView(FlowLayout parent, int position, RecordBean item) {
                    // Each tag inflates tv_history without attaching it, which leaves adding the
                    // view to the flow layout.
                    TextView textView = (TextView) LayoutInflater.from(mContext).inflate(R.layout.tv_history,
                            tagFlowLayout, false);
                    textView.setText(item.getKeyWord());
                    return textView;
                }
            };
            tagFlowLayout.setAdapter(mRecordsAdapter);
            tagFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
                @Override
                public void onTagClick(View view, int position, FlowLayout parent) {
                    // position indexes mRecords, the list the tag adapter shows, so the tapped
                    // keyword is passed to the listener as a String.
                    RecordBean recordBean = mRecords.get(position);
                    if (listener != null) {
                        listener.onItemData(recordBean.getKeyWord());
                    }
                }
            });
        }
    }

    /**
     * Refills mRecords in place instead of replacing it, so the TagAdapter built over this list
     * sees the new contents. For example, mRecords holding [a, b] followed by addDatas([c]) leaves
     * [c].
     */
    private void addDatas(List<RecordBean> recordBeans) {
        mRecords.clear();
        mRecords.addAll(recordBeans);
    }

    /**
     * Binds only SearchSuggestionEntity items. It sets the title in the OpenSans regular font and
     * hides the forward arrow.
     */
    private void convertSearchSuggestion(BaseViewHolder viewHolder, BaseMultiEntity item) {
        if (item instanceof SearchSuggestionEntity) {
            SearchSuggestionEntity bean = (SearchSuggestionEntity) item;
            CustomTextView tvTitle = viewHolder.getView(R.id.tv_title);
            tvTitle.setFontName(mContext, mContext.getResources().getString(R.string.font_opensans_regular));
            viewHolder.setText(R.id.tv_title, bean.getTitle());
            viewHolder.getView(R.id.tv_forward).setVisibility(View.GONE);

            RecyclerView recyclerView = viewHolder.getView(R.id.recycler_view);

            if (mSearchSuggestionAdapter == null) {
                mSearchSuggestionAdapter = new SearchSuggestionAdapter(mContext, bean.getTips(), listener);
                recyclerView.setLayoutManager(new CustomLinearLayoutManager(mContext));
                // The divider is added only when the nested adapter is first created, so later
                // rebinds do not stack extra item decorations on the same RecyclerView.
                UIUtil.setRecyclerViewDivider(recyclerView, 10, 0, 0,
                        3, android.R.color.transparent,
                        RecyclerView.VERTICAL);
                recyclerView.setAdapter(mSearchSuggestionAdapter);
            } else {
                mSearchSuggestionAdapter.notifyDataSetChanged();
            }
        }
    }
    /**
     * Reuses the popup subtitle layout as a full-width, centred link row with 30dp of margin above
     * and below.
     */
    private void convertContactItem(BaseViewHolder viewHolder) {
        CustomTextView titleView = viewHolder.getView(R.id.item_title);
        titleView.setTextColor(mContext.getResources().getColor(R.color.colorTitleFont));
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) titleView.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.topMargin = PixelUtils.dp2px(mContext, 30);
        params.bottomMargin = PixelUtils.dp2px(mContext, 30);
        titleView.setLayoutParams(params);
        titleView.setGravity(Gravity.CENTER);
        setUnderLine(titleView);
    }

    /**
     * Builds the text as the need_help string, a tab, then the please_contact_us string, and makes
     * the part after the title clickable. The range passed runs from title.length() to the full
     * length, so it includes the tab. For example, a 10-character title and a 15-character message
     * give 10 to 26.
     */
    private void setUnderLine(CustomTextView view) {
        String title = mContext.getResources().getString(R.string.need_help);
        String underline = "\t";
        String message = mContext.getResources().getString(R.string.please_contact_us);
        message = title + underline + message;

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(@androidx.annotation.NonNull TextPaint ds) {
                super.updateDrawState(ds);
                // The clickable part is drawn in the primary colour and underlined.
                ds.setColor(mContext.getResources().getColor(R.color.colorPrimary));
                ds.setUnderlineText(true);
            }

            @Override
            public void onClick(@androidx.annotation.NonNull View widget) {
                // Opens the help centre with the full URL built from me_help_url and the
                // me_help_center string.
                IntentHelper.toHelpCenter(mContext, LinkApplication.getApplication().makeEntireUrl(R.string.me_help_url),
                        mContext.getResources().getString(R.string.me_help_center));
            }
        };

        view.setText(StringUtil.getUnderLineSpannable(clickableSpan, message, title.length(), message.length()));
        // Without LinkMovementMethod, the ClickableSpan would not receive taps.
        view.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Does nothing until the first history bind has created the tag adapter. After that it
     * replaces the records, tells the tag adapter to redraw and rebinds the whole list.
     */
    public void notifyRecordHistory(List<RecordBean> beans) {
        if (mRecordsAdapter != null) {
            addDatas(beans);
            mRecordsAdapter.setData(mRecords);
            mRecordsAdapter.notifyDataChanged();
            notifyDataSetChanged();
        }
    }

}
