/*
 * Lists the offered languages, marks the current one and applies the language the user taps. TAGS
 * and NAMES are parallel arrays: each row takes its name from the same index as its tag, and a
 * null name shows the localized system label. initEvent sets selected from MultiLanguages ("" when
 * the app follows the system), and each row compares its tag with it. choose either closes the
 * screen when the language is already in use, or stores the new locale and restarts the app.
 */
package com.belritra.sixbuses.view.user;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.belritra.sixbuses.LinkApplication;
import com.belritra.sixbuses.R;
import com.belritra.sixbuses.custom.manager.CustomLinearLayoutManager;
import com.belritra.sixbuses.multiLanguage.MultiLanguages;
import com.belritra.sixbuses.view.base.AbstractLinkActivity;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.kcode.lib.utils.StatusBarUtils;

import org.xutils.view.annotation.ViewInject;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The languages the app offers (those the settings screen names). Choosing another one applies
 * it through MultiLanguages and starts the app again from its main screen.
 */
public class LanguageActivity extends AbstractLinkActivity {

    /** Language tags; "" follows the system language. */
    private static final List<String> TAGS = Arrays.asList("", "en", "es", "fr", "de", "it", "pt", "zh-CN", "zh-TW", "ja", "ko");
    /** The name of each language in that language; the first is R.string.language_system. */
    private static final String[] NAMES = {null, "English", "Español", "Français", "Deutsch", "Italiano", "Português",
            "中文简体", "中文繁體", "日本語", "한국어"};

    @ViewInject(R.id.rv_language)
    private RecyclerView mRv;
    /**
     * Tag of the language in use, in the same form as TAGS; a stored locale whose tag is not in
     * the list marks no row.
     */
    private String selected;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_language;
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
    protected void initEvent(Bundle savedInstanceState) {
        mTitle.setTitle(getString(R.string.language_title));
        if (showImmersion()) {
            StatusBarUtils.setHeightAndPadding(this, mTitle.getTitleBar());
        }
        // toLanguageTag gives forms such as "fr" or "zh-CN", which match the list because choose
        // stores Locale.forLanguageTag of those same tags.
        selected = MultiLanguages.isSystemLanguage(this) ? "" : MultiLanguages.getAppLanguage(this).toLanguageTag();
        BaseQuickAdapter<String, BaseViewHolder> adapter = new BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_language, TAGS) {
            @Override
            protected void convert(BaseViewHolder helper, String tag) {
                // Looks up by tag, so both lists must keep the same order and length; for example,
                // "fr" is at index 3, which gives "Français".
                String name = NAMES[TAGS.indexOf(tag)];
                helper.setText(R.id.tv_language_name, name == null ? getString(R.string.language_system) : name);
                // INVISIBLE rather than GONE keeps the mark's space, so marked and unmarked rows
                // line up.
                helper.getView(R.id.iv_language_selected).setVisibility(tag.equals(selected) ? View.VISIBLE : View.INVISIBLE);
            }
        };
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // TAGS is the adapter's data, so a row's position indexes TAGS directly.
                choose(TAGS.get(position));
            }
        });
        mRv.setLayoutManager(new CustomLinearLayoutManager(this));
        mRv.setAdapter(adapter);
    }

    private void choose(String tag) {
        // Tapping the language already in use changes nothing and just closes the screen.
        if (tag.equals(selected)) {
            finish();
            return;
        }
        // The empty tag, the system entry, is passed as null instead of as a locale.
        MultiLanguages.setAppLanguage(this, tag.isEmpty() ? null : Locale.forLanguageTag(tag));
        LinkApplication.getApplication().restartApp();
    }

    @Override
    public void onPermissionGranted(int requestCode) {
    }

    @Override
    public void onPermissionNotGranted() {
    }
}
