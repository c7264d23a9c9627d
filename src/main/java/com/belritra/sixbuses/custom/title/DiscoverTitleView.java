/*
 * Title bar built on CustomTitleView that adds a URL line, an unread badge and a player record.
 * Taps on the title and on the record area are handled here, and every other tap goes to the
 * parent's onClick. The record shows either the cover saved under CURRENT_PLAY or the one now
 * playing. initPlayer chooses between them, refreshPlayState turns or holds the record and loads
 * the playing cover, and clearPlay stops it.
 */
package com.belritra.sixbuses.custom.title;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.belritra.sixbuses.R;
import com.belritra.sixbuses.custom.PlatterView;
import com.belritra.sixbuses.custom.text.CustomTextView;
import com.belritra.sixbuses.glide.ImageUtils;
import com.belritra.sixbuses.music.MusicContent;
import com.belritra.sixbuses.music.player.MusicPlayerList;
import com.belritra.sixbuses.music.player.PlayerServicePlus;
import com.belritra.sixbuses.share.SharedPreferencesUtils;
import com.kcode.lib.utils.PixelUtils;
import com.kcode.lib.utils.gson.GsonUtils;

/**
 * Browser title bar: back, the page URL, downloads with an unread badge and the turning record of
 * the music player. Codes to onTitleRight: 0 downloads, 1 music player. The URL tap goes to
 * onTitleCenter, back to onTitleLeft.
 */
public class DiscoverTitleView extends CustomTitleView {

    private CustomTextView tvUnread;
    private LinearLayout llPlat;
    private PlatterView platterView;
    /**
     * The same object as the parent's titleListener, kept with this type so onTitleCenter can be
     * called.
     */
    private DiscoverTitleListener discoverTitleListener;

    public DiscoverTitleView(Context context) {
        this(context, null);
    }

    public DiscoverTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        common_back = false;
        tvUnread = (CustomTextView) findViewById(R.id.tv_unread);
        llPlat = (LinearLayout) findViewById(R.id.ll_plat);
        platterView = (PlatterView) findViewById(R.id.iv_plat);
        llPlat.setOnClickListener(this);
        platterView.initAnimation();
    }

    @Override
    protected int getTitleLayout() {
        return R.layout.view_discover_title;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_title) {
            if (discoverTitleListener != null) {
                discoverTitleListener.onTitleCenter();
            }
        } else if (v.getId() == R.id.ll_plat) {
            // Record taps use the parent's listener and title taps use the typed one;
            // setTitleListener sets both together.
            if (titleListener != null) {
                titleListener.onTitleRight(1);
            }
        } else {
            super.onClick(v);
        }
    }

    public void setTitleListener(DiscoverTitleListener listener) {
        // Sets both references so onTitleRight and onTitleCenter reach the same listener.
        super.setTitleListener(listener);
        this.discoverTitleListener = listener;
    }

    public void setUrl(String url) {
        tv_title.setText(url);
    }

    public String getContent() {
        return tv_title.getText().toString();
    }

    /**
     * Hidden at 0 or below; above 99 shows "99+".
     */
    public void showUnReadMsg(int unReadCount) {
        if (unReadCount <= 0) {
            tvUnread.setVisibility(GONE);
            return;
        }
        // For example, 5 shows 5 and 150 shows 99+.
        tvUnread.setText(unReadCount > 99 ? "99+" : String.valueOf(unReadCount));
        tvUnread.setVisibility(VISIBLE);
    }

    /**
     * Shows the cover of the last played item (saved under "CURRENT_PLAY") and turns it while
     * music plays.
     */
    public void initPlayer(PlayerServicePlus service, boolean isOpen) {
        MusicContent.MusicItem item = savedMusic();
        // If music plays, refreshPlayState has already loaded the current cover; only when it does
        // not, or the service is null, is the saved cover shown.
        if (item != null && !refreshPlayState(service, isOpen)) {
            loadCover(item);
        }
    }

    /**
     * Turns the record while playing, otherwise holds it. Returns whether music plays.
     */
    public boolean refreshPlayState(PlayerServicePlus service, boolean isOpen) {
        // No service counts as not playing, and the record is left untouched.
        if (service == null) {
            return false;
        }
        if (service.isPlaying()) {
            // The playing cover replaces whatever was shown; a null current item leaves the old
            // image, but the record still turns.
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
     * Stops the record; with nothing saved it becomes a play icon, dark or white.
     */
    public void clearPlay(boolean isDark) {
        platterView.destory();
        // With a saved item, the image is left as it is.
        if (savedMusic() == null) {
            platterView.setImageResource(isDark ? R.drawable.ic_to_play_black : R.drawable.ic_to_play_white);
        }
    }

    private void loadCover(MusicContent.MusicItem item) {
        // Requests the cover at 24 dp square.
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
            // A parse failure or a result of another type gives null, which callers treat as
            // nothing saved.
            return object instanceof MusicContent.MusicItem ? (MusicContent.MusicItem) object : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public interface DiscoverTitleListener extends CustomTitleView.TitleListener {
        void onTitleCenter();
    }
}
