/*
 * Delete confirmation that adds a close icon to ConfirmLiveEndDialog and reads its remember tick
 * from the DELETE_LOCAL_FILE preference instead of LIVE_END.
 */
package com.belritra.sixbuses.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.belritra.sixbuses.R;
import com.belritra.sixbuses.share.SharedPreferencesUtils;
import com.kcode.lib.utils.DrawableHelper;

public class ConfirmDeleteLibraryDialog extends ConfirmLiveEndDialog implements View.OnClickListener{
    private ImageView mIvClose;

    public ConfirmDeleteLibraryDialog(Activity context) {
        super(context);
    }

    @Override
    protected void init_view(View view) {
        // The base init_view wires tv_remember first, so this layout must contain it as well as
        // iv_close.
        super.init_view(view);
        mIvClose = view.findViewById(R.id.iv_close);
        mIvClose.setOnClickListener(this);
    }

    @Override
    protected int getLayouId() {
        return R.layout.layout_confirm_delete_dialog;
    }

    /**
     * super.show() first applies the LIVE_END state. The DELETE_LOCAL_FILE check below then
     * overrides the tick icon, and the choice follows the icon.
     */
    @Override
    public void show() {
        super.show();
        // remember is true only when the stored value equals the key name itself.
        remember = SharedPreferencesUtils.getKey(context, "DELETE_LOCAL_FILE").equals("DELETE_LOCAL_FILE");
        if (!remember) {
            mTvRemember.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_unselect, 0, 0, 0);
        } else {
            mTvRemember.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_selected, 0, 0, 0);
        }
        // The close icon is tinted again on every show.
        DrawableHelper.withContext(context).withColor(context.getResources().getColor(R.color.color_585858)).withDrawable(R.drawable.ic_close_black).tint().applyTo(mIvClose);

    }

    @Override
    public void onClick(View v) {
        // The base handler runs first for cancel, submit and the remember tick; the close icon
        // only dismisses, without calling onCancel.
        super.onClick(v);
        if (v.getId()==R.id.iv_close){
            dismiss();
        }
    }
}
