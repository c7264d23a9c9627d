/*
 * Shows a list of download options that mixes header rows and format rows, dispatching on the view
 * type to one binder each. Format rows come from audio or video beans and show the extension,
 * quality note, size, an optional quality tag and a radio icon for the entity's selected flag.
 * Adapter-wide state set from outside changes how every row renders: the subtitle name, arrow
 * direction, url, fack and loading. setArrow_down and setSubtitleName refresh the list themselves,
 * while setFack, setUrl and setLoading take effect only on the next bind.
 */
package com.belritra.sixbuses.view.search.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belritra.sixbuses.R;
import com.belritra.sixbuses.custom.text.CustomTextView;
import com.belritra.sixbuses.entity.BaseMultiEntity;
import com.belritra.sixbuses.entity.LibraryFileItem;
import com.belritra.sixbuses.entity.OriginDownloadData;
import com.belritra.sixbuses.entity.SingleDownloadTitleEntity;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.kcode.lib.utils.DrawableHelper;
import com.kcode.lib.utils.PixelUtils;
import com.kcode.lib.utils.StringUtil;

import java.util.List;

public class SingleDownloadsAdapter extends BaseMultiItemQuickAdapter<BaseMultiEntity, BaseViewHolder> {
    /**
     * These values must equal what each entity's getItemType returns, since
     * BaseMultiItemQuickAdapter picks the layout by that value.
     */
    public static final int TYPE_SINGLE_DOWNLOAD_TITLE = 1;
    public static final int TYPE_SINGLE_DOWNLOAD_ITEM = 2;
    private Context mContext;
    /**
     * When true, the size is hidden, or shown as "..." while loading, and the tv_tip hint can
     * appear. When false, the size is always shown and the hint is always hidden.
     */
    private boolean fack;
    private String subtitleName;
    private boolean arrow_down;
    private String url;
    private boolean loading;

    public SingleDownloadsAdapter(Context context, List<BaseMultiEntity> data) {
        super(data);
        addItemType(TYPE_SINGLE_DOWNLOAD_TITLE, R.layout.layout_single_download_title_item);
        addItemType(TYPE_SINGLE_DOWNLOAD_ITEM, R.layout.layout_single_download_item);
        mContext = context;
    }

    @Override
    protected void convert(BaseViewHolder holder, BaseMultiEntity entityMulti) {
        // A view type other than the two registered ones binds nothing.
        switch (holder.getItemViewType()) {
            case TYPE_SINGLE_DOWNLOAD_TITLE:
                convertTipItem(holder, entityMulti);
                break;
            case TYPE_SINGLE_DOWNLOAD_ITEM:
                convertDownloadItem(holder, entityMulti);
                break;
        }
    }

    /**
     * Clears every flag, then marks one. For example, setSelect(2) on five items leaves only index
     * 2 selected. With -1 it returns right after clearing and does not call notifyDataSetChanged.
     * A position outside the list throws IndexOutOfBoundsException.
     */
    public void setSelect(int position) {
        initSelect();
        if (position == -1) return;
        getData().get(position).setSelected(true);
        notifyDataSetChanged();
    }

    /**
     * Only flips the flags. The caller decides when to refresh.
     */
    public void initSelect() {
        for (int i = 0; i < getData().size(); i++) {
            getData().get(i).setSelected(false);
        }
    }

    private void convertTipItem(BaseViewHolder holder, BaseMultiEntity multiEntity) {
        if (multiEntity instanceof SingleDownloadTitleEntity) {
            SingleDownloadTitleEntity entity = (SingleDownloadTitleEntity) multiEntity;
            // Taps on the subtitle bar go to the item-child click listener.
            holder.addOnClickListener(R.id.ll_subtitle);
            CustomTextView titleTv = holder.getView(R.id.tv_title);
            titleTv.setText(entity.getTip());
            // The entity's icon is tinted with the title color, resized to 14dp square and placed
            // before the text.
            titleTv.setCompoundDrawablesWithIntrinsicBounds(
                    DrawableHelper.withContext(mContext)
                            .withColor(mContext.getResources().getColor(R.color.colorTitleFont))
                            .withDrawable(entity.getRes()).tint()
                            .getResizeDrawable(PixelUtils.dp2px(mContext, 14), PixelUtils.dp2px(mContext, 14))
                    , null, null, null);
            // The subtitle bar appears only when this header has subtitles. The arrow and label
            // come from adapter-wide fields, so every header shows the same state.
            if (entity.getSubtitles() == null || entity.getSubtitles().isEmpty()) {
                holder.getView(R.id.ll_subtitle).setVisibility(View.GONE);
            } else {

                holder.getView(R.id.ll_subtitle).setVisibility(View.VISIBLE);
                holder.setImageResource(R.id.iv_arrow, arrow_down ? R.drawable.up_arrow_blue : R.drawable.down_arrow_blue);
                // A null or empty name falls back to the fixed "Subtitles" label.
                holder.setText(R.id.tv_subtitle, TextUtils.isEmpty(subtitleName) ? "Subtitles" : subtitleName);
            }

        }
    }

    private void convertDownloadItem(BaseViewHolder holder, BaseMultiEntity multiEntity) {
        LinearLayout linearLayout = holder.getView(R.id.ll_download_item);
        if (multiEntity instanceof OriginDownloadData.DataBean.AudiosBean) {
            OriginDownloadData.DataBean.AudiosBean entity = (OriginDownloadData.DataBean.AudiosBean) multiEntity;
            // Audio passes getFileSize and isAudio true, while video passes getFileSizeStr and
            // false. The flag decides how stream containers are labeled in setData.
            setData(holder, entity.isPro(), entity.getExt(), entity.getFormatNote(), entity.getFileSize(),
                    entity.isSelected(), true);
        }
        if (multiEntity instanceof OriginDownloadData.DataBean.VideosBean) {
            OriginDownloadData.DataBean.VideosBean entity = (OriginDownloadData.DataBean.VideosBean) multiEntity;
            setData(holder, entity.isPro(), entity.getExt(), entity.getFormatNote(), entity.getFileSizeStr(),
                    entity.isSelected(), false);

        }
        ImageView imageView = holder.getView(R.id.iv_state);
        if (multiEntity.isSelected()) {
            imageView.setImageResource(R.drawable.ic_radio_select);
        } else {
            imageView.setImageResource(R.drawable.ic_radio_no_select2);
        }
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) linearLayout.getLayoutParams();
        // Only the last row gets a 20dp bottom margin. Every other row is reset to 0, because
        // recycled views keep old params. For example, with six items, position 5 gets the margin.
        layoutParams.bottomMargin = holder.getAdapterPosition() == getData().size() - 1 ? PixelUtils.dp2px(mContext, 20) : 0;
        linearLayout.setLayoutParams(layoutParams);
    }

    private void setData(BaseViewHolder holder, boolean isPro, String ext, String formatNote, String fileSize, boolean isSelect, boolean isAudio) {
        if (isPro) {
            holder.getView(R.id.tv_quality_tag).setVisibility(View.VISIBLE);
            holder.setText(R.id.tv_quality_tag, getQualityTag(ext, formatNote));

        } else {
            holder.getView(R.id.tv_quality_tag).setVisibility(View.GONE);
        }
        String format = ext;
        // Both m3u8 and mpd display as mp3 for audio and mp4 for video. Any other extension is
        // shown unchanged. ext must be non-null.
        if (ext.equalsIgnoreCase("m3u8")) {
            format = isAudio ? "mp3" : "mp4";
        } else if (ext.equalsIgnoreCase("mpd")) {
            format = isAudio ? "mp3" : "mp4";
        }
        holder.setText(R.id.tv_format, format);
        holder.setText(R.id.tv_quality, formatNote);
        holder.setText(R.id.tv_size, fileSize);
        // The fack branch below can override this. With fack false the size is forced visible, and
        // with fack true and not loading it is hidden. This url check therefore decides only when
        // fack and loading are both true.
        if (StringUtil.isPlatform(url, "instagram")) {
            holder.getView(R.id.tv_size).setVisibility(View.GONE);
        } else {
            holder.getView(R.id.tv_size).setVisibility(View.VISIBLE);
        }
        if (fack) {
            if (!loading) {
                holder.getView(R.id.tv_size).setVisibility(View.GONE);
            } else {
                holder.setText(R.id.tv_size,"...");
            }
            // This check on "mp3" is case-sensitive, unlike the equalsIgnoreCase checks above.
            holder.getView(R.id.tv_tip).setVisibility(isSelect && isPro && !ext.equals("mp3") ? View.VISIBLE : View.GONE);
        } else {
            holder.getView(R.id.tv_size).setVisibility(View.VISIBLE);
            holder.getView(R.id.tv_tip).setVisibility(View.GONE);
        }

    }

    private String getQualityTag(String ext, String formatNote) {
        // Both audio extensions get "HQ". Other extensions get a tag that LibraryFileItem derives
        // from the format note.
        if (ext.equalsIgnoreCase("mp3") || ext.equalsIgnoreCase("m4a")) {
            return "HQ";
        }
        return LibraryFileItem.getProVideoQualityTag(formatNote);
    }


    public void setArrow_down(boolean arrow_down) {
        // The refresh redraws the header's arrow icon, since it reads this field.
        this.arrow_down = arrow_down;
        notifyDataSetChanged();
    }


    public void setSubtitleName(String subtitleName) {
        this.subtitleName = subtitleName;
        notifyDataSetChanged();
    }

    public void setFack(boolean fack) {
        // There is no refresh here, so rows already bound keep their old look until they are bound
        // again.
        this.fack = fack;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        // Read only by the instagram check in setData.
        this.url = url;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }
}
