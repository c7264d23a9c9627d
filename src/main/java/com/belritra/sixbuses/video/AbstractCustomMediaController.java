/*
 * initView binds the controls from the controller view and sends their clicks to the player held
 * by videoView. The BaseMediaController callbacks keep the controls in step with that player.
 * updateProgress moves the seek bar, times and play icon, and onCurrentStateChange shows or hides
 * the status panel. onDisplayModelChange records full screen and passes it to the subclass's
 * onDisplayChanged. mDragging stops progress updates from moving the thumb during a drag, and the
 * two listeners let the owning screen take over retry, full screen and close.
 */
package com.belritra.sixbuses.video;

import android.app.Activity;
import android.content.Context;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belritra.sixbuses.R;

import tcking.github.com.giraffeplayer2.BaseMediaController;
import tcking.github.com.giraffeplayer2.GiraffePlayer;

/**
 * The app's video controls over a giraffeplayer2 VideoView: play/pause (app_video_play), the seek
 * bar (app_video_seekBar), the loading / error status (app_video_status, app_video_status_text)
 * with a retry button, the played and total time, and the full-screen toggle. With exitDirectly,
 * the toggle leaves the player screen from full screen instead of going back to the small view.
 */
public abstract class AbstractCustomMediaController extends BaseMediaController {

    /** Told before the controller leaves the player screen. */
    public interface BackPressListener {
        /**
         * Called from exit before onVideoClose and before the back key is sent.
         */
        void backPress();
    }

    /**
     * Optional. When set, its onVideoRetry replaces the built-in retry handling.
     */
    public interface controllerListener {
        /** The controller leaves the player screen. */
        void onVideoClose();

        /** The retry button was pressed after an error. */
        void onVideoRetry();

        /** The display was switched between full screen and the small view. */
        void onVideoFullScreen();
    }

    protected ImageView mPlay;
    protected SeekBar mSeekBar;
    protected View mStatus;
    protected TextView mStatusText;
    protected View mRetry;
    protected TextView mTimeCurrent;
    protected TextView mTimeTotal;
    protected TextView mFullScreen;
    /**
     * Set by onDisplayModelChange. initView passes its current value to onDisplayChanged, so the
     * first call sees false unless a display change came earlier.
     */
    protected boolean mFullWindow;
    /**
     * True from touch down to release on the seek bar. While true, updateProgress leaves the bar
     * and the current time alone.
     */
    private boolean mDragging;
    private boolean mExitDirectly;
    private BackPressListener mBackPressListener;
    private controllerListener mControllerListener;

    public AbstractCustomMediaController(Context context) {
        super(context);
    }

    /** The display changed (or the controls were made); show the controls that fit it. */
    protected abstract void onDisplayChanged(boolean fullWindow);

    /**
     * Subclasses that bind their own views must do so before calling this, because it ends by
     * calling onDisplayChanged, which may use them.
     */
    @Override
    protected void initView(View view) {
        mPlay = view.findViewById(R.id.app_video_play);
        mSeekBar = view.findViewById(R.id.app_video_seekBar);
        mStatus = view.findViewById(R.id.app_video_status);
        mStatusText = view.findViewById(R.id.app_video_status_text);
        mRetry = view.findViewById(R.id.video_retry);
        mTimeCurrent = view.findViewById(R.id.video_time_current);
        mTimeTotal = view.findViewById(R.id.video_time_total);
        mFullScreen = view.findViewById(R.id.video_fullscreen);
        mPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GiraffePlayer player = videoView.getPlayer();
                if (player.isPlaying()) {
                    player.pause();
                } else {
                    player.start();
                }
            }
        });
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags set the time text here; updateProgress sets it itself when it
                // moves the bar.
                if (fromUser) {
                    mTimeCurrent.setText(formatTime(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mDragging = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mDragging = false;
                // The seek is made once, on release. The progress is in milliseconds, because
                // updateProgress sets the bar's max to the duration.
                seekTo(seekBar.getProgress());
            }
        });
        mRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mControllerListener != null) {
                    mControllerListener.onVideoRetry();
                } else {
                    // Without a listener, retry hides the status panel and starts the player again
                    // directly.
                    hideRetry();
                    videoView.getPlayer().start();
                }
            }
        });
        mFullScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With exitDirectly set, the toggle in full screen leaves the player screen
                // instead of returning to the small view.
                if (mFullWindow && mExitDirectly) {
                    exit();
                    return;
                }
                videoView.getPlayer().toggleFullScreen();
                if (mControllerListener != null) {
                    mControllerListener.onVideoFullScreen();
                }
            }
        });
        onDisplayChanged(mFullWindow);
    }

    /**
     * Leaves the player screen the way its back key does, so the screen's own back handling
     * runs.
     */
    private void exit() {
        if (mBackPressListener != null) {
            mBackPressListener.backPress();
        }
        if (mControllerListener != null) {
            mControllerListener.onVideoClose();
        }
        // Nothing is dispatched when the context is not an Activity.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            // Both down and up are sent so the activity's key handling sees a complete back key
            // press.
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }
    }

    @Override
    protected void updateProgress(int position, int duration) {
        if (!mDragging) {
            // An unknown or negative duration is clamped to a max of 0. The max is set before the
            // progress so the new position is not cut off by an old max.
            mSeekBar.setMax(Math.max(duration, 0));
            mSeekBar.setProgress(position);
            mTimeCurrent.setText(formatTime(position));
        }
        // The total time and the play or pause icon still update while the user drags.
        mTimeTotal.setText(formatTime(duration));
        mPlay.setImageResource(videoView.getPlayer().isPlaying() ? R.drawable.ic_pause : R.drawable.ic_play);
    }

    @Override
    public void onCurrentStateChange(int oldState, int newState) {
        super.onCurrentStateChange(oldState, newState);
        // Preparing shows loading text without retry, and an error shows its text with retry.
        // Prepared and playing hide the panel, and every other state leaves it as it is.
        switch (newState) {
            case GiraffePlayer.STATE_PREPARING:
                showStatus(context.getString(R.string.loading_video_play_back), false);
                break;
            case GiraffePlayer.STATE_ERROR:
                showStatus(context.getString(R.string.fail_to_load_video), true);
                break;
            case GiraffePlayer.STATE_PREPARED:
            case GiraffePlayer.STATE_PLAYING:
                mStatus.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDisplayModelChange(int oldModel, int newModel) {
        mFullWindow = newModel == GiraffePlayer.DISPLAY_FULL_WINDOW;
        onDisplayChanged(mFullWindow);
    }

    private void showStatus(String text, boolean retry) {
        mStatusText.setText(text);
        mRetry.setVisibility(retry ? View.VISIBLE : View.GONE);
        mStatus.setVisibility(View.VISIBLE);
    }

    public void hideRetry() {
        mRetry.setVisibility(View.GONE);
        mStatus.setVisibility(View.GONE);
    }

    /** In milliseconds; before the video is ready the player keeps it for when it is. */
    public void seekTo(int position) {
        videoView.getPlayer().seekTo(position);
    }

    public void setExitDirectly(boolean exitDirectly) {
        mExitDirectly = exitDirectly;
    }

    public void setBackPressListener(BackPressListener listener) {
        mBackPressListener = listener;
    }

    public void setControllerListener(controllerListener listener) {
        mControllerListener = listener;
    }

    protected static String formatTime(int ms) {
        // Milliseconds are truncated to whole seconds: 75,500 ms becomes 75 s, shown as "01:15".
        return DateUtils.formatElapsedTime(ms / 1000);
    }
}
