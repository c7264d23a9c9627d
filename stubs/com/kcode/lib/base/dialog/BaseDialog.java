/*
 * Stand-in for the private base library com.kcode.lib (not served by any registry):
 * the base of the app's dialogs, written from its subclasses.
 */
package com.kcode.lib.base.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.kcode.lib.event.EventBusManager;
import com.kcode.lib.utils.PixelUtils;

/**
 * A themed dialog that builds its content in the constructor through init_dialog(context).
 * Subclasses either override init_dialog or give a layout through getLayouId() and bind it in
 * init_view(view). Results go to onSubmitListener.
 */
public class BaseDialog extends Dialog {

    protected OnSubmitListener onSubmitListener;

    public BaseDialog(Context context, int style) {
        super(context, style);
        init_dialog(context);
        Window window = getWindow();
        if (fullScreen() && window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    /**
     * Inflates getLayouId() (if any) as content as wide as the screen; as tall as the screen when
     * fullScreen(), else as tall as the window allows. init_view then binds the views.
     */
    protected void init_dialog(Context context) {
        int layout = getLayouId();
        if (layout == 0) {
            return;
        }
        View view = LayoutInflater.from(context).inflate(layout, null);
        int height = fullScreen() ? PixelUtils.getScreenHeight(context) : ViewGroup.LayoutParams.MATCH_PARENT;
        setContentView(view, new ViewGroup.LayoutParams(PixelUtils.getScreenWidth(context), height));
        init_view(view);
    }

    /** The content layout for the default init_dialog; 0 means none. */
    protected int getLayouId() {
        return 0;
    }

    /** Binds the views of the inflated content. */
    protected void init_view(View view) {
    }

    /** True makes the window fill the screen. */
    protected boolean fullScreen() {
        return false;
    }

    /** True registers the dialog on the event bus while it is shown. */
    protected boolean registor() {
        return false;
    }

    public void setOnSubmitListener(OnSubmitListener onSubmitListener) {
        this.onSubmitListener = onSubmitListener;
    }

    /** Sets the bottom margin of a view inside the content (e.g. to keep it above the keyboard). */
    public void setParentMarginBottom(Context context, int marginBottom, View parent) {
        if (parent == null || !(parent.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) parent.getLayoutParams();
        // Called on every layout pass: only a change requests a new layout.
        if (params.bottomMargin != marginBottom) {
            params.bottomMargin = marginBottom;
            parent.setLayoutParams(params);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (registor()) {
            EventBusManager.register(this);
        }
    }

    @Override
    protected void onStop() {
        if (registor()) {
            EventBusManager.unregister(this);
        }
        super.onStop();
    }

    /** What a dialog reports: a submit with its values, or a cancel. */
    public interface OnSubmitListener {
        void onSubmit(Object... objects);

        void onCancel();
    }
}
