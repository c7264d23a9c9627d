/*
 * Binds library audio entries into list rows and marks the row whose id matches the currently
 * playing file. The constructor runs initCache, so the first bind already knows that id from the
 * persisted player state. Later, setCurrentFileId, setPlayerService and openBatchSelectMode only
 * update fields, so rows change on their next bind. convert sets look-related properties in both
 * branches of each decision because rows are recycled. It then layers the missing-file grey and
 * the batch-select controls on top of the playing highlight.
 */
package com.belritra.sixbuses.view.library.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.belritra.filemanager.utils.FileUtils;
import com.belritra.sixbuses.R;
import com.belritra.sixbuses.custom.text.CustomTextView;
import com.belritra.sixbuses.entity.LibraryFileItem;
import com.belritra.sixbuses.music.MusicContent;
import com.belritra.sixbuses.music.player.PlayerServicePlus;
import com.belritra.sixbuses.share.SharedPreferencesUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.kcode.lib.log.L;
import com.kcode.lib.utils.ColorHelper;
import com.kcode.lib.utils.PixelUtils;
import com.kcode.lib.utils.gson.GsonUtils;

import java.util.List;

public class MusicAdapter extends BaseQuickAdapter<LibraryFileItem, BaseViewHolder> {
    /**
     * -1 means no file is highlighted. convert tests for it explicitly, so an item whose id is -1
     * is never treated as playing.
     */
    private int mCurrentFileId = -1;
    private boolean music_init = false;
    private boolean notify = false;
    private Context mContext;
    private boolean downloaded;
    private MusicContent.MusicItem musicItem;
    private PlayerServicePlus playerService;
    private boolean home;
    private boolean batchSelectMode;

    public MusicAdapter(Context context, @Nullable List<LibraryFileItem> data) {
        super(R.layout.layout_library_music_item, data);
        mContext = context;
        initCache(context, getClass().getSimpleName());
    }

    // Restores the currently playing file id from the persisted player state
    public void initCache(Context context, String logTag) {
        // An empty stored value leaves the id unchanged. A parse exception is caught and printed,
        // and a null parse result fails the instanceof test, so in both cases the field keeps its
        // previous value.
        if (!TextUtils.isEmpty(SharedPreferencesUtils.getKey(context, "CURRENT_PLAY"))) {
            try {
                String musicInfo_persist = SharedPreferencesUtils.getKey(context, "CURRENT_PLAY");
                Object musicItem = GsonUtils.jsonToObject(musicInfo_persist, MusicContent.MusicItem.class);
                if (musicItem instanceof MusicContent.MusicItem) {
                    this.musicItem = (MusicContent.MusicItem) musicItem;
                    mCurrentFileId = this.musicItem.getFileId();
                    L.e(logTag, musicInfo_persist);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, LibraryFileItem item) {
        // Play and more taps are reported through the adapter's child-click callback, separately
        // from taps on the whole row.
        helper.addOnClickListener(R.id.iv_more);
        helper.addOnClickListener(R.id.iv_play);
        ImageButton iv_play = helper.getView(R.id.iv_play);
        ImageButton iv_more = helper.getView(R.id.iv_more);
        CustomTextView tv_name = helper.getView(R.id.name);
        CustomTextView tv_info = helper.getView(R.id.info);
        CustomTextView tv_format = helper.getView(R.id.tv_format);
        ImageView mCurrentPlayIndicator = helper.getView(R.id.state_play);
        ImageView iv_check = helper.getView(R.id.iv_check);

        tv_name.setText(item.getFileName());
        tv_info.setText((item.getFileMsg2()));
        helper.setText(R.id.tv_format, item.getFormat(item.getBit(), item.getFormat()));

        int color_font_1 = ColorHelper.getColorHelper().getColorFromAttr(mContext, R.attr.common_font_color);
        int color_font_2 = ColorHelper.getColorHelper().getColorFromAttr(mContext, R.attr.common_font_color2);
        int c;
        // Example: with mCurrentFileId 7, only the item with id 7 gets primary-colour text, blue
        // icons and the indicator, and every other row takes the else branch.
        if (mCurrentFileId != -1 && mCurrentFileId == item.getId()) {
            // The play/pause icon is chosen only when a player service has been supplied.
            // Otherwise the button keeps the image the recycled row last had.
            if (playerService != null) {
                if (playerService.isPlaying()) {
                    iv_play.setImageResource(R.drawable.ic_pause_blue);
                } else {
                    iv_play.setImageResource(R.drawable.ic_play_blue);
                }
            }
            iv_more.setImageResource(R.drawable.ic_more_blue);
            c = ColorHelper.getColorHelper().getColorFromAttr(mContext, R.attr.colorPrimary);
            tv_name.setTextColor(c);
            tv_info.setTextColor(c);
            tv_format.setTextColor(c);
            // In batch-select mode the indicator stays hidden even on the playing row.
            mCurrentPlayIndicator.setVisibility(batchSelectMode ? View.GONE : View.VISIBLE);
        } else {
            iv_play.setImageResource(R.drawable.ic_play_black);
            iv_more.setImageResource(R.drawable.ic_more_vertical);
            iv_play.setVisibility(View.VISIBLE);
            mCurrentPlayIndicator.setVisibility(View.GONE);
            tv_name.setTextColor(color_font_1);
            tv_info.setTextColor(color_font_2);
            tv_format.setTextColor(color_font_2);
        }

        // This runs after the highlight, so a missing or non-regular file shows grey text even on
        // the playing row. The icons keep what was set above.
        if (!FileUtils.exists(item.getFileAbsolutePath()) || !FileUtils.isFile(item.getFileAbsolutePath())) {
            tv_name.setTextColor(color_font_2);
            tv_info.setTextColor(color_font_2);
            tv_format.setTextColor(color_font_2);
        }

        // Batch mode swaps the right-hand controls for the check mark, whose image follows the
        // item's selected flag.
        iv_check.setVisibility(batchSelectMode ? View.VISIBLE : View.GONE);
        iv_check.setImageResource(item.isSelected() ? R.drawable.ic_selected : R.drawable.ic_unselect);
        helper.getView(R.id.ll_right).setVisibility(batchSelectMode ? View.GONE : View.VISIBLE);


        // In home mode the last row gets a 68 dp bottom margin and the others are reset to 0, so a
        // recycled former last row loses the extra space.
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


    /**
     * This takes effect only when rows are bound again, so the caller must refresh the list to
     * move the highlight.
     */
    public void setCurrentFileId(int mCurrentFileId) {
        this.mCurrentFileId = mCurrentFileId;
    }


    public int getCurrentFileId() {
        return mCurrentFileId;
    }


    public void setMusicInit(boolean music_init) {
        this.music_init = music_init;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public void setPlayerService(PlayerServicePlus playerService) {
        this.playerService = playerService;
    }

    public void setHome(boolean home) {
        this.home = home;
    }

    /**
     * The flag is read only by convert, so rows switch between check marks and controls after the
     * next refresh.
     */
    public void openBatchSelectMode(boolean b) {
        batchSelectMode = b;
    }

    public boolean isBatchSelectMode() {
        return batchSelectMode;
    }
}
