/*
 * Binds downloaded video entries into rows that show the name, info, an optional duration and a
 * cover image, with grey text for entries whose file is gone. convert delegates to
 * convertDownloadedItem, which resets each varying view property on every bind because rows are
 * recycled. The home and batch-select flags are plain fields set by the host and read during
 * binding, so a change shows once the list is refreshed.
 */
package com.belritra.sixbuses.view.library.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.belritra.filemanager.utils.FileUtils;
import com.belritra.sixbuses.R;
import com.belritra.sixbuses.custom.text.CustomTextView;
import com.belritra.sixbuses.entity.LibraryFileItem;
import com.belritra.sixbuses.picasso.PicassoUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.kcode.lib.utils.ColorHelper;
import com.kcode.lib.utils.PixelUtils;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class VideoAdapter extends BaseQuickAdapter<LibraryFileItem, BaseViewHolder> {

    private Context mContext;
    private boolean home;
    private boolean batchSelectMode;

    public VideoAdapter(Context mContext, @Nullable List<LibraryFileItem> data) {
        super(R.layout.layout_downloaded_item, data);
        this.mContext = mContext;
    }

    @Override
    protected void convert(BaseViewHolder helper, LibraryFileItem item) {
        convertDownloadedItem(helper, item);
    }

    private void convertDownloadedItem(BaseViewHolder helper, LibraryFileItem item) {
        // Play and more taps go through the adapter's child-click callback, separately from
        // whole-row taps.
        helper.addOnClickListener(R.id.iv_more);
        helper.addOnClickListener(R.id.iv_play);
        CustomTextView tv_name = helper.getView(R.id.name);
        CustomTextView tv_info = helper.getView(R.id.info);
        RoundedImageView iv_cover = helper.getView(R.id.iv_cover);
        ImageView iv_check = helper.getView(R.id.iv_check);

        tv_name.setText(item.getFileName());
        tv_info.setText(item.getFileMsg());

        int color_font_1 = ColorHelper.getColorHelper().getColorFromAttr(mContext, R.attr.common_font_color);
        int color_font_2 = ColorHelper.getColorHelper().getColorFromAttr(mContext, R.attr.common_font_color2);
        // An empty or null duration hides the label. A non-empty one makes the label visible
        // again, in case it was hidden on a recycled row, before setting the text.
        if (TextUtils.isEmpty(item.getDuration())) {
            helper.getView(R.id.tv_duration).setVisibility(View.GONE);
        } else {
            helper.getView(R.id.tv_duration).setVisibility(View.VISIBLE);
            helper.setText(R.id.tv_duration, item.getDuration());
        }
        // No image load starts for an empty cover URL; the placeholder colour replaces the recycled
        // view's cover. The same colour resource is passed twice to the loader.
        if (!TextUtils.isEmpty(item.getCoverUrl())) {
            PicassoUtils.loadImage(mContext, item.getCoverUrl(), iv_cover, R.color.color_c4c4c4, R.color.color_c4c4c4);
        } else {
            iv_cover.setImageResource(R.color.color_c4c4c4);
        }

        // Name and info turn grey when the path is missing or is not a regular file. Otherwise the
        // name gets its normal colour back, because views are recycled (info is grey either way).
        if (!FileUtils.exists(item.getFileAbsolutePath()) || !FileUtils.isFile(item.getFileAbsolutePath())) {
            tv_name.setTextColor(color_font_2);
            tv_info.setTextColor(color_font_2);
        } else {
            tv_name.setTextColor(color_font_1);
        }

        // In batch-select mode the check mark replaces the right-hand controls, and its image
        // follows the item's selected flag.
        iv_check.setVisibility(batchSelectMode ? View.VISIBLE : View.GONE);
        iv_check.setImageResource(item.isSelected() ? R.drawable.ic_selected : R.drawable.ic_unselect);
        helper.getView(R.id.ll_right).setVisibility(batchSelectMode ? View.GONE : View.VISIBLE);

        // In home mode the last item gets a 68 dp bottom margin and all others get 0. The reset
        // matters because a recycled row may have been the last one before.
        if (home) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) helper.itemView.getLayoutParams();
            if (getData().indexOf(item) == (getData().size() - 1)) {
                marginLayoutParams.bottomMargin = PixelUtils.dp2px(mContext, 68);
            } else {
                marginLayoutParams.bottomMargin = 0;
            }
            helper.itemView.setLayoutParams(marginLayoutParams);
        }
    }

    public void setHome(boolean home) {
        this.home = home;
    }

    /**
     * Only stores the flag; rows switch between check marks and controls when they are next bound.
     */
    public void openBatchSelectMode(boolean b) {
        batchSelectMode = b;
    }

    public boolean isBatchSelectMode() {
        return batchSelectMode;
    }
}
