package com.belritra.sixbuses.custom.title;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.belritra.sixbuses.R;
import com.belritra.sixbuses.custom.PlatterView;
import com.belritra.sixbuses.glide.ImageUtils;
import com.belritra.sixbuses.music.MusicContent;
import com.belritra.sixbuses.music.player.MusicPlayerList;
import com.belritra.sixbuses.share.SharedPreferencesUtils;
import com.bumptech.glide.Glide;
import com.kcode.lib.utils.PixelUtils;
import com.kcode.lib.utils.gson.GsonUtils;

/**
 * Library title bar: the CustomTitleView back area and title, plus search (code 1), select (2),
 * options (3) and the turning record of the music player (4).
 */
public class LibraryTitleView extends CustomTitleView {

    private PlatterView platterView;

    public LibraryTitleView(Context context) {
        this(context, null);
    }

    public LibraryTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        platterView = (PlatterView) findViewById(R.id.iv_plat);
        findViewById(R.id.tv_library_search).setOnClickListener(this);
        findViewById(R.id.tv_library_select).setOnClickListener(this);
        findViewById(R.id.tv_library_more).setOnClickListener(this);
        findViewById(R.id.ll_plat).setOnClickListener(this);
        platterView.initAnimation();
    }

    @Override
    protected int getTitleLayout() {
        return R.layout.view_library_title;
    }

    @Override
    public void onClick(View v) {
        int code;
        if (v.getId() == R.id.tv_library_search) {
            code = 1;
        } else if (v.getId() == R.id.tv_library_select) {
            code = 2;
        } else if (v.getId() == R.id.tv_library_more) {
            code = 3;
        } else if (v.getId() == R.id.ll_plat) {
            code = 4;
        } else {
            super.onClick(v);
            return;
        }
        if (titleListener != null) {
            titleListener.onTitleRight(code);
        }
    }

    /**
     * Shows the cover of the last played item (saved under "CURRENT_PLAY") and turns it while
     * music plays.
     */
    public void initPlayer() {
        MusicContent.MusicItem item = savedMusic();
        if (item != null && !refreshPlayState()) {
            loadCover(item);
        }
    }

    /**
     * Turns the record while the player plays, otherwise holds it. Returns whether music plays.
     */
    public boolean refreshPlayState() {
        if (MusicPlayerList.getPlayer().isPlaying()) {
            MusicContent.MusicItem item = MusicPlayerList.getPlayer().getCurrentMusic();
            if (item != null) {
                loadCover(item);
            }
            platterView.startAnimation();
            return true;
        }
        platterView.pauseAnimation();
        return false;
    }

    /**
     * Stops the record; with nothing saved it becomes a white play icon.
     */
    public void clearPlay() {
        platterView.destory();
        if (savedMusic() == null) {
            // the cover's request goes too, or Glide runs it again when the screen comes back
            Glide.with(getContext()).clear(platterView);
            platterView.setImageResource(R.drawable.ic_to_play_white);
        }
    }

    private void loadCover(MusicContent.MusicItem item) {
        int size = PixelUtils.dp2px(getContext(), 24);
        ImageUtils.loadResizeImage(getContext(), item.getCover(), platterView, R.drawable.music_plate, size, size);
    }

    private MusicContent.MusicItem savedMusic() {
        String json = SharedPreferencesUtils.getKey(getContext(), "CURRENT_PLAY");
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            Object object = GsonUtils.jsonToObject(json, MusicContent.MusicItem.class);
            return object instanceof MusicContent.MusicItem ? (MusicContent.MusicItem) object : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
