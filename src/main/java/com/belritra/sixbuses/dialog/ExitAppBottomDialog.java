/*
 * Shows a full-screen exit confirmation with an auto-scrolling image banner. initBanner builds the
 * banner and its adapter once inside init_dialog, starting from an empty list. setBannerEntity
 * later swaps in the entity's broadcasts, and showExitDialog hands that list to the adapter just
 * before showing. The close icon only reports onCancel to the submit listener and leaves the
 * dialog open. The exit text dismisses the dialog and finishes the owning Activity.
 */
package com.belritra.sixbuses.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belritra.sixbuses.R;
import com.belritra.sixbuses.custom.text.CustomTextView;
import com.belritra.sixbuses.entity.BannerEntity;
import com.belritra.sixbuses.entity.BroadcastEntity;
import com.belritra.sixbuses.view.banner.adapter.ImageAdapter;
import com.kcode.lib.base.dialog.BaseDialog;
import com.kcode.lib.utils.PixelUtils;
import com.youth.banner.Banner;
import com.youth.banner.indicator.CircleIndicator;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.List;

public class ExitAppBottomDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Kept as an Activity rather than a plain Context so the exit button can call finish on it.
     */
    private Activity mContext;
    private ImageView mIvClose;
    private CustomTextView mExit;
    private Banner mBanner;
    private OnBannerListener onBannerListener;
    private BannerEntity bannerEntity;
    private List<BroadcastEntity> banners;
    private ImageAdapter adapter;

    private String event;
    private String eventClick;

    public ExitAppBottomDialog(Activity context) {
        super(context, R.style.DialogStyle);
        mContext = context;
    }

    @Override
    protected void init_dialog(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.exit_app_bottom_dialog, null);
        this.setContentView(view);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        view.setFocusable(false);
        view.setFocusableInTouchMode(false);
        mIvClose = (ImageView) view.findViewById(R.id.iv_close);
        mExit = (CustomTextView) view.findViewById(R.id.tv_exit);
        // Looked up through the dialog rather than the inflated view; this works because
        // setContentView has already attached the layout.
        mBanner = (Banner) findViewById(R.id.banner);
        mIvClose.setOnClickListener(this);
        mExit.setOnClickListener(this);
        initBanner();
    }

    public void showExitDialog(){
        adapter.updateData(banners);
        show();
    }

    /**
     * Only replaces the field; the adapter keeps its earlier list until showExitDialog passes this
     * one in. A null entity throws here.
     */
    public void setBannerEntity(BannerEntity bannerEntity) {
        this.bannerEntity = bannerEntity;
        banners = bannerEntity.getBroadcasts();
    }

    /**
     * Writes straight to mBanner, so init_dialog must have run before this is called.
     */
    public void setOnBannerListener(OnBannerListener onBannerListener) {
        this.onBannerListener = onBannerListener;
        mBanner.setOnBannerListener(onBannerListener);
    }

    public void initBanner() {
        banners = new ArrayList<>();
        adapter = new ImageAdapter(banners);
        mBanner.setAdapter(adapter)
                .setIndicator(new CircleIndicator(getContext()));
        adapter.adjust(true);
        // Slides change every 5000 ms.
        mBanner.setLoopTime(5000);
        mBanner.setIndicatorWidth(PixelUtils.dp2px(getContext(), 5),
                PixelUtils.dp2px(getContext(), 5));
        mBanner.setIndicatorSpace(PixelUtils.dp2px(getContext(), 6));

        // The indicator view's layout params are treated as margin params so that an 8 dp right
        // margin can be added, then reassigned so the view picks up the change.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mBanner.getIndicator().getIndicatorView().getLayoutParams();
        layoutParams.rightMargin = PixelUtils.dp2px(getContext(), 8);
        mBanner.getIndicator().getIndicatorView().setLayoutParams(layoutParams);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_close:
                // Closing does not dismiss here; what happens next is left to the listener.
                if(onSubmitListener != null){
                    onSubmitListener.onCancel();
                }
                break;
            case R.id.tv_exit:
                // Event strings are cleared and the dialog dismissed before the Activity finishes.
                event = "";
                eventClick = "";
                dismiss();
                mContext.finish();
                break;
        }
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public String getEventClick() {
        return eventClick;
    }

    public void setEventClick(String eventClick) {
        this.eventClick = eventClick;
    }

    @Override
    protected boolean fullScreen() {
        return true;
    }
}
