/*
 * Fragment-based bottom sheet that lists the fixed qualities from qualities(), marks the stored
 * default and reports a tapped entry. onCreate applies the style, and onCreateView builds the
 * list, the adapter and the click handler over one list instance. onStart stretches the window to
 * full size. The static helpers qualities, formatNote and getIndex are also used by
 * SniffFragmentDialog, so changing the list order or labels changes both sheets.
 */
package com.belritra.sixbuses.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belritra.sixbuses.LinkApplication;
import com.belritra.sixbuses.R;
import com.belritra.sixbuses.entity.BaseMultiEntity;
import com.belritra.sixbuses.entity.OriginDownloadData;
import com.belritra.sixbuses.utils.UIUtil;
import com.belritra.sixbuses.view.user.adapter.SelectQualityAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom sheet choosing the default download quality, on SelectQualityDialog's layout and adapter
 * with the audio qualities added. The current default is marked; a tap closes the sheet and
 * reports the quality and its type (MP3 or MP4). Storing the choice is the caller's job.
 */
public class SelectQualityFragmentDialog extends DialogFragment implements View.OnClickListener {

    /**
     * The same list instance is given to the adapter, so an adapter position indexes it directly.
     */
    private List<BaseMultiEntity> mList;
    private SelectQualityAdapter mAdapter;
    private OnQualityAndTypeListener mListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.bottomDialogStyle3);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_select_quality_dialog, container, false);
        view.findViewById(R.id.iv_close).setOnClickListener(this);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mList = qualities();
        mAdapter = new SelectQualityAdapter(getContext(), mList);
        // getIndex turns the stored default into a position. For example, "720p" gives 6: three
        // audio entries, then 2160p, 1440p, 1080p and 720p. A default that matches no entry gives
        // -1.
        mAdapter.setSelect(getIndex(mList, LinkApplication.getApplication().getDefaultQuality()));
        UIUtil.setRecyclerViewDivider(recyclerView, 17.0f, 0.0f, 0.0f, 0, android.R.color.transparent, 1);
        recyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View v, int position) {
                BaseMultiEntity item = mList.get(position);
                // The mark is moved before the sheet closes.
                mAdapter.setSelect(position);
                dismiss();
                if (mListener != null) {
                    // The type is chosen by class: an audio entry reports "MP3", and any other
                    // entry reports "MP4".
                    mListener.OnQualityAndType(formatNote(item), item instanceof OriginDownloadData.DataBean.AudiosBean ? "MP3" : "MP4");
                }
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        // The window exists by onStart, so its size is set here rather than in onCreateView.
        super.onStart();
        // The layout keeps its panel at the bottom of the window.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_close) {
            dismiss();
        }
    }

    public void setOnQualityAndTypeListener(OnQualityAndTypeListener listener) {
        this.mListener = listener;
    }

    /**
     * Audio (320k, 192k, 128k) then video from 2160p down to 240p; the higher ones are tagged pro.
     */
    static List<BaseMultiEntity> qualities() {
        List<BaseMultiEntity> list = new ArrayList<>();
        // Audio entries come first, so video positions start at 3; getIndex results and adapter
        // positions depend on this order.
        list.add(new OriginDownloadData.DataBean.AudiosBean("320k", true, true));
        list.add(new OriginDownloadData.DataBean.AudiosBean("192k", false, false));
        list.add(new OriginDownloadData.DataBean.AudiosBean("128k", false, false));
        list.add(new OriginDownloadData.DataBean.VideosBean("2160p", true, true));
        list.add(new OriginDownloadData.DataBean.VideosBean("1440p", true, true));
        list.add(new OriginDownloadData.DataBean.VideosBean("1080p", true, true));
        list.add(new OriginDownloadData.DataBean.VideosBean("720p", true, true));
        list.add(new OriginDownloadData.DataBean.VideosBean("480p", false, false));
        list.add(new OriginDownloadData.DataBean.VideosBean("360p", false, false));
        list.add(new OriginDownloadData.DataBean.VideosBean("240p", false, false));
        return list;
    }

    /**
     * Any entry that is not an AudiosBean is cast to VideosBean, so lists passed here must hold
     * only these two types.
     */
    static String formatNote(BaseMultiEntity item) {
        if (item instanceof OriginDownloadData.DataBean.AudiosBean) {
            return ((OriginDownloadData.DataBean.AudiosBean) item).getFormatNote();
        }
        return ((OriginDownloadData.DataBean.VideosBean) item).getFormatNote();
    }

    /**
     * Index of the first entry whose quality equals the given one, or -1.
     */
    static int getIndex(List<BaseMultiEntity> list, String quality) {
        for (int i = 0; i < list.size(); i++) {
            // The comparison is exact and case-sensitive: "720P" would not find "720p", and a null
            // quality matches nothing and yields -1.
            if (formatNote(list.get(i)).equals(quality)) {
                return i;
            }
        }
        return -1;
    }

    public interface OnQualityAndTypeListener {
        /**
         * quality is the entry's formatNote, such as "192k", and type is "MP3" or "MP4".
         */
        void OnQualityAndType(String quality, String type);
    }
}
