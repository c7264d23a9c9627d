/*
 * Shows a full-screen promotional image taken from a broadcast entry, with a close icon whose tint
 * can come from the entry's behaviour data. The BannerEntity overload uses the first broadcast and
 * applies the tint, while the BroadcastEntity overload only loads the image. Tapping the image
 * hands the broadcast and the current event strings to the submit listener, then dismisses the
 * dialog and clears them. The close icon dismisses and clears without a callback. Back press and
 * outside taps are disabled.
 */
package com.belritra.sixbuses.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belritra.sixbuses.R;
import com.belritra.sixbuses.entity.BannerEntity;
import com.belritra.sixbuses.entity.BehaviorBean;
import com.belritra.sixbuses.entity.BroadcastEntity;
import com.belritra.sixbuses.picasso.PicassoUtils;
import com.kcode.lib.base.dialog.BaseDialog;
import com.kcode.lib.utils.DrawableHelper;
import com.kcode.lib.utils.PixelUtils;
import com.kcode.lib.utils.http.JsonUtils;

import org.json.JSONObject;

public class LibraryAdvDialog extends BaseDialog implements View.OnClickListener{
    private Activity mContext;
    private ImageView mIvClose;
    private ImageView mIvAdv;
    private BannerEntity bannerEntity;
    /**
     * The broadcast currently on screen; an image tap reports this value.
     */
    private BroadcastEntity broadcastEntity;

    private String event;
    private String eventClick;

    public LibraryAdvDialog(Activity context) {
        super(context, R.style.bottomDialogStyle3);
        mContext = context;
    }

    @Override
    protected void init_dialog(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.library_adv_dialog, null);
        this.setContentView(view, new ViewGroup.LayoutParams(PixelUtils.getScreenWidth((Activity) context), PixelUtils.getScreenHeight((Activity) context)));
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        view.setFocusable(false);
        view.setFocusableInTouchMode(false);
        mIvClose = (ImageView) view.findViewById(R.id.iv_close);
        mIvAdv = (ImageView) view.findViewById(R.id.iv_adv);

        mIvClose.setOnClickListener(this);
        mIvAdv.setOnClickListener(this);
    }

    /**
     * A null entity skips image loading but still shows the dialog with whatever it held before.
     * An empty broadcast list, or a broadcast without behaviour, returns without showing.
     */
    public void showDialog(BannerEntity bannerEntity){
        this.bannerEntity = bannerEntity;
        if (bannerEntity != null){
            if (bannerEntity.getBroadcasts() == null || bannerEntity.getBroadcasts().isEmpty()) return;
            // Only the first broadcast is used.
            broadcastEntity = bannerEntity.getBroadcasts().get(0);
            if (broadcastEntity.getBehavior() == null) return;
            BehaviorBean behavior = broadcastEntity.getBehavior();
            // Transparent placeholder and error colours leave the image area blank until the
            // picture loads, or if it fails.
            PicassoUtils.loadImage(mContext, broadcastEntity.getPicture(), mIvAdv, android.R.color.transparent, android.R.color.transparent);
            setColorClose(behavior);
        }

        if(!isShowing()) {
            show();
        }
    }

    /**
     * Unlike the other overload, this one does not retint the close icon, and it throws if given
     * null.
     */
    public void showDialog(BroadcastEntity broadcastEntity){
        this.broadcastEntity = broadcastEntity;
        if (this.broadcastEntity.getBehavior() == null) return;

        this.broadcastEntity.getBehavior();
        PicassoUtils.loadImage(mContext, this.broadcastEntity.getPicture(), mIvAdv, android.R.color.transparent, android.R.color.transparent);

        if(!isShowing()) {
            show();
        }
    }

    /**
     * Reads the behaviour data as a JSON string such as {"data1":{"colorClose":"#FF0000"}} and
     * tints ic_close_dialog with that colour. If data1 is absent, the icon is left as it is.
     */
    private void setColorClose(BehaviorBean behavior){
        try {
            String data = behavior.getData();
            if (JsonUtils.isJSONObject(data)) {
                JSONObject jsonObject = new JSONObject(data);
                JSONObject data1 = jsonObject.optJSONObject("data1");
                if (data1 != null) {
                    String colorClose = data1.optString("colorClose");
                    // An empty or missing colorClose falls back to white. A string that parseColor
                    // rejects throws, is caught below, and leaves the icon untouched.
                    int color = TextUtils.isEmpty(colorClose) ? mContext.getResources().getColor(android.R.color.white) :
                            Color.parseColor(colorClose);
                    DrawableHelper.withContext(mContext).withColor(color)
                            .withDrawable(R.drawable.ic_close_dialog).tint()
                            .applyTo(mIvClose);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_adv:
                if(onSubmitListener != null) {
                    // Event strings are passed before being cleared, so the listener gets the
                    // values set through setEvent and setEventClick.
                    onSubmitListener.onSubmit(broadcastEntity, event, eventClick);
                }
                dismiss();
                event = "";
                eventClick = "";
                break;
            case R.id.iv_close:
                dismiss();
                event = "";
                eventClick = "";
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
}
