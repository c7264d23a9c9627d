/*
 * Shows a bottom dialog that lists a fixed set of video qualities and preselects the one the
 * application reports as its default. init_dialog inflates the layout and sets up the recycler
 * view, backed by a list that the adapter shares with this class. showDialog clears the adapter's
 * selection, refills that list, selects the default's position and then shows the dialog. Item
 * clicks go to whatever listener setOnItemClickLitener installs on the adapter. Both showDialog
 * and setOnItemClickLitener use the adapter created in init_dialog, so init_dialog must have run
 * before either is called.
 */
package com.belritra.sixbuses.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.belritra.sixbuses.LinkApplication;
import com.belritra.sixbuses.R;
import com.belritra.sixbuses.custom.CustomRecyclerView;
import com.belritra.sixbuses.custom.text.CustomTextView;
import com.belritra.sixbuses.entity.BaseMultiEntity;
import com.belritra.sixbuses.entity.OriginDownloadData;
import com.belritra.sixbuses.utils.UIUtil;
import com.belritra.sixbuses.view.user.adapter.SelectQualityAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.kcode.lib.base.dialog.BaseDialog;
import com.kcode.lib.utils.PixelUtils;

import java.util.ArrayList;
import java.util.List;

public class SelectQualityDialog extends BaseDialog implements View.OnClickListener {
    private CustomTextView mTvTitle;
    private ImageView mIvClose;
    private CustomRecyclerView mRv;
    private List<BaseMultiEntity> list;
    private SelectQualityAdapter mSelectQualityAdapter;
    private Activity context;

    public SelectQualityDialog(Activity context) {
        super(context, R.style.bottomDialogStyle3);
        this.context = context;
    }

    @Override
    protected void init_dialog(final Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_select_quality_dialog, null);
        // The content is made as wide as the screen, and the cast requires the context passed in
        // to be an Activity.
        setContentView(view, new ViewGroup.LayoutParams(PixelUtils.getScreenWidth((Activity) context), ViewGroup.LayoutParams.MATCH_PARENT));
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        view.setFocusable(false);
        view.setFocusableInTouchMode(false);

        mTvTitle = view.findViewById(R.id.tv_title);
        mIvClose = view.findViewById(R.id.iv_close);
        // This lookup goes through the dialog rather than the inflated view, so it only finds the
        // view after setContentView above.
        mRv = findViewById(R.id.recycler_view);

        mIvClose.setOnClickListener(this);

        initRv(context);
    }

    private void initRv(Context context) {
        // The adapter holds this same list instance, so getData fills the adapter's data in place
        // and then only has to notify it.
        list = new ArrayList<>();
        mRv.setLayoutManager(new LinearLayoutManager(context));
        mSelectQualityAdapter = new SelectQualityAdapter(context, list);
        UIUtil.setRecyclerViewDivider(mRv, 17.0f, 0.0f, 0.0f, 0, android.R.color.transparent, 1);
        mRv.setAdapter(mSelectQualityAdapter);
    }

    public void showDialog() {
        // The list is cleared before refilling so that a repeated show does not append a second
        // copy of the seven entries.
        mSelectQualityAdapter.initSelect();
        list.clear();
        getData();
        this.show();
    }

    private void getData() {
        String defaultQuality = LinkApplication.getApplication().getDefaultQuality();
        // The entries are added from highest to lowest resolution, which fixes their positions;
        // for example 1080p is always at index 2.
        list.add(new OriginDownloadData.DataBean.VideosBean("2160p", true, true));
        list.add(new OriginDownloadData.DataBean.VideosBean("1440p", true, true));
        list.add(new OriginDownloadData.DataBean.VideosBean("1080p", true, true));
        list.add(new OriginDownloadData.DataBean.VideosBean("720p", true, true));
        list.add(new OriginDownloadData.DataBean.VideosBean("480p", false, false));
        list.add(new OriginDownloadData.DataBean.VideosBean("360p", false, false));
        list.add(new OriginDownloadData.DataBean.VideosBean("240p", false, false));
        int index = getIndex(defaultQuality);
        // If the default quality is not one of the seven labels, -1 is passed here.
        mSelectQualityAdapter.setSelect(index);
        mSelectQualityAdapter.notifyDataSetChanged();
    }

    /**
     * Scans linearly and returns the first position whose format note equals the argument, or -1
     * when nothing matches; a null argument also gives -1.
     */
    public int getIndex(String defaultQuality) {
        int index = -1;
        for (int i = 0; i < list.size(); i++) {
            // The list is typed as BaseMultiEntity, so each element is checked before it is cast.
            if (list.get(i) instanceof OriginDownloadData.DataBean.VideosBean) {
                if (((OriginDownloadData.DataBean.VideosBean) list.get(i)).getFormatNote().equals(defaultQuality)) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Only the close icon gets this listener in init_dialog.
            case R.id.iv_close:
            case R.id.tv_cancel:
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * 设置OnItemClickListener
     */
    public void setOnItemClickLitener(BaseQuickAdapter.OnItemClickListener listener) {
        mSelectQualityAdapter.setOnItemClickListener(listener);
    }
}
