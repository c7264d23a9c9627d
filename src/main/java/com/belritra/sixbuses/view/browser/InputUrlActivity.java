/*
 * Lets the user type a URL and opens the discover screen with it. The search field in the title
 * bar is prefilled from the "EXTRA_PARAMS" intent extra, and the keyboard is shown once setup is
 * done. There are two ways to submit. The keyboard's go or done action opens discover only when
 * the trimmed text passes StringUtil.isUrl. The title bar's right action of type TO_SEARCH opens
 * discover with any text. Both paths close this screen after navigating.
 */
package com.belritra.sixbuses.view.browser;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.belritra.sixbuses.R;
import com.belritra.sixbuses.custom.title.CustomTitleView;
import com.belritra.sixbuses.custom.title.SearchWebTitleView;
import com.belritra.sixbuses.router.IntentHelper;
import com.belritra.sixbuses.utils.KeyBoardHelper;
import com.belritra.sixbuses.view.base.BaseLinkActivity;
import com.kcode.lib.presenter.base.KyoBasePresenter;
import com.kcode.lib.utils.StatusBarUtils;
import com.kcode.lib.utils.StringUtil;

import org.xutils.view.annotation.ViewInject;

/**
 * app 的输入url 界面
 */
public class InputUrlActivity extends BaseLinkActivity implements CustomTitleView.TitleListener {

    @ViewInject(R.id.search_title)
    protected SearchWebTitleView mTitle;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_input_url;
    }

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        mTitle.getEdit_search().setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Blank text returns false so the keyboard action is not consumed. Non-blank text
                // that is not a URL returns true, which consumes the action while leaving the
                // screen open.
                if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_DONE) {
                    if (TextUtils.isEmpty(mTitle.getText().trim())) {
                        return false;
                    }
                    if (StringUtil.isUrl(mTitle.getText().trim())) {
                        IntentHelper.toDiscover(InputUrlActivity.this, mTitle.getText().trim());
                        finish();
                    }

                    return true;
                }
                return false;
            }
        });
        // The status-bar height and padding are applied to the title bar only in immersive mode.
        if (showImmersion()){
            StatusBarUtils.setHeightAndPadding(this, mTitle.getTitleBar());
        }
        // The field is prefilled before the keyboard is raised so the user sees and edits the
        // passed URL.
        initData();
        mTitle.setTitleListener(this);
        KeyBoardHelper.showKeyBoard(this, mTitle.getEdit_search());
    }

    private void initData() {
        String url = getIntent().getStringExtra("EXTRA_PARAMS");
        if (!TextUtils.isEmpty(url)) {
            mTitle.getEdit_search().setText(url);
        }
    }

    @Override
    protected boolean hasRegistor() {
        return true;
    }

    @Override
    protected boolean isDarkIconEnabled() {
        return false;
    }

    @Override
    protected boolean needTitle() {
        return false;
    }

    @Override
    protected boolean immersion() {
        return true;
    }

    @Override
    protected boolean isHome() {
        return false;
    }



    @Override
    protected void onInitPresenters() {

    }

    @Override
    protected KyoBasePresenter[] getPresenters() {
        // Returns an empty array because this screen uses no presenters.
        return new KyoBasePresenter[0];
    }

    @Override
    public void onPermissionGranted(int requestCode) {

    }

    @Override
    public void onPermissionNotGranted() {

    }


    @Override
    public void onTitleLeft() {
        // Only hides the keyboard; the activity is not finished here.
        hideSoftInput(this);
    }

    @Override
    public void onTitleRight(int actionType) {
        // Unlike the keyboard action, this path does not check for empty or non-URL text before
        // navigating.
        if (actionType == SearchWebTitleView.TO_SEARCH) {
            IntentHelper.toDiscover(this, mTitle.getText().trim());
            finish();
        }
    }

}
