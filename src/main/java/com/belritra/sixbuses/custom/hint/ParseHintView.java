package com.belritra.sixbuses.custom.hint;

import android.content.Context;
import android.util.AttributeSet;

import com.belritra.sixbuses.LoadingView;

/**
 * Loading view of the download dialog, with its own loading tip and error image.
 */
public class ParseHintView extends LoadingView {

    public ParseHintView(Context context) {
        super(context);
    }

    public ParseHintView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showErrorBg(int resId) {
        mIvError.setImageResource(resId);
    }

    public void showLoadingTip(String tip) {
        mTvLoadingTip.setText(tip);
        mTvLoadingTip.setVisibility(VISIBLE);
    }
}
