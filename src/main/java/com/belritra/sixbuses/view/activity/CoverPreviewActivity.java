/*
 * Shows a cover image full screen with Glide. initEvent reads the cover link and the media link
 * from the intent and asks PlayerActivity.getBigPic for a larger picture. It then loads that
 * picture with the cover as its thumbnail and fallback. Tapping the image finishes the screen, and
 * the overrides ask for an immersive layout without a title.
 */
package com.belritra.sixbuses.view.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.belritra.sixbuses.R;
import com.belritra.sixbuses.music.PlayerActivity;
import com.belritra.sixbuses.view.base.BaseLinkActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * A cover (EXTRA_PARAMS) full screen; for YouTube media (EXTRA_URL) its large picture, with the
 * cover while that loads or when it fails. A tap closes the preview.
 */
public class CoverPreviewActivity extends BaseLinkActivity {

    @ViewInject(R.id.iv_cover_preview)
    private ImageView mIvCover;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_cover_preview;
    }

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        String cover = getIntent().getStringExtra("EXTRA_PARAMS");
        // Without a cover the plate drawable is shown and no request is made.
        if (TextUtils.isEmpty(cover)) {
            mIvCover.setImageResource(R.drawable.music_plate);
            return;
        }
        String big = PlayerActivity.getBigPic(cover, getIntent().getStringExtra("EXTRA_URL"));
        RequestBuilder<Drawable> small = Glide.with(this).load(cover);
        // When getBigPic returns the cover itself there is no larger picture, so only the cover
        // loads, with the plate as placeholder and error image.
        if (big.equals(cover)) {
            small.placeholder(R.drawable.music_plate).error(R.drawable.music_plate).into(mIvCover);
        } else {
            // The cover shows as a thumbnail while the large picture loads, and loads again as the
            // error request if the large one fails.
            Glide.with(this).load(big).thumbnail(small).error(Glide.with(this).load(cover)).into(mIvCover);
        }
    }

    @Event(R.id.iv_cover_preview)
    private void close(View view) {
        finish();
    }

    @Override
    protected boolean immersion() {
        return true;
    }

    @Override
    protected boolean isDarkIconEnabled() {
        return false;
    }

    @Override
    protected boolean needTitle() {
        return false;
    }

    @Override
    protected boolean isHome() {
        return false;
    }

    @Override
    protected void onInitPresenters() {
    }

    @Override
    public void onPermissionGranted(int requestCode) {
    }

    @Override
    public void onPermissionNotGranted() {
    }
}
