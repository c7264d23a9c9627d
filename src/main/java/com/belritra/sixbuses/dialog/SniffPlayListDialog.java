package com.belritra.sixbuses.dialog;

import android.app.Activity;
import android.view.View;

import com.belritra.sixbuses.R;
import com.kcode.lib.base.dialog.BaseDialog;

/**
 * Asked for a copied link that points at one video inside a list: download that video only, or
 * open the whole list.
 */
public class SniffPlayListDialog extends BaseDialog implements View.OnClickListener {

    private OnSniffBelriTraListListener mListener;

    public SniffPlayListDialog(Activity context) {
        super(context, R.style.custom_dialog_scal);
    }

    @Override
    protected int getLayouId() {
        return R.layout.dialog_sniff_playlist;
    }

    @Override
    protected void init_view(View view) {
        view.findViewById(R.id.iv_close).setOnClickListener(this);
        view.findViewById(R.id.tv_sniff_single).setOnClickListener(this);
        view.findViewById(R.id.tv_sniff_list).setOnClickListener(this);
    }

    public void setOnSniffBelriTraListListener(OnSniffBelriTraListListener listener) {
        this.mListener = listener;
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (mListener == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.tv_sniff_single:
                mListener.onIsSniffBelriTraList(true);
                break;
            case R.id.tv_sniff_list:
                mListener.onEntireList();
                break;
            default:
                break;
        }
    }

    public interface OnSniffBelriTraListListener {
        /**
         * The single video is wanted (yes is always true).
         */
        void onIsSniffBelriTraList(boolean yes);

        void onEntireList();
    }
}
