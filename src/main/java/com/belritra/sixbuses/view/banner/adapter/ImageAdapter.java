package com.belritra.sixbuses.view.banner.adapter;

import android.widget.ImageView;

import com.belritra.sixbuses.R;
import com.belritra.sixbuses.entity.BroadcastEntity;
import com.belritra.sixbuses.picasso.PicassoUtils;
import com.youth.banner.adapter.BannerImageAdapter;
import com.youth.banner.holder.BannerImageHolder;

import java.util.List;

/**
 * Banner pages showing each broadcast's picture. By default a picture fills its page and is
 * cropped; adjust(true) keeps its whole width, setScaleXY(true) stretches it to the page.
 */
public class ImageAdapter extends BannerImageAdapter<BroadcastEntity> {

    private boolean adjust;
    private boolean scaleXY;

    public ImageAdapter(List<BroadcastEntity> list) {
        super(list);
    }

    public void adjust(boolean adjust) {
        this.adjust = adjust;
        notifyDataSetChanged();
    }

    public void setScaleXY(boolean scaleXY) {
        this.scaleXY = scaleXY;
        notifyDataSetChanged();
    }

    /**
     * Shows these broadcasts instead of the current ones (the adapter keeps its own copy).
     */
    public void updateData(List<BroadcastEntity> list) {
        setDatas(list);
    }

    @Override
    public void onBindView(BannerImageHolder holder, BroadcastEntity data, int position, int size) {
        ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_CROP;
        if (scaleXY) {
            scaleType = ImageView.ScaleType.FIT_XY;
        } else if (adjust) {
            scaleType = ImageView.ScaleType.FIT_CENTER;
        }
        holder.imageView.setScaleType(scaleType);
        PicassoUtils.loadImage(holder.imageView.getContext(), data.getPicture(), holder.imageView, R.color.color_1a323232);
    }
}
