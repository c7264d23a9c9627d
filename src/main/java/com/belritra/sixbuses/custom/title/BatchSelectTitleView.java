/*
 * A title bar for batch-selection mode with a close button, a select-all toggle, a delete button
 * and a selected-count label. Each click becomes an integer code passed to
 * TitleListener.onTitleRight. The same listener type serves CustomTitleView's buttons. The
 * select-all button also flips an internal flag and swaps its own icon. The layout comes from the
 * overridable getTitleLayout, and the close icon is tinted with the theme's colorPrimary.
 */
package com.belritra.sixbuses.custom.title;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belritra.sixbuses.R;
import com.belritra.sixbuses.custom.text.CustomTextView;
import com.kcode.lib.utils.ColorHelper;
import com.kcode.lib.utils.DrawableHelper;
import com.kcode.lib.utils.PixelUtils;

public class BatchSelectTitleView extends RelativeLayout implements View.OnClickListener {

    /**
     * Codes sent through onTitleRight. They differ from 0, the code CustomTitleView sends for its
     * operate button, so one listener can tell them apart.
     */
    public static final int TO_CLOSE_BATCH_SELECT = 40;
    public static final int TO_ALL_SELECT = 50;
    public static final int TO_ALL_UNSELECT = 60;
    public static final int TO_ALL_DELETE = 70;
    protected RelativeLayout titleBar;
    protected android.widget.ImageView iv_close;
    private CustomTextView tv_select_num;
    private CustomTextView tv_check;
    private CustomTextView tv_delete;
    /**
     * Flipped only by taps on tv_check. setAllSelect and initBatchOption change the icon but not
     * this flag, so the next tap toggles from this flag's value.
     */
    private boolean allSelect;
    protected CustomTitleView.TitleListener titleListener;

    public BatchSelectTitleView(Context context) {
        this(context, null);
    }

    public BatchSelectTitleView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        // getTitleLayout is called from the constructor, so an override cannot rely on fields of
        // its own subclass.
        inflate(context, getTitleLayout(), this);
        titleBar = (RelativeLayout) findViewById(R.id.tool_bar);
        iv_close = (ImageView) findViewById(R.id.iv_close_batch_select);
        tv_check = (CustomTextView) findViewById(R.id.tv_check);
        tv_delete = (CustomTextView) findViewById(R.id.tv_delete);
        tv_select_num = (CustomTextView) findViewById(R.id.tv_select_num);
        iv_close.setOnClickListener(this);
        tv_check.setOnClickListener(this);
        tv_delete.setOnClickListener(this);

        // The close icon is tinted once, with the theme's colorPrimary resolved from this view's
        // context.
        int color = ColorHelper.getColorHelper().getColorFromAttr(getContext(), R.attr.colorPrimary);
        DrawableHelper.withContext(getContext())
                .withColor(color)
                .withDrawable(R.drawable.ic_close_black)
                .tint()
                .applyTo(iv_close);

    }

    protected int getTitleLayout() {
        return R.layout.layout_batch_select_title;
    }

    public void setSelectNumText(String text) {
        tv_select_num.setText(text);

    }


    public void initBatchOption() {
        // Resets the bar to its starting state: a count label of "0 item", a greyed and disabled
        // delete button and the unselected icon.
        setSelectNumText("0 item");
        setDeleteColor(getResources().getColor(R.color.colorTitleIcon), false);
        tv_check.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_all_unselect, 0, 0, 0);
    }

    public void setDeleteColor(int color, boolean enable) {
        // Tints the delete icon and resizes it to 20dp square. setCompoundDrawables uses the
        // drawable's existing bounds, so the size returned here is the size drawn.
        Drawable drawable = DrawableHelper.withContext(getContext())
                .withColor(color)
                .withDrawable(R.drawable.ic_delete_blue)
                .tint()
                .getResizeDrawable(PixelUtils.dp2px(getContext(), 20), PixelUtils.dp2px(getContext(), 20));


        tv_delete.setCompoundDrawables(drawable,
                null, null, null
        );

        // When enable is false, taps on delete are not delivered, so TO_ALL_DELETE is not sent.
        tv_delete.setEnabled(enable);
    }

    @Override
    public void onClick(View v) {
        // Only these three ids are handled. When no listener is set, the clicks do nothing except
        // the select-all icon swap.
        switch (v.getId()) {
            case R.id.tv_delete:
                if (titleListener != null) {
                    titleListener.onTitleRight(TO_ALL_DELETE);
                }
                break;
            case R.id.iv_close_batch_select:
                if (titleListener != null) {
                    titleListener.onTitleRight(TO_CLOSE_BATCH_SELECT);
                }

                break;
            case R.id.tv_check:
                // The flag flips before it is reported: false becomes true, the select icon is
                // shown and TO_ALL_SELECT (50) is sent.
                allSelect = !allSelect;
                tv_check.setCompoundDrawablesRelativeWithIntrinsicBounds(allSelect ? R.drawable.ic_all_select : R.drawable.ic_all_unselect, 0, 0, 0);
                if (titleListener != null) {
                    titleListener.onTitleRight(allSelect ? TO_ALL_SELECT : TO_ALL_UNSELECT);
                }
                break;
        }
    }


    /**
     * Updates only the icon; it does not notify the listener.
     */
    public void setAllSelect(boolean select) {
        tv_check.setCompoundDrawablesRelativeWithIntrinsicBounds(select ? R.drawable.ic_all_select : R.drawable.ic_all_unselect, 0, 0, 0);
    }


    public void setTitleListener(CustomTitleView.TitleListener titleListener) {
        this.titleListener = titleListener;
    }

    public RelativeLayout getTitleBar() {
        return titleBar;
    }


}
