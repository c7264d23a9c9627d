/*
 * Hosts the home search screen: a search title bar above a web view layout, both inflated from
 * fm_search_web into this RelativeLayout. init() has to run before any other method, since the two
 * child fields stay null until then. setActivity then hands the activity to the title bar and the
 * web layout, and setListener wires the text, editor-action, focus and JavaScript notification
 * listeners. Most remaining methods forward to the title bar, and the most recently constructed
 * instance is reachable through Instance().
 */
package com.belritra.sixbuses.view.home;

import android.app.Activity;
import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belritra.sixbuses.R;
import com.belritra.sixbuses.custom.text.CustomEditText;
import com.belritra.sixbuses.custom.title.CustomTitleView;
import com.belritra.sixbuses.custom.title.SearchWebTitleView;
import com.belritra.sixbuses.web.LinkWebView;
import com.belritra.sixbuses.web.LinkWebviewLayout;
import com.kcode.lib.utils.StatusBarUtils;

import java.lang.ref.WeakReference;

public class HomeSearchLayoutView extends RelativeLayout {
    private static WeakReference<HomeSearchLayoutView> homeSearchLayoutView;
    private SearchWebTitleView mTitle;
    private LinkWebviewLayout mWebLayout;
    private Activity mActivity;

    public HomeSearchLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The static reference always holds the most recently constructed view, weakly so it does
        // not keep a destroyed activity alive, and Instance() returns null until one has been
        // inflated or once it is gone.
        homeSearchLayoutView = new WeakReference<>(this);
    }


    public static HomeSearchLayoutView Instance() {
        return homeSearchLayoutView == null ? null : homeSearchLayoutView.get();
    }

    /**
     * Inflating with this as root attaches the layout's views directly to this view, which is why
     * findViewById on this finds the title bar and web layout.
     */
    public void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.fm_search_web, this);
        mTitle = findViewById(R.id.search_title);
        mWebLayout = findViewById(R.id.web_view);
        StatusBarUtils.setHeightAndPadding(getContext(), mTitle.getTitleBar());
        mTitle.setBack(false);
    }

    /**
     * Must follow init(), because it dereferences mTitle and mWebLayout, and the web layout is
     * initialised here with the activity rather than in init().
     */
    public void setActivity(Activity mActivity) {
        this.mActivity = mActivity;
        mTitle.setActivity(mActivity);
        mWebLayout.init(mActivity);
    }

    public void setListener(CustomTitleView.TitleListener listener, LinkWebView.JsNotifyListener jsNotifyListener
            , TextWatcher watcher, TextView.OnEditorActionListener onEditorActionListener, OnFocusChangeListener onFocusChange, SearchWebTitleView.onEditFocusListener editFocusListener) {
        mTitle.setTitleListener(listener);
        mTitle.addTextChangedListener(watcher);
        mTitle.setOnEditorActionListener(onEditorActionListener);
        // Two setFocusListener calls with different listener types pass the title bar both the
        // view focus listener and the edit-focus callback.
        mTitle.setFocusListener(onFocusChange);
        mTitle.setFocusListener(editFocusListener);
        mWebLayout.setListener(jsNotifyListener);
    }

    public void showClear(boolean is) {
        mTitle.showClear(is);
    }

    public void showSearchButton(boolean is) {
        mTitle.showSearchButton(is);
    }

    public void showUnReadMsg(int msgCount) {
        mTitle.showUnReadMsg(msgCount);
    }

    public void setText(String keyword) {
        mTitle.setText(keyword);
    }

    public LinkWebviewLayout getWebLayout() {
        return mWebLayout;
    }

    public CustomEditText getSearchEdit() {
        return mTitle.getEdit_search();
    }

    /**
     * Clearing focus on the search field goes through the same edit view that getSearchEdit
     * returns.
     */
    public void clearEditFocus() {
        mTitle.getEdit_search().clearFocus();
    }

    public String getText() {
        return mTitle.getText();
    }

    /**
     * GONE, unlike INVISIBLE, removes the title bar from layout so it leaves no blank area.
     */
    public void hideTitleBar(boolean hideTitle) {
        mTitle.setVisibility(hideTitle ? GONE : VISIBLE);
    }

    /**
     * Returns false in every case, so this view reports a back press as not consumed.
     */
    public boolean backPressed() {
        return false;
    }
}
