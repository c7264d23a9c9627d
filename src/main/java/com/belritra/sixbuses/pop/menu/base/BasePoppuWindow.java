package com.belritra.sixbuses.pop.menu.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Base of the app's popups. The constructor inflates getLayout() as the content and hands it to
 * configPop, so subclasses bind their views there. Their own field initializers run only after
 * this constructor, so fields set in configPop must not have initializers.
 */
public abstract class BasePoppuWindow extends PopupWindow {

    private Context mContext;
    private View mParentView;
    protected PopItemListener mListener;

    public BasePoppuWindow(Context context, View parent) {
        super(context);
        this.mContext = context;
        this.mParentView = parent;
        View contentView = LayoutInflater.from(context).inflate(getLayout(), null);
        setContentView(contentView);
        configPop(contentView);
    }

    protected abstract int getLayout();

    /**
     * Defaults: content-sized, closed by a tap outside. Subclasses call super first and then
     * change what they need.
     */
    protected void configPop(View contentView) {
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * The view the popup is shown against.
     */
    public View getParentView() {
        return mParentView;
    }

    /**
     * What a popup reports when one of its items is picked: the item's index and its data.
     */
    public interface PopItemListener {
        void onPopItemSelect(int position, Object data);
    }
}
