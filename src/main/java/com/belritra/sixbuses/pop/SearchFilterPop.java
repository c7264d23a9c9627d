/*
 * Builds the search-source and filter popup and reports the chosen search URL through the
 * inherited mListener. Picking a source radio button replaces mUrl and at once calls
 * onPopItemSelect with that source id and the bare URL, then dismisses. The duration and
 * upload-date groups each store one token from mFilterStr. On confirm, getFilterString merges the
 * two tokens into one value, which is appended as "&sp=". The filter card is only visible when the
 * current URL passes StringUtil.isYoutube. The class also keeps two int-keyed maps that callers
 * use to store responses and page numbers per id.
 */
package com.belritra.sixbuses.pop;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;

import com.belritra.sixbuses.R;
import com.belritra.sixbuses.custom.radio.CustomRadioButton;
import com.belritra.sixbuses.custom.text.CustomTextView;
import com.belritra.sixbuses.pop.menu.base.BasePoppuWindow;
import com.belritra.sixbuses.utils.UIUtil;
import com.kcode.lib.log.L;
import com.kcode.lib.utils.StringUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class SearchFilterPop extends BasePoppuWindow {

    /**
     * Source ids passed as the first argument of onPopItemSelect; the fifth to seventh sources use
     * the literal ids 4, 5 and 6 instead of named constants.
     */
    public static final int SITE_YOUTUBE = 0;
    public static final int SITE_JAMENDO = 1;
    public static final int SITE_4SHARED = 2;
    public static final int SITE_SOUNDCLOUD = 3;

    private CardView mFirstMenu;
    private CardView mSecondMenu;

    private RadioGroup mRgSource;
    private RadioGroup mRgDuration;
    private RadioGroup mRgDate;

    private CustomTextView mTvConfirm;

    private RelativeLayout mRlParent;

    private CustomRadioButton mRbTwo;
    private CustomRadioButton mRbDrOne;
    private CustomRadioButton mRbUdOne;

    /**
     * Base URL of the selected source; this same default resource is restored by initSearchFilter
     * and by the rb_two case.
     */
    private String mUrl = getContext().getResources().getString(R.string.pornhub_search_url);
    /**
     * mDuration and mFilter each hold either "" (no filter in that group) or one token from
     * mFilterStr, so getFilterString can match them with equals.
     */
    private String mDuration = "";
    private String mFilter = "";
    /**
     * Token layout by index: 0 to 2 are duration tokens, 3 to 6 are upload-date tokens, and 7 to
     * 18 are combined tokens in blocks of four per duration (7 to 10, 11 to 14, 15 to 18), each
     * block ordered like the date tokens 3 to 6.
     */
    private String[] mFilterStr = {"EgIYAQ==", "EgIYAw==", "EgIYAg==", "EgIIAg==", "EgQIAxAB", "EgQIBBAB", "EgQIBRAB",
            "EgYIAhABGAE=", "EgYIAxABGAE=", "EgYIBBABGAE=", "EgYIBRABGAE=",
            "EgYIAhABGAM=", "EgYIAxABGAM=", "EgYIBBABGAM=", "EgYIBRABGAM=",
            "EgYIAhABGAI=", "EgYIAxABGAI=", "EgYIBBABGAI=", "EgYIBRABGAI="};
    /**
     * Both maps are keyed by the int id callers choose; a missing key reads as "" from getCache
     * and as page 1 from getPage.
     */
    private Map<Integer, String> mSearchCache = new HashMap<>();
    private Map<Integer, Integer> mSearchPage = new HashMap<>();

    public SearchFilterPop(Context context, View parent) {
        super(context, parent);
    }

    @Override
    protected int getLayout() {
        return R.layout.layout_search_filter_menu;
    }

    @Override
    protected void configPop(View contentView) {
        super.configPop(contentView);
        // Full width with wrap height, plus a transparent background, outside-touch dismissal and
        // focus, so taps outside the content close the popup.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        setFocusable(true);

        mFirstMenu = (CardView) contentView.findViewById(R.id.menu_card1);
        mSecondMenu = (CardView) contentView.findViewById(R.id.menu_card2);

        mRgSource = contentView.findViewById(R.id.rg_source);
        mRgDuration = contentView.findViewById(R.id.rg_duration);
        mRgDate = contentView.findViewById(R.id.rg_date);

        mTvConfirm = contentView.findViewById(R.id.tv_confirm);

        // mRbTwo is bound to rb_two, the button whose case restores the default URL.
        // initSearchFilter checks it.
        mRbTwo = contentView.findViewById(R.id.rb_two);
        mRbDrOne = contentView.findViewById(R.id.rb_duration_one);
        mRbUdOne = contentView.findViewById(R.id.rb_d1);

        mRlParent = contentView.findViewById(R.id.rl_parent);

        // Each source case sets mUrl before calling checkUrl, because checkUrl sends mUrl to the
        // listener.
        mRgSource.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_one:
                        mUrl = contentView.getResources().getString(R.string.youtube_search_url);
                        checkUrl(SITE_YOUTUBE, true);
                        break;
                    case R.id.rb_two:
                        mUrl = contentView.getResources().getString(R.string.pornhub_search_url);
                        checkUrl(SITE_JAMENDO, true);
                        break;
                    case R.id.rb_three:
                        mUrl = contentView.getResources().getString(R.string.xvideos_search_url);
                        checkUrl(SITE_4SHARED, true);
                        break;
                    case R.id.rb_four:
                        mUrl = contentView.getResources().getString(R.string.xhamster_search_url);
                        checkUrl(SITE_SOUNDCLOUD, true);
                        break;
                    case R.id.rb_five:
                        mUrl = contentView.getResources().getString(R.string.xnxx_search_url);
                        // Sources beyond the four named constants pass literal ids; the listener
                        // receives these as ordinary ints.
                        checkUrl(4, true);
                        break;
                    case R.id.rb_six:
                        mUrl = contentView.getResources().getString(R.string.youporn_search_url);
                        checkUrl(5, true);
                        break;
                    case R.id.rb_seven:
                        mUrl = contentView.getResources().getString(R.string.redtube_search_url);
                        checkUrl(6, true);
                        break;
                    default:
                        break;
                }
                L.e("onCheckedChanged", "url-->" + mUrl + ",");
            }
        });

        mRgDuration.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_duration_one:
                        // The first option of each group resets the stored token to "", which
                        // getFilterString treats as no filter in that group.
                        mDuration = "";
                        break;
                    case R.id.rb_duration_two:
                        mDuration = mFilterStr[0];
                        break;
                    case R.id.rb_duration_three:
                        mDuration = mFilterStr[1];
                        break;
                    case R.id.rb_duration_four:
                        mDuration = mFilterStr[2];
                        break;

                    default:
                        break;
                }
                L.e("onCheckedChanged", "duration-->" + mDuration + ",");
            }
        });
        mRgDate.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    // The first date option clears the date filter; rb_d2 to rb_d5 map to tokens 3
                    // to 6 in order.
                    case R.id.rb_d1:
                        mFilter = "";
                        break;
                    case R.id.rb_d2:
                        mFilter = mFilterStr[3];
                        break;
                    case R.id.rb_d3:
                        mFilter = mFilterStr[4];
                        break;
                    case R.id.rb_d4:
                        mFilter = mFilterStr[5];
                        break;
                    case R.id.rb_d5:
                        mFilter = mFilterStr[6];
                        break;

                    default:
                        break;
                }
                L.e("onCheckedChanged", "date-->" + mFilter);
            }
        });

        mTvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example, the second duration option alone gives token 0, so the callback
                // receives mUrl + "&sp=" + mFilterStr[0]; with nothing selected, mUrl is sent
                // unchanged.
                String tempFilter = getFilterString();
                String addFilterStr = "";
                if (!TextUtils.isEmpty(tempFilter)) {
                    addFilterStr = "&sp=" + tempFilter;
                }
                // Drops any cached value under key 0, the same id passed to the listener just
                // below.
                mSearchCache.remove(0);
                L.e("tempFilter", addFilterStr);
                if (mListener != null) {
                    mListener.onPopItemSelect(0, mUrl + addFilterStr);
                }
                dismiss();
            }
        });

        // rl_parent wraps the cards, so a tap on its empty area closes the popup.
        mRlParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Swallows clicks so they don't reach the parent, which dismisses the pop
        mSecondMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

    }

    // Combines the selected duration and upload date into a single search parameter
    public String getFilterString() {
        // Duration and date each map to one combined token: index = 7 + 4 × duration index + (date
        // index − 3). For example, duration token 1 with date token 5 gives 7 + 4 + 2 = 13, which
        // matches the branch below.
        String tempFilter = "";
        if (!TextUtils.isEmpty(mDuration)) {
            if (mFilter.equals(mFilterStr[3])) {
                if (mDuration.equals(mFilterStr[0])) {
                    tempFilter = mFilterStr[7];
                } else if (mDuration.equals(mFilterStr[1])) {
                    tempFilter = mFilterStr[11];
                } else if (mDuration.equals(mFilterStr[2])) {
                    tempFilter = mFilterStr[15];
                }
            } else if (mFilter.equals(mFilterStr[4])) {
                if (mDuration.equals(mFilterStr[0])) {
                    tempFilter = mFilterStr[8];
                } else if (mDuration.equals(mFilterStr[1])) {
                    tempFilter = mFilterStr[12];
                } else if (mDuration.equals(mFilterStr[2])) {
                    tempFilter = mFilterStr[16];
                }
            } else if (mFilter.equals(mFilterStr[5])) {
                if (mDuration.equals(mFilterStr[0])) {
                    tempFilter = mFilterStr[9];
                } else if (mDuration.equals(mFilterStr[1])) {
                    tempFilter = mFilterStr[13];
                } else if (mDuration.equals(mFilterStr[2])) {
                    tempFilter = mFilterStr[17];
                }
            } else if (mFilter.equals(mFilterStr[6])) {
                if (mDuration.equals(mFilterStr[0])) {
                    tempFilter = mFilterStr[10];
                } else if (mDuration.equals(mFilterStr[1])) {
                    tempFilter = mFilterStr[14];
                } else if (mDuration.equals(mFilterStr[2])) {
                    tempFilter = mFilterStr[18];
                }
            } else {
                // A duration is set but no date is, so the duration token is used alone.
                tempFilter = mDuration;
            }
        } else {
            // No duration, so the result is the date token, or "" when neither group is set.
            tempFilter = mFilter;
        }
        return tempFilter;
    }

    /**
     * Only acts when isFromUser is true; every caller here passes true. It reports the id with the
     * bare URL, hides the filter card and closes the popup.
     */
    public void checkUrl(int id, boolean isFromUser) {
        if (isFromUser) {
            if (mListener != null) {
                mListener.onPopItemSelect(id, mUrl);
            }
            mSecondMenu.setVisibility(View.GONE);
            dismiss();
        }
    }

    /**
     * The filter card's visibility is recomputed on every show from mUrl, so switching source away
     * from one that passes StringUtil.isYoutube hides the duration and date filters.
     */
    public void showPop() {
        if (!StringUtil.isYoutube(mUrl)) {
            mSecondMenu.setVisibility(View.GONE);
        } else {
            mSecondMenu.setVisibility(View.VISIBLE);
        }
        show();
    }

    /**
     * Returns early when already showing; otherwise anchors to the parent view at TOP | END, using
     * the offsets from UIUtil.calculatePopWindowPos.
     */
    public void show() {
        if (isShowing()) {
            return;
        }
        int[] loc = UIUtil.calculatePopWindowPos(getParentView(), getContentView(), false);
        showAtLocation(getParentView(), Gravity.TOP | Gravity.END, loc[0], loc[1]);
    }

    public void setListener(PopItemListener listener) {
        this.mListener = listener;
    }

    /**
     * Resets the fields first and then checks the first option of each group, so the radio UI
     * matches the default URL and the empty filters; both maps are emptied as well.
     */
    public void initSearchFilter() {
        mUrl = getContext().getResources().getString(R.string.pornhub_search_url);
        mDuration = "";
        mFilter = "";
        mSecondMenu.setVisibility(View.GONE);
        mRbTwo.setChecked(true);
        mRbDrOne.setChecked(true);
        mRbUdOne.setChecked(true);
        mSearchCache.clear();
        mSearchPage.clear();
    }

    public void clearSearchCache() {
        mSearchCache.clear();
        mSearchPage.clear();
    }

    /**
     * Inserts the value when the key is absent; otherwise replaceResponse overwrites the existing
     * entry, so either way the key ends up mapped to value.
     */
    public void setCache(int key, String value) {
        if (!mSearchCache.containsKey(key))
            mSearchCache.put(key, value);
        else
            replaceResponse(key, value);
    }

    /**
     * Returns "" rather than null for an unknown key, so callers can test the result with
     * TextUtils.isEmpty.
     */
    public String getCache(int key) {
        if (mSearchCache.containsKey(key)) {
            return mSearchCache.get(key);
        }
        return "";
    }

    /**
     * Same insert-or-overwrite pattern as setCache, applied to page numbers.
     */
    public void setPage(int key, int value) {
        if (!mSearchPage.containsKey(key))
            mSearchPage.put(key, value);
        else
            replacePage(key, value);
    }

    /**
     * An id with no stored page starts at 1.
     */
    public int getPage(int key) {
        if (mSearchPage.containsKey(key)) {
            return mSearchPage.get(key);
        }
        return 1;
    }

    /**
     * Walks the entries and overwrites the value of the first one whose key equals key, comparing
     * by unboxed int.
     */
    private void replaceResponse(int key, String value) {
        Set<Map.Entry<Integer, String>> entries = mSearchCache.entrySet();
        for (Map.Entry<Integer, String> entry : entries) {
            if (key == entry.getKey()) {
                entry.setValue(value);
                break;
            }
        }
    }

    /**
     * Returns the live map itself, so changes a caller makes to it change this popup's cache.
     */
    public Map<Integer, String> getCaches() {
        return mSearchCache;
    }

    private void replacePage(int key, int value) {
        Set<Map.Entry<Integer, Integer>> entries = mSearchPage.entrySet();
        for (Map.Entry<Integer, Integer> entry : entries) {
            if (key == entry.getKey()) {
                entry.setValue(value);
                break;
            }
        }
    }
}
