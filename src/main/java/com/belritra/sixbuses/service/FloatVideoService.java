/*
 * Takes its commands as in-app broadcasts registered in onCreate and draws the video as an overlay
 * window through WindowManager. setMessage only stores the url, title and audio flag, and a later
 * show builds the window from them, so set msg must come before show. floatView, videoView and
 * prepared describe the one live window, and hide resets them together; every path that replaces
 * or removes the window goes through hide. The playback position is read before hiding, because
 * after hide only startPosition is left.
 */
package com.belritra.sixbuses.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.VideoView;

import com.belritra.sixbuses.R;
import com.belritra.sixbuses.video.VideoPlayerDemoActivity;
import com.kcode.lib.event.EventBase;
import com.kcode.lib.event.EventBusManager;
import com.kcode.lib.utils.PixelUtils;
import com.kcode.lib.utils.permission.PermissionUtils;

/**
 * The floating preview of the search screen's inline video. The search screen sets the media
 * (set msg), shows the window when the video row scrolls away and closes it when the row comes
 * back; closing reports the position (event 8001) so the inline video goes on from there, while
 * the user's own close reports 8002. A tap opens the full player, whose back shows or resumes
 * the window again.
 */
public class FloatVideoService extends Service {

    public static final String ACTION_SHOW = "android.intent.action.com.amonyshare.sixbuses.action_show_float_video";
    public static final String ACTION_RESUME = "android.intent.action.com.amonyshare.sixbuses.action_resume_float_video";
    public static final String ACTION_CLOSE = "android.intent.action.com.amonyshare.sixbuses.action_close_float_video";
    public static final String ACTION_SET_MSG = "android.intent.action.com.amonyshare.sixbuses.action_set_float_video_msg";

    /**
     * A Binder with no methods: binding only keeps the service running while a screen is bound.
     */
    private final IBinder binder = new Binder();
    private WindowManager windowManager;
    private View floatView;
    private VideoView videoView;
    /**
     * True from onPrepared until hide; while it is false the VideoView has no valid position and
     * must not be resumed.
     */
    private boolean prepared;

    private String url;
    private String title;
    private boolean audioOnly;
    /** Where playback starts (ms) until the player is prepared. */
    private int startPosition;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_SET_MSG.equals(action)) {
                setMessage(intent.getStringExtra("EXTRA_PARAMS"));
            } else if (ACTION_SHOW.equals(action)) {
                show(intent.getIntExtra("EXTRA_SEEK_TO", 0));
            } else if (ACTION_RESUME.equals(action)) {
                // Before preparation nothing is started here, because onPrepared starts playback
                // itself.
                if (videoView != null && prepared) {
                    videoView.start();
                }
            } else if (ACTION_CLOSE.equals(action)) {
                if (floatView != null) {
                    // Read before hide, which stops playback and drops the VideoView. With no
                    // window shown, the close is ignored and no 8001 event is sent.
                    int position = currentPosition();
                    hide();
                    EventBusManager.sendEvent(new EventBase<>(8001, position));
                }
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_SHOW);
        filter.addAction(ACTION_RESUME);
        filter.addAction(ACTION_CLOSE);
        filter.addAction(ACTION_SET_MSG);
        // RECEIVER_NOT_EXPORTED, available from API 33, keeps broadcasts from other apps out;
        // older releases use the two-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        hide();
        super.onDestroy();
    }

    /**
     * "url,title,thumbnail,audioOnly": the url ends at the first comma, the last two fields are
     * taken from the end, so a title may hold commas. The window shows no thumbnail.
     */
    private void setMessage(String params) {
        if (TextUtils.isEmpty(params)) {
            return;
        }
        int first = params.indexOf(',');
        int last = params.lastIndexOf(',');
        // Searched only to the left of the last comma; with a single comma, last equals first and
        // the search is skipped.
        int beforeLast = last > first ? params.lastIndexOf(',', last - 1) : -1;
        if (first < 0 || beforeLast <= first) {
            url = params;
            title = "";
            audioOnly = false;
        } else {
            url = params.substring(0, first);
            title = params.substring(first + 1, beforeLast);
            audioOnly = Boolean.parseBoolean(params.substring(last + 1).trim());
        }
        startPosition = 0;
    }

    private void show(int seekTo) {
        // Without a url or the overlay permission, nothing is shown and no event is sent.
        if (TextUtils.isEmpty(url) || !PermissionUtils.hasOverLays(this)) {
            return;
        }
        // Replaces a window already shown instead of adding a second one, and clears prepared for
        // the new player.
        hide();
        startPosition = Math.max(seekTo, 0);
        floatView = LayoutInflater.from(this).inflate(R.layout.service_float_video, null);
        videoView = floatView.findViewById(R.id.service_float_video);
        TextView titleView = floatView.findViewById(R.id.service_float_title);
        titleView.setText(title);
        // Audio has no picture: the title stays over the black window.
        titleView.setVisibility(audioOnly || !TextUtils.isEmpty(title) ? View.VISIBLE : View.GONE);
        floatView.findViewById(R.id.service_float_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
                // Unlike the 8001 close, this event carries no position.
                EventBusManager.sendEvent(new EventBase<>(8002));
            }
        });
        videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPlayer();
            }
        });
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                // Seeks before starting so that playback begins at the handed-over position rather
                // than from zero; a start position of 0 skips the seek.
                if (startPosition > 0) {
                    videoView.seekTo(startPosition);
                }
                videoView.start();
            }
        });
        // 240 by 135 dp keeps a 16:9 frame. From API 26 apps must use TYPE_APPLICATION_OVERLAY for
        // such windows, and FLAG_NOT_FOCUSABLE leaves key input to the app window below.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                PixelUtils.dp2px(this, 240), PixelUtils.dp2px(this, 135),
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.BOTTOM | Gravity.END;
        // With BOTTOM | END gravity, y lifts the window 80 dp above the bottom edge, at the end
        // side.
        params.y = PixelUtils.dp2px(this, 80);
        windowManager.addView(floatView, params);
        // VideoView opens the media only once its surface exists, which needs the window added
        // first; onPrepared then seeks and starts.
        videoView.setVideoURI(Uri.parse(url));
    }

    private int currentPosition() {
        // Before preparation, the pending start position stands in for the playback position.
        return prepared ? videoView.getCurrentPosition() : startPosition;
    }

    /** The full player takes over at the current position; its back shows this window again. */
    private void openPlayer() {
        int position = currentPosition();
        hide();
        // A service has no task of its own, so starting the activity from here needs
        // FLAG_ACTIVITY_NEW_TASK.
        startActivity(new Intent(this, VideoPlayerDemoActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("filepath", url)
                .putExtra("videoName", title)
                .putExtra("EXTRA_URL", url)
                .putExtra("EXTRA_FLOAT_PLAY", true)
                .putExtra("EXTRA_SEEK_TO", position));
    }

    private void hide() {
        // Leaves the window alone when none is shown, so every caller may call it unconditionally;
        // prepared is cleared either way.
        if (floatView != null) {
            videoView.stopPlayback();
            windowManager.removeView(floatView);
            floatView = null;
            videoView = null;
        }
        prepared = false;
    }
}
