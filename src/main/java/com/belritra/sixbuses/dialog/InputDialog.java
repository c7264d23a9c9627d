/*
 * Base for full-screen single-field input dialogs. It binds a title, a text field, submit, cancel
 * and clear-icon views from the layout, and leaves click handling to subclasses. A text watcher
 * shows the clear icon only while the field has text, and a layout listener raises the input box
 * while the soft keyboard is open. On API levels above O, show opens the keyboard, and dismiss
 * hides it first and delays the real dismissal by 100 ms. showDialog is the entry point that
 * resets the field before showing.
 */
package com.belritra.sixbuses.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belritra.sixbuses.R;
import com.belritra.sixbuses.custom.radius.RadiusLinearLayout;
import com.belritra.sixbuses.custom.text.CustomEditText;
import com.belritra.sixbuses.custom.text.CustomTextView;
import com.belritra.sixbuses.utils.KeyBoardHelper;
import com.kcode.lib.base.dialog.BaseDialog;
import com.kcode.lib.utils.PixelUtils;

public abstract class InputDialog extends BaseDialog implements View.OnClickListener {
    protected Activity context;
    protected CustomTextView mTvTitle;
    protected CustomTextView mTvSubmit;
    protected CustomTextView mTvCancel;
    protected CustomEditText mEtName;
    protected ImageView mIvDelete;
    protected RadiusLinearLayout mLlParent;
    protected RelativeLayout mRlParent;
    protected boolean flag;

    public InputDialog(Activity context) {
        super(context, R.style.custom_input_dialog_scal);
        this.context = context;
    }

    @Override
    protected void init_dialog(Context context) {
        View view = LayoutInflater.from(context).inflate(getLayouId(), null);
        // Sized to the full screen, which requires the context to be an Activity.
        this.setContentView(view, new ViewGroup.LayoutParams(PixelUtils.getScreenWidth((Activity) context), PixelUtils.getScreenHeight((Activity) context)));
        // Back press and outside taps do not close it, so closing is left to subclass click
        // handling.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        view.setFocusable(false);
        view.setFocusableInTouchMode(false);
        mTvTitle = (CustomTextView) view.findViewById(R.id.tv_title);
        mTvSubmit = (CustomTextView) view.findViewById(R.id.tv_submit);
        mTvCancel = (CustomTextView) view.findViewById(R.id.tv_cancel);
        mEtName = (CustomEditText) view.findViewById(R.id.edit_name);
        mIvDelete = (ImageView) view.findViewById(R.id.iv_delete);
        mLlParent = (RadiusLinearLayout) view.findViewById(R.id.ll_parent);
        mRlParent = (RelativeLayout) view.findViewById(R.id.rl_parent);
        mTvSubmit.setOnClickListener(this);
        mTvCancel.setOnClickListener(this);
        mIvDelete.setOnClickListener(this);
        mEtName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text, including the reset in showDialog, hides the clear icon.
                if(s.length() <= 0){
                    mIvDelete.setVisibility(View.GONE);
                } else {
                    mIvDelete.setVisibility(View.VISIBLE);
                }
            }
        });

        // move the input box up while the soft keyboard covers more than a third of the window
        mEtName.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect=new Rect();
                ((Activity)context).getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                int height=((Activity)context).getWindow().getDecorView().getRootView().getHeight();
                // The keyboard counts as shown when the hidden strip below the visible frame is
                // taller than a third of the root height. For example, with a 1920 px root and a
                // visible bottom of 1000, 920 > 640, so the dp180 margin applies.
                boolean keyboardShow = height-rect.bottom>height/3;
                if(keyboardShow){
                    // dp180 while the keyboard is up and dp90 otherwise; this is applied to
                    // mLlParent on every layout pass.
                    setParentMarginBottom(context, (int) context.getResources().getDimension(R.dimen.dp180), mLlParent);
                } else {
                    setParentMarginBottom(context, (int) context.getResources().getDimension(R.dimen.dp90), mLlParent);
                }
            }
        });
    }

    public void showDialog(String title){
        mTvTitle.setText(title);
        // Clearing the field also hides the clear icon through the text watcher.
        mEtName.setText("");
        show();
    }


    @Override
    public void show() {
        super.show();
        // The check is strictly greater than O, so API 26 itself gets no automatic keyboard.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
            KeyBoardHelper.showKeyBoard(context,mEtName);
        }
    }

    @Override
    public void dismiss() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
            // The keyboard is hidden at once and the window closes 100 ms later. InputDialog.super
            // reaches BaseDialog's dismiss rather than this override, so the call does not loop.
            mEtName.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputDialog.super.dismiss();
                }
            }, 100);
            KeyBoardHelper.hideSoftInput(context,mEtName);
        } else {
            super.dismiss();
        }
    }

    @Override
    protected int getLayouId() {
        // Default layout; subclasses override this to use their own layout with the same view ids.
        return R.layout.rename_music_dialog;
    }
}
