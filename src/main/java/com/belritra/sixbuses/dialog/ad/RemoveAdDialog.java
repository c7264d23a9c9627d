/*
 * A bottom-style dialog that offers to remove ads and reports the user's choice through the
 * inherited onSubmitListener, passing an action code and the stored adFreeEvent string. The close
 * icon dismisses the dialog, and the upgrade text sends GO_UPGRADE. The login text sends GO_LOGIN
 * only through a ClickableSpan set on it. Callers should open it with showDialog, which stores the
 * event and refreshes the login link's visibility before showing; a bare show() keeps whatever
 * event and visibility were set last time.
 */
package com.belritra.sixbuses.dialog.ad;

import android.app.Activity;
import android.content.Context;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belritra.sixbuses.LinkApplication;
import com.belritra.sixbuses.R;
import com.belritra.sixbuses.custom.text.CustomTextView;
import com.belritra.sixbuses.entity.user.UserEntity;
import com.kcode.lib.base.dialog.BaseDialog;
import com.kcode.lib.utils.ColorHelper;
import com.kcode.lib.utils.PixelUtils;
import com.kcode.lib.utils.StringUtil;

public class RemoveAdDialog extends BaseDialog implements View.OnClickListener {
    public static final int GO_COUPON_20 = 3;
    public static final int GO_COUPON_50 = 4;
    public static final int GO_LOGIN = 1;
    public static final int GO_UPGRADE = 2;
    protected ImageView mIvClose;
    protected CustomTextView mTvLogin,mTvUpgrade;
    protected Activity context;
    protected View view;
    private  String adFreeEvent;

    public RemoveAdDialog(Activity context) {
        super(context, R.style.bottomDialogStyle3);
        this.context = context;
    }

    @Override
    protected void init_dialog(Context context) {
        // The view is inflated without a parent, so explicit params sized to the full screen width
        // and height are passed to setContentView; the casts assume init_dialog receives an
        // Activity.
        view = LayoutInflater.from(context).inflate(getLayouId(), null);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                PixelUtils.getScreenWidth((Activity) context), PixelUtils
                .getScreenHeight((Activity) context));
        setContentView(view, params);
        // Back presses and outside touches do not close it, so the close icon is the only exit
        // this class provides.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        view.setFocusable(false);
        view.setFocusableInTouchMode(false);
        mIvClose = (ImageView) view.findViewById(R.id.iv_close);
        mTvLogin = (CustomTextView) view.findViewById(R.id.tv_login);
        mTvUpgrade = (CustomTextView) view.findViewById(R.id.tv_upgrade);
        mIvClose.setOnClickListener(this);
        mTvUpgrade.setOnClickListener(this);
        mTvLogin.setOnClickListener(this);
        // Must run after mTvLogin is looked up, because it replaces that view's text and movement
        // method.
        setUnderLine(context);
    }
    private void setUnderLine(Context context) {
        String str = context.getResources().getString(R.string.already_purchased);
        // The span is the only route to GO_LOGIN, because the tv_login id has no case in onClick
        // and falls through to default.
        ClickableSpan span = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(ColorHelper.getColorHelper().getColorFromAttr(getContext(),R.attr.common_font_color2));
                ds.setUnderlineText(true);
                ds.clearShadowLayer();
            }

            @Override
            public void onClick(View view) {
                if (onSubmitListener != null){
                    onSubmitListener.onSubmit(GO_LOGIN,adFreeEvent);
                }
            }
        };
        // The span covers the whole string, from index 0 to its length, so the entire label is
        // underlined and tappable.
        mTvLogin.setText(StringUtil.getUnderLineSpannable(span, str, 0, str.length()));
        // Without LinkMovementMethod the TextView would not forward taps to the ClickableSpan.
        mTvLogin.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected int getLayouId() {
        return R.layout.remove_ad_dialog;
    }

    public void showDialog(String  adFreeEvent) {
        // The event is stored before show() so that both the span and onClick pass this value to
        // the listener.
        this.adFreeEvent = adFreeEvent;
        getLoginStatus();
        show();
    }

    public void getLoginStatus(){
        UserEntity userEntity = LinkApplication.getApplication().getUserInfo();
        // The login link shows only when getUserInfo returns null; any signed-in user hides it.
        mTvLogin.setVisibility(userEntity == null ? View.VISIBLE : View.GONE);
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                this.dismiss();
                break;
            case R.id.tv_upgrade:
                if (onSubmitListener != null) {
                    onSubmitListener.onSubmit(GO_UPGRADE, adFreeEvent);
                }
                break;
            default:
                break;
        }
    }
}
