/*
 * A general title bar with a back area, a centred title and a right-hand operate button. The
 * layout is chosen at inflation by screen orientation. A click on the back area can first hide the
 * keyboard. By default it then finishes the hosting Activity; with setBack(false) it calls
 * TitleListener.onTitleLeft instead. The operate button sends onTitleRight(0) unless
 * setOperate(true) turns that off. The other setters restyle the child views directly.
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
import com.belritra.sixbuses.utils.KeyBoardHelper;

public class CustomTitleView extends RelativeLayout implements View.OnClickListener {

    protected RelativeLayout titleBar;
    protected LinearLayout ll_back;
    protected ImageView iv_back;
    protected CustomTextView tv_back;
    protected CustomTextView tv_title;
    protected CustomTextView tv_operate;
    protected TitleListener titleListener;
    /**
     * Default true: back finishes the Activity instead of calling the listener.
     */
    protected boolean common_back = true;
    /**
     * When true, operate clicks are swallowed and the listener is not called.
     */
    protected boolean common_operate = false;
    /**
     * When true, the soft keyboard is hidden before the back action runs.
     */
    protected boolean hide_input = false;
    private String title;
    private Activity activity;

    public CustomTitleView(final Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Orientation is read once here; a later rotation does not re-inflate this view.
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

    }

    public CustomTitleView(Context context) {
        this(context, null);
    }

    /**
     * Landscape uses the landscape layout; portrait and any other value use the default layout.
     */
    protected int getTitleLayout() {
        if (this.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return R.layout.layout_title_landscape;
        } else {
            return R.layout.layout_title;
        }
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Only ll_back and tv_operate are handled; clicks on tv_back and tv_title reach here but
        // match no case.
        switch (v.getId()) {
            case R.id.ll_back:
                if (hide_input) {
                    // The context is cast to Activity, so this view must be inflated with an
                    // Activity context or a back click throws ClassCastException.
                    KeyBoardHelper.hideSoftInput((Activity) getContext());
                }
                if (common_back) {
                    ((Activity) getContext()).finish();
                } else {
                    // With common_back off and no listener, a back click does nothing after the
                    // optional keyboard hide.
                    if (titleListener != null) {
                        titleListener.onTitleLeft();
                    }
                }
                break;
            case R.id.tv_operate:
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
        // Only left becomes the image; the other three values serve only this all-zero test.
        // (0,0,0,0) disables the back area, while (icon,0,0,0) shows the icon and enables it.
        if (left == 0 && top == 0 && right == 0 && bottom == 0) {
            ll_back.setEnabled(false);
        } else {
            hideBack(false);
            ll_back.setEnabled(true);
        }
    }

    public void setBackIcon(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        iv_back.setImageDrawable(left);
        // Same rule as the int version: four nulls disable the back area.
        if (left == null && top == null && right == null && bottom == null) {
            ll_back.setEnabled(false);
        } else {
            hideBack(false);
            ll_back.setEnabled(true);
        }
    }

    /**
     * Changes only the image; visibility and the enabled state stay as they are.
     */
    public void setBackIcon(int resId) {
        iv_back.setImageResource(resId);
    }

    public void setOperateIcon(int left, int top, int right, int bottom) {
        // Start/top/end/bottom drawables, which follow layout direction; a 0 leaves that side
        // empty.
        tv_operate.setCompoundDrawablesRelativeWithIntrinsicBounds(left, top, right, bottom);
    }

    public void setOperateIcon(Drawable left, Drawable top, Drawable right, Drawable bottom) {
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
        // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
        // IllegalArgumentException on text it cannot parse.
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

    /**
     * Applies the one value to all four sides.
     */
    public void setOperatePadding(int pic) {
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

    /**
     * true removes the icon and its space (GONE); false shows it. This method never sets
     * INVISIBLE.
     */
    public void hideBack(boolean goGone) {
        iv_back.setVisibility(goGone ? GONE : VISIBLE);
    }

    /**
     * Returns the last value passed to setTitle, or null if it was never called; it is not read
     * back from tv_title.
     */
    public String getTitle() {
        return title;
    }

    public void setTitleHeight(float height) {
        // Replaces the bar's layout params with plain width match_parent and the height cast to
        // whole pixels, dropping any margins or rules the old params held.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) height);
        titleBar.setLayoutParams(layoutParams);
    }

    public void setTitleBarTransparent(boolean isTrans) {
        // Passing false leaves the background unchanged and does not restore an earlier one.
        if (isTrans) {
            titleBar.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        }
    }


    public void setTitleListener(TitleListener titleListener) {
        this.titleListener = titleListener;
    }


    /**
     * onTitleLeft fires for back only when common_back is false. onTitleRight receives 0 from this
     * bar and the batch codes from BatchSelectTitleView.
     */
    public interface TitleListener {
        void onTitleLeft();

        void onTitleRight(int code);
    }
}
