package com.belritra.sixbuses.custom.title;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.belritra.sixbuses.R;
import com.belritra.sixbuses.custom.text.CustomEditText;
import com.kcode.lib.utils.ColorHelper;
import com.kcode.lib.utils.DrawableHelper;

public class SearchTitleView extends CustomTitleView {

    private CustomEditText mEdit;
    private ImageView mIvClear;

    public SearchTitleView(Context context) {
        this(context, null);
    }

    public SearchTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mEdit = (CustomEditText) findViewById(R.id.edit);
        mIvClear = (ImageView) findViewById(R.id.iv_clear);

        tv_title.setVisibility(GONE);
        mEdit.setVisibility(VISIBLE);

        mIvClear.setOnClickListener(this);

        int iconColor = ColorHelper.getColorHelper().getColorFromAttr(getContext(), R.attr.common_icon_color2);
        DrawableHelper.withContext(getContext())
                .withColor(iconColor)
                .withDrawable(R.drawable.ic_clear)
                .tint()
                .applyTo(mIvClear);
    }

    @Override
    protected int getTitleLayout() {
        return R.layout.layout_search_title;
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.iv_clear) {
            mEdit.setText("");
        }
    }

    public EditText getEditText() {
        return mEdit;
    }

    public void showClear(boolean isShow) {
        if (isShow) {
            mIvClear.setVisibility(VISIBLE);
        } else {
            mIvClear.setVisibility(GONE);
        }
    }
}
