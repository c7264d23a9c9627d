package com.belritra.sixbuses.video;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.belritra.sixbuses.R;

/**
 * The controls of the player screen and of the search results' preview (video_media_controller):
 * the common controls plus 10-second rewind / fast-forward, shown in full screen and, when asked,
 * in the small view too. In full screen the toggle shows the portrait icon.
 */
public class SearchResultMediaController extends AbstractCustomMediaController {

    private static final int SKIP_MS = 10000;

    private View mRewind;
    private View mForward;
    private int mPortraitRes;
    private boolean mPortraitFastForward;

    public SearchResultMediaController(Context context) {
        super(context);
    }

    @Override
    protected View makeControllerView() {
        return LayoutInflater.from(context).inflate(R.layout.video_media_controller, null);
    }

    @Override
    protected void initView(View view) {
        mRewind = view.findViewById(R.id.video_rewind);
        mForward = view.findViewById(R.id.video_forward);
        mRewind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skip(-SKIP_MS);
            }
        });
        mForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skip(SKIP_MS);
            }
        });
        super.initView(view);
    }

    private void skip(int ms) {
        seekTo(Math.max(0, videoView.getPlayer().getCurrentPosition() + ms));
    }

    @Override
    protected void onDisplayChanged(boolean fullWindow) {
        int skipVisibility = fullWindow || mPortraitFastForward ? View.VISIBLE : View.GONE;
        mRewind.setVisibility(skipVisibility);
        mForward.setVisibility(skipVisibility);
        if (fullWindow && mPortraitRes != 0) {
            mFullScreen.setText("");
            mFullScreen.setCompoundDrawablesWithIntrinsicBounds(mPortraitRes, 0, 0, 0);
        } else {
            mFullScreen.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            mFullScreen.setText(fullWindow ? R.string.video_exit_full_screen : R.string.video_full_screen);
        }
    }

    /** The icon of the toggle in full screen (back to portrait). */
    public void setPortraitRes(int portraitRes) {
        mPortraitRes = portraitRes;
    }

    /** Also show rewind / fast-forward in the small view. */
    public void setPortraitFastForWard(boolean portraitFastForward) {
        mPortraitFastForward = portraitFastForward;
    }
}
