package com.belritra.sixbuses.view.search.online;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.belritra.sixbuses.LinkApplication;
import com.belritra.sixbuses.R;
import com.belritra.sixbuses.config.LinkConfig;
import com.belritra.sixbuses.custom.text.CustomTextWatcher;
import com.belritra.sixbuses.custom.title.CustomTitleView;
import com.belritra.sixbuses.custom.title.SearchWebTitleView;
import com.belritra.sixbuses.db.search.RecordsDao;
import com.belritra.sixbuses.entity.BannerEntity;
import com.belritra.sixbuses.entity.BaseMultiEntity;
import com.belritra.sixbuses.entity.BroadcastEntity;
import com.belritra.sixbuses.entity.BroadcastRectBean;
import com.belritra.sixbuses.entity.RecordBean;
import com.belritra.sixbuses.picasso.PicassoUtils;
import com.belritra.sixbuses.pop.menu.base.BasePoppuWindow;
import com.belritra.sixbuses.share.SharedPreferencesUtils;
import com.belritra.sixbuses.utils.KeyBoardHelper;
import com.belritra.sixbuses.view.base.BaseLinkActivity;
import com.belritra.sixbuses.view.search.adapter.SearchResultAdapter_New;
import com.kcode.lib.event.EventBase;
import com.kcode.lib.utils.StatusBarUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Base of the search result screen: the search title (search_title), the result list
 * (recycler_view, rows in mList) and the Instagram login panel (ll_ins_login). Typing in the title
 * offers the matching words of the search history in a list under it; picking one reports it to
 * onPopItemSelect. Ads come from the cached advertisement list (HOME_ADV_CACHE_NEW): the
 * "home_banner_ads" slot as a list row, the "ads_and_pro_ads" slot as the download banner, the
 * "seven_banner" slot as the offer picture behind the seven-day countdown.
 */
public abstract class BaseSearchActivity extends BaseLinkActivity implements CustomTitleView.TitleListener,
        BasePoppuWindow.PopItemListener {

    private static final int MAX_ASSOCIATE = 6;

    protected SearchWebTitleView mTitle;
    protected RecyclerView mRv;
    protected LinearLayout mLlIns;
    protected List<BaseMultiEntity> mList;
    /** The download banner of the cached ads and the offer's slide, set by getDownloadBannerData. */
    protected BannerEntity adBanner;
    protected BroadcastEntity broadcastEntity;

    private final List<String> associateWords = new ArrayList<>();
    private ArrayAdapter<String> associateAdapter;
    private ListPopupWindow associatePop;
    /** The address being searched; typing it again offers nothing. */
    private String searchingWord;

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        mTitle = findViewById(R.id.search_title);
        mRv = findViewById(R.id.recycler_view);
        mLlIns = findViewById(R.id.ll_ins_login);
        StatusBarUtils.setHeightAndPadding(this, mTitle.getTitleBar());
        mTitle.setActivity(this);
        mTitle.setTitleListener(this);
        CustomTextWatcher watcher = new CustomTextWatcher(mTitle.getEdit_search(), mTitle);
        watcher.setOnTextChangeListener(new CustomTextWatcher.onTextChangeListener() {
            @Override
            public void onTextChangeByHand(Editable s) {
                initAutoSearchFlag();
                showAssociate(s.toString().trim());
            }
        });
        mTitle.addTextChangedListener(watcher);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // A screen that does not search its starting text waits for typing.
        if (!searchAndSetText()) {
            KeyBoardHelper.showKeyBoard(this, mTitle.getEdit_search());
        }
    }

    @Override
    protected boolean immersion() {
        return true;
    }

    /** Width of the history suggestions under the title, in pixels. */
    protected abstract int getMaxWidth();

    /** True when the screen searches the text it starts with, so it sets that text itself. */
    protected abstract boolean searchAndSetText();

    /** Row index for the ad row of a result page. */
    protected abstract int getAdvIndex();

    /** The user typed: the text is no longer the one searched. */
    protected void initAutoSearchFlag() {
        searchingWord = null;
    }

    private void showAssociate(String text) {
        associateWords.clear();
        if (!TextUtils.isEmpty(text) && !text.equals(searchingWord)) {
            String lower = text.toLowerCase(Locale.US);
            for (RecordBean record : RecordsDao.getInstance(this, "search").getRecordsList("search")) {
                String word = record.getKeyWord();
                if (word != null && !word.equals(text) && word.toLowerCase(Locale.US).contains(lower)) {
                    associateWords.add(word);
                    if (associateWords.size() == MAX_ASSOCIATE) {
                        break;
                    }
                }
            }
        }
        if (associateWords.isEmpty()) {
            hideAssociate();
            return;
        }
        if (associatePop == null) {
            associateAdapter = new ArrayAdapter<>(this, R.layout.item_search_associate, associateWords);
            associatePop = new ListPopupWindow(this);
            associatePop.setAdapter(associateAdapter);
            associatePop.setAnchorView(mTitle.getEditParent());
            associatePop.setWidth(getMaxWidth());
            associatePop.setInputMethodMode(ListPopupWindow.INPUT_METHOD_NEEDED);
            associatePop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    onPopItemSelect(position, associateWords.get(position));
                }
            });
        }
        associateAdapter.notifyDataSetChanged();
        if (!associatePop.isShowing()) {
            associatePop.show();
        }
    }

    public void hideAssociate() {
        if (associatePop != null && associatePop.isShowing()) {
            associatePop.dismiss();
        }
    }

    /** A history word was picked; subclasses search it. */
    @Override
    public void onPopItemSelect(int position, Object data) {
        hideAssociate();
    }

    /** A search of word started. */
    public void searchWord(String word) {
        searchingWord = word;
        hideAssociate();
    }

    /** Empties the clipboard, so a link typed or pasted here is not offered again by the sniffer. */
    public void clearClipboardManager() {
        ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        if (clip != null) {
            clip.setPrimaryClip(ClipData.newPlainText("", ""));
        }
    }

    /** Puts the cached list ad at getAdvIndex for users who are not pro, once per list. */
    public void getBanner() {
        if (mList == null || LinkApplication.getApplication().isPro()) {
            return;
        }
        for (BaseMultiEntity entity : mList) {
            if (entity.getItemType() == SearchResultAdapter_New.TYPE_AD) {
                return;
            }
        }
        BannerEntity banner = cachedBanner(BroadcastRectBean.HOME_BANNER_ADS);
        if (banner == null) {
            return;
        }
        banner.setItemType(SearchResultAdapter_New.TYPE_AD);
        mList.add(Math.max(0, Math.min(getAdvIndex(), mList.size())), banner);
        refreshData();
    }

    /**
     * Sets adBanner from the cached download banner, and broadcastEntity (the offer picture's
     * slide, shown in iv_banner_img) from the seven banner, as the download dialog does.
     */
    public void getDownloadBannerData() {
        BannerEntity banner = cachedBanner(BroadcastRectBean.ADS_AND_PRO_ADS);
        if (banner != null) {
            adBanner = banner;
        }
        BannerEntity seven = cachedBanner(BroadcastRectBean.SEVEN_BANNER);
        if (seven != null) {
            broadcastEntity = seven.getBroadcasts().get(0);
            PicassoUtils.loadImage(this, broadcastEntity.getPicture(), findViewById(R.id.iv_banner_img), android.R.color.transparent);
        }
    }

    /** The last cached banner of the slot that has slides, or null. */
    private BannerEntity cachedBanner(String bar) {
        String content = SharedPreferencesUtils.getKey(this, "HOME_ADV_CACHE_NEW");
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        BannerEntity found = null;
        for (BannerEntity banner : LinkConfig.getBannerData(content)) {
            if (bar.equals(banner.getBroadcastRect().getBar()) && !banner.getBroadcasts().isEmpty()) {
                found = banner;
            }
        }
        return found;
    }

    /** Redraws the result list. */
    protected void refreshData() {
        if (mRv != null && mRv.getAdapter() != null) {
            mRv.getAdapter().notifyDataSetChanged();
        }
    }

    protected void hideInsLoginTip() {
        mLlIns.setVisibility(View.GONE);
    }

    /** Shows the result list again after a login panel. */
    protected void recoveryDataLayout() {
        mRv.setVisibility(View.VISIBLE);
    }

    /** Searches the current text again (after a login to the site); subclasses run the search. */
    protected void reSearch() {
        hideAssociate();
        searchingWord = null;
    }

    /**
     * 6002: the Instagram login succeeded, its link is searched next. 6003: a login to another
     * site succeeded, so the search runs again with its cookies. 40002: pro, the ad rows go.
     */
    @Override
    public void onMessageEvent(EventBase event) {
        super.onMessageEvent(event);
        switch (event.getCode()) {
            case 6002:
                hideInsLoginTip();
                recoveryDataLayout();
                break;
            case 6003:
                recoveryDataLayout();
                reSearch();
                break;
            case 40002:
                if (mList != null) {
                    Iterator<BaseMultiEntity> iterator = mList.iterator();
                    while (iterator.hasNext()) {
                        if (iterator.next().getItemType() == SearchResultAdapter_New.TYPE_AD) {
                            iterator.remove();
                        }
                    }
                    refreshData();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        hideAssociate();
        super.onDestroy();
    }
}
