/*
 * Provides an abstract bottom sheet dialog fragment: subclasses supply a layout id through
 * initLayout() and set up the inflated view in initView(). onCreate applies the sheet style and,
 * if no peek height was set, a default one. onStart then sizes the sheet, configures its
 * BottomSheetBehavior, clears the dim and background, and can round the top corners. The drag-up,
 * drag-enable, radius and peek-height setters only store fields, so they take effect only when set
 * before onStart runs. A peek height must be set before onCreate to replace the default.
 */
package com.belritra.sixbuses.dialog.bottom;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

import com.belritra.sixbuses.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public abstract class BaseBottomSheetFragment extends BottomSheetDialogFragment {
    /**
     * Assigned in onStart only, so it is null until the sheet has started once.
     */
    private BottomSheetBehavior<View> behavior;
    /**
     * When true the sheet's layout height fills its parent; when false it equals peekHeight, so
     * the sheet is no taller than its collapsed height.
     */
    private boolean isDragUp = false;
    private boolean isDragEnable = true;
    /**
     * When true, onStart replaces the sheet background with a drawable whose top corners are
     * rounded.
     */
    private boolean isRadius = true;
    /**
     * 折叠起来的高度
     */
    int  peekHeight = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(initLayout(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after inflation, so subclasses can look up views in the layout given by
        // initLayout().
        initView(view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run before the dialog is created, which is why it sits in onCreate.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.BottomSheetDialogFragmentStyle);
        // Defaults to half the display height, e.g. 1920 px gives 960, unless setPeekHeight was
        // called before the sheet was shown.
        if (peekHeight == 0) {
            peekHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight() * 1 / 2; //默认显示大小
        }
    }

    /***
     * 自定义控制底部弹出内容显示大小
     */
    @Override
    public void onStart() {
        super.onStart();
        // getDialog() returns null when the fragment is not shown as a dialog; then all sheet
        // setup is skipped.
        Dialog dialog = getDialog();
        if (dialog != null) {
            // design_bottom_sheet is the id of the Material container that holds the fragment's
            // content.
            View bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
            if (isDragUp) {
                bottomSheet.getLayoutParams().height = WindowManager.LayoutParams.MATCH_PARENT;
            } else {
                bottomSheet.getLayoutParams().height = peekHeight;
            }
            behavior = BottomSheetBehavior.from(bottomSheet);
            behavior.setPeekHeight(peekHeight);
            behavior.setDraggable(isDragEnable);
            // The parent of the content view gets a transparent background so only the sheet's own
            // background shows.
            View parent = (View) getView().getParent();  //使背景透明
            parent.setBackgroundColor(Color.TRANSPARENT);
            // A dim amount of 0 leaves the screen behind the sheet undarkened.
            dialog.getWindow().setDimAmount(0);
            if (isRadius) {
                int bgColor = Color.WHITE;
                Drawable drawable = bottomSheet.getBackground();
                // Keeps the sheet's solid color when it has one; otherwise the rounded background
                // falls back to white.
                if (drawable instanceof ColorDrawable) {
                    bgColor = ((ColorDrawable) drawable).getColor();
                }
                bottomSheet.setBackground(getBgDrawable(16, bgColor));
            }           
        }
    }

    public int getPeekHeight() {
        return peekHeight;
    }

    public void setPeekHeight(int peekHeight) {
        this.peekHeight = peekHeight;
    }

    /**
     * 获取自定义布局
     */
    protected abstract int initLayout();

    /**
     * 操作UI代码
     */
    protected abstract void initView(View view);

    public boolean isDragUp() {
        return isDragUp;
    }

    public void setDragUp(boolean dragUp) {
        isDragUp = dragUp;
    }

    public boolean isDragEnable() {
        return isDragEnable;
    }

    public void setDragEnable(boolean dragEnable) {
        isDragEnable = dragEnable;
    }

    public boolean isRadius() {
        return isRadius;
    }

    public void setRadius(boolean radius) {
        isRadius = radius;
    }

    /**
     * 获取背景
     *
     * @param radius 弧度
     * @param color  背景色
     */
    public GradientDrawable getBgDrawable(int radius, int color) {
        int mRadius = dip2px(radius);
        // GradientDrawable reads eight values as x/y pairs for top-left, top-right, bottom-right
        // and bottom-left, so only the two top corners are rounded.
        float[] radiusArr = {mRadius, mRadius, mRadius, mRadius, 0, 0, 0, 0};
        GradientDrawable myGrad = new GradientDrawable();
        myGrad.setCornerRadii(radiusArr);
        myGrad.setColor(color);
        return myGrad;
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px
     */
    public int dip2px(float dpValue) {
        float scale = this.getContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel; for example, 16 dp at
        // density 3.0 gives 48.5, which truncates to 48.
        return (int) (dpValue * scale + 0.5f);

    }
}
