/*
 * Lists downloaded music and video files under "Music" and "Video" header rows. The constructor
 * reads the last played track from shared preferences as JSON to learn the current file id. Music
 * rows whose id matches it are tinted with the primary colour and, once a player service is set,
 * show a play or pause icon. setCurrentFileId moves that highlight. Rows whose path is missing or
 * is not a regular file are greyed, and play and more taps go to the base adapter's child-click
 * listener.
 */
package com.belritra.sixbuses.view.search.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;

import com.belritra.filemanager.utils.FileUtils;
import com.belritra.sixbuses.R;
import com.belritra.sixbuses.custom.text.CustomTextView;
import com.belritra.sixbuses.entity.BaseMultiEntity;
import com.belritra.sixbuses.entity.HeaderEntity;
import com.belritra.sixbuses.entity.LibraryFileItem;
import com.belritra.sixbuses.music.MusicContent;
import com.belritra.sixbuses.music.player.PlayerServicePlus;
import com.belritra.sixbuses.picasso.PicassoUtils;
import com.belritra.sixbuses.share.SharedPreferencesUtils;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.kcode.lib.utils.ColorHelper;
import com.kcode.lib.utils.gson.GsonUtils;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class SearchFileAdapter  extends BaseMultiItemQuickAdapter<BaseMultiEntity, BaseViewHolder> {

    public static final int TYPE_MUSIC_HEADER = 1;
    public static final int TYPE_MUSIC_ITEM = 2;
    public static final int TYPE_VIDEO_HEADER = 3;
    public static final int TYPE_VIDEO_ITEM = 4;

    private Context mContext;


    /**
     * -1 means no file is current. It stays -1 when the cache is empty or cannot be parsed as a
     * music item.
     */
    private int mCurrentFileId = -1;
    private MusicContent.MusicItem musicItem;
    private PlayerServicePlus playerService;

    public SearchFileAdapter(Context context, List<BaseMultiEntity> data) {
        super(data);
        addItemType(TYPE_MUSIC_HEADER, R.layout.layout_downloaded_head);
        addItemType(TYPE_MUSIC_ITEM, R.layout.layout_music_item);
        addItemType(TYPE_VIDEO_HEADER, R.layout.layout_downloaded_head);
        addItemType(TYPE_VIDEO_ITEM, R.layout.layout_downloaded_item);
        this.mContext = context;
        initCache(mContext);
    }

    /**
     * Parses the JSON cached under "CURRENT_PLAY". An empty value leaves the state unchanged, and
     * any exception during parsing is printed and then ignored.
     */
    public void initCache(Context context) {
        String musicCache = SharedPreferencesUtils.getKey(context, "CURRENT_PLAY");
        if (!TextUtils.isEmpty(musicCache)) {
            try {
                Object object = GsonUtils.jsonToObject(musicCache, MusicContent.MusicItem.class);
                // musicItem and the id are set only when the parse yields a MusicItem.
                if (object instanceof MusicContent.MusicItem) {
                    musicItem = (MusicContent.MusicItem) object;
                    mCurrentFileId = musicItem.getFileId();
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setPlayerService(PlayerServicePlus playerService) {
        this.playerService = playerService;
    }

    @Override
    protected void convert(BaseViewHolder helper, BaseMultiEntity item) {

        switch (helper.getItemViewType()) {
            case TYPE_MUSIC_HEADER:
                convertHeaderItem(helper, (HeaderEntity) item);
                break;
            case TYPE_VIDEO_HEADER:
                convertHeaderItem(helper, (HeaderEntity) item);
                break;
            case TYPE_MUSIC_ITEM:
                if (item instanceof LibraryFileItem) {
                    convertMusicItem(helper, (LibraryFileItem) item);
                }
                break;
            case TYPE_VIDEO_ITEM:
                if (item instanceof LibraryFileItem) {
                    convertVideoItem(helper, (LibraryFileItem) item);
                }
                break;
        }
    }

    private void convertHeaderItem(BaseViewHolder helper, BaseMultiEntity item) {
        if (!(item instanceof HeaderEntity)) {
            return;
        }
        // The header text comes from the entity's own type, because both header types share one
        // layout.
        switch (((HeaderEntity) item).getItemType()) {
            case TYPE_MUSIC_HEADER:
                helper.setText(R.id.tv_downloaded_count, "Music");
                break;
            case TYPE_VIDEO_HEADER:
                helper.setText(R.id.tv_downloaded_count, "Video");
                break;
        }
    }

    private void convertMusicItem(BaseViewHolder helper, LibraryFileItem item) {

        helper.addOnClickListener(R.id.iv_more);
        helper.addOnClickListener(R.id.iv_play);

        ImageButton ivPlay = helper.getView(R.id.iv_play);
        ImageButton ivMore = helper.getView(R.id.iv_more);
        CustomTextView tvName = helper.getView(R.id.name);
        CustomTextView tvMsg = helper.getView(R.id.info);

        tvName.setText(item.getFileName());
        tvMsg.setText(item.getFileMsg());

        int normalTextColor = ColorHelper.getColorHelper().getColorFromAttr(mContext, R.attr.common_font_color);
        int grey2TextColor = ColorHelper.getColorHelper().getColorFromAttr(mContext, R.attr.common_font_color2);
        // A row is current only when a current id is set and it equals the item's id.
        if (mCurrentFileId != -1 && mCurrentFileId == item.getId()) {
            // The play icon shows the playback state only when a player service has been set;
            // otherwise this branch leaves the icon alone.
            if (playerService != null) {
                if (playerService.isPlaying())
                    ivPlay.setImageResource(R.drawable.ic_pause_blue);
                else
                    ivPlay.setImageResource(R.drawable.ic_play_blue);
            }
            ivMore.setImageResource(R.drawable.ic_more_blue);
            int colorPrimaryColor = ColorHelper.getColorHelper().getColorFromAttr(mContext,
                    R.attr.colorPrimary);
            tvName.setTextColor(colorPrimaryColor);
            tvMsg.setTextColor(colorPrimaryColor);
        } else {
            ivPlay.setImageResource(R.drawable.ic_play_black);
            ivMore.setImageResource(R.drawable.ic_more_vertical);
            // The play button is made visible again in the non-current case, because rows are
            // recycled.
            ivPlay.setVisibility(View.VISIBLE);
            tvName.setTextColor(normalTextColor);
            tvMsg.setTextColor(grey2TextColor);
        }

        // This check runs after the colours above, so a missing or non-regular file greys both
        // texts, even on the current row.
        if (!FileUtils.exists(item.getFileAbsolutePath())
                || !FileUtils.isFile(item.getFileAbsolutePath())) {
            tvName.setTextColor(grey2TextColor);
            tvMsg.setTextColor(grey2TextColor);
        }
    }

    private void convertVideoItem(BaseViewHolder helper, LibraryFileItem item) {

        helper.addOnClickListener(R.id.iv_more);
        helper.addOnClickListener(R.id.iv_play);

        CustomTextView tvName = helper.getView(R.id.name);
        CustomTextView tvMsg = helper.getView(R.id.info);
        RoundedImageView ivCover = helper.getView(R.id.iv_cover);

        tvName.setText(item.getFileName());
        tvMsg.setText(item.getFileMsg());

        ColorHelper colorHelper = ColorHelper.getColorHelper();
        int normalTextColor = colorHelper.getColorFromAttr(mContext, R.attr.common_font_color);
        int grey2TextColor = colorHelper.getColorFromAttr(mContext, R.attr.common_font_color2);
        // An empty or null duration hides the duration view; otherwise it is shown and filled.
        if (TextUtils.isEmpty(item.getDuration())) {
            helper.getView(R.id.tv_duration).setVisibility(View.GONE);
        } else {
            helper.getView(R.id.tv_duration).setVisibility(View.VISIBLE);
            helper.setText(R.id.tv_duration, item.getDuration());
        }

        // With no cover URL the image view is not reloaded; it shows the placeholder colour instead
        // of what it showed before.
        if (!TextUtils.isEmpty(item.getCoverUrl())) {
            PicassoUtils.loadImage(mContext,
                    item.getCoverUrl(), ivCover, R.color.color_c4c4c4, R.color.color_c4c4c4);
        } else {
            ivCover.setImageResource(R.color.color_c4c4c4);
        }

        // The name of an existing file gets its normal colour back, because rows are recycled.
        if (!FileUtils.exists(item.getFileAbsolutePath())
                || !FileUtils.isFile(item.getFileAbsolutePath())) {
            tvName.setTextColor(grey2TextColor);
            tvMsg.setTextColor(grey2TextColor);
        } else {
            tvName.setTextColor(normalTextColor);
        }
    }

    /**
     * Only stores the id and does not rebind. The caller has to notify the adapter for the
     * highlight to move.
     */
    public void setCurrentFileId(int fileId) {
        mCurrentFileId = fileId;
    }

    public int getCurrentFileId() {
        return mCurrentFileId;
    }
}
