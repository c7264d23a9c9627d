/*
 * A light-themed copy of the general title bar. It inflates white layouts and picks the back icon
 * from a stored night-mode key, only once, at construction. Click handling is the same: back hides
 * the keyboard if asked, then finishes the Activity or calls onTitleLeft, and operate sends
 * onTitleRight(0) unless turned off. It declares its own TitleListener type, so a listener for
 * CustomTitleView does not fit here.
 */
package com.belritra.sixbuses.custom.title;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.belritra.sixbuses.R;
import com.belritra.sixbuses.custom.text.CustomTextView;
import com.belritra.sixbuses.share.SharedPreferencesUtils;
import com.belritra.sixbuses.utils.KeyBoardHelper;

public class CustomTitleWhiteView extends RelativeLayout implements View.OnClickListener {

    protected RelativeLayout titleBar;
    protected LinearLayout ll_back;
    protected ImageView iv_back;
    protected CustomTextView tv_back;
    protected CustomTextView tv_title;
    protected CustomTextView tv_operate;
    protected TitleListener titleListener;
    /**
     * Default true: a back click finishes the Activity instead of calling the listener.
     */
    protected boolean common_back = true;
    /**
     * When true, operate clicks are dropped without calling the listener.
     */
    protected boolean common_operate = false;
    /**
     * When true, the keyboard is hidden before the back action.
     */
    protected boolean hide_input = false;
    private String title;
    private Activity activity;

    public CustomTitleWhiteView(final Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // getTitleLayout runs during construction, so an override cannot read subclass fields.
        inflate(context, getTitleLayout(), this);
        titleBar = (RelativeLayout) findViewById(R.id.tool_bar);
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        tv_back = (CustomTextView) findViewById(R.id.tv_back);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (CustomTextView) findViewById(R.id.tv_title);
        tv_operate = (CustomTextView) findViewById(R.id.tv_operate);
        tv_back.setOnClickListener(this);
        tv_title.setOnClickListener(this);
        tv_operate.setOnClickListener(this);
        ll_back.setOnClickListener(this);
        // Light back icon in night mode, dark one otherwise
        if (SharedPreferencesUtils.getKey(context, "NIGHT_MODE").equals("NIGHT_MODE")) {
            // Any setBackIcon call made later replaces this icon.
            iv_back.setImageResource(R.drawable.ic_back);
        } else {
            iv_back.setImageResource(R.drawable.ic_back_black);
        }

    }

    public CustomTitleWhiteView(Context context) {
        this(context, null);
    }

    protected int getTitleLayout() {
        // The white layouts, picked once by the orientation at inflation.
        if (this.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return R.layout.layout_title_landscape_white;
        } else {
            return R.layout.layout_title_white;
        }
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Only ll_back and tv_operate ids are matched; other registered views fall through.
        switch (v.getId()) {
            case R.id.ll_back:
                if (hide_input) {
                    // The cast needs an Activity context; any other context throws
                    // ClassCastException here.
                    KeyBoardHelper.hideSoftInput((Activity) getContext());
                }
                if (common_back) {
                    ((Activity) getContext()).finish();
                } else {
                    // With common_back off and no listener set, back does nothing further.
                    if (titleListener != null) {
                        titleListener.onTitleLeft();
                    }
                }
                break;
            case R.id.tv_operate:
                // Code 0 is the only value this bar sends.
                if (!common_operate) {
                    if (titleListener != null) {
                        titleListener.onTitleRight(0);
                    }
                }

                break;
        }
    }

    public RelativeLayout getTitleBar() {
        return titleBar;
    }

    public CustomTextView getTitleOperate() {
        return tv_operate;
    }

    public void setBack(boolean back) {
        this.common_back = back;
    }

    public void setOperate(boolean operate) {
        this.common_operate = operate;
    }

    public void setHide_input(boolean hide_input) {
        this.hide_input = hide_input;
    }

    public void setBackIcon(int left, int top, int right, int bottom) {
        iv_back.setImageResource(left);
        // Unlike CustomTitleView, the all-zero case also makes the icon INVISIBLE, keeping its
        // space but not drawing it. Any non-zero value shows left as the icon and enables the back
        // area.
        if (left == 0 && top == 0 && right == 0 && bottom == 0) {
            ll_back.setEnabled(false);
            iv_back.setVisibility(INVISIBLE);
        } else {
            hideBack(false);
            ll_back.setEnabled(true);
            iv_back.setVisibility(VISIBLE);
        }
    }

    public void setBackIcon(int resId) {
        // Changes only the image; visibility and enabled state are left as they are.
        iv_back.setImageResource(resId);
    }

    public void setOperateIcon(int left, int top, int right, int bottom) {
        // Relative start/top/end/bottom drawables; 0 means no drawable on that side.
        tv_operate.setCompoundDrawablesRelativeWithIntrinsicBounds(left, top, right, bottom);
    }

    public void setOperateBackground(int resId) {
        tv_operate.setBackgroundResource(resId);
    }


    public void setBackTitle(String title) {
        tv_back.setText(title);
    }

    public void setBackTitleSize(float size) {
        tv_back.setTextSize(size);
    }


    public void setTitleBackground(int resId) {
        titleBar.setBackgroundResource(resId);
    }

    public void setTitleBackground(Drawable drawable) {
        titleBar.setBackground(drawable);
    }

    public void setTitleBackgroundColor(int color) {
        titleBar.setBackgroundColor(color);
    }


    public void setTitle(String title) {
        tv_title.setText(title);
        this.title = title;
    }


    public void setOperateTitle(String title) {
        tv_operate.setText(title);
    }

    public void setTitleColor(String color) {
        // Throws IllegalArgumentException if Color.parseColor cannot parse the string.
        tv_title.setTextColor(Color.parseColor(color));
    }

    public void setTitleColor(int color) {
        tv_title.setTextColor(color);
    }

    public void setTitleTextSize(float size) {
        tv_title.setTextSize(size);
    }

    public void setOperateTitleColor(String color) {
        tv_operate.setTextColor(Color.parseColor(color));
    }

    public void setOperatePadding(int left, int top, int right, int bottom) {
        tv_operate.setPadding(left, top, right, bottom);
    }

    public void setOperatePadding(int pic) {
        // The same padding on every side.
        tv_operate.setPadding(pic, pic, pic, pic);
    }
    public void setOperateTitleSize(float size) {
        tv_operate.setTextSize(size);
    }

    public void setOperateTitleColor(int color) {
        tv_operate.setTextColor(color);

    }

    public void setBackTitleColor(int color) {
        tv_back.setTextColor(color);
    }

    public void hideBack(boolean goGone) {
        // GONE frees the icon's space; INVISIBLE comes only from the all-zero setBackIcon call.
        iv_back.setVisibility(goGone ? GONE : VISIBLE);
    }

    public String getTitle() {
        // The last value given to setTitle, or null if it was never called.
        return title;
    }

    public void setTitleHeight(float height) {
        // New plain params: full width and the height truncated to pixels; earlier margins and
        // rules are lost.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) height);
        titleBar.setLayoutParams(layoutParams);
    }

    public void setTitleBarTransparent(boolean isTrans) {
        // false is a no-op; it does not undo an earlier transparent background.
        if (isTrans) {
            titleBar.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        }
    }


    public void setTitleListener(TitleListener titleListener) {
        this.titleListener = titleListener;
    }


    /**
     * A type of its own, separate from CustomTitleView.TitleListener, so an object must implement
     * this one to be passed to setTitleListener here.
     */
    public interface TitleListener {
        void onTitleLeft();

        void onTitleRight(int code);
    }
}
