/*
 * Binds library file entries into rows and highlights the one whose id matches the currently
 * playing file. The constructor calls initCache to recover that id from the persisted player
 * state. The setters only change fields that convert reads on each bind, so their effect appears
 * after a refresh. convert uses the downloaded flag to pick which of two format labels to show and
 * colours the row for playing or not. It then greys the text when the file is missing, and in home
 * mode adds space below the last row.
 */
package com.belritra.sixbuses.view.search.adapter;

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

public class LibraryFileAdapter extends BaseQuickAdapter<LibraryFileItem, BaseViewHolder> {


    /**
     * -1 means nothing is playing. convert checks for it explicitly, so an item with id -1 never
     * gets the highlight.
     */
    private int mCurrentFileId = -1;
    private boolean music_init = false;
    private boolean notify = false;
    private Context mContext;
    private boolean downloaded;
    private MusicContent.MusicItem musicItem;
    private PlayerServicePlus playerService;
    private boolean home;

    public LibraryFileAdapter(Context context, @Nullable List<LibraryFileItem> data) {
        super(R.layout.layout_library_file_item, data);
        mContext = context;
        initCache(context, getClass().getSimpleName());
    }

    // Restores the currently playing file id from the persisted player state
    public void initCache(Context context, String logTag) {
        // An empty stored value leaves the id unchanged. A parse exception is caught and printed,
        // and a null parse result fails the instanceof test, so either way the previous id stays.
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
        helper.addOnClickListener(R.id.iv_more);
        helper.addOnClickListener(R.id.iv_play);
        ImageButton iv_play = helper.getView(R.id.iv_play);
        ImageButton iv_more = helper.getView(R.id.iv_more);
        ImageView mCurrentPlayIndicator = helper.getView(R.id.state_play);
        CustomTextView tv_name = helper.getView(R.id.name);
        CustomTextView tv_info = helper.getView(R.id.info);
        CustomTextView tv_format = helper.getView(R.id.tv_format);
        CustomTextView tv_format2 = helper.getView(R.id.tv_format2);

        tv_name.setText(item.getFileName());
        tv_info.setText((item.getFileMsg()));
        // The label is computed once and goes to whichever format view the downloaded flag
        // selects.
        String s = item.getFormat(item.getBit(), item.getFormat());

        int color_font_2 = ColorHelper.getColorHelper().getColorFromAttr(mContext, R.attr.common_font_color2);

        // Exactly one of the two format views is visible. Both visibilities are set every time
        // because rows are recycled.
        if (downloaded) {
            helper.getView(R.id.tv_format).setVisibility(View.VISIBLE);
            helper.getView(R.id.tv_format2).setVisibility(View.GONE);
            helper.setText(R.id.tv_format, s);
        } else {
            helper.getView(R.id.tv_format).setVisibility(View.GONE);
            helper.getView(R.id.tv_format2).setVisibility(View.VISIBLE);
            helper.setText(R.id.tv_format2, s);
        }

        int c;
        // Example: with mCurrentFileId 12, the item with id 12 gets the primary colour on all four
        // text views, the blue more icon and the indicator. Other rows reset to a black name and
        // secondary-colour details.
        if (mCurrentFileId != -1 && mCurrentFileId == item.getId()) {
            // Without a player service, the play button image on the playing row is not updated
            // and keeps the recycled row's previous icon.
            if (playerService != null) {
                if (playerService.isPlaying()) {
                    iv_play.setImageResource(R.drawable.ic_pause_blue);
                } else {
                    iv_play.setImageResource(R.drawable.ic_play_blue);
                }
            }
            iv_more.setImageResource(R.drawable.ic_more_blue);
            mCurrentPlayIndicator.setVisibility(View.VISIBLE);
            c = ColorHelper.getColorHelper().getColorFromAttr(mContext, R.attr.colorPrimary);
            tv_name.setTextColor(c);
            tv_info.setTextColor(c);
            tv_format.setTextColor(c);
            tv_format2.setTextColor(c);
        } else {
            iv_play.setImageResource(R.drawable.ic_play_black);
            iv_more.setImageResource(R.drawable.ic_more_vertical);
            iv_play.setVisibility(View.VISIBLE);
            mCurrentPlayIndicator.setVisibility(View.GONE);
            tv_name.setTextColor(mContext.getResources().getColor(android.R.color.black));
            tv_info.setTextColor(color_font_2);
            tv_format.setTextColor(color_font_2);
            tv_format2.setTextColor(color_font_2);
        }

        // This is applied last, so a missing or non-regular file shows grey text even on the
        // playing row. The icons are left untouched.
        if (!FileUtils.exists(item.getFileAbsolutePath()) || !FileUtils.isFile(item.getFileAbsolutePath())) {
            tv_name.setTextColor(color_font_2);
            tv_info.setTextColor(color_font_2);
            tv_format.setTextColor(color_font_2);
            tv_format2.setTextColor(color_font_2);
        }

        // Home mode gives the last row a 68 dp bottom margin and resets the others to 0, since a
        // recycled view may carry the margin from an earlier last position.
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
     * This takes effect only on the next bind, so the caller must refresh the list to move the
     * highlight.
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

    /**
     * This decides at bind time whether tv_format or tv_format2 carries the label.
     */
    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public void setPlayerService(PlayerServicePlus playerService) {
        this.playerService = playerService;
    }

    public void setHome(boolean home) {
        this.home = home;
    }
}
