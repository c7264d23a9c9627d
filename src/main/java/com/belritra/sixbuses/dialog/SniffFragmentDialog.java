/*
 * Shows a copied link, lets the user pick a quality, and reports the download. The caller must
 * call setUrl before the view is created, because the link text is set only in onCreateView. That
 * method also builds the shared quality list from SelectQualityFragmentDialog and preselects the
 * stored default. Row taps only move mSelect and the adapter's mark. The download button reads
 * mSelect, closes the sheet and calls one of two callbacks, chosen by
 * Platform.isYoutubeSingleAndEntireList.
 */
package com.belritra.sixbuses.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belritra.sixbuses.LinkApplication;
import com.belritra.sixbuses.R;
import com.belritra.sixbuses.entity.BaseMultiEntity;
import com.belritra.sixbuses.entity.OriginDownloadData;
import com.belritra.sixbuses.utils.Platform;
import com.belritra.sixbuses.view.user.adapter.SelectQualityAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

/**
 * Offered for a link found on the clipboard: shows the link, lets the user pick a quality
 * (the default quality is marked) and reports the download as (url, quality, type), where type is
 * "music" or "video". A link to one video inside a list goes to onPlayListSniff instead, so the
 * owner can ask whether the whole list is wanted.
 */
public class SniffFragmentDialog extends DialogFragment implements View.OnClickListener {

    private String mUrl;
    private List<BaseMultiEntity> mList;
    private SelectQualityAdapter mAdapter;
    /**
     * -1 means no row is chosen; the download button does nothing while it holds.
     */
    private int mSelect = -1;
    private OnSniffSearchListener mListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.bottomDialogStyle3);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_sniff, container, false);
        ((TextView) view.findViewById(R.id.tv_sniff_url)).setText(mUrl);
        view.findViewById(R.id.iv_close).setOnClickListener(this);
        view.findViewById(R.id.tv_sniff_download).setOnClickListener(this);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mList = SelectQualityFragmentDialog.qualities();
        mAdapter = new SelectQualityAdapter(getContext(), mList);
        // A stored default that matches no entry leaves mSelect at -1, so the user must tap a row
        // before downloading.
        mSelect = SelectQualityFragmentDialog.getIndex(mList, LinkApplication.getApplication().getDefaultQuality());
        mAdapter.setSelect(mSelect);
        recyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View v, int position) {
                // mSelect and the adapter's mark are moved together, so the row that looks
                // selected is the one that gets downloaded.
                mSelect = position;
                mAdapter.setSelect(position);
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The layout keeps its panel at the bottom of the window.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }

    public void setOnSniffSearchListener(OnSniffSearchListener listener) {
        this.mListener = listener;
    }

    @Override
    public void onClick(View v) {
        // With no selection or no listener, the tap falls through and the sheet stays open.
        if (v.getId() == R.id.tv_sniff_download && mSelect != -1 && mListener != null) {
            BaseMultiEntity item = mList.get(mSelect);
            String quality = SelectQualityFragmentDialog.formatNote(item);
            // These labels differ from the "MP3"/"MP4" that SelectQualityFragmentDialog reports.
            String type = item instanceof OriginDownloadData.DataBean.AudiosBean ? "music" : "video";
            // The sheet is closed before either callback runs.
            dismiss();
            // Only one of the two callbacks is called, with the same three values.
            if (Platform.isYoutubeSingleAndEntireList(mUrl)) {
                mListener.onPlayListSniff(mUrl, quality, type);
            } else {
                mListener.onSniffSearch(mUrl, quality, type);
            }
            return;
        }
        if (v.getId() == R.id.iv_close) {
            dismiss();
        }
    }

    public interface OnSniffSearchListener {
        void onSniffSearch(String url, String quality, String type);

        void onPlayListSniff(String url, String quality, String type);
    }
}
